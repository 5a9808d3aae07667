/*
 * Drives several root-controller pages through their JS bridge. openWith launches a page with a
 * given ui plugin through H5PageBuilder. open builds the host from an intent and keeps it in the
 * host field, and lastJs drains the looper and reads the last evaluated script. Two different
 * EventBus2 types appear: the imported one publishes the charge event, and the fully qualified one
 * carries the withdraw post. The checks cover the cash flow charge callback, the transfer
 * preparation reply, the insurance title, the withdraw page and the voucher push_optimal jump.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.finance.ui.fragment.BestOptionalInvestListFragment;
import com.garrira.android.v2.app.finance.ui.plugin.WithDrawH5UiPlugin;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.EventBus2;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** Root-controller pages with their own plugins (cash flow, insurance, withdraw, vouchers), driven as a page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RootControllerPluginsTest {

    /**
     * Set by open, so a test reads the activities started by the host of the most recently opened
     * page.
     */
    private RootControllerActivity host;

    @Before
    public void init() {
        // Runs before every test, so each test starts with the application context set.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity, idles so its fragment is attached, and returns the top fragment.
     */
    private GarriraRootViewController open(Intent intent) {
        host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
        idle();
        return (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
    }

    /**
     * Every page opened here gets the same page data: a webUrl and an empty lastPageData.
     */
    private GarriraRootViewController openWith(Class<?> uiPlugin) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageBuilder.of(caller).setUiPlugin((Class) uiPlugin).setUseRootActivity(true)
                .setPageData(new JSONObject("{\"webUrl\":\"https://m.zeta.example/p\",\"lastPageData\":\"\"}")).launch();
        return open(shadowOf(caller).getNextStartedActivity());
    }

    /**
     * Idles first so scripts queued by bridge calls are evaluated before the last one is read.
     */
    private static String lastJs(GarriraRootViewController page) {
        idle();
        return shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void cashFlowChargeCallbackAnswersTheFirstSuccessOnly() throws Exception {
        GarriraRootViewController page = openWith(CashFlowUiPlugin.class);
        // The callback charged() is the script expected back once a charge succeeds.
        page.jvWebViewDidCallFromJS("{\"module\":\"CashFlow\",\"task\":\"go_to_charge\",\"callback\":\"charged()\"}");
        idle();
        // A FRESH charge_success event on the imported bus stands for a finished charge.
        EventBus2.getInstance().publish("charge_success", EventBus2.EventType.FRESH);
        assertEquals("charged()", lastJs(page));
        // other() marks the last script, so a second answer to the charge would replace it with
        // charged().
        page.getJvWebView().evaluateJavascript("other()", null);
        // A second success must not send the callback again; the page answers only the first
        // success.
        EventBus2.getInstance().publish("charge_success", EventBus2.EventType.FRESH);
        assertEquals("other()", lastJs(page));
    }

    @Test
    public void investDetailPageAnswersTheTransferPluginWithTheUser() throws Exception {
        // A name auth status of 1 on the global user's account info must come back in the reply as
        // nameAuthentication 1.
        com.garrira.android.account.AccountInfo info = new com.garrira.android.account.AccountInfo();
        info.setNameAuthStatus("1");
        com.garrira.android.common.component.GlobalApp.user.setAccountInfo(info);
        GarriraRootViewController page = openWith(AccountInvestDetailBaseH5UiPlugin.class);
        // The ProductTransfer module must be answered on this page. The reply is the callback
        // applied to a JSON object.
        page.jvWebViewDidCallFromJS("{\"module\":\"ProductTransfer\",\"task\":\"pre_invest_preparation\",\"callback\":\"cb\"}");
        String js = lastJs(page);
        // The script is passed as the message, so a failure shows the actual reply.
        assertTrue(js, js.startsWith("cb({") && js.contains("\"nameAuthentication\":\"1\""));
    }

    @Test
    public void insuranceActiveTitleSetsThePageTitle() throws Exception {
        GarriraRootViewController page = openWith(InsuranceActiveUIPlugin.class);
        // The title field must become the text of the title bar's title view.
        page.jvWebViewDidCallFromJS("{\"module\":\"InsuranceActive\",\"task\":\"title\",\"title\":\"Plan A\"}");
        idle();
        assertEquals("Plan A", page.getTitleView().getTitleTv().getText().toString());
    }

    @Test
    public void withdrawBusKeyOpensTheWithdrawPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyAccountFacade facade = new MyAccountFacade();
        // The fully qualified bus type is used here because the imported EventBus2 is a different
        // class.
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().registerTarget(facade);
        try {
            com.garrira.android.v2.base.component.bus.EventBus2.getInstance().post("MyAccountFacade/goWithdraw", caller, 1);
        } finally {
            com.garrira.android.v2.base.component.bus.EventBus2.getInstance().unregister(facade);
        }
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The 1 posted with goWithdraw arrives as a byte ChargeType extra; 0 is only the default
        // if the extra is absent.
        assertEquals(1, started.getByteExtra("ChargeType", (byte) 0));
        GarriraRootViewController page = open(started);
        // The started intent must produce a page with WithDrawH5UiPlugin, which then loads a URL
        // ending in the cash amount path.
        assertTrue(page.getH5UiPlugin() instanceof WithDrawH5UiPlugin);
        assertTrue(shadowOf(page.getJvWebView()).getLastLoadedUrl().endsWith("/withdraw/cash/cash_amount.html"));
    }

    @Test
    public void voucherPagePushOptimalOpensTheBestInvestList() {
        // registerPlugins runs before the jump, so its registrations are in place when the
        // lucoinlist page is built.
        com.garrira.android.v2.app.finance.util.H5PluginRegistry.registerPlugins();
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://lucoinlist", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        idle();
        // open stores this page's host, and push_optimal's next activity is read from that host.
        GarriraRootViewController page = open(shadowOf(top).getNextStartedActivity());

        page.jvWebViewDidCallFromJS("{\"module\":\"InvestmentVoucher\",\"task\":\"push_optimal\"}");
        idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        // The message makes a missing start easy to tell apart from a wrong target.
        assertNotNull("push_optimal opened nothing", next);
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        // The fragment class travels by name under the fragment_instace key, spelled exactly as
        // the key is.
        assertEquals(BestOptionalInvestListFragment.class.getName(), next.getStringExtra("fragment_instace"));
    }
}
