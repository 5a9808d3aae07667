/*
 * Opens the "myinvite" route on the legacy CommonActivity host and checks that its "bonus_rules"
 * task fetches the rules and shows the served HTML in a BonusRulesFragment. The MockWebServer
 * holds one reply and is made the app's host through DebugConfig and NetworkSync before the routes
 * are registered. The jump starts an Intent on top, and that Intent becomes the host. After the
 * task the test checks the request path for M2005, finds the rules fragment on the same fragment
 * manager, and polls its web view until data has been loaded.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.BonusRulesFragment;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.ui.pullableview.PullToRefreshWebView;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.MyInviteH5UiPlugin;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Route "myinvite": the invite page on the legacy host, and its "bonus_rules" task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MyInviteH5TaskPluginTest {
    /**
     * One server per test instance, shut down in stop().
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void invitePageOpensAndItsBonusRulesShowTheServedRule() throws Exception {
        // The single queued reply; of its fields only the rule HTML is asserted.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"level\":\"SUPER\",\"rule\":\"<p>rule one</p>\"}}"));
        server.start();
        // Plain HTTP and a dev config marked as loaded; with garriraHost set to the server's
        // host:port, sync() sends the app's requests to the server.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        JumpRouter.getInstance().jump("garrira://myinvite", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // Performs the queued jump, which starts the page's Intent from top.
        JumpManager.getInstance().tryJumpDefault();
        idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        idle();
        DeprecatedH5Fragment page = null;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        // Fails with a NullPointerException if no DeprecatedH5Fragment was found.
        assertTrue(page.getUiPlugin() instanceof MyInviteH5UiPlugin);

        page.SkipInto("{\"task\":\"bonus_rules\"}");
        idle();
        // Waits up to five seconds for the one request the task sends.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The service code M2005 comes right after "?" in the private service path; the path is
        // also the failure message.
        assertTrue(request.getPath(), request.getPath().startsWith("/mapp/service/private?M2005"));
        BonusRulesFragment rules = null;
        // The rules page is added to the same host's fragment manager; the last match is kept.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BonusRulesFragment) {
                rules = (BonusRulesFragment) fragment;
            }
        }
        // The WebView sits inside the PullToRefreshWebView with id refreshView, and
        // getRefreshableView returns that inner view.
        WebView webView = ((PullToRefreshWebView) rules.getView().findViewById(com.garrira.android.R.id.refreshView)).getRefreshableView();
        // The reply is handled off the main thread, so the loop sleeps real time and idles again,
        // up to 50 × 100 ms = 5 s, until some data has been loaded.
        for (int i = 0; i < 50 && shadowOf(webView).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        // The data passed to loadDataWithBaseURL must equal the served rule exactly, with no
        // wrapping added around it.
        assertEquals("<p>rule one</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
