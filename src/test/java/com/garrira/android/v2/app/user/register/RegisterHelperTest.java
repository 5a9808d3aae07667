/*
 * Runs RegisterHelper.register from a live RegisterFragment inside LoginActivity. A dispatcher
 * gives the accepted M7330 reply, with userId "u7" and isNewUser "1". The test subscribes to the
 * "login" bus channel first, then registers and skips requests until it finds M7330. Then it pumps
 * the main looper until an activity start is recorded. The assertions cover the success page
 * extras, the shared GlobalApp.user session, the published login result and the stored new-user
 * flag.
 */
package com.garrira.android.v2.app.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.activity.fragments.RegisterFragment;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.net.NetworkSync;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import service.garrira.common.EventBus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration as the register page sends it: an accepted answer logs the new user in, tells the
 * "login" channel result 1, keeps the new-user flag and opens the success page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RegisterHelperTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // A dispatcher answers every request by its path, rather than from a queue, so other
        // requests sent before M7330 still get a reply. Those requests get an empty result.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String result = request.getPath().contains("M7330") ? "{\"resultId\":\"00\",\"userId\":\"u7\","
                        + "\"userOverview\":{\"username\":\"newbie\",\"mobileNo\":\"13800001111\",\"isNewUser\":\"1\"}}" : "{}";
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // GlobalApp.user is shared by all tests, so the login made here is undone.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void acceptedRegistrationLogsTheUserIn() throws Exception {
        final AtomicReference<Object> published = new AtomicReference<Object>();
        // Subscribes before register runs, so the publication on "login" is caught. The last
        // payload is kept for the assertion on the result key.
        EventBus2.getInstance().subscribe("login", new EventBus2.Listener<Object>() {
            @Override
            public void channel(String channel, EventBus2.EventType what, Object data) {
                published.set(data);
            }
        });
        // The fragment in the content frame is cast to RegisterFragment next, so the index extra 1
        // must select the register page.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("KEY_FRAGMENT_INDEX", 1)).setup().get();
        // Idling lets the pending fragment transaction commit before findFragmentById runs.
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment page = (RegisterFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        new RegisterHelper().register(new JSONObject().put("mobileNo", "13800001111"), page, false, null, false);

        RecordedRequest request;
        // Skips any request that is not M7330. Each takeRequest waits up to 5 seconds, and a null
        // ends the loop so the assertion below reports it.
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains("M7330"));
        assertNotNull("no registration request", request);
        assertTrue(request.getBody().readUtf8().contains("13800001111"));
        Intent next = null;
        // Pumps the looper up to 300 times, with a 10 ms sleep only while no activity start has
        // been recorded.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        assertNotNull("no success page", next);
        // The success page is identified only by its fragment name appearing somewhere in the
        // started intent's extras.
        assertTrue(String.valueOf(next.getExtras()), String.valueOf(next.getExtras()).contains("RegisterSuccessFragment"));
        assertTrue(GlobalApp.user.isLoggedIn());
        assertEquals("u7", GlobalApp.user.getUserId());
        // The bus payload is a Bundle, and the login result under its key must be 1.
        assertEquals(1, ((Bundle) published.get()).getInt(LoginStateListener.KEY_LOGIN_RESULT_NAME));
        // The reply's isNewUser "1" must land in shared prefs under "IsNewUser".
        assertEquals("1", SharedPrefsHelper.getInstance().getString("IsNewUser"));
    }
}
