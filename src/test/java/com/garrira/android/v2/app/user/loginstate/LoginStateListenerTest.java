/*
 * Checks LoginStateListener through a Recorder subclass that keeps the LoginResult handed to
 * onLoginResult. handleArguments turns a Bundle, or null, into that result. getPageName is read
 * from a listener that overrides getPageKey.
 */
package com.garrira.android.v2.app.user.loginstate;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login result that the "login" channel hands to a page's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginStateListenerTest {

    /**
     * Only the most recent result is kept, so each handleArguments call overwrites it.
     */
    private static class Recorder extends LoginStateListener {
        LoginResult result;

        @Override
        public void onLoginResult(LoginResult result) {
            this.result = result;
        }
    }

    @Test
    public void handArgumentsGivesTheResultOrFailureWithoutArguments() {
        Recorder listener = new Recorder();
        Bundle arguments = new Bundle();
        arguments.putInt(LoginStateListener.KEY_LOGIN_RESULT_NAME, 1);
        // The 401 flag is put under a literal key and comes out as loginFrom401.
        arguments.putBoolean("KEY_IS_LOGIN_FROM_401", true);
        listener.handleArguments(arguments);
        assertEquals(1, listener.result.resultCode);
        assertTrue(listener.result.loginFrom401);

        // A null bundle still produces a result, with result code 2.
        listener.handleArguments(null);
        assertEquals(2, listener.result.resultCode);
    }

    @Test
    public void pageNameFollowsTheKeyAListenerGives() {
        LoginStateListener keyed = new Recorder() {
            @Override
            public String getPageKey() {
                return "mytotalavailableamount";
            }
        };
        // getPageName returns the key that getPageKey gives, unchanged.
        assertEquals("mytotalavailableamount", keyed.getPageName());
    }
}
