package com.garrira.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalApp.user.setLoggedIn(true);

        assertFalse(HttpErrorHandler.handleHttpStatus(activity, 401, "{\"resultId\":\"01\"}", false));
        assertFalse(HttpErrorHandler.handleHttpStatus(activity, 401, "{\"resultId\":\"01\"}", false));

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(GlobalApp.user.isLogin());
    }

    @Test
    public void resultCodesMapToOutcomes() {
        assertEquals(0, HttpErrorHandler.handleResultCode(null, "0000", "", false));
        assertEquals(2, HttpErrorHandler.handleResultCode(null, "2222", "", false));
        assertEquals(-1, HttpErrorHandler.handleResultCode(null, "9999", "busy", false));
    }
}
