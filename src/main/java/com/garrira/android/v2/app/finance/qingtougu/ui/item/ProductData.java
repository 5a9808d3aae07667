/*
 * List item wrapping one product of a section; the factory resolves its view type, and
 * ProductViewHolder renders it.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;

public class ProductData extends BaseItem implements ItemViewType {
    public ProductInfo product;

    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
