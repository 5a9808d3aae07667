/*
 * Runs FaceCheckLoginActivity in two modes. Type "0" is face login: M7316 starts a LOGIN check for
 * the user name kept in LoginPrefs. The detected frame's number is sent to M7310 as mediaId, and
 * its "00" answer logs the user in. Type "1" is face setting: M7308 carries the flowId extra. Its
 * "00" answer finishes with result 257 and stores the face lock as the user name plus "_1". The
 * open helper waits until the FaceCheckFragment has a view.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.user.util.LoginPrefs;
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

/**
 * Face login and face setting in FaceCheckLoginActivity: the check is opened on the server, and the
 * detected frame is verified (M7310 logs in, M7308 turns the face lock on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FaceCheckLoginActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Polls the activity's fragments until a FaceCheckFragment with a view appears, then fails the
     * test if none did.
     */
    private FaceCheckFragment open(FaceCheckLoginActivity activity) throws Exception {
        final FaceCheckFragment[] found = new FaceCheckFragment[1];
        LocalServer.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FaceCheckFragment && f.getView() != null) found[0] = (FaceCheckFragment) f;
            }
            return found[0] != null;
        });
        assertNotNull("face check page not shown", found[0]);
        return found[0];
    }

    @Test
    public void loginFrameAnsweredOkLogsTheUserIn() throws Exception {
        // The login start request takes the user name from LoginPrefs, not from GlobalApp.user, so
        // it is stored there.
        LoginPrefs.setUserName("abc");
        local.answer("M7310", "{\"resultId\":\"00\",\"currentUserStatus\":{},\"userOverview\":{\"userId\":\"u42\",\"username\":\"abc\",\"mobileNo\":\"13800001111\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceCheckLoginActivity.class).putExtra("face_check_type", "0");
        FaceCheckLoginActivity activity = Robolectric.buildActivity(FaceCheckLoginActivity.class, intent).setup().get();
        FaceCheckFragment page = open(activity);
        String start = local.request("M7316");
        // Type and userName must appear next to each other in this order, as the body is matched
        // as one substring.
        assertTrue(String.valueOf(local.requests), start != null && start.contains("\"type\":\"LOGIN\",\"userName\":\"abc\""));

        // The second argument, 7, comes back in the M7310 body as the string mediaId "7".
        page.onDetectionFrame(new PALivenessDetectionFrame(), 7);
        String verify = local.request("M7310");
        assertTrue(String.valueOf(local.requests), verify != null && verify.contains("\"mediaId\":\"7\""));
        assertTrue("not logged in", LocalServer.await(() -> GlobalApp.user.isLogin()));
    }

    @Test
    public void settingFrameAnsweredOkTurnsTheFaceLockOn() throws Exception {
        // In setting mode the user comes from GlobalApp.user, and its name "abc" ends up in the
        // face lock value "abc_1".
        GlobalApp.user.setUserName("abc");
        local.answer("M7308", "{\"resultId\":\"00\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceCheckLoginActivity.class)
                .putExtra("face_check_type", "1").putExtra("flowId", "f1");
        FaceCheckLoginActivity activity = Robolectric.buildActivity(FaceCheckLoginActivity.class, intent).setup().get();
        FaceCheckFragment page = open(activity);
        assertNotNull(String.valueOf(local.requests), local.request("M7316"));

        page.onDetectionFrame(new PALivenessDetectionFrame(), 8);
        String verify = local.request("M7308");
        assertTrue(String.valueOf(local.requests), verify != null && verify.contains("\"flowId\":\"f1\""));
        assertTrue(LocalServer.await(activity::isFinishing));
        // 257 is 0x101, the result code for a face setting that the server accepted.
        assertEquals(257, shadowOf(activity).getResultCode());
        assertEquals("abc_1", LoginPrefs.getFaceLock());
    }
}
