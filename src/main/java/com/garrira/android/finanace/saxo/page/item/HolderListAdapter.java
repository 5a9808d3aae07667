/*
 * Base list adapter that pairs each row view with a ViewHolder stored in the view's tag. getView
 * creates a view and holder for a new row and binds the item, or rebinds the tagged holder when a
 * view is reused. Subclasses supply views and holders per view type, and the type is always 0
 * unless getItemViewType is overridden.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.content.Context;
import android.database.DataSetObservable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class HolderListAdapter<T> {

    /**
     * The inflater is held weakly. When it has been collected, getView uses an inflater from the
     * parent's context.
     */
    protected WeakReference<LayoutInflater> inflaterRef;
    protected List<T> items;

    private final DataSetObservable dataObserver = new DataSetObservable();

    public HolderListAdapter(LayoutInflater inflater, List<T> data) {

        if (inflater == null) {
            inflater = LayoutInflater.from(GlobalApp.getApp());
        }
        inflaterRef = new WeakReference<LayoutInflater>(inflater);
        // The given list is kept by reference, not copied. A null list becomes a new empty list,
        // so getCount returns 0 instead of failing.
        this.items = data == null ? new ArrayList<T>(16) : data;
    }

    public HolderListAdapter(Context context, List<T> data) {
        this(context == null ? null : LayoutInflater.from(context), data);

    }

    public int getCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        return 0;
    }

    protected abstract View createView(int viewType, ViewGroup parent, LayoutInflater inflater);

    protected abstract ViewHolder<T> createHolder(int viewType);

    /**
     * A reused view must carry a ViewHolder tag of the matching type, as set by an earlier call. A
     * new view is bound through bindView, and a reused one through bind with true as its third
     * argument.
     */
    public final View getView(final int position, View contentView,
            ViewGroup parent) {
        int type = getItemViewType(position);
        final T item = items.get(position);
        if (contentView == null) {
            LayoutInflater inflater = inflaterRef == null ? null : inflaterRef.get();
            contentView = createView(type, parent, inflater == null ? LayoutInflater.from(parent.getContext()) : inflater);
            ViewHolder<T> holder = createHolder(type);
            contentView.setTag(holder);
            holder.bindView(contentView, item, position);
        } else {
            ViewHolder<T> holder = (ViewHolder<T>) contentView.getTag();
            holder.bind(item, position, true);
        }

        return contentView;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

}
