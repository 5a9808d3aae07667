/*
 * Renders a second-level entry in a category picker from a CategoryItem, with the same name,
 * current highlight and selected-only count as the first level. Whether isFundCategory holds
 * decides if the top divider and bottom spacer are shown. A tap without a schema link returns to
 * the previous screen through BackStackManager with the entry's list type; with a link it opens
 * the scheme directly, without popping the back stack. Both paths record the choice with
 * TrackingHelper.trackSort.
 */
package com.garrira.android.v2.app.finance.model;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CategorySelect2Item implements ViewItem {

    protected class CategorySelect2ViewHolder{
        private TextView titleView;
        private TextView countsView;
        private View bottomDivider;
        private View bottomView;
        private View topDivider;
    }


    private CategoryItem item;

    @Override
    public Object getData() {
        return getItem();
    }

    public CategorySelect2Item(CategoryItem item){
        this.item = item;
    }

    public int getLayoutId() {
        return R.layout.finance_category_select2_v3;
    }

    @Override
    public View createView(final View convertView, final LayoutInflater inflater, int position) {

        CategorySelect2ViewHolder holder;
        View view = convertView;
        // A convertView built by another item type has a different tag class, so a fresh layout is
        // inflated rather than casting it.
        if(view == null || view.getTag() == null || view.getTag().getClass() != CategorySelect2ViewHolder.class) {
            view = inflater.inflate(getLayoutId(), null);
            holder = new CategorySelect2ViewHolder();
            holder.topDivider = view.findViewById(R.id.top_devider);
            holder.titleView = (TextView) view.findViewById(R.id.categoryName);
            holder.countsView = (TextView) view.findViewById(R.id.categoryCounts);
            holder.bottomDivider = view.findViewById(R.id.bottom_devider);
            holder.bottomView = view.findViewById(R.id.view_bottom);
            view.setTag(holder);
        }
        else{
            holder = (CategorySelect2ViewHolder)view.getTag();
        }

        holder.titleView.setText(item.name);
        // Unlike the first level, the count uses the same colour as the title when the entry is
        // not current.
        if(item.current) {
            holder.titleView.setTextColor(Color.parseColor("#fc7946"));
            holder.countsView.setTextColor(Color.parseColor("#fc7946"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#13334d"));
            holder.countsView.setTextColor(Color.parseColor("#13334d"));
        }

        // Cleared for unselected entries so a recycled row does not keep an earlier count.
        if (item.selected){
            holder.countsView.setText(item.countText);
        } else {
            holder.countsView.setText("");
        }

        // Top divider and bottom spacer switch together, both shown only for fund categories.
        if (item.isFundCategory(item)){
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.VISIBLE);
        }else{
            holder.bottomView.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.GONE);
        }


        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(StringUtils.isEmpty(item.schemaLink)) {
                    // The inflater's context must be a FragmentActivity for this cast; refresh
                    // model 1 and the list type go back with the "BACK" tag.
                    BackModel model = new BackModel().setRefreshModel(1).setBackTag("BACK").setArgumentTag(item.listType);
                    BackStackManager.handleBack((FragmentActivity) inflater.getContext(), model);
                } else {
                    JumpRouter.openScheme(GarriraUtils.findActivityContext(inflater.getContext(), 20), item.schemaLink);
                }
                // Runs after either branch, so both the back and the scheme paths are tracked.
                TrackingHelper.trackSort(item.name);
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        return view;
    }

    public CategoryItem getItem() {
        return item;
    }

    @Override
    public int getType() {
        return 2;
    }
}
