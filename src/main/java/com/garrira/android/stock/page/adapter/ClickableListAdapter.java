/*
 * A generic adapter over a List<T> that plugs into ViewHolderAdapter. createViewHolder inflates a
 * CommonViewHolder from the layout id returned by getItemType. bindViewHolder stores the item on
 * the holder, lets the subclass fill it through bindItem, records the holder by position, and
 * installs a row click listener. That listener forwards to the optional OnItemClickListener2.
 */
package com.garrira.android.stock.page.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;

public abstract class ClickableListAdapter<T> extends ViewHolderAdapter {
    /**
     * Maps each position to the holder last bound there. Because holders are recycled, one holder
     * can sit under several positions at once.
     */
    private HashMap<Integer, CommonViewHolder> holderMap = new HashMap<Integer, CommonViewHolder>();
    protected List<T> items;
    protected OnItemClickListener2 itemClickListener;

    public ClickableListAdapter(List<T> items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // A null list yields null. Otherwise an out-of-range position throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, int position) {
        bindHolder((CommonViewHolder) holder, position);
    }

    protected CommonViewHolder createHolder(ViewGroup parent, int type) {
        // The value returned by getItemType is used as a layout resource id for the given view
        // type.
        int layoutId = getItemType(type);
        return CommonViewHolder.create(parent.getContext(), layoutId, parent);
    }

    // Returns the layout resource for the given view type.
    protected abstract int getItemType(int type);

    protected void bindHolder(CommonViewHolder holder, int position) {
        T item = getItem(position);
        holder.setData(item);
        bindItem(item, holder, position);
        holderMap.put(position, holder);
        // The click listener is replaced on every bind so it captures the current position. A
        // recycled view therefore reports the position it was most recently bound to.
        initView(holder.itemView, position);
    }

    protected abstract void bindItem(T item, CommonViewHolder holder, int position);

    private void initView(final View itemView, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls wrap the click for event tracing. itemClickListener is
                // read at click time, so a listener set after binding still receives clicks.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int position);
    }
}
