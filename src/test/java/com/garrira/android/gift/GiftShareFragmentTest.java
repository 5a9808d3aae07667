/*
 * Opens the giftgrant route in its own activity and checks the page against the answers that the
 * LocalServer rule gives for M2131. local.answer is called before open, so the answer is ready
 * when the page makes its request. setUp registers UserFacade and MyAccountFacade with EventBus2
 * and logs in user u1; tearDown only logs the user out. Each wait passes LocalServer.await a
 * condition that idles the main looper itself.
 */
package com.garrira.android.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.common.route.RouteKeysTest;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Route giftgrant: the answered M2131 gift shows, and "share to moments" sends its share data out through WeChat moments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GiftShareFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(new UserFacade());
        EventBus2.getInstance().registerTarget(new MyAccountFacade());
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void routeShowsTheGiftAndSharesItToMoments() throws Exception {
        // Result 00 with status ACTIVE and a shareInfo block. Its title and url are later compared
        // with the share intent.
        local.answer("M2131", "{\"result\":\"00\",\"packageStatus\":\"ACTIVE\",\"cashAmount\":12,\"packageCode\":\"P1\","
                + "\"shareInfo\":{\"title\":\"送你红包\",\"text\":\"快来领\",\"url\":\"http://gift/P1\"}}");
        FragmentActivity host = open();

        // A one-element array lets the lambda hand back the share button it finds.
        final View[] share = new View[1];
        assertTrue("gift not shown", LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                // Only a GiftShareFragment whose view exists counts. The gift is shown once
                // gift_content is visible.
                if (f instanceof GiftShareFragment && f.getView() != null) {
                    share[0] = f.getView().findViewById(R.id.gift_share_to_all);
                    return f.getView().findViewById(R.id.gift_content).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        }));
        // The M2131 request must have reached the server.
        assertNotNull(local.find("M2131"));

        share[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share intent is looked for on the application first and then on the host activity,
        // so a start from either context is found.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (sent == null) sent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing shared", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("送你红包", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT only needs to contain the gift url; it does not have to equal it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://gift/P1"));
    }

    /** Reply "02": the no-right panel shows, and its button opens the invest page and closes the gift page. */
    @Test
    public void noRightReplyShowsThePanelLeadingToInvest() throws Exception {
        local.answer("M2131", "{\"result\":\"02\"}");
        FragmentActivity host = open();
        final View[] confirm = new View[1];
        assertTrue("no-right panel not shown", LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The panel counts as shown once confirm_btn can be found in the host's views.
            confirm[0] = host.findViewById(R.id.confirm_btn);
            return confirm[0] != null;
        }));
        confirm[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("invest page not opened", next);
        assertEquals(InvestPrepareActivity.class.getName(), next.getComponent().getClassName());
        // The gift page must be finishing once the invest page has started.
        assertTrue(host.isFinishing());
    }

    /**
     * Resolves the route through RouteKeysTest.route on a bare top activity. It then builds the
     * named FragmentActivity from the started intent, because Robolectric only records starts.
     */
    private FragmentActivity open() throws Exception {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = RouteKeysTest.route(top, "garrira://giftgrant");
        assertNotNull("route opened nothing", started);
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
    }
}
