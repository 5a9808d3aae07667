package com.garrira.android.v2.privateequity;

import android.content.Intent;
import com.garrira.android.fragment.CommonActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private-equity module started as the application starts it: a private-equity product
 * opened by route financedetail (M4100) shows its H5 detail page with the module's detail plugin,
 * and the module's facade names the private-fund tab controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PrivateEquityModuleInitializerTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void startedModuleOpensPrivateEquityDetailsAsH5() throws Exception {
        ComponentInitializer.register(new PrivateEquityModuleInitializer());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());
        assertEquals(PrivateEquityProductController.class.getName(),
                EventBus2.getInstance().request("PrivateEquityFacade/getPEProductControllerName"));
        local.answer("M4100", "{\"productCategory\":\"" + ProductCategory.PRIVATEEQUITY.getCode() + "\",\"productStatus\":\"ONLINE\"}");
        final CommonActivity top = Robolectric.buildActivity(CommonActivity.class).setup().get();
        GlobalApp.topActivity = top;

        Intent routed = LocalServer.route(top, "garrira://financedetail?productid=9");

        assertTrue(local.request("requestCode=M4100") != null);
        LocalServer.await(() -> routed != null || shadowOf(top).peekNextStartedActivity() != null);
        Intent detail = routed != null ? routed : shadowOf(top).getNextStartedActivity();
        assertEquals(FinanceProductDetailControllerV2.class.getName(), detail.getStringExtra("fragment_instace"));
        assertEquals(PrivateEquityProductDetailH5UiPlugin.class, detail.getSerializableExtra("key_ui_plugin"));
        assertTrue(new JSONObject(detail.getStringExtra("LAST_PAGE_DATA")).getString("webUrl").endsWith("/PEChannel/index.html#ProductDetail"));
    }
}
