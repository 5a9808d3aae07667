/*
 * Walks openLoginPage through stored login states by adding one LoginPrefs value at a time and
 * reading which activity gets started. The states stack within one test. Nothing stored gives
 * FastRegisterActivity, a phone number gives LoginActivity, and a user with face lock on gives
 * FaceCheckLoginActivity. Adding a lock key over that gives LockActivity, so the lock key wins
 * over face lock.
 */
package com.garrira.android.v2.app.user.navigation;

import android.app.Activity;
import android.content.Intent;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.gesturelock.LockActivity;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckLoginActivity;
import com.garrira.android.v2.app.user.util.LoginPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login page chooser: which entry page openLoginPage starts for the stored login state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginNavigatorTest {

    /**
     * Each call builds a fresh activity, so getNextStartedActivity returns only the intent this
     * openLoginPage call started.
     */
    private Intent open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginNavigator.openLoginPage(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void picksThePageForTheStoredLoginState() {
        assertEquals(FastRegisterActivity.class.getName(), open().getComponent().getClassName());

        LoginPrefs.setInputPhone("13800001111");
        Intent login = open();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // hideAccount must be present and false, since the default passed to the lookup is true.
        assertFalse(login.getBooleanExtra("hideAccount", true));

        LoginPrefs.setUserName("abc");
        // The face lock is stored under the same user name, abc, that setUserName stored, with
        // value "1".
        LoginPrefs.setFaceLock("abc", "1");
        Intent face = open();
        assertEquals(FaceCheckLoginActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("0", face.getStringExtra("face_check_type"));

        LoginPrefs.setLockKey("abc", "key");
        // The lock key is added for abc while the face lock is still on, and LockActivity is
        // chosen.
        assertEquals(LockActivity.class.getName(), open().getComponent().getClassName());
    }

    @Test
    public void faceFlagCountsOnlyWhenSwitchedOn() {
        LoginPrefs.setFaceLock("abc", "0");
        // The face lock stored as "0" leaves hasFlagEnabled false for that user.
        assertFalse(LoginNavigator.hasFlagEnabled("abc"));
    }
}
