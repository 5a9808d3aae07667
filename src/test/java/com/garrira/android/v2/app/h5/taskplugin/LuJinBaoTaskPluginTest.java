/*
 * Checks that the "mylujinbao" route opens an H5 page with LuJinBaoUiPlugin, and that its
 * "check_ljb_upgrade_info" task, answered with an in-progress status, shows the upgrade layer. The
 * MockWebServer gets one queued reply and is made the app's host through DebugConfig and
 * NetworkSync. After that the routes are registered and the jump is made. The host activity is
 * built from the Intent started on the top activity. After the task the test advances the looper
 * clock, waits for the request, and then polls until the layer is visible.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** Route "mylujinbao": its page plugin checks the account upgrade and covers the page while it runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LuJinBaoTaskPluginTest {
    /**
     * One server per test instance, shut down in stop().
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void upgradeCheckAnsweredInProgressShowsTheUpgradeLayer() throws Exception {
        // The single queued reply: code "0000" with redeemCheckStatus "01", which the test treats
        // as an upgrade in progress.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"redeemCheckStatus\":\"01\"}}"));
        server.start();
        // Plain HTTP and a dev config marked as loaded let sync() apply garriraHost, the server's
        // host:port, as the address for the app's requests.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // A running activity from which the jump starts its Intent; that Intent is read back from
        // this activity's shadow.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://mylujinbao", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // Performs the queued jump; the idle after it lets the activity start complete.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(page.getH5UiPlugin() instanceof LuJinBaoUiPlugin);
        // The layer is the parent of the tip view and must be hidden before the task runs.
        View layer = (View) page.getView().findViewById(R.id.tip).getParent();
        assertEquals(View.GONE, layer.getVisibility());

        page.jvWebViewDidCallFromJS("{\"module\":\"LuJinBao\",\"task\":\"check_ljb_upgrade_info\"}");
        // idleFor moves the paused looper's clock 1100 ms ahead, so work delayed up to that time
        // also runs; the request is then awaited for up to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // The reply is handled off the main thread, so the loop sleeps real time and idles again,
        // at most 50 × 100 ms = 5 s, and stops as soon as the layer shows.
        for (int i = 0; i < 50 && layer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, layer.getVisibility());
    }
}
