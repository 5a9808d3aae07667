/*
 * Tests the registry that maps product codes to H5 launch configs and module names to task
 * plugins, after calls to registerPlugins. Both product maps are static and are emptied once
 * before the class runs. One test reads plugin classes back. The other checks that the page type
 * picks one of two configs sharing the STEPFINANCE code, and that unmatched lookups return null.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.ui.fragment.brokerage.BrokerageDetailH5PluginV2;
import com.garrira.android.v2.app.finance.ui.fragment.stepfinance.StepFinanceAccountH5UiPlugin;
import com.garrira.android.v2.app.finance.ui.fragment.stepfinance.StepFinanceProductDetailH5UiPlugin;
import com.garrira.android.v2.app.h5.taskplugin.LHBT0H5TaskPlugin;
import com.garrira.android.v2.app.h5.taskplugin.myinvestvoucher.MyInvestVoucherH5TaskPlugin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * H5 product registry as the app fills it at start: product codes find their detail and account
 * plugins, the page type picks between configs of one code, and the task plugins are found by
 * module name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5PluginRegistryTest {

    @BeforeClass
    public static void emptyRegistry() {
        // The maps are static, so they are cleared once for the class; each test then registers
        // again on top of what the previous test left.
        ProductRegistry.products.clear();
        ProductRegistry.priorityProducts.clear();
    }

    @Test
    public void registeredProductsAndTaskPluginsAreFound() {
        // Registration is expected to fill both the product registry and the base H5 plugin
        // registry that getPluginClass reads.
        H5PluginRegistry.registerPlugins();

        // With a null second argument, the STEPFINANCE code yields a config whose primary and
        // secondary classes are the detail and account plugins.
        LaunchConfig step = ProductRegistry.findProduct(ProductCategory.STEPFINANCE.getCode(), null);
        assertSame(StepFinanceProductDetailH5UiPlugin.class, step.primaryActivity);
        assertSame(StepFinanceAccountH5UiPlugin.class, step.secondaryActivity);
        // The base package's registry shares this class's simple name, so it is fully qualified.
        assertSame(BrokerageDetailH5PluginV2.class,
                com.garrira.android.v2.base.h5.H5PluginRegistry.getPluginClass("Brokerage"));
        assertSame(MyInvestVoucherH5TaskPlugin.class,
                com.garrira.android.v2.base.h5.H5PluginRegistry.getPluginClass(MyInvestVoucherH5TaskPlugin.MODULE));
        assertSame(LHBT0H5TaskPlugin.class,
                com.garrira.android.v2.base.h5.H5PluginRegistry.getPluginClass("LuJinBao"));
    }

    @Test
    public void pageTypeChoosesTheStepFinanceConfigAndUnknownCodesFindNothing() {
        H5PluginRegistry.registerPlugins();
        String code = ProductCategory.STEPFINANCE.getCode();

        // Page types 80602 and 80601 select the two StepFinance configs; the last argument is "1"
        // in every call.
        LaunchConfig second = ProductRegistry.findProductWithAccount(code,
                LaunchConfig.PageTag.create().setType("80602"), "1");
        LaunchConfig first = ProductRegistry.findProductWithAccount(code,
                LaunchConfig.PageTag.create().setType("80601"), "1");

        // subTitle holds the page path, which is what tells the two configs apart.
        assertTrue(second.subTitle, second.subTitle.endsWith("/StepFinance2/index.html"));
        assertTrue(first.subTitle, first.subTitle.endsWith("/StepFinance/index.html"));
        // A page type that matches neither config gives null rather than a fallback.
        assertNull(ProductRegistry.findProductWithAccount(code, LaunchConfig.PageTag.create().setType("1"), "1"));
        assertNull(ProductRegistry.findProduct("no-such-code", null));
    }
}
