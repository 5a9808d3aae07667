/*
 * Follows the LJB open dialog from its detail load through the open click to its callback. M2165
 * and M2166 get canned answers, and the dialog is shown with argument type 1 on a bare
 * FragmentActivity. The callback bumps an AtomicInteger, so the last check can demand exactly one
 * call.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LJB open dialog: the M2165 detail fills it, "open" posts M2166 with the detail's authId, and retCode 000 calls the success callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LJBOpenFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void openedAccountCallsTheSuccessCallback() throws Exception {
        // The authId A9 here must come back in the M2166 body, and displayName is the text that
        // tip_info must show.
        local.answer("M2165", "{\"result\":{\"userInfo\":{\"authId\":\"A9\",\"cnName\":\"Li\"},\"fundInfo\":{\"displayName\":\"LJB Fund\"}}}");
        local.answer("M2166", "{\"result\":{\"retCode\":\"000\"}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final LJBOpenFragment dialog = new LJBOpenFragment();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        dialog.setArguments(args);
        final AtomicInteger opened = new AtomicInteger();
        // The callback is a method reference to incrementAndGet, so each call adds one to the
        // counter.
        dialog.setCallback(opened::incrementAndGet);
        dialog.showDialog(host.getSupportFragmentManager(), LJBOpenFragment.class.getName());
        // Idling the main looper runs the pending show transaction. This way the dialog's view
        // exists and its detail request has gone out before the checks read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(local.request("M2165") != null);
        assertTrue("detail not shown", LocalServer.await(() -> "LJB Fund".equals(((TextView) dialog.getView().findViewById(R.id.tip_info)).getText().toString())));
        dialog.getView().findViewById(R.id.btn_open).performClick();
        // The first request call gives the failure message and the second gives the body that is
        // checked. The body must carry the authId from the detail answer.
        assertTrue(local.request("M2166"), local.request("M2166").contains("\"authId\":\"A9\""));
        // A count of exactly 1 also fails if the callback fires twice.
        assertTrue("callback not called", LocalServer.await(() -> opened.get() == 1));
    }
}
