/*
 * Feeds a list view from a flat list that mixes String section titles with investment and loan
 * plan entries. getItemViewType splits the list into two row kinds. getView inflates or recycles
 * the matching layout through a holder kept in the view's tag, then bindTitle or bindItem fills
 * it. Divider lines come from the groupMarkers map, keyed by position plus a suffix. Each entry's
 * plan status picks its colour, status text and the amount shown.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.RelativeLayoutWithLine;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.CalendarJsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarListAdapter extends BaseAdapter {
    /**
     * Written at the start of each getView call and read only within that same call.
     */
    private int viewType;
    private List<Object> items = new ArrayList<>(); // item内容
    /**
     * Only whether a key is present is read, never its value; keys are the position joined to
     * GROUP_START or GROUP_END, such as "3GROUP_START" for position 3.
     */
    private HashMap<String, String> groupMarkers = new HashMap<>(); // GROUP_START、GROUP_END标记

    private LayoutInflater inflater;
    private int overdueColor;
    private int ongoingColor;
    private int repayingColor;
    private int settledColor;

    /**
     * The four status colours are resolved once here rather than on every bind.
     */
    public CalendarListAdapter(Context c, List<Object> items) {
        this.items = items;
        inflater = LayoutInflater.from(c);
        overdueColor = c.getResources().getColor(R.color.color_e4362d);
        ongoingColor = c.getResources().getColor(R.color.color_fc7946);
        repayingColor = c.getResources().getColor(R.color.color_55acee);
        settledColor = c.getResources().getColor(R.color.color_9dacb6);
    }

    /**
     * Only swaps the references; BaseAdapter observers hear of the change only through
     * notifyDataSetChanged, which this method does not call.
     */
    public void setData(List<Object> items, HashMap<String, String> groupMarkers){
        this.items = items;
        this.groupMarkers = groupMarkers;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any String item is a title row, type 1; every other object, null included, is an entry
        // row, type 0. These two values match getViewTypeCount, which recycling relies on to hand
        // back a view of the same kind.
        if (items.get(position) instanceof String) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        TitleHolder titleHolder = null;
        viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    itemHolder = new ItemHolder();
                    // Inflated with no parent, so the list view later supplies the row's layout
                    // params.
                    convertView = inflater.inflate(R.layout.calendar_list_item_content, null);
                    itemHolder.rowLayout = (RelativeLayoutWithLine) convertView.findViewById(R.id.calendar_list_item_rl);
                    itemHolder.leftLine = convertView.findViewById(R.id.calendar_list_item_left_line);
                    itemHolder.statusText = (TextView) convertView.findViewById(R.id.calendar_list_item_status);
                    itemHolder.infoText = (TextView) convertView.findViewById(R.id.calendar_list_item_invest_info);
                    itemHolder.bottomExtra = convertView.findViewById(R.id.calendar_list_item_bottom_extra);
                    convertView.setTag(itemHolder);
                    break;
                case 1:
                    titleHolder = new TitleHolder();
                    convertView = inflater.inflate(R.layout.calendar_list_item_title, null);
                    titleHolder.titleText = (TextView) convertView;
                    convertView.setTag(titleHolder);
                    break;

            }
        } else {
            // A recycled view always comes back for the same view type, so its tag holds the
            // matching holder.
            switch (viewType) {
                case 0:
                    itemHolder = (ItemHolder) convertView.getTag();
                    break;
                case 1:
                    titleHolder = (TitleHolder) convertView.getTag();
                    break;
            }
        }
        switch (viewType) {
            case 0:
                bindItem(itemHolder, position, items);
                break;
            case 1:
                bindTitle(titleHolder, position, items);
                break;
        }
        return convertView;
    }

    private void bindTitle(TitleHolder holder, int position, List<Object> items) {
        if (holder != null) {
            holder.titleText.setText(String.valueOf(items.get(position)));
        }
    }

    private void bindItem(ItemHolder itemHolder, int position, List<Object> items) {
        if (itemHolder != null) {
            // The top line marks the first entry of a group; it is set false otherwise because a
            // recycled row may still show it.
            if (groupMarkers.containsKey(position + "GROUP_START")) {
                itemHolder.rowLayout.getHolder().setTopLineVisible(true);
            } else {
                itemHolder.rowLayout.getHolder().setTopLineVisible(false);
            }
            // Only the last item in the whole list gets a full-width bottom line and the extra
            // bottom view; every other item hides that view.
            if (position == items.size() - 1) {
                itemHolder.rowLayout.getHolder().setBottomLineMarginLeft(0);
                itemHolder.bottomExtra.setVisibility(View.VISIBLE);
            } else {
                if (groupMarkers.containsKey(position + "GROUP_END")) {
                    itemHolder.rowLayout.getHolder().setBottomLineMarginLeft(0);
                } else {
                    // Inside a group the bottom line is inset 15dp from the left, while a group's
                    // last entry gets a full-width line.
                    itemHolder.rowLayout.getHolder().setBottomLineMarginLeft(DensityUtil.dp2px(15f));
                }
                itemHolder.bottomExtra.setVisibility(View.GONE);
            }
            // Overdue and ongoing investment plans show the expected collection amount and settled
            // ones the collected amount, formatted with NumberUtils.getFormatter(2, true). A
            // status other than these three leaves the colour bar and texts as they were, which on
            // a recycled row means the previous row's values.
            if (items.get(position) instanceof CalendarJsonModel.InvestmentPlanItemsEntity) {
                CalendarJsonModel.InvestmentPlanItemsEntity entity = (CalendarJsonModel.InvestmentPlanItemsEntity) items.get(position);
                if(TextUtils.equals(entity.planStatus, "OVERDUE")){
                    itemHolder.leftLine.setBackgroundColor(overdueColor);
                    itemHolder.statusText.setText("收款\n逾期");
                    itemHolder.statusText.setTextColor(overdueColor);
                    itemHolder.infoText.setText(entity.productName + "\n" + NumberUtils.getFormatter(2, true).format(entity.expectedCollectAmount) + "元");
                }else if(TextUtils.equals(entity.planStatus, "ONGOING")){
                    itemHolder.leftLine.setBackgroundColor(ongoingColor);
                    itemHolder.statusText.setText("待收");
                    itemHolder.statusText.setTextColor(ongoingColor);
                    itemHolder.infoText.setText(entity.productName + "\n" + NumberUtils.getFormatter(2, true).format(entity.expectedCollectAmount) + "元");
                }else if(TextUtils.equals(entity.planStatus, "SETTLED")){
                    itemHolder.leftLine.setBackgroundColor(settledColor);
                    itemHolder.statusText.setText("已收");
                    itemHolder.statusText.setTextColor(settledColor);
                    itemHolder.infoText.setText(entity.productName + "\n" + NumberUtils.getFormatter(2, true).format(entity.collectedAmount) + "元");
                }

            }else if(items.get(position) instanceof CalendarJsonModel.LoanPlanItems){
                CalendarJsonModel.LoanPlanItems loanPlanItems = (CalendarJsonModel.LoanPlanItems) items.get(position);
                if(TextUtils.equals(loanPlanItems.planStatus, "OVERDUE")){
                    itemHolder.leftLine.setBackgroundColor(overdueColor);
                    itemHolder.statusText.setText(loanPlanItems.label);
                    itemHolder.statusText.setTextColor(overdueColor);
                    itemHolder.infoText.setText(loanPlanItems.productName + "\n" + NumberUtils.formatDecimal(loanPlanItems.expectedRepaymentAmount) + "元");
                }else if(TextUtils.equals(loanPlanItems.planStatus, "ONGOING")){
                    itemHolder.leftLine.setBackgroundColor(repayingColor);
                    itemHolder.statusText.setText("待还");
                    itemHolder.statusText.setTextColor(repayingColor);
                    itemHolder.infoText.setText(loanPlanItems.productName + "\n" + NumberUtils.formatDecimal(loanPlanItems.expectedRepaymentAmount) + "元");
                }else if(TextUtils.equals(loanPlanItems.planStatus, "SETTLED")){
                    itemHolder.leftLine.setBackgroundColor(settledColor);
                    itemHolder.statusText.setText("已还");
                    itemHolder.statusText.setTextColor(settledColor);
                    itemHolder.infoText.setText(loanPlanItems.productName + "\n" + NumberUtils.formatTwoDecimals(loanPlanItems.repaymentedAmount) + "元");
                }
            }
        }
    }

    /**
     * Holds the title TextView, which is itself the root of the title layout.
     */
    public class TitleHolder {
        public TextView titleText;
    }

    /**
     * Caches an entry row's child views so bindItem can reach them on recycled rows without
     * calling findViewById again.
     */
    public class ItemHolder {
        public RelativeLayoutWithLine rowLayout;
        public View leftLine;
        public TextView statusText;
        public TextView infoText;
        public View bottomExtra;
    }

}
