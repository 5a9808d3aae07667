/*
 * Caches a row's child views by id in a SparseArray, so binders look each one up once with
 * cacheView and read it cheaply afterwards.
 */
package com.zalderel.quote.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {

    View root;
    SparseArray<View> views;

    public ViewHolder(View root) {
        this.root = root;
        views = new SparseArray<>();
    }

    public void cacheView(int id) {
        views.append(id, root.findViewById(id));
    }

    /**
     * Returns null for an id never passed to cacheView.
     */
    public View getView(int id) {
        return views.get(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

}
