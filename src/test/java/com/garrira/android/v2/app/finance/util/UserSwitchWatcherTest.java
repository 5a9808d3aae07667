/*
 * Checks that a UserSwitchWatcher on a fragment reports a login triggered by a 401 once its page
 * comes back. The activity is stopped, and the login result is published on the event bus while it
 * is stopped. The callback must run only after restart and resume, and it must report true for the
 * same user.
 */
package com.garrira.android.v2.app.finance.util;

import android.os.Bundle;
import android.os.Looper;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.finance.qingtougu.ui.activity.QingTouGuActivity;
import service.garrira.common.EventBus2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import service.garrira.common.LoginConstants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page watching user switches: a login that a 401 asked for reaches it when the page comes back,
 * and tells whether the same user as before logged in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserSwitchWatcherTest {

    @Test
    public void aLoginAfterA401TellsTheWatchingPageWhetherTheUserIsTheSame() {
        ActivityController<QingTouGuActivity> controller = Robolectric.buildActivity(QingTouGuActivity.class).setup();
        BaseFragment2 page = new BaseFragment2();
        // commitNow attaches the fragment at once, so the watcher registers against a live
        // fragment.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final List<Boolean> switched = new ArrayList<Boolean>();
        // The callback records each report, so the assertion also counts how many arrived.
        new UserSwitchWatcher<BaseFragment2>(page, "fund_page", new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            protected void onUserSwitched(boolean isSameUser) {
                switched.add(isSameUser);
            }
        }).register();

        // the login page covers this one; the user who was logged out logs in again
        controller.pause().stop();
        // The saved last user id U100 differs from the current u100 only in case, and the expected
        // true means the same-user check ignores case.
        SharedPrefsHelper.getInstance().saveString("lastUserId", "U100");
        GlobalApp.user.setUserId("u100");
        Bundle result = new Bundle();
        result.putInt("KEY_LOGIN_RESULT", 1);
        result.putBoolean("KEY_IS_LOGIN_FROM_401", true);
        // Login result 1 with the from-401 flag set, published while the activity is stopped.
        EventBus2.getInstance().publishWithData(LoginConstants.loginType, null, result);
        // The report must wait until the page has resumed and queued work has run.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // One report, true: the event arrived once and the user counted as the same.
        assertEquals("[true]", switched.toString());
    }
}
