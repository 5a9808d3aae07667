/*
 * Checks that LoginActivity puts the fragment chosen by the integer extra KEY_FRAGMENT_INDEX into
 * the content container, and that recreating the activity still leaves exactly one registration
 * fragment. Every check builds its own activity from an intent carrying that extra.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.activity.fragments.LoginFragment;
import com.garrira.android.activity.fragments.RegisterFragment;
import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The login page as LoginNavigator opens it: KEY_FRAGMENT_INDEX picks login or registration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginActivityTest {

    /**
     * Builds a fresh activity through setup, so each call is independent of earlier ones, and
     * returns whatever fragment sits in the android.R.id.content container.
     */
    private static Fragment shownFragment(int index) {
        Intent intent = new Intent().putExtra("KEY_FRAGMENT_INDEX", index);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs the tasks still queued on the paused main looper, so a fragment transaction the
        // activity posted has been committed before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void indexOneOpensRegistrationAndZeroOpensLogin() {
        assertTrue(shownFragment(1) instanceof RegisterFragment);
        // Index 0 is checked after index 1 on a separate activity, so the result of the first call
        // cannot leak into the second.
        assertTrue(shownFragment(0) instanceof LoginFragment);
    }

    @Test
    public void turningTheScreenKeepsOneRegistrationForm() {
        Intent intent = new Intent().putExtra("KEY_FRAGMENT_INDEX", 1);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Recreation destroys the activity and rebuilds it from its saved state, and the fragment
        // manager restores the fragments it held.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = controller.get().getSupportFragmentManager().getFragments();
        // Exactly one fragment is expected: a fresh form added on top of the restored one would
        // make the count two.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof RegisterFragment);
    }
}
