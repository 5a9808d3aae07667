package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;

/** Shared set-up of the pay card page tests: a local server behind the app's host setting, and the router. */
public class PayCardTestRig {

    public final MockWebServer server = new MockWebServer();
    public FragmentActivity top;

    public void start() throws Exception {
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        GlobalApp.user.setLoginState(true);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    public void stop() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    /** Queues one reply of the app's envelope with the given result. */
    public void answer(String result) {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
    }

    /** The decoded form body of the next request, failing after 5 s. */
    public String nextRequest() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }

    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Idles the main looper until the server has answered n requests, or 5 s have passed. */
    public void awaitRequests(int n) throws Exception {
        for (int i = 0; i < 250 && server.getRequestCount() < n; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        idle();
    }

    /** Routes the link as the app does and returns the next activity it starts (null after 5 s). */
    public Intent route(String url) {
        JumpRouter.getInstance().jump(url, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            idle();
            started = shadowOf(top).getNextStartedActivity();
        }
        return started;
    }

    /** Routes the link and opens the pay card page it starts. */
    public PayCardActivity open(String url) {
        return Robolectric.buildActivity(PayCardActivity.class, route(url)).setup().get();
    }

    public static <T> T find(FragmentActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
