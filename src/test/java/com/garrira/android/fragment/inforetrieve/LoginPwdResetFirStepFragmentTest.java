/*
 * Uses its own MockWebServer for the first step of the forgotten-login-password flow. setUp points
 * NetworkSync at the server over plain HTTP and syncs. The dispatcher answers M7051 with a step
 * id, a user name and two verification types, and every other path with an empty result, each
 * wrapped with code "0000". The test fills in the phone and captcha on LoginPwdRetrieveActivity's
 * first fragment and clicks next. It then waits for the type-selection fragment and checks its
 * step id and masked phone arguments.
 */
package com.garrira.android.fragment.inforetrieve;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.LoginPwdRetrieveActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Forgot login password, first step: user name and phone are checked (M7051); an answer with a
 * list of verification types opens the type selection with the step id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginPwdResetFirStepFragmentTest {

    /**
     * A new server is created and started for each test and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // MockWebServer started without TLS serves plain HTTP, so HTTPS is switched off before the
        // host is set and synced.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 300 times: each round idles the main looper, scans the attached fragments and
     * sleeps 10 ms, giving network threads about 3 seconds; it returns the first fragment of the
     * type, or null.
     */
    private static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) return type.cast(f);
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void answerWithTypeListOpensTheTypeSelection() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only a path containing M7051 gets the type list; any other request gets an empty
                // result so the page does not fail on it.
                String result = request.getPath().contains("M7051")
                        ? "{\"stepId\":\"s9\",\"userName\":\"abc\",\"safeVerifyTypeList\":[{\"type\":\"1\",\"title\":\"OTP\"},{\"type\":\"2\",\"title\":\"Q\"}]}"
                        : "{}";
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        LoginPwdRetrieveActivity activity = Robolectric.buildActivity(LoginPwdRetrieveActivity.class).setup().get();
        LoginPwdResetFirStepFragment page = await(activity, LoginPwdResetFirStepFragment.class);
        assertNotNull(page);
        ((BasicEditItem) page.getView().findViewById(R.id.login_pwd_retrieve_phone)).getEditText().setText("13800001111");
        ((BasicEditItem) page.getView().findViewById(R.id.login_pwd_retrieve_code)).getEditText().setText("ab12");
        page.getView().findViewById(R.id.btn_login_pwd_next).performClick();

        LoginPwdResetSafeTypeSelSecStepFragment next = await(activity, LoginPwdResetSafeTypeSelSecStepFragment.class);
        assertNotNull("type selection not shown", next);
        assertEquals("s9", next.getArguments().getString("stepId"));
        // The masked number keeps the first three and last four digits: "13800001111" becomes
        // "138****1111".
        assertEquals("138****1111", next.getArguments().getString("mobileNo"));
    }
}
