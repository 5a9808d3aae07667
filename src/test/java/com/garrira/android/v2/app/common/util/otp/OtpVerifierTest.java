/*
 * Starts the registration view of LoginActivity, builds a RegisterOTPHelper on its OTP row, and
 * checks how the OTP type changes when the M8007 answer says otpType 2. The type is empty right
 * after construction and is set only after the answer arrives, so the test polls for it.
 */
package com.garrira.android.v2.app.common.util.otp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OTP row's verify info (M8007): a token answer switches the row to the mobile token, so the
 * code is later sent as OTP type "2"; before any answer the type is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class OtpVerifierTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void aTokenAnswerMakesTheOtpTypeTwo() throws Exception {
        // Queued before the activity is built, so any M8007 request from the page or the helper
        // gets this answer.
        local.answer("M8007", "{\"otpType\":\"2\",\"otpSwitchFlag\":\"1\",\"tokenStatus\":\"3\",\"dynamicType\":\"1\"}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("KEY_FRAGMENT_INDEX", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final View row = activity.findViewById(R.id.ll_register_otp);
        final RegisterOTPHelper otp = new RegisterOTPHelper(activity, row, null);
        // Before any answer the type is the empty string.
        assertEquals("", otp.getOtpType());

        otp.sendGetOTPVerifyInfo(false);

        assertTrue(LocalServer.await(() -> "2".equals(otp.getOtpType())));
        // The token answer also leaves the row visible.
        assertEquals(View.VISIBLE, row.getVisibility());
    }
}
