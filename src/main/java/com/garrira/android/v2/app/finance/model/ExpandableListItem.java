/*
 * Binds one expandable product group into a reusable row that holds a WrapViewList, an expand area
 * and a bottom divider. createView either inflates a fresh row and caches its child views in an
 * ExpandableHolder, or takes the holder from a recycled row. It then stamps the group's position,
 * product id, category and product info onto the inner list as tags. The divider config is created
 * once per item and changed in place by setDividerShown, so the visibility set before a bind is
 * what the next createView applies.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;

public class ExpandableListItem implements ViewItem {
    private ProductItem group;

    /**
     * Package-private and used by every bind of this item; it starts in the default style.
     */
    FinanceListDivider.DividerConfig dividerStyle;

    public ExpandableListItem(ProductItem group) {
        this.group = group;
        dividerStyle = new FinanceListDivider.DividerConfig().setStyle(FinanceListDivider.DividerConfig.defaultStyle);
    }

    public void setDividerShown(boolean show) {
        dividerStyle.setVisible(show);
    }

    public int getLayoutId() {
        return R.layout.expandable_list_layout;
    }

    @Override
    public View createView(View reuseView, LayoutInflater inflater, int position) {
        ExpandableHolder holder = null;
        // A recycled row is reused only when its tag is exactly an ExpandableHolder; rows left by
        // other item types get a freshly inflated layout.
        if (reuseView == null || reuseView.getTag() == null || reuseView.getTag().getClass() != ExpandableHolder.class) {
            reuseView = inflater.inflate(getLayoutId(), null);
            holder = new ExpandableHolder();
            holder.list = (WrapViewList) reuseView.findViewById(R.id.list);
            holder.expandItem = (LinearLayout) reuseView.findViewById(R.id.expand_item);
            holder.bottomDivider = (FinanceListDivider) reuseView.findViewById(R.id.divider_info_bottom);
            // The expand area belongs to the inflated layout, so it is tagged onto the inner list
            // once here, while the per-item tags below are rewritten on every bind.
            holder.list.setTag(R.id.key_id_first, holder.expandItem);
            holder.list.setDividerHeight(0);
            holder.list.setExpandAllItem(true);
            holder.list.setExpandAllItemIgnoreMeasureModel(true);
            reuseView.setTag(holder);
        }

        if (holder == null)
            holder = (ExpandableHolder) reuseView.getTag();

        holder.bottomDivider.bind(dividerStyle, true);

        // Rewritten on each bind because a recycled row may have shown a different group before.
        holder.list.setTag(R.id.key_id_second, position);
        holder.list.setTag(R.id.key_id_third, group.productId);
        holder.list.setTag(R.id.key_id_forth, group.productInfo.productCategory);
        holder.list.setTag(R.id.key_id_fifth, group.productInfo);

        return reuseView;
    }

    @Override
    public Object getData() {
        return group;
    }

    @Override
    public int getType() {
        // Constant view type; the other items here use 7, 9 and 23.
        return 8;
    }

    protected class ExpandableHolder {
        private WrapViewList list;
        private LinearLayout expandItem;
        private FinanceListDivider bottomDivider;
    }
}
