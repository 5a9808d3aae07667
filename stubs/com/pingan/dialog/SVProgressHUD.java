package com.pingan.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** Stand-in for the progress-HUD library (outside library, not served by any registry): a plain ProgressDialog. */
public class SVProgressHUD {

    private final ProgressDialog dialog;

    public SVProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void showWithStatus(String status) {
        dialog.setMessage(status);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
