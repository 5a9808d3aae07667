/*
 * Tests UserInfoLoader against a MockWebServer. The helper load() queues one answer, runs
 * loadUserInfo into a fresh AccountModel, checks that the request path holds M2111, and polls
 * until either callback has fired. One test checks the fields and HTML the model derives and the
 * face-lock value stored in LoginPrefs. The other checks that name authentication is filled when
 * the session has no account info. setUp points the network layer at the server and sets the user
 * name abc.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.myaccount.model.AccountModel;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account pages' user info (M2111) as UserInfoLoader fills the model they read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserInfoLoaderTest {

    private MockWebServer server;
    /**
     * Kept in a field so the activity outlives load(); a new one is built on each call.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // The face switch is stored keyed by this user name, so it must match the answered
        // userName for the "abc_1" check.
        GlobalApp.user.setUserName("abc");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    private AccountModel load(String result) throws Exception {
        // The canned result JSON is wrapped in a success envelope with code "0000".
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
        // Set by either onSuccess or onFailure, so the wait ends on both outcomes; a failure then
        // shows up as wrong model fields.
        final AtomicBoolean done = new AtomicBoolean();

        AccountModel model = new AccountModel();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UserInfoLoader(model).loadUserInfo(activity, "", new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result, ResponseCallback.ResponseInfo responseInfo) {
                done.set(true);
            }

            @Override
            public void onFailure(ResponseCallback.ResponseInfo responseInfo) {
                done.set(true);
            }
        });
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        assertTrue(request.getPath(), request.getPath().contains("M2111"));
        // Up to 2000 passes of 10 ms (about 20 seconds), idling the main looper so the callbacks
        // can run.
        for (int i = 0; i < 2000 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The callback must have fired before the model is returned.
        assertTrue(done.get());
        return model;
    }

    @Test
    public void answerFillsTheModelAndStoresTheFaceSwitchUnderTheUserName() throws Exception {
        // Worked example: level "5" becomes "LV.5", mobileNoSecret is copied into mobileNo,
        // cardCounts "3" appears in cardBindHtml, and faceStatus "open" for user abc is stored as
        // "abc_1".
        AccountModel model = load("{\"userInfo\":{\"userName\":\"abc\",\"mobileNoSecret\":\"138****1111\",\"level\":\"5\"},"
                + "\"currentUserStatus\":{\"nameAuthentication\":\"0\",\"faceStatus\":\"open\"},"
                + "\"accountSecurity\":{\"cardBind\":{\"cardCounts\":\"3\"}}}");
        assertEquals("abc", model.userName);
        assertEquals("138****1111", model.mobileNo);
        assertEquals("LV.5", model.level);
        // nameAuthentication "0" must put the expected unverified label into nameStatusHtml.
        assertTrue(model.nameStatusHtml.contains("未实名"));
        assertTrue(model.cardBindHtml.contains("3张"));
        assertEquals("abc_1", LoginPrefs.getFaceLock());
    }

    @Test
    public void nameAuthenticationLoadsForASessionWithoutAccountInfo() throws Exception {
        // Precondition: the session holds no account info when the load starts.
        assertNull(GlobalApp.user.getAccountInfo());
        AccountModel model = load("{\"userInfo\":{\"userName\":\"abc\"},"
                + "\"accountSecurity\":{\"nameAuthentication\":{\"status\":\"2\"}}}");
        // Status "2" under accountSecurity.nameAuthentication is copied as is and produces the
        // in-progress label in nameAuthHtml.
        assertEquals("2", model.nameAuthStatus);
        assertTrue(model.nameAuthHtml, model.nameAuthHtml.contains("认证中"));
    }
}
