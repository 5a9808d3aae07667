/*
 * Checks, under Robolectric with NetTestApp and a LocalServer rule, that starting the fund module
 * through ComponentInitializer wires it into the app. The test registers FundModuleInit and runs
 * initAll on the application. It then expects an F1001 request on the local server and a product
 * registered under the JIJIN category code. Finally it routes a funddetail link from a bare
 * activity and reads the started intent's extras: controller class name, UI plugin class, product
 * id from the link, and LAST_PAGE_DATA JSON whose webUrl begins with https.
 */
package com.garrira.android.v2.fund;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.base.component.lifecycle.ComponentInitializer;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.uiplugin.FundProductDetailUiPlugin;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The fund module started as the application starts its components: the fund product is
 * registered, the online H5 config (F1001) asked for, and route funddetail then opens the fund's
 * H5 detail page with its UI plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundModuleInitTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void startedModuleRegistersTheFundDetailThatRouteFunddetailOpens() throws Exception {
        // The module is registered before initAll so that the initialization run includes it;
        // without this neither the F1001 request nor the product registration would appear.
        ComponentInitializer.register(new FundModuleInit());
        ComponentInitializer.initAll(RuntimeEnvironment.getApplication());

        assertNotNull(local.request("F1001"));
        assertNotNull(ProductRegistry.findProduct(ProductCategory.JIJIN.getCode(), null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://funddetail?productid=7");
        // The route opens the shared finance detail controller rather than a fund-only one; the
        // fund-specific behaviour comes from the UI plugin class checked on the next line.
        assertEquals(FinanceProductDetailControllerV2.class.getName(), started.getStringExtra("fragment_instace"));
        assertEquals(FundProductDetailUiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
        assertEquals("7", started.getStringExtra("productId"));
        assertTrue(new JSONObject(started.getStringExtra("LAST_PAGE_DATA")).getString("webUrl").startsWith("https://"));
    }
}
