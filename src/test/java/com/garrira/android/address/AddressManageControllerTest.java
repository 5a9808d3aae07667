/*
 * Checks that the logged-in address flow lists the M2151 addresses and deletes a long-pressed row
 * by M2148. A bus post to the registered MyAccountFacade starts the address page from a plain
 * activity, and the test then builds that page from the started intent. The title bar's right
 * button opens the manage list, which is found by walking the window's views. A confirmed long
 * press must send the second address's id, and the list must drop to one row. The login state and
 * the bus registration are set before each test and undone after it in reverse order.
 */
package com.garrira.android.address;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bus goAddressManagerPage: the M2151 addresses are listed; the manage page deletes a long-pressed row by M2148. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AddressManageControllerTest {

    /**
     * Canned answers are keyed by method code through answer, sent requests are read back by
     * request or the requests list, and await polls a condition until it holds or gives up.
     */
    @Rule
    public final LocalServer local = new LocalServer();
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
        // The facade must be registered, or the "MyAccountFacade/goAddressManagerPage" post below
        // reaches no target and no page starts.
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Counts data rows only: a missing adapter counts as 0, and header views are taken off, so an
     * adapter count of 3 with one header gives 2.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void addressesAreListedAndALongPressDeletes() throws Exception {
        // Two addresses, a1 and a2, make the expected two rows; a1 comes first.
        local.answer("M2151", "{\"remainAddressCount\":\"3\",\"addressList\":["
                + "{\"id\":\"a1\",\"receiverName\":\"Li\",\"mobileNumber\":\"13800000001\",\"province\":\"GD\",\"city\":\"SZ\",\"detail\":\"Road 1\"},"
                + "{\"id\":\"a2\",\"receiverName\":\"Wang\",\"mobileNumber\":\"13800000002\",\"province\":\"GD\",\"city\":\"GZ\",\"detail\":\"Road 2\"}]}");
        // Answer for the delete call, so the manage page can refresh after removing a row.
        local.answer("M2148", "{\"remainAddressCount\":\"4\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/goAddressManagerPage", top, null, "invest");
        // Runs the work queued on the main looper so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("address page not opened", started);
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch the started intent itself, so the page is built from it
        // here, which makes it ask M2151.
        final RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertNotNull(local.request("M2151"));
        final ListView choose = (ListView) page.findViewById(R.id.lv_address_crud);
        // The list fills after the answer arrives, so the row count is awaited.
        assertTrue("two rows expected", LocalServer.await(() -> rows(choose) == 2));

        // Old requests are cleared so the M2151 check below proves that the manage page asked
        // again.
        local.requests.clear();
        java.util.List<extra.view.TitleView> titles = views(page.getWindow().getDecorView(), extra.view.TitleView.class);
        assertEquals(1, titles.size());
        // Only one TitleView must exist in the window; its right container is what opens the
        // manage page.
        titles.get(0).getRightContainer().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("manage list not requested", local.request("M2151"));
        ListView manage = null;
        // Polls up to 200 times with a 10 ms sleep, about two seconds, taking the list with
        // exactly one header view as the manage list and stopping once it shows 2 rows.
        for (int i = 0; i < 200 && (manage == null || rows(manage) != 2); i++) {
            for (ListView list : views(page.getWindow().getDecorView(), ListView.class)) {
                if (list.getHeaderViewsCount() == 1) manage = list;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("manage page not shown", manage);
        assertEquals(2, rows(manage));
        // Position 0 is the header, so position 1 is a1 and position 2 is a2; the long press
        // targets a2.
        manage.getOnItemLongClickListener().onItemLongClick(manage, null, 2, 2);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no delete dialog", ask);
        // The dialog's right button confirms the delete and sends M2148.
        ask.findViewById(com.garrira.android.component.R.id.btn_right).performClick();
        String sent = local.request("M2148");
        assertNotNull("no delete request", sent);
        assertTrue(sent, sent.contains("\"addressId\":\"a2\""));
        final ListView shown = manage;
        // The manage list is awaited down to the single row left.
        assertTrue("deleted row still listed", LocalServer.await(() -> rows(shown) == 1));
    }

    /**
     * Depth-first collection that includes the root view itself when it matches the type, then
     * recurses into every child of each ViewGroup.
     */
    private static <T> java.util.List<T> views(android.view.View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
