/*
 * Renders a first-level entry in a category picker from a CategoryItem: its name, a count only
 * while selected, left padding chosen by level, and highlight colours for the current entry.
 * Tapping an entry without a schema link returns to the previous screen through BackStackManager,
 * passing the entry's list type and then tracking the choice. With a schema link, the
 * "autoinsurance" list type opens the insurance investment list, and any other type pops two
 * back-stack entries and opens the link.
 */
package com.garrira.android.v2.app.finance.model;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CategorySelect1Item implements ViewItem {

    protected class CategorySelect1ViewHolder{
        private TextView titleView;
        private TextView countsView;
        private View dividerView;
        LinearLayout bottomLayout;
    }

    private CategoryItem item;

    public CategorySelect1Item(CategoryItem item){

        this.item = item;
    }

    public int getLayoutId() {
        return R.layout.finance_category_select1_v3;
    }

    @Override
    public View createView(final View convertView, final LayoutInflater inflater, int position) {

        View view = convertView;
        CategorySelect1ViewHolder holder;
        // A convertView from another item type has a different tag class, so a fresh layout is
        // inflated instead.
        if(view == null || view.getTag() == null || view.getTag().getClass() != CategorySelect1ViewHolder.class) {
            view = inflater.inflate(getLayoutId(), null);
            holder = new CategorySelect1ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.categoryName);
            holder.countsView = (TextView) view.findViewById(R.id.categoryCounts);
            holder.dividerView = view.findViewById(R.id.bottom_devider);
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
            view.setTag(holder);
        }else{
            holder = (CategorySelect1ViewHolder)view.getTag();
        }

        holder.titleView.setText(item.name);
        // The count is cleared for unselected entries so a recycled row does not show a previous
        // entry's count.
        if (item.selected){
            holder.countsView.setText(item.countText);
        } else {
            holder.countsView.setText("");
        }
        // Level 2 entries sit flush; every other level gets a 15dp left inset on the bottom
        // layout.
        if (item.level == 2){
            holder.bottomLayout.setPadding(0,0,0,0);
        }else{
            holder.bottomLayout.setPadding(DensityUtil.dpToPx(15.0F),0,0,0);
        }

        // Both branches set both colours, since a recycled view may keep the current entry's
        // highlight.
        if(item.current) {
            holder.titleView.setTextColor(Color.parseColor("#fc7946"));
            holder.countsView.setTextColor(Color.parseColor("#fc7946"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#13334d"));
            holder.countsView.setTextColor(Color.parseColor("#9dacb6"));
        }
        // Each bind replaces the previous listener, so the click always acts on this item.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(StringUtils.isEmpty(item.schemaLink)) {
                    // Refresh model 1, tag "BACK" and the list type as argument are handed back;
                    // the inflater's context must be a FragmentActivity for this cast.
                    BackModel model = new BackModel().setRefreshModel(1).setBackTag("BACK").setArgumentTag(item.listType);
                    BackStackManager.handleBack((FragmentActivity) inflater.getContext(), model);
                    TrackingHelper.trackSort(item.name);
                } else {
                    Context context = GarriraUtils.findActivityContext(inflater.getContext());
                    // Compared case-insensitively; this path opens the insurance list without
                    // popping the back stack.
                    if("autoinsurance".equalsIgnoreCase(item.listType)) {
                        FinanceAppFacade.goInvestList(context, FinanceHomeFragment.ProductCategory.INSURANCE);
                    } else {
                        // The two-entry pop runs only for a FragmentActivity context, but the
                        // scheme below opens either way.
                        if (context instanceof FragmentActivity){
                            BackModel model = BackModel.ofTag("BACK").setPopCount(2);
                            BackStackManager.handleBack((FragmentActivity) context, model);
                        }

                        JumpRouter.openScheme(GarriraUtils.findActivityContext(context, 20), item.schemaLink);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        return view;
    }

    @Override
    public Object getData() {
        return item;
    }

    @Override
    public int getType() {
        return 1;
    }
}
