/*
 * Hides the soft keyboard by handing the window token of the activity's focused view to
 * InputMethodUtil; with no activity or no focused view it does nothing.
 */
package common.util;

import android.app.Activity;
import android.view.View;

import com.garrira.android.util.InputMethodUtil;

/**
 * Hides the soft keyboard of a screen.
 */
public class SoftInputManage {

    public static void hideKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodUtil.hideSoftInputToken(focus.getWindowToken());
        }
    }
}
