/*
 * Follows the address flow from MyAccountFacade to the edit page and checks that its
 * "save_address_data" task publishes the address on the "addressdata" channel. setUp logs the user
 * in and registers the facade on the v2 EventBus2, so the posted
 * "MyAccountFacade/goAddressManagerPage" event reaches it; tearDown undoes both. The local server
 * answers M2151 with an empty list, and the title bar's right container opens the edit page. A
 * listener on the other EventBus2 class, in service.garrira.common, records what the task sends,
 * so one bus routes into the facade and the other carries the result.
 */
package com.garrira.android.v2.app.h5.taskplugin;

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
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiEditAddressH5UiPlugin;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.net.LocalServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/** The address edit page that the address list opens ("add" with no address), and its "save_address_data". */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LumiEditAddressH5TaskPluginTest {

    /**
     * Serves the canned M2151 answer and records requests, so the test can check that the list was
     * requested.
     */
    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * Receives the posted facade event; it is registered on the bus only between setUp and
     * tearDown.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        // The logged-in state holds for the whole test and is reset in tearDown.
        GlobalApp.user.setLoginState(true);
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void savedAddressGoesOutOnTheAddressChannel() throws Exception {
        // Set before the list page opens, so its M2151 request gets remainAddressCount "5" and an
        // empty addressList, which brings up the empty view.
        local.answer("M2151", "{\"remainAddressCount\":\"5\",\"addressList\":[]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Posted with top as the starting activity, null and "invest"; the facade starts the list
        // page from top, whose Intent is read back below.
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance()
                .post("MyAccountFacade/goAddressManagerPage", top, null, "invest");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertNotNull(local.request("M2151"));
        // Polled rather than asserted at once, because the empty view changes only after the M2151
        // reply is handled.
        assertTrue("empty list not shown", LocalServer.await(
                () -> host.findViewById(R.id.iftv_empty_address).getVisibility() == View.VISIBLE));

        // views() searches depth-first, so the first TitleView is the outermost one; clicking its
        // right container opens the edit page.
        List<extra.view.TitleView> titles = views(host.getWindow().getDecorView(), extra.view.TitleView.class);
        titles.get(0).getRightContainer().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(shown instanceof DeprecatedH5Fragment);
        DeprecatedH5Fragment edit = (DeprecatedH5Fragment) shown;
        assertTrue(edit.getUiPlugin() instanceof LumiEditAddressH5UiPlugin);

        final List<Object> sent = new ArrayList<>();
        // Keeps only the data argument of each delivery on the channel.
        service.garrira.common.EventBus2.Listener listener = (channel, what, data) -> sent.add(data);
        service.garrira.common.EventBus2.getInstance().subscribe("addressdata", listener);
        // The finally block unsubscribes even if the task throws, so the listener does not stay on
        // the shared bus for later tests.
        try {
            // The data field is a JSON string inside JSON, escaped twice; the bus must receive the
            // inner text {"city":"SZ"} unchanged, as a String.
            edit.SkipInto("{\"task\":\"save_address_data\",\"data\":\"{\\\"city\\\":\\\"SZ\\\"}\"}");
            // idleFor runs work delayed by up to 600 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        } finally {
            service.garrira.common.EventBus2.getInstance().unsubscribe("addressdata", listener);
        }
        assertEquals(1, sent.size());
        assertEquals("{\"city\":\"SZ\"}", sent.get(0));
    }

    /**
     * Collects every view of the given type: it adds view itself if it matches, then descends into
     * each ViewGroup child in index order, so parents come before their children and siblings keep
     * layout order.
     */
    private static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
