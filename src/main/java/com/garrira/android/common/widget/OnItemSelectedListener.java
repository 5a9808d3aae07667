package com.garrira.android.common.widget;

import android.widget.AdapterView;

/**
 * Single-method callback; fromUser is passed in by whoever reports the selection.
 */
public interface OnItemSelectedListener {
    public void onItemSelected(AdapterView view, int position, boolean fromUser);

    /** How the wrap lists report a check change. */
    default void onItemCheckedChanged(AdapterView view, int position, boolean checked) {
        onItemSelected(view, position, checked);
    }
}
