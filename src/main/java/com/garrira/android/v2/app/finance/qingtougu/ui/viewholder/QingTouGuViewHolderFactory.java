/*
 * Maps list items to RecyclerView view types and builds their holders: banners use type 1, errors
 * and any unknown item use type 0, and products use 10 plus their position. Each product row
 * therefore gets its own view type, and createViewHolderFromData recovers the position by
 * subtracting 10 when it builds the product view.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.viewholder;

import android.view.View;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.qingtougu.ui.holder.BannerViewHolder;
import com.garrira.android.v2.app.finance.qingtougu.ui.holder.ErrorViewHolder;
import com.garrira.android.v2.app.finance.qingtougu.ui.holder.ProductViewHolder;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.BannerData;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.ErrorData;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.ProductData;

public class QingTouGuViewHolderFactory implements ViewHolderFactory<ItemViewType> {

    @Override
    public int getViewType(ItemViewType data, int pos) {
        int type = 0;
        if (data instanceof BannerData) {
            type = 1;
        } else if (data instanceof ErrorData) {
            type = 0;
        } else if (data instanceof ProductData) {
            // product rows carry their position in the view type
            type = 10 + pos;
        }
        return type;
    }

    @Override
    public BaseViewHolder createViewHolderFromData(int viewType, ItemViewType itemInfo) {
        BaseViewHolder holder = null;
        if (viewType == 1) {
            holder = new BannerViewHolder(View.inflate(GlobalApp.topActivity, R.layout.singleimage_item, null));
        } else if (viewType == 0){
            holder = new ErrorViewHolder(View.inflate(GlobalApp.topActivity, R.layout.qingtougu_nodata_layout, null));
        } else if (viewType >= 10) {
            ProductData data = (ProductData) itemInfo;
            View view = FinanceAppFacade.buildProductItemView(data.product, null, viewType - 10, null, null);
            // When the product builder returns null, no holder is created and this method returns
            // null.
            if (view != null) {
                holder = new ProductViewHolder(view);
            }
        }
        return holder;
    }

    @Override
    public BaseViewHolder createViewHolderFromView(int viewType, View view) {
        // Building from an existing view is not supported and always yields null.
        return null;
    }

}
