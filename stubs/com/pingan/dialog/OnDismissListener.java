package com.pingan.dialog;

/** Stand-in for the alert-view library's dismiss listener (outside library, not served by any registry). */
public interface OnDismissListener {

    void onDismiss(Object alertView);
}
