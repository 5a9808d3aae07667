/*
 * Starts InvestPrepareActivity with an explicit intent, once logged out and once logged in.
 * startedFrom collects every activity it starts. Logged out, the list must contain
 * FastRegisterActivity; logged in, it must be exactly InvestPrepareActivityV2. In both cases the
 * activity must be finishing. The login flag is set before the build, because setup runs create
 * and resume at once.
 */
package com.garrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The entry to investing, started by its intent as InvestPrepareJump starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InvestPrepareActivityTest {

    private static List<String> startedFrom(InvestPrepareActivity activity) {
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop drains the starts in
        // order and stops at null. A second call on the same activity would find nothing.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void loggedOutGoesToLoginAndCloses() {
        GlobalApp.user.setLoginState(false);
        InvestPrepareActivity activity = Robolectric.buildActivity(InvestPrepareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvestPrepareActivity.class)).setup().get();
        // Idling runs work the activity posted during setup, so starts made that way are recorded
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // With no earlier login on this device the login entry is the fast registration page.
        assertTrue(startedFrom(activity).contains(FastRegisterActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInWithoutNameAuthGoesToTheCertificationPage() {
        GlobalApp.user.setLoginState(true);
        InvestPrepareActivity activity = Robolectric.buildActivity(InvestPrepareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvestPrepareActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = startedFrom(activity);
        // Checking the size as well rules out a login page started alongside the certification
        // page.
        assertEquals(1, started.size());
        assertEquals(InvestPrepareActivityV2.class.getName(), started.get(0));
        assertTrue(activity.isFinishing());
    }
}
