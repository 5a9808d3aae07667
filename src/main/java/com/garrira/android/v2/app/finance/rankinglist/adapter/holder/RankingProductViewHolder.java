/*
 * Holder for one product row. The factory has already built the view from the item's full data, so
 * bind only refreshes part of it.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.holder;

import android.view.View;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.RankingProductItem;
import com.garrira.android.v2.app.finance.rankinglist.item.RankingProductViewBuilder;

public class RankingProductViewHolder extends BaseViewHolder<RankingProductItem> {

    public RankingProductViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(RankingProductItem item, int position, MultiTypeAdapter adapter) {
        // Rebinding reapplies only the product info and position to the ranking_product child. The
        // label, top margin and rank level stay as the factory set them.
        RankingProductViewBuilder.create(GlobalApp.topActivity).setProductInfo(item.productInfo).setPosition(position).buildProductView(findView(R.id.ranking_product));
    }
}
