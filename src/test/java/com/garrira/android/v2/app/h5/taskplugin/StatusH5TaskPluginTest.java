/*
 * Opens the transfer status page the way a caller does. It starts CommonActivity with the extras
 * that StatusH5UiPlugin builds from a state JSON. It then checks that a product_detail task sent
 * into the page starts exactly one detail screen carrying the product. The finance facade sits on
 * the shared event bus only while that task runs, so a bus post from the page has a receiver
 * without the facade staying registered.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.h5.uiplugin.StatusH5UiPlugin;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The transfer status page as TransferPswdFragment opens it ("push_view"), and its "product_detail". */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StatusH5TaskPluginTest {

    @Test
    public void statusPageOpensTheProductDetailOfItsProduct() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The extras from getExtras must lead the host to a page whose ui plugin is a
        // StatusH5UiPlugin, as the assertion after the fragment loop checks.
        JumpRouter.with(caller).putExtras(StatusH5UiPlugin.getExtras("{\"state\":\"1\"}")).start(CommonActivity.class);
        idle();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        idle();
        DeprecatedH5Fragment page = null;
        // The host may hold several fragments. The loop keeps the last DeprecatedH5Fragment it
        // finds, and page stays null if none is attached.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        assertTrue(page.getUiPlugin() instanceof StatusH5UiPlugin);

        // The application registers the finance facade on the bus (GarriraApplicationDelegate).
        FinanceAppFacade facade = new FinanceAppFacade();
        EventBus2.getInstance().registerTarget(facade);
        // unregister is in finally so that a throwing SkipInto cannot leave the facade on the
        // singleton bus for later tests.
        try {
            // SkipInto takes the same JSON a page script sends. The product_id 7 is expected back
            // inside the InvestItem extra of the started intent.
            page.SkipInto("{\"task\":\"product_detail\",\"product_id\":\"7\"}");
            idle();
        } finally {
            EventBus2.getInstance().unregister(facade);
        }
        // The first activity started after the task must be the detail CommonActivity. Its push_to
        // carries the navi invest back tag, and its InvestItem carries the product JSON.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BackModel.naviInvestTag, detail.getStringExtra("push_to"));
        assertTrue(detail.getStringExtra("InvestItem").contains("\"product_id\":\"7\""));
        // A second poll returning null shows that the task started exactly one activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Drains the main looper so that posted fragment transactions and bridge work run before the
     * next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
