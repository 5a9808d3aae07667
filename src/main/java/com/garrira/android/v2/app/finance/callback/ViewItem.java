/*
 * Contract for a list row that reports a type, builds its View and exposes its data.
 */
package com.garrira.android.v2.app.finance.callback;

import android.view.LayoutInflater;
import android.view.View;

public interface ViewItem {
    public int getType();
    public View createView(View convertView, LayoutInflater inflater, int index);
    public Object getData();

    /**
     * Defaults to createView, so an implementation only has to write createView.
     */
    default View getView(View convertView, LayoutInflater inflater, int index) {
        return createView(convertView, inflater, index);
    }
}
