/*
 * Checks that a user with no signed broker, on opening the trade tab, is shown a binding page
 * inside `StockTradeFragmentWrapper`. It also checks that the page's "enter_sign_list" task starts
 * the broker list in bind mode. The flow routes the stockhome URI, builds the host activity and
 * finds the wrapper among its fragments. It then waits for S1018 to be requested and for the bind
 * page to appear, and dispatches the task through that page's plugin manager.
 */
package com.garrira.android.stock.page.plugin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.stock.page.GarriraCordovaActivity;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.page.StockTradeFragmentWrapper;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trade tab of a user with no signed broker shows the binding page; its "enter_sign_list" action opens the bind list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockAccountBindTaskPluginTest {

    @Rule
    public StockServer local = new StockServer();

    /**
     * Returns the first `GarriraRootViewController` among the wrapper's child fragments, or null
     * while none has been added yet, which lets it serve as a polling condition.
     */
    private static GarriraRootViewController findBindPage(StockTradeFragmentWrapper wrapper) {
        for (Fragment f : wrapper.getChildFragmentManager().getFragments()) {
            if (f instanceof GarriraRootViewController) {
                return (GarriraRootViewController) f;
            }
        }
        return null;
    }

    @Test
    public void enterSignListOpensTheBrokerBindList() throws Exception {
        // Cleared so that routing to the trade tab yields an intent rather than null.
        TradeUtils.setMaintaining(false);
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://stockhome?tabindex=3&scene=ignore");
        GarriraCordovaActivity host = Robolectric.buildActivity(GarriraCordovaActivity.class, started).setup().get();
        StockTradeFragmentWrapper wrapper = null;
        // If the activity held more than one wrapper, this loop would keep the last one it found.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof StockTradeFragmentWrapper) {
                wrapper = (StockTradeFragmentWrapper) f;
            }
        }
        // `wrapper` is reassigned in the loop above, so it is not effectively final; the lambdas
        // below need this final copy.
        final StockTradeFragmentWrapper shown = wrapper;
        // A null result would mean no S1018 request was recorded, and the bind page is expected
        // only after that request.
        assertTrue(local.request("requestCode=S1018") != null);
        assertTrue(LocalServer.await(() -> findBindPage(shown) != null));

        GarriraRootViewController bindPage = findBindPage(shown);
        // The task is dispatched the way the page's script would send it, under the "Stock" group
        // with an empty JSON argument, and the call must report that it was handled.
        assertTrue(bindPage.getH5TaskPluginManager().dispatch(host, "Stock", "enter_sign_list", new JSONObject()));
        // The broker list is started as a new activity, and the shadow returns the intent that was
        // started.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(StockBrokerListFragment.class.getName(), next.getStringExtra("fragment_instace"));
        // -1 is returned only when the extra is missing, so the check also proves the extra was
        // set, and set to list type 2.
        assertEquals(2, next.getIntExtra("KEY_BROKER_LISTTYPE", -1));
    }
}
