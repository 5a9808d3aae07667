/*
 * Keeps its own copy of income rows for a list view: setItems replaces them, appendItems adds a
 * page and can drop rows already present. getView builds each row in code as a horizontal layout
 * with a weighted left TextView and a wrapping right one, reused through convertView. totalCount
 * is stored apart from the rows, and only clear resets it.
 */
package com.garrira.android.myaccount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.AccountIncomeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the month's income details: what and when on the left, the amount with its unit on the
 * right. Pages are appended as they arrive.
 */
public class IncomeDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<AccountIncomeModel.TextPair> items = new ArrayList<AccountIncomeModel.TextPair>();
    private int totalCount = -1;

    public IncomeDetailAdapter(Context context, List<AccountIncomeModel.TextPair> items) {
        this.context = context;
        if (items != null) {
            // The rows are copied in, so later changes to the caller's list do not reach the
            // adapter.
            this.items.addAll(items);
        }
    }

    public void setItems(List<AccountIncomeModel.TextPair> newItems, boolean notify) {
        items.clear();
        // skipKnown is false here, so the new page is taken as it comes.
        appendItems(newItems, notify, false);
    }

    /** Adds a page; with skipKnown, rows already listed (same type, time and amount) are left out. */
    public void appendItems(List<AccountIncomeModel.TextPair> newItems, boolean notify, boolean skipKnown) {
        if (newItems != null) {
            for (AccountIncomeModel.TextPair item : newItems) {
                // contains also sees rows added earlier in this same loop, so repeats within one
                // page are dropped too.
                if (!skipKnown || !contains(item)) {
                    items.add(item);
                }
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private boolean contains(AccountIncomeModel.TextPair item) {
        for (AccountIncomeModel.TextPair known : items) {
            // String.valueOf makes a null field compare as "null", so two rows that both lack a
            // time still match; remark and unit play no part in the match.
            if (String.valueOf(known.type).equals(String.valueOf(item.type))
                    && String.valueOf(known.time).equals(String.valueOf(item.time))
                    && String.valueOf(known.amount).equals(String.valueOf(item.amount))) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        items.clear();
        totalCount = -1;
        notifyDataSetChanged();
    }

    /** The number of rows the server has for the month, -1 when unknown. */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AccountIncomeModel.TextPair getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever made below, so a recycled view is one of these two-child layouts.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DensityUtil.dpToPx(15f);
            row.setPadding(padding, padding, padding, padding);
            TextView left = new TextView(context);
            left.setTextColor(Color.parseColor("#13334D"));
            // Width 0 with weight 1 gives the left text all the space the amount leaves.
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView right = new TextView(context);
            right.setTextColor(Color.parseColor("#FC7946"));
            row.addView(right, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The left text reads the remark, then the time on its own line, e.g. Interest then 10:30;
        // the right joins amount and unit, e.g. 12.50 and yuan give 12.50yuan; null parts drop
        // out.
        AccountIncomeModel.TextPair item = items.get(position);
        ((TextView) row.getChildAt(0)).setText((item.remark == null ? "" : item.remark)
                + (item.time == null ? "" : "\n" + item.time));
        ((TextView) row.getChildAt(1)).setText((item.amount == null ? "" : item.amount)
                + (item.unit == null ? "" : item.unit));
        return row;
    }
}
