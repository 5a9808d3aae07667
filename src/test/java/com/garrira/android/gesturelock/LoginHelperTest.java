/*
 * Drives LoginHelper.loginAndNavigate against a MockWebServer and checks which page it starts
 * after a login. Each test calls login with two inputs: the M7311 result body and the
 * isForceSetTradingPwd flag. login builds a login reply with Gson, runs the helper on a bare
 * Activity, and pumps the main looper until an activity is started. setUp points NetworkSync at
 * the server, then calls sync once the host and the https switch are set.
 */
package com.garrira.android.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.AfterLoginDispatchActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.user.model.LoginSkipModel;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceTaskDispathActivity;
import com.garrira.android.v2.base.net.NetworkSync;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps after a login: LoginHelper asks for pending face tasks and then opens the face task
 * page, or the trade password prompt for an account that must set one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginHelperTest {

    private MockWebServer server;
    private String taskAnswer;
    /**
     * Not final so that a test can null it before calling login. JUnit 4 builds a new test
     * instance for each test, so that change stays within one test.
     */
    private LoginSkipModel skipModel = new LoginSkipModel();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only paths containing M7311 get the test's task answer. Every other request gets
                // an empty result object inside the same 0000 envelope.
                String body = request.getPath().contains("M7311") ? taskAnswer : "{}";
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + body + "}");
            }
        });
        server.start();
        // Plain HTTP is needed because the server is started without TLS. The host and port are
        // set before sync, so the sync call sees the server's address.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * task becomes the M7311 result and forceSetTradingPwd the account flag. Returns the first
     * intent the helper starts.
     */
    private Intent login(String task, String forceSetTradingPwd) throws Exception {
        taskAnswer = task;
        LoginJsonDataModel result = new Gson().fromJson("{\"resultId\":\"00\",\"type\":\"t\",\"time\":\"20260101\","
                + "\"currentUserStatus\":{\"isForceSetTradingPwd\":\"" + forceSetTradingPwd + "\"},"
                + "\"userOverview\":{\"userId\":\"u42\",\"username\":\"abc\",\"mobileNo\":\"13800001111\"}}", LoginJsonDataModel.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHelper.loginAndNavigate(activity, result, "pwd", skipModel);
        Intent next = null;
        // Gives the reply up to 300 rounds, since it comes back on another thread. Each round
        // advances the looper by 50 ms, which is 15 s of looper time in all, and sleeps 10 ms of
        // real time when nothing has started.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        assertNotNull("no page after login", next);
        // Besides opening a page, the helper must finish the login activity.
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void pendingFaceTaskOpensTheFaceTaskPage() throws Exception {
        // A non-empty data list leads to the face task page even though the account flag is 0.
        Intent next = login("{\"data\":[{\"id\":7,\"taskType\":\"CHANGE_CARD\"}]}", "0");
        assertEquals(FaceTaskDispathActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void accountThatMustSetATradePasswordGetsThePrompt() throws Exception {
        // An empty task list with flag 1 leads to the dispatch page, carrying DISPATCH_TYPE
        // TYPE_SET_TRADE_PWD.
        Intent next = login("{\"data\":[]}", "1");
        assertEquals(AfterLoginDispatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TYPE_SET_TRADE_PWD", next.getStringExtra("DISPATCH_TYPE"));
    }

    @Test
    public void loginWithoutASkipModelStillFinishesTheLoginPage() throws Exception {
        // A null skip model must still let the helper open the next page and finish the login
        // activity.
        skipModel = null;
        Intent next = login("{\"data\":[]}", "1");
        assertEquals(AfterLoginDispatchActivity.class.getName(), next.getComponent().getClassName());
    }
}
