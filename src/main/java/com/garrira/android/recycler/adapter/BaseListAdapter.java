/*
 * Base adapter that keeps items in its own list and passes each item, with its position, to the
 * subclass's bindItem. onBindViewHolder and getItemCount are final, so the row count always equals
 * the list size.
 */
package com.garrira.android.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private ArrayList<T> items;


    public BaseListAdapter(Context context){
        this.context = context;
        this.items = new ArrayList<T>();
    }

    protected Context getContext2() {
        return context;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    abstract public void bindItem(VH holder, T item, int position);

    @Override
    public final int getItemCount() {
        return items.size();
    }


    /**
     * Appends to the internal list without notifying observers. The RecyclerView updates only
     * after the caller sends a notify call.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

}
