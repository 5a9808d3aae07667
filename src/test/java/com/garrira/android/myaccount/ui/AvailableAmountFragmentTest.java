/*
 * Checks the available-amount page against a MockWebServer rather than LocalServer. setUp starts
 * the server, points NetworkSync at it over plain HTTP and logs the user in. The test registers
 * the routes, jumps to mytotalavailableamount and builds the activity from the started Intent. It
 * then polls until AvailableAmountFragment shows the answered yield.
 */
package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Route mytotalavailableamount, logged in: the available-amount page shows the answered balance-account yield. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AvailableAmountFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Every reply is wrapped as code 0000 with a result. Only paths containing
        // getAvailableTotalAmount get the t0Benefit yield, with text 3.5 and unit %; all other
        // paths get an empty result object.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String result = request.getPath().contains("getAvailableTotalAmount")
                        ? "{\"ljbStatus\":\"1\",\"t0AccountInfo\":{\"t0Benefit\":{\"text\":\"3.5\",\"unit\":\"%\",\"remark\":\"LHB\"}}}" : "{}";
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        // NetworkSync is pointed at the mock server's host:port with HTTPS turned off, and only
        // then is sync() called.
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void routeShowsTheAnsweredYield() throws Exception {
        // Routes of type JUMPAGE from RouteTable are registered before jump is called.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://mytotalavailableamount", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // tryJumpDefault carries out the queued jump, and idling the main looper lets the activity
        // start be recorded on top.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("route opened nothing", started);
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
        TextView yield = null;
        // Runs up to 300 rounds, each idling the main looper and then sleeping 10 ms, so at least
        // about 3 s in all. The loop ends early once the label reads 3.5%, the answer's text and
        // unit joined.
        for (int i = 0; i < 300 && (yield == null || !"3.5%".equals(yield.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                // The fragment and its view may appear only after the reply arrives, so the label
                // is looked up again each round.
                if (f instanceof AvailableAmountFragment && f.getView() != null) yield = (TextView) f.getView().findViewById(R.id.chart_lhb_profit_tv);
            }
            Thread.sleep(10);
        }
        // Null here means no AvailableAmountFragment had a view within the 300 rounds.
        assertNotNull(yield);
        assertEquals("3.5%", yield.getText().toString());
    }
}
