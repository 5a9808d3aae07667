/*
 * Drives HttpErrorHandler's static entry points against a real Robolectric activity and checks the
 * dialogs it shows, the user's login flag and the integers it returns. The texts helper flattens a
 * dialog's view tree into one string so that a message can be searched for.
 */
package com.garrira.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class HttpErrorHandlerTest {

    @Test
    public void repeated401ShowsOneLoginDialogAndLogsOut() {
        // A set-up activity is needed because the handler shows its dialogs on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalApp.user.setLoggedIn(true);

        // Both 401 calls return false. The second must not add a dialog, as the count below
        // checks.
        assertFalse(HttpErrorHandler.handleHttpStatus(activity, 401, "{\"resultId\":\"01\"}", false));
        assertFalse(HttpErrorHandler.handleHttpStatus(activity, 401, "{\"resultId\":\"01\"}", false));

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(GlobalApp.user.isLogin());
    }

    @Test
    public void a401MarkedNotAuthenticatedAsksToLogIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpErrorHandler.handleHttpStatus(activity, 401, "{\"isNotAuthenticated\":true}", false);
        // The message is searched in the whole decor view, so it passes wherever the dialog puts
        // that text.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请重新登录以继续您的操作"));
    }

    private static String texts(View view) {
        // Starts with the view's own text, or empty for a non-TextView, and appends each child's
        // text after a '|'. For example, a layout holding TextViews "A" and "B" gives "|A|B".
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        // The instanceof test in the loop condition makes leaf views skip the loop entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append('|').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void resultCodesMapToOutcomes() {
        // A null activity is passed. Only the return codes are checked: 0 for "0000", 2 for "2222"
        // and -1 for "9999" with message "busy".
        assertEquals(0, HttpErrorHandler.handleResultCode(null, "0000", "", false));
        assertEquals(2, HttpErrorHandler.handleResultCode(null, "2222", "", false));
        assertEquals(-1, HttpErrorHandler.handleResultCode(null, "9999", "busy", false));
    }
}
