/*
 * Contract for progress indicators that loading code drives interchangeably, with ProgressParams
 * carrying one request's settings. updateProgress applies new params and returns whether it did,
 * while getProgressType lets callers tell implementations apart.
 */
package com.garrira.android.v2.base.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.garrira.android.v2.base.component.loading.LoadingHelper;

public interface ProgressDialogController {

    enum ProgressType {
        PROGRESS_TYPE_NORMAL,
        PROGRESS_TYPE_UNBLOCK,
        PROGRESS_TYPE_INNER,
        PROGRESS_TYPE_SPECIAL
    }

    /**
     * Plain mutable holder with public fields and only Java defaults, for example timeout 0 and
     * progressType null.
     */
    class ProgressParams {
        public Activity activity;
        public boolean cancelable;
        public boolean cancelOnTouchOutside;
        public DialogInterface.OnCancelListener cancelListener;
        public String message;
        public ProgressType progressType;
        public int timeout;
        public int priority;
    }

    boolean updateProgress(ProgressParams params, LoadingHelper holder);
    void dismissProgress();
    void show3(Activity activity);

    ProgressType getProgressType();
}
