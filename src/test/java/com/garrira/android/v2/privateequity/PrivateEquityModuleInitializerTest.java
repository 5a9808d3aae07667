/*
 * Registers the private-equity module and starts it with initAll, then checks through EventBus2
 * that its facade names the product controller. A product whose M4100 answer has the
 * private-equity category is then routed and must open the H5 detail controller with the module's
 * UI plugin and page URL. The test builds that page, opens its bottom input through a bridge call
 * and checks the fee text shown for a typed amount.
 */
package com.garrira.android.v2.privateequity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.garrira.android.fragment.CommonActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private-equity module started as the application starts it: a private-equity product
 * opened by route financedetail (M4100) shows its H5 detail page with the module's detail plugin,
 * and the module's facade names the private-fund tab controller; an amount typed into the page's
 * bottom input shows the fee it holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PrivateEquityModuleInitializerTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void startedModuleOpensPrivateEquityDetailsAsH5() throws Exception {
        ComponentInitializer.register(new PrivateEquityModuleInitializer());
        // initAll must run after register so the module's bus targets exist before the facade
        // request below.
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        assertEquals(PrivateEquityProductController.class.getName(),
                EventBus2.getInstance().request("PrivateEquityFacade/getPEProductControllerName"));
        // The category code in the M4100 answer is what sends the product down the private-equity
        // detail path.
        local.answer("M4100", "{\"productCategory\":\"" + ProductCategory.PRIVATEEQUITY.getCode() + "\",\"productStatus\":\"ONLINE\"}");
        final CommonActivity top = Robolectric.buildActivity(CommonActivity.class).setup().get();
        GlobalApp.topActivity = top;

        // route may return the detail intent itself or start it on top, so both are checked below.
        Intent routed = LocalServer.route(top, "garrira://financedetail?productid=9");

        assertTrue(local.request("requestCode=M4100") != null);
        LocalServer.await(() -> routed != null || shadowOf(top).peekNextStartedActivity() != null);
        Intent detail = routed != null ? routed : shadowOf(top).getNextStartedActivity();
        // The key is spelled fragment_instace here because that is the key the intent carries.
        assertEquals(FinanceProductDetailControllerV2.class.getName(), detail.getStringExtra("fragment_instace"));
        assertEquals(PrivateEquityProductDetailH5UiPlugin.class, detail.getSerializableExtra("key_ui_plugin"));
        assertTrue(new JSONObject(detail.getStringExtra("LAST_PAGE_DATA")).getString("webUrl").endsWith("/PEChannel/index.html#ProductDetail"));

        // The detail intent is built into a real host so its page can take bridge calls.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // onfocus "1" opens the bottom input dialog; data supplies the fee rate 0.01 and the
        // discount 0.5 the dialog works the fee out from.
        page.jvWebViewDidCallFromJS("{\"task\":\"zjrsBottom\",\"onfocus\":\"1\",\"data\":{\"productStatus\":\"ONLINE\","
                + "\"onlineStatusFlag\":\"1\",\"buyFeeRate\":\"0.01\",\"buyFeeDiscount\":\"0.5\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.garrira.android.finance.R.id.finance_bottom_input_edit)).setText("10000");
        // Amount times the discounted rate would give 10000 × 0.01 × 0.5 = 50, but the asserted
        // text holds 49.76, so the fee shown is not that plain product.
        assertEquals("含手续费：49.76元", ((TextView) input.findViewById(com.garrira.android.finance.R.id.finance_bottom_input_invest_all)).getText().toString());
    }
}
