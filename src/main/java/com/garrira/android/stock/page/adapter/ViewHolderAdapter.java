/*
 * A base adapter that implements getView with holder recycling. A new row gets its holder from
 * createViewHolder, and that holder is kept in the view's tag. A recycled row takes its holder
 * back from the tag. In both cases bindViewHolder fills the holder for the position, so subclasses
 * only create and bind holders.
 */
package com.garrira.android.stock.page.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ViewHolderAdapter<T extends ViewHolderAdapter.ViewHolder> extends BaseAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // A recycled view is assumed to carry a holder of the matching type, which depends on
        // getItemViewType and getViewTypeCount agreeing.
        if (convertView == null) {
            holder = createViewHolder(parent, type);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder((T) holder, position);
        return convertView;
    }

    protected abstract T createViewHolder(ViewGroup parent, int type);

    protected abstract void bindViewHolder(T holder, int position);

    public static abstract class ViewHolder {
        protected View itemView;

        public ViewHolder(View item) {
            this.itemView = item;
        }
    }
}
