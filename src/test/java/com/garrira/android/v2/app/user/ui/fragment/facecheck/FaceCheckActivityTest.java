/*
 * Runs FaceCheckActivity for face check type "2", with bank account "b9" and a request for an
 * activity result. Once the FaceCheckFragment has a view, the start request M7316 must carry type
 * CHANGE_CARD. Feeding the page a detection frame sends M7315 with the bank account id. The "00"
 * answer then finishes the activity with result code 0x103, which is 259.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.net.LocalServer;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Face check for a card change (type "2"): the frame verified by M7315 "00" gives result 0x103. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FaceCheckActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void cardChangeFrameAnsweredOkGivesTheResult() throws Exception {
        GlobalApp.user.setUserName("abc");
        // The M7315 reply says the check passed ("00") and that a finance card exists.
        local.answer("M7315", "{\"resultId\":\"00\",\"isFinanceCardExist\":\"1\"}");
        // isNeedGoActivityResult makes the activity finish with a result code, which the last
        // assertion reads. bankAccountId must reappear in the M7315 body.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceCheckActivity.class)
                .putExtra("face_check_type", "2").putExtra("isNeedGoActivityResult", true)
                .putExtra("bankAccountId", "b9").putExtra("cardPurposeList", "1");
        final FaceCheckActivity activity = Robolectric.buildActivity(FaceCheckActivity.class, intent).setup().get();
        final FaceCheckFragment[] page = new FaceCheckFragment[1];
        // The outcome of the wait is checked on the next line with a clearer message.
        LocalServer.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FaceCheckFragment && f.getView() != null) page[0] = (FaceCheckFragment) f;
            }
            return page[0] != null;
        });
        assertNotNull("face check page not shown", page[0]);
        String start = local.request("M7316");
        assertTrue(String.valueOf(local.requests), start != null && start.contains("\"type\":\"CHANGE_CARD\""));

        // Calling onDetectionFrame directly, with an empty frame and 9, plays the part of a
        // detected face and starts verification.
        page[0].onDetectionFrame(new PALivenessDetectionFrame(), 9);
        String verify = local.request("M7315");
        assertTrue(String.valueOf(local.requests), verify != null && verify.contains("\"bankAccountId\":\"b9\""));
        assertTrue(LocalServer.await(activity::isFinishing));
        assertEquals(0x103, shadowOf(activity).getResultCode());
    }
}
