package com.garrira.android.common.widget;

import android.widget.AdapterView;

/**
 * Single-method callback; fromUser is passed in by whoever reports the selection.
 */
public interface OnItemSelectedListener {
    public void onItemSelected(AdapterView view, int position, boolean fromUser);
}
