/*
 * Holds the list given to setItems and builds or reuses one row view per position, binding its
 * text and click listener again each time.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;

import java.util.ArrayList;
import java.util.List;

/** The messages of the left screen's list, one MsgItemView each; a click opens the message centre. */
public class MsgCenterAdapter extends BaseAdapter {

    private List<MsgItem> items = new ArrayList<MsgItem>();

    public void setItems(List<MsgItem> items) {
        // Null becomes an empty list, so getCount and getView never touch null; a non-null list is
        // kept as given rather than copied.
        this.items = items == null ? new ArrayList<MsgItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a MsgItemView is reused; any other convertView is ignored and a new row is made.
        MsgItemView view = convertView instanceof MsgItemView ? (MsgItemView) convertView
                : new MsgItemView(parent.getContext(), 1);
        final MsgItem item = items.get(position);
        view.messageText.setText(item.msgContent);
        // Set on every bind so a recycled row opens the message it now shows; the message is
        // marked read by its pull id before the centre opens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgCenterManager.getInstance().markReadedByPullId(item.pullMessageId);
                MsgCenterManager.openMsgCenterWebview();
            }
        });
        return view;
    }
}
