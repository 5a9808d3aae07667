/*
 * Renders a centred section title from a Product's name, with a default-style divider whose
 * visibility is set once in the constructor. createView reuses a recycled view only when its tag
 * is this class's holder and rebinds the divider on every call.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;

public class CategoryTitleItem implements ViewItem {

    public static class CategoryTitleViewHolder {
        TextView titleView;
        FinanceListDivider dividerView;
    }

    private Product product;

    /**
     * Final, so every bind uses the same config built in the constructor.
     */
    private final FinanceListDivider.DividerConfig divider;

    public CategoryTitleItem(Product productIn, boolean hasDivider) {
        this.product = productIn;
        divider = new FinanceListDivider.DividerConfig().setStyle(FinanceListDivider.DividerConfig.DEFAULT_STYLE);
        divider.setVisible(hasDivider);
    }

    public int getLayoutId() {
        return R.layout.finance_category_title_center;
    }

    @Override
    public View createView(final View convertView, final LayoutInflater inflater, int position) {

        View view = convertView;
        CategoryTitleViewHolder holder;
        // A convertView from another item type has a different tag class, so a fresh layout is
        // inflated instead.
        if(view == null || view.getTag() == null || view.getTag().getClass() != CategoryTitleViewHolder.class) {
            holder = new CategoryTitleViewHolder();
            view = inflater.inflate(getLayoutId(), null);
            holder.titleView = (TextView)view.findViewById(R.id.finance_category_center_title);
            holder.dividerView = (FinanceListDivider) view.findViewById(R.id.divider_info_top);
            view.setTag(holder);
        }

        // Read back after the branch so both the new and the recycled path use the tag.
        holder = (CategoryTitleViewHolder) view.getTag();

        holder.dividerView.bind(divider, false);
        // A null product or empty name leaves the title text unchanged, so a recycled view keeps
        // its earlier title.
        if (product != null){
            if (StringUtils.isNotEmpty(product.productName)){
                holder.titleView.setText(product.productName);
            }
        }

        return view;
    }

    @Override
    public Object getData() {
        // Null when the item was built without a product.
        return product;
    }

    @Override
    public int getType() {
        return 4;
    }
}
