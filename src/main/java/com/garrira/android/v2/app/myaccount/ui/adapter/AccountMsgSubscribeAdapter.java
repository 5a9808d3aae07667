/*
 * Shows account message subscription entries in a list, one row per AccountMessageItem in the list
 * given to the constructor. getView inflates a row layout once per recycled view, caches its three
 * text views and divider in a holder stored as the view's tag, then fills the row from the item at
 * that position. The list is kept by reference and read on every call, so changes the caller makes
 * to it appear on the next redraw.
 */
package com.garrira.android.v2.app.myaccount.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.myaccount.model.AccountMessageGroups.AccountMessageItem;

import java.util.ArrayList;
import java.util.List;

public class AccountMsgSubscribeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor, which keeps the caller's list itself rather
     * than a copy.
     */
    private List<AccountMessageItem> items = new ArrayList<AccountMessageItem>();

    public AccountMsgSubscribeAdapter(Context context, List<AccountMessageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscribeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_msg_subscribe_item_layout, null);
            holder = new SubscribeViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.account_msg_subscribe_item_title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.account_msg_subscribe_item_sub_title);
            holder.statusText = (TextView) convertView.findViewById(R.id.account_msg_subscribe_item_status);
            holder.dividerView = convertView.findViewById(R.id.account_msg_subscribe_divider_view);
            convertView.setTag(holder);
        } else {
            holder = (SubscribeViewHolder) convertView.getTag();
        }

        AccountMessageItem accountMessageItem =  items.get(position);
        // Each text is set only when its value passes the check. Otherwise it is cleared, so a
        // recycled view does not keep the text from its previous row.
        if (StringUtils.isNotEmpty(accountMessageItem.time)){
            holder.titleText.setText(accountMessageItem.time);
        } else {
            holder.titleText.setText("");
        }
        if (StringUtils.isNotEmpty(accountMessageItem.detail)){
            holder.subtitleText.setText(accountMessageItem.detail);
        } else {
            holder.subtitleText.setText("");
        }
        if (StringUtils.isNotEmpty(accountMessageItem.summary)){
            holder.statusText.setText(accountMessageItem.summary);
        } else {
            holder.statusText.setText("");
        }

        // Only the last row hides its divider. INVISIBLE keeps the space the divider takes, and
        // the else branch restores visibility on recycled views that were last used for the final
        // row.
        if (position == (items.size() - 1)){
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Caches the views found in a row so recycled rows skip findViewById.
     */
    private class SubscribeViewHolder {
        public TextView titleText, subtitleText, statusText;
        public View dividerView;
    }
}
