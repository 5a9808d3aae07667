/*
 * Checks that the find-user-name flow sends the typed phone number and shows the success page.
 * setUp points NetworkSync's host at a MockWebServer over plain HTTP, and the await helper polls
 * the main looper until a fragment type is attached. A single success response is queued before
 * the click. The test then checks the decoded body of the first request and the success fragment,
 * and requires that exactly one request reached the server.
 */
package com.garrira.android.fragment.inforetrieve;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.activity.UsernameRetrieveActivity;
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

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Find user name: the phone number is sent and an accepted answer shows the success page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UsernameRetrieveFragmentTest {

    /**
     * Fresh server per test, shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Plain HTTP, matching the server's default.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // Runs after the host is set, so it picks up the server's host:port value.
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 300 times with a 10 ms sleep each, idling the main looper every round, and
     * returns null if the fragment never attaches.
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
    public void answeredSearchShowsTheSuccessPage() throws Exception {
        UsernameRetrieveActivity activity = Robolectric.buildActivity(UsernameRetrieveActivity.class).setup().get();
        UsernameRetrieveFragment page = await(activity, UsernameRetrieveFragment.class);
        assertNotNull(page);
        ((BasicEditItem) page.getView().findViewById(R.id.username_retrieve_phone)).getEditText().setText("13800001111");
        // The only response queued, so an extra request would find no answer, and the count check
        // at the end would catch it.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"resultId\":\"00\"}}"));
        page.getView().findViewById(R.id.btn_username_retrieve).performClick();

        // Takes the first request or gives up after 5 s.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no find-user-name request", request);
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        // Matches the JSON pair itself, so the number must be sent under the phoneNum key and not
        // merely appear somewhere in the body.
        assertTrue(body, body.contains("\"phoneNum\":\"13800001111\""));
        assertNotNull("success page not shown", await(activity, FindUserNameSuccessFragment.class));
        // Exactly one request, so the search is sent once and reaching the success page costs no
        // further call.
        assertEquals(1, server.getRequestCount());
    }
}
