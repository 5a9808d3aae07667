/*
 * Adapts an in-memory list to an AdapterView. items holds the rows, and the add, set and clear
 * methods change it and can notify observers. getView creates a row view and its ViewHolder once,
 * then rebinds recycled views through the holder stored in the view tag. Subclasses supply the
 * view and the holder for each view type.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

    /**
     * The live backing list; getItems returns it directly, so outside changes appear on the next
     * notify.
     */
    protected final List<T> items = new ArrayList<T>(5);
    protected LayoutInflater inflater = null;

    public ArrayListAdapter(final LayoutInflater inflater, final List<T> items) {
        super();
        this.inflater = inflater;
        addItems(items, true, false);
    }

    public ArrayListAdapter(final Context context, final List<T> items) {
        // A null context gives a null inflater, which is passed unchanged to createView.
        this(context == null ? null : LayoutInflater.from(context), items);
    }

    /**
     * A null or empty list is ignored and sends no notification even when refresh is true. With
     * atBottom false the whole list goes in at the start in its own order, e.g. [c] plus [a, b]
     * gives [a, b, c].
     */
    public void addItems(final List<T> items, boolean atBottom, boolean refresh) {

        if (items != null && items.size() > 0) {
            if (atBottom)
                this.items.addAll(items);
            else
                this.items.addAll(0, items);

            if (refresh) {
                notifyChanged(false);
            }
        }
    }

    public void clear() {
        this.items.clear();
        // Also reports the data set invalidated, unlike the other methods that change items.
        notifyChanged(true);
    }

    public void setItems(final List<T> items, final boolean refresh) {

        this.items.clear();

        if (items != null && items.size() > 0) {
            this.addItems(items, true, refresh);
        } else if (refresh) {
            notifyChanged(false);
        }
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so an item's id changes when items are inserted before it.
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void notifyChanged(final boolean invalidate) {
        notifyDataSetChanged();
        if (invalidate)
            notifyDataSetInvalidated();
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        final int viewType = getItemViewType(position);
        final T data = items.get(position);
        if (convertView == null) {
            convertView = createView(viewType, parent, inflater);
            // A new view gets its holder here; bindView runs initView and then binds with
            // performBehaviors false.
            final ViewHolder<T> h = createViewHolder(viewType);
            convertView.setTag(h);
            h.bindView(convertView, data, position);
        } else {
            @SuppressWarnings("unchecked")
            // It is save to suppress this warning.
            final ViewHolder<T> h = (ViewHolder<T>) convertView.getTag();
            // A recycled view reuses its tagged holder and binds with performBehaviors true; the
            // tag must be a holder made by createViewHolder, or the cast fails.
            h.bind(data, position, true);
        }

        return convertView;
    }

    protected abstract View createView(final int viewType,final ViewGroup parent, final LayoutInflater inflater);

    protected abstract ViewHolder<T> createViewHolder(final int viewType);
}
