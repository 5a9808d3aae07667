/*
 * Opens the open-account step container in CommonActivity for a logged-in user whose account info
 * has name authentication set to "1". It then runs the main looper for a second and checks that
 * the data-dictionary request reached the LocalServer. Login state lives on the shared
 * GlobalApp.user, so it is cleared after the test.
 */
package com.garrira.android.finanace.saxo.page;

import android.content.Intent;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** The open-account steps, opened for an unopened account, load the form's data dictionary once shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class SaxoOpenAccountStepContainerTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // GlobalApp.user is shared and outlives this test, so the login set in the test is undone
        // here for the tests that run after it.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void stepsLoadTheDataDictionary() throws Exception {
        GlobalApp.user.setLoginState(true);
        AccountInfo verified = new AccountInfo();
        // The steps are opened for an account with name authentication "1"; no other value is
        // exercised here.
        verified.setNameAuthentication("1");
        GlobalApp.user.setAccountInfo(verified);
        // CommonActivity is told which fragment to host by class name, under the fragment_instace
        // extra.
        Intent steps = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_instace", SaxoOpenAccountStepContainer.class.getName());

        Robolectric.buildActivity(CommonActivity.class, steps).setup();
        // One second of main-looper time lets the shown steps send their dictionary request before
        // the server is asked for it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(local.request("/m-saxo/service/account/get-data-dict") != null);
    }
}
