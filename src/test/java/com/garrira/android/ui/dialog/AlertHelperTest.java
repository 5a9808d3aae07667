/*
 * Checks AlertHelper's handling of alerts under Robolectric: a two-button alert is shown, a second
 * alert requested while it is up does not become the latest dialog, and clicking the first alert's
 * right button hands action 4 to the listener and closes that alert.
 */
package com.garrira.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertHelperTest {

    @Test
    public void secondButtonReportsFourAndALaterAlertWaits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> actions = new ArrayList<>();
        AlertHelper.AlertActionListener listener = new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int action) {
                actions.add(action);
            }
        };

        AlertHelper.newBuilder(activity).setMessage("确认提交？").setButtons("取消", "确定").setListener(listener).show();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(AlertHelper.isAlertShowing(activity));

        AlertHelper.newBuilder(activity).setMessage("第二个").setButtons("好").show();
        // Identity comparison: the second builder's show() must not have created a newer dialog
        // while the first one is still showing.
        assertTrue(first == ShadowDialog.getLatestDialog());

        first.findViewById(R.id.btn_right).performClick();
        // Runs the main-looper work queued by the click, so the listener call and the dismissal
        // have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(4), actions.get(0));
        assertFalse(first.isShowing());
    }
}
