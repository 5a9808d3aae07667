/*
 * Hides and shows the soft keyboard through the system InputMethodManager, passing an IMMResult as
 * the result receiver so that showSoftInput can check later whether its request took effect.
 */
package com.garrira.android.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garrira.android.common.component.GlobalApp;

public class InputMethodUtil {

    /**
     * Returns false for a null EditText without calling the manager; otherwise it returns what
     * hideSoftInputFromWindow reports for the view's window token.
     */
    public static boolean hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) GlobalApp.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        IMMResult result = new IMMResult();
        if (editText != null) {
            return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, result);
        }
        return false;
    }

    public static boolean hideSoftInput(IBinder token) {
        return hideSoftInputToken(token);
    }

    /**
     * Both IBinder entry points end here; the result is whatever hideSoftInputFromWindow returns
     * for that token.
     */
    public static boolean hideSoftInputToken(IBinder token) {
        InputMethodManager imm = (InputMethodManager) GlobalApp.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(token, 0, new IMMResult());
    }

    public static void showSoftInput(final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) GlobalApp.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        final IMMResult result = new IMMResult();
        imm.showSoftInput(editText, 0, result);
        // After 500 ms, toggleSoftInput with SHOW_FORCED is called unless the result reported
        // RESULT_SHOWN, RESULT_UNCHANGED_SHOWN or RESULT_UNCHANGED_HIDDEN.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                int resultCode = result.getResultCode();
                if (resultCode == InputMethodManager.RESULT_SHOWN
                        || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN
                        || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
                    return;
                }
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, 500);
        // Focus is requested after the show call and after the delayed check is scheduled, so the
        // view is already focused by the time the check runs 500 ms later.
        editText.requestFocus();
    }
}
