package com.pingan.dialog;

/** Stand-in for the alert-view library's click listener (outside library, not served by any registry): position of the button, -1 for cancel. */
public interface OnItemClickListener {

    void onItemClick(Object alertView, int position);
}
