/*
 * Tests ReservedInvestingFragment against an OkHttp MockWebServer rather than the LocalServer
 * rule. setUp points NetworkSync at the mock over plain http, and tearDown restores the host, the
 * https flag and the logged-out state held in static fields. show() adds the fragment to a
 * BaseActivity2 with a callback that records each tab label in call order. The logged-in test
 * checks the M3065 request, the two tab counts and the list order. The logged-out test checks that
 * a login activity starts and that the server gets no request.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Looper;
import com.garrira.android.common.activity.BaseActivity2;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReservedProductsListModel;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reserved plans, "in progress" tab: the M3065 answer fills the list with the valid plans and
 * counts both tabs; logged out, the page opens login and asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ReservedInvestingFragmentTest {

    /**
     * The mock is created fresh for each test and shut down in tearDown.
     */
    private MockWebServer server;
    /**
     * Each onResult call appends its label; the first entry is the in-progress tab and the second
     * the ended tab.
     */
    private final List<String> tabs = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The flag and host are changed before NetworkSync.sync(), and tearDown calls sync() again
        // after restoring them.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
        // The login state lives in static GlobalApp.user, so it is reset here; the logged-out test
        // relies on starting from false.
        GlobalApp.user.setLoginState(false);
    }

    private BaseActivity2 show() {
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        // commitNow attaches the fragment synchronously, so its first request, or its jump to
        // login, has happened by the time show() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new ReservedInvestingFragment(new ReservedInvestingFragment.ResultCallback() {
                    // The type argument is ignored; order in the list is what tells the two tabs
                    // apart.
                    @Override
                    public void onResult(String count, int type) {
                        tabs.add(count);
                    }
                })).commitNow();
        return host;
    }

    @Test
    public void validPlansFillTheListAndBothTabsAreCounted() throws Exception {
        // Login must be set before show(), because otherwise the page opens login and sends
        // nothing.
        GlobalApp.user.setLoginState(true);
        // The "0000" code marks success; validData holds two plans and invalidData one, and these
        // sizes give the counts in the tab labels.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"planSwitch\":true,"
                + "\"validData\":{\"data\":[{\"planId\":1,\"productDisplayName\":\"Plan A\",\"investAmount\":100},"
                + "{\"planId\":2,\"productDisplayName\":\"Plan B\",\"investAmount\":200}]},"
                + "\"invalidData\":{\"data\":[{\"planId\":3,\"productDisplayName\":\"Plan C\"}]}}}"));

        BaseActivity2 host = show();

        // takeRequest waits at most 5 seconds; the body is URL-encoded form data, so it is decoded
        // before searching for the request code.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(URLDecoder.decode(request.getBody().readUtf8(), "UTF-8").contains("requestCode=M3065"));
        // The reply is handled off the main thread and posted to it, so the main looper is idled
        // up to 300 times with 10 ms sleeps, about 3 seconds, stopping once the first label has
        // been recorded.
        for (int i = 0; i < 300 && tabs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Two valid plans give a count of 2 on the in-progress tab; the single invalid plan gives
        // 1 on the ended tab.
        assertEquals("进行中(2)", tabs.get(0));
        assertEquals("已结束(1)", tabs.get(1));
        ListAdapter adapter = ((ListView) host.findViewById(R.id.list_view)).getAdapter();
        // The adapter must hold at least the two valid plans, and item 1 being Plan B shows the
        // rows follow the order of validData.
        assertTrue(adapter.getCount() >= 2);
        assertEquals("Plan B", ((ReservedProductsListModel.ReservedProductGsonEntity) adapter.getItem(1)).productDisplayName);
    }

    @Test
    public void loggedOutOpensLoginInsteadOfLoading() throws Exception {
        BaseActivity2 host = show();

        // No login was set, so a started activity, the login page, is expected, and the server
        // must have received no request at all.
        assertNotNull(shadowOf(host).getNextStartedActivity());
        assertEquals(0, server.getRequestCount());
    }
}
