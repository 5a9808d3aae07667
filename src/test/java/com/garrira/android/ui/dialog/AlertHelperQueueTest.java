/*
 * Checks that `AlertHelper` queues an alert shown while another is open. A click on the single
 * button of the first alert reports action 2, its dismissal reports 8, and then the queued alert
 * is shown. Both alerts are built through `newBuilder`. The first alert's listener records the
 * actions, and `ShadowDialog.getLatestDialog` gives the dialog shown at each step.
 */
package com.garrira.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A one-button alert: its button reports 2, the dismissal 8, and then the queued alert shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertHelperQueueTest {

    @Test
    public void singleButtonReportsTwoThenDismissalShowsTheQueuedAlert() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> actions = new ArrayList<>();
        AlertHelper.newBuilder(activity).setMessage("已提交").setButtons("知道了").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder builder, int action) {
                actions.add(action);
            }
        }).show();
        // The first alert's dialog is captured before the second alert is built, because
        // `getLatestDialog` will later return the queued one.
        Dialog first = ShadowDialog.getLatestDialog();
        // This second alert is built while the first is still open, so it has to wait its turn.
        AlertHelper.newBuilder(activity).setMessage("下一个").setButtons("好").show();

        TextView ok = (TextView) first.findViewById(R.id.btn_ok);
        assertEquals("知道了", ok.getText().toString());
        ok.performClick();
        // The looper runs the pending work, so the dismissal and the showing of the queued alert
        // have happened before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        // The order matters: the button action 2 comes before the dismissal action 8.
        assertEquals(Arrays.asList(2, 8), actions);
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        // The latest dialog is now a different, showing one, and it holds the queued alert's
        // message.
        assertTrue(second != first && second.isShowing());
        assertEquals("下一个", ((TextView) second.findViewById(R.id.tv_popup_content)).getText().toString());
    }
}
