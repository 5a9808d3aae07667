/*
 * Adapts the platform ProgressDialog to ProgressDialogController so loading code can drive it
 * through the same interface as other progress types. updateProgress changes message,
 * cancelability and cancel listener only while the dialog is showing and reports whether it did.
 * show3 ignores its activity and shows the dialog on the context it was built with.
 * getProgressType always reports PROGRESS_TYPE_SPECIAL.
 */
package com.garrira.android.v2.base.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;

public class GarriraProgressDialog extends ProgressDialog implements ProgressDialogController {

    public GarriraProgressDialog(Context context) {
        super(context);
    }

    @Override
    public boolean updateProgress(ProgressParams params, LoadingHelper holder) {
        if (isShowing()) {
            // A null or empty message keeps the text already shown.
            if (StringUtils.isNotEmpty((CharSequence) params.message)) {
                setMessage(params.message);
            }
            setCancelable(params.cancelable);
            setOnCancelListener(params.cancelListener);
            return true;
        }

        return false;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void dismissProgress() {
        dismiss();
    }

    @Override
    public void show3(Activity activity) {
        super.show();
    }

    @Override
    public ProgressType getProgressType() {
        return ProgressType.PROGRESS_TYPE_SPECIAL;
    }
}
