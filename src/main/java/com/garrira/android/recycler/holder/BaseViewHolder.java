/*
 * Holder base that caches child views by id, so repeated lookups during binding skip findViewById.
 * Subclasses implement bind to fill the row from one data item.
 */
package com.garrira.android.recycler.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.garrira.android.recycler.adapter.MultiTypeAdapter;

/**
 * 缓存通过 id 查找到的子View
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public SparseArray<View> views = new SparseArray<>();
    public View rootView;

    public View findView(int id) {
        View view = views.get(id);
        // A missing id stores null, which reads back as absent, so that id is searched again on
        // every call.
        if (null == view) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }


    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * 数据绑定
     */
    public abstract void bind(T viewData, int position, MultiTypeAdapter adapter);
}
