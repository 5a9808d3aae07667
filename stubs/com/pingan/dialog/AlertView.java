/*
 * Builds one AlertDialog in the constructor and reports clicks and dismissal as this AlertView;
 * style is ignored, unlike the library, which lays out ActionSheet and Alert differently.
 */
package com.pingan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the alert-view library's dialog (outside library, not served by any registry): a
 * plain AlertDialog with the title, message and up to three buttons. The buttons report their
 * position among destructive then other items; the cancel button reports -1.
 */
public class AlertView {

    public enum Style { ActionSheet, Alert }

    private final AlertDialog dialog;
    private OnDismissListener onDismissListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        List<String> items = new ArrayList<String>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // Extra items are dropped, unlike the library, which lists them all: with cancel set,
        // destructive {Delete} and others {Edit, Share} give Delete position 0, Edit 1, and no
        // Share button.
        for (int i = 0; i < items.size() && i < (cancel == null ? 3 : 2); i++) {
            setButton(builder, which[i], items.get(i), i, listener);
        }
        if (cancel != null) {
            setButton(builder, DialogInterface.BUTTON_NEUTRAL, cancel, -1, listener);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(AlertView.this);
                }
            }
        });
    }

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener, boolean cancelable) {
        this(title, msg, cancel, destructive, others, context, style, listener);
        setCancelable(cancelable);
    }

    private void setButton(AlertDialog.Builder builder, int which, String text, final int position, final OnItemClickListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        };
        if (which == DialogInterface.BUTTON_POSITIVE) builder.setPositiveButton(text, click);
        else if (which == DialogInterface.BUTTON_NEGATIVE) builder.setNegativeButton(text, click);
        else builder.setNeutralButton(text, click);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
