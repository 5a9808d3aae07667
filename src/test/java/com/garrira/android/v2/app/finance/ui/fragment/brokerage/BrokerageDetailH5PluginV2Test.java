/*
 * One test opens a brokerage product through the route financedetail with an M4100 reply whose
 * productCategory is the brokerage code. It takes the host's top GarriraRootViewController and
 * calls it directly as if from JavaScript with a bottom-input task. The amounts typed into the
 * dialog that opens are checked against the fee shown in the first grid cell. Plugins are
 * registered first so that the module named in the call can be resolved.
 */
package com.garrira.android.v2.app.finance.ui.fragment.brokerage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.util.H5PluginRegistry;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A brokerage product opened by route financedetail (M4100): the page's first call from module
 * "Brokerage" loads the registered task plugin, and the amount typed into the bottom input shows
 * the buy fee of its tier (tiers are [lower, upper), the last one open).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class BrokerageDetailH5PluginV2Test {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void bottomInputShowsTheFeeOfTheAmountsTier() throws Exception {
        // Registration must come before the page handles its first JavaScript call, or the
        // "Brokerage" module would have no plugin.
        H5PluginRegistry.registerPlugins();
        // The category is taken from ProductCategory.BROKERAGE, so the route opens the brokerage
        // detail page.
        local.answer("M4100", "{\"productCategory\":\"" + ProductCategory.BROKERAGE.getCode() + "\",\"productType\":\"0\",\"productStatus\":\"ONLINE\"}");
        final CommonActivity top = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // topActivity is pointed at the same activity the route is followed from.
        GlobalApp.topActivity = top;
        Intent routed = LocalServer.route(top, "garrira://financedetail?productid=9");
        // The route may return the intent or start it on the top activity, so the test waits for
        // either and then takes whichever exists.
        LocalServer.await(() -> routed != null || shadowOf(top).peekNextStartedActivity() != null);
        Intent detail = routed != null ? routed : shadowOf(top).getNextStartedActivity();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The call is made on the top fragment of the host, cast to the controller that receives
        // JavaScript messages.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // onfocus "1" opens the bottom input. The dynamic "Fee" item is computed from buyFeeList,
        // which has two tiers: [0, 5000) at 1% and 5000 upward, with no upper bound, at 0.5%.
        page.jvWebViewDidCallFromJS("{\"module\":\"Brokerage\",\"task\":\"zjrsBottom\",\"onfocus\":\"1\",\"data\":{\"productStatus\":\"ONLINE\","
                + "\"illustrateList\":[{\"title\":\"Fee\",\"dynamic\":true}],\"productELement\":{\"buyFeeList\":["
                + "{\"lowerAmount\":0,\"upperAmount\":5000,\"buyFeeRateAfterDiscount\":\"1%\"},"
                + "{\"lowerAmount\":5000,\"buyFeeRateAfterDiscount\":\"0.5%\"}]}}}");
        // Idling lets the dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) input.findViewById(R.id.finance_bottom_input_edit);
        GridView grid = (GridView) input.findViewById(R.id.finance_bottom_input_grid);

        // 1000 lies in the first tier: 1000 × 1% = 10.00.
        amount.setText("1000");
        // getView is called again after each change so that the cell text reflects the current
        // amount.
        assertEquals("Fee\n10.00元", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // 10000 is at or above 5000, so it falls in the open last tier: 10000 × 0.5% = 50.00.
        amount.setText("10000");
        assertEquals("Fee\n50.00元", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // An empty amount has no tier and shows "--" instead of a number.
        amount.setText("");
        assertEquals("Fee\n--元", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
    }
}
