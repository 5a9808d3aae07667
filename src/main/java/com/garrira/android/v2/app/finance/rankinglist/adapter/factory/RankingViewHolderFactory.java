/*
 * Maps ranking list items to integer view types and builds the matching view holders, inflating
 * each layout against GlobalApp.topActivity. getViewType gives the fixed codes 0 to 4 to
 * non-product items, and 10 plus the adapter position to each product item. Every product row is
 * therefore its own type and gets a view built for that exact item. createViewHolderFromData
 * reverses the mapping, so the two methods must stay in step: a code added to one needs a matching
 * branch in the other.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.factory;

import android.view.View;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.finance.rankinglist.adapter.holder.EmptyViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.holder.MoreItemViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.holder.MoreTitleViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.holder.NoDataViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.holder.RankingProductViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.holder.SingleImageViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.EmptyItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.MoreItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.MoreTitleItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.NoDataItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.RankingProductItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.SingleImageItem;
import com.garrira.android.v2.app.finance.rankinglist.item.RankingProductViewBuilder;

public class RankingViewHolderFactory implements ViewHolderFactory<ItemViewType> {
    /**
     * Checks run in this fixed order. An item that matches none of them, including null, falls
     * through to 0 and is shown with the empty layout.
     */
    @Override
    public int getViewType(ItemViewType item, int position) {
        if (item instanceof NoDataItem) {
            return 1;
        }
        if (item instanceof EmptyItem) {
            return 0;
        }
        if (item instanceof SingleImageItem) {
            return 2;
        }
        if (item instanceof MoreItem) {
            return 3;
        }
        // each product row gets its own view type, offset by 10
        if (item instanceof RankingProductItem) {
            // Example: a product at position 5 gets type 15. Because the types are unique per
            // position, RecyclerView does not reuse one product row's holder for another product.
            return 10 + position;
        }
        if (item instanceof MoreTitleItem) {
            return 4;
        }

        return 0;
    }

    @Override
    public BaseViewHolder createViewHolderFromData(int viewType, ItemViewType item) {
        // Only the type 2 branch and a null product view leave their result in holder; every other
        // branch returns directly.
        BaseViewHolder holder = null;
        if (viewType == 2) {
            holder = new SingleImageViewHolder(View
                    .inflate(GlobalApp.topActivity, R.layout.singleimage_item, null));
        } else if (viewType >= 10) {
            // Subtracting 10 restores the adapter position. The item is cast to RankingProductItem
            // without a check, so any item passed with a type of 10 or more must be one. The
            // label, top margin and rank level are applied only here, when the view is built, and
            // not again on bind.
            View view = RankingProductViewBuilder.create(GlobalApp.topActivity).setPosition(viewType-10)
                    .setProductInfo((((RankingProductItem) item).productInfo)).setTitle(((RankingProductItem) item).rankLabel)
                    .setShowTopMargin(((RankingProductItem) item).highlighted).setRankingLevel(((RankingProductItem) item).level)
                    .createView(null);
            // If the builder returns null, control falls through to the final return and the
            // method returns null.
            if (view != null) {
                    return new RankingProductViewHolder(view);
            }
        } else if (viewType == 4) {
            return new MoreTitleViewHolder(View
                    .inflate(GlobalApp.topActivity, R.layout.qingtougu_more_layout, null));
        } else if (viewType == 3) {
            return new MoreItemViewHolder(View
                    .inflate(GlobalApp.topActivity, R.layout.qingtougu_more_item_view, null));
        } else if (viewType == 0) {
            return new EmptyViewHolder(View
                    .inflate(GlobalApp.topActivity, R.layout.qingtougu_empty_v2, null));
        } else if (viewType == 1) {
            return new NoDataViewHolder(View
                    .inflate(GlobalApp.topActivity, R.layout.qingtougu_nodata_layout, null));
        }
        // Reached for type 2, for a product whose view could not be built, and for any
        // unrecognised code; the last two yield null.
        return holder;
    }

    /**
     * Returns null for every type; the adapter shown builds its holders through
     * createViewHolderFromData.
     */
    @Override
    public BaseViewHolder createViewHolderFromView(int viewType, View view) {
        return null;
    }
}
