/*
 * Drives the gold fund purchase under Robolectric against a LocalServer rule that returns canned
 * JSON for each request code and records the requests the pages send. Each test builds the gold
 * page from its route and feeds it bridge calls through jvWebViewDidCallFromJS. The next helper
 * then follows the page each step opens, whether that page is a fragment in the same activity or
 * the root of a newly started RootControllerActivity. Login state, account info, JsBridge mode and
 * GlobalApp.topActivity are global state that every test sets before routing, and logOut clears
 * the login afterwards. Answers have to be registered with local.answer before the call that sends
 * the request.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.fund.fragment.FundProductInvestFragmentTest;
import com.garrira.android.v2.fund.taskplugin.FundOnlineInvestSuccessH5TaskPlugin;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gold fund order: the gold page's goFundTradeprocess pre-checks (M11019) and opens the H5 confirm page
 * (module FundOnlineInvestDetail); its fund_gold_invest asks the payment (M11021), the password submits the
 * order (M11022) and the page gets the answer; the result page it pushes (FundOnlineInvesetResult) leaves
 * by pop_view. The payment answer lists no payment types: their rows can't be drawn (PaymentTypeAdapter's
 * text colours are hidden empty strings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundProductInvestH5UiPluginTest {

    /**
     * Holds this test's canned answers by request code and the requests the pages sent, which the
     * assertions read back through request.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void logOut() {
        // Login state lives on the static GlobalApp.user, so without this reset the next test
        // would start logged in.
        GlobalApp.user.setLoginState(false);
    }

    /** The last root controller of the host other than current, or null. */
    private static GarriraRootViewController newest(FragmentActivity host, GarriraRootViewController current) {
        // The loop keeps overwriting found, so the last matching controller in getFragments order
        // wins. With current null, as in the last test, the result is simply the last controller
        // the host holds.
        GarriraRootViewController found = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof GarriraRootViewController && f != current) found = (GarriraRootViewController) f;
        }
        return found;
    }

    /** The page that current opened next: a fragment beside it, or the root of a started activity. */
    private static GarriraRootViewController next(GarriraRootViewController current) throws Exception {
        FragmentActivity host = current.getActivity();
        // Waits for either kind of navigation, because a page may open beside current in the same
        // activity or start a new one; if neither happens the assert fails with "page not opened".
        assertTrue("page not opened", LocalServer.await(() -> newest(host, current) != null || shadowOf(host).peekNextStartedActivity() != null));
        // getNextStartedActivity consumes the intent, so a later call in the same test sees only
        // starts made after this one.
        Intent started = shadowOf(host).getNextStartedActivity();
        // A started intent is built into a real RootControllerActivity; with no intent, the new
        // page must be a fragment in the same host.
        FragmentActivity shown = started == null ? host : Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Pages read GlobalApp.topActivity to decide where to open the next page, so it has to
        // follow the activity now shown before the test takes the next step.
        GlobalApp.topActivity = shown;
        // Idling the main looper runs the new activity's pending fragment transactions, so newest
        // can find the page.
        shadowOf(Looper.getMainLooper()).idle();
        // Excluding current matters when nothing was started: the host still holds current, and
        // without the exclusion newest could return it.
        return newest(shown, current);
    }

    /** Logs in, opens the gold page and its goFundTradeprocess (M11019 answered with sid); returns the H5 confirm page. */
    private GarriraRootViewController openGoldConfirm(String sid) throws Exception {
        // Repeats the first test's setup but answers only M11019 and M3097, so each caller
        // registers its own M11021 and M11022 answers before calling.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        local.answer("M11019", "{\"sid\":\"" + sid + "\",\"productId\":\"G1\"}");
        // fund_gold_invest also sends M3097 carrying the sid, as the first test checks, so that
        // request gets a reply here.
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        // The routed intent is built into a RootControllerActivity, and its top fragment is the
        // gold page.
        GarriraRootViewController gold = (GarriraRootViewController) FragmentExchanger.getTopFragment(Robolectric.buildActivity(
                RootControllerActivity.class, LocalServer.route(top, "garrira://fundgold")).setup().get().getSupportFragmentManager());
        GlobalApp.topActivity = gold.getActivity();
        // params is a JSON string nested inside the bridge message, which is why its quotes are
        // escaped twice.
        gold.jvWebViewDidCallFromJS("{\"module\":\"FundGoldDetail\",\"task\":\"goFundTradeprocess\",\"params\":"
                + "\"{\\\"productId\\\":\\\"G1\\\",\\\"amount\\\":\\\"600\\\",\\\"productCategory\\\":\\\"JIJIN\\\"}\"}");
        return next(gold);
    }

    @Test
    public void goldOrderIsSubmittedFromTheH5ConfirmAndItsResultPopsToTheFundList() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The sid S-5 returned here is the value the later M3097, M11021 and M11022 requests are
        // each checked to carry.
        local.answer("M11019", "{\"sid\":\"S-5\",\"productId\":\"G1\"}");
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        local.answer("M11021", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        local.answer("M11022", "{\"trxId\":\"T-5\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        // route returns the intent for the gold page, and the test builds the activity from it
        // itself.
        Intent goldIntent = LocalServer.route(top, "garrira://fundgold");
        GarriraRootViewController gold = (GarriraRootViewController) FragmentExchanger.getTopFragment(
                Robolectric.buildActivity(RootControllerActivity.class, goldIntent).setup().get().getSupportFragmentManager());
        GlobalApp.topActivity = gold.getActivity();

        gold.jvWebViewDidCallFromJS("{\"module\":\"FundGoldDetail\",\"task\":\"goFundTradeprocess\",\"params\":"
                + "\"{\\\"productId\\\":\\\"G1\\\",\\\"amount\\\":\\\"600\\\",\\\"productCategory\\\":\\\"JIJIN\\\",\\\"gramAmount\\\":\\\"2\\\"}\"}");
        // Passing the recorded request as the assert message prints the whole body on failure; the
        // extra gramAmount field is sent, but only amount 600 is checked.
        assertTrue(local.request("M11019"), local.request("M11019").contains("\"amount\":\"600\""));
        GarriraRootViewController confirm = next(gold);
        // String.valueOf of the plugin as the message shows which plugin was actually attached if
        // the check fails.
        assertTrue(String.valueOf(confirm.getH5UiPlugin()), confirm.getH5UiPlugin() instanceof FundProductInvestH5UiPlugin);

        // callbackId onPaid names the JS function the page is called back with once the order is
        // answered; resultData supplies the product name and the trade amount 600 that M11021 must
        // carry.
        confirm.jvWebViewDidCallFromJS("{\"module\":\"FundOnlineInvestDetail\",\"task\":\"fund_gold_invest\",\"callbackId\":\"onPaid\","
                + "\"resultData\":{\"product\":{\"extra\":{\"name\":\"Gold\"}},\"trade\":{\"totalAmount\":\"600\",\"totalAmountDisplay\":\"600.00\"}}}");
        assertTrue(local.request("M3097").contains("S-5"));
        String payment = local.request("M11021");
        assertTrue(payment, payment.contains("\"sid\":\"S-5\"") && payment.contains("\"productId\":\"G1\"") && payment.contains("\"amount\":\"600\""));
        // The password is typed through the payment dialog; the order must carry the sid but never
        // the typed password text.
        FundProductInvestFragmentTest.payWithPassword("abc12345");
        String order = local.request("M11022");
        assertNotNull("no order request", order);
        assertTrue(order, order.contains("\"sid\":\"S-5\"") && !order.contains("abc12345"));
        // The order answer reaches the page asynchronously, so the test polls the web view's last
        // evaluated script for a call to onPaid.
        assertTrue(LocalServer.await(() -> String.valueOf(shadowOf(confirm.getJvWebView()).getLastEvaluatedJavascript()).contains("onPaid(")));

        // push_view opens the result module, with lastPageData naming fundhome as the page to go
        // back to.
        confirm.jvWebViewDidCallFromJS("{\"module\":\"FundOnlineInvesetResult\",\"task\":\"push_view\",\"lastPageData\":{\"backPage\":\"fundhome\"}}");
        GarriraRootViewController result = next(confirm);
        assertTrue(String.valueOf(result.getH5UiPlugin()), result.getH5UiPlugin() instanceof FundOnlineInvestSuccessH5UiPlugin);
        // AppFacade registered on the shared EventBus2 carries out the home jump that pop_view
        // asks for; the finally block unregisters it so a failure does not leave it on the bus for
        // later tests.
        AppFacade app = new AppFacade();
        EventBus2.getInstance().registerTarget(app);
        try {
            result.jvWebViewDidCallFromJS("{\"module\":\"FundOnlineInvesetResult\",\"task\":\"pop_view\",\"popPage\":\"fundhome\"}");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus2.getInstance().unregister(app);
        }
        // The jump starts HomeActivity from the result page's activity, with a HomeJumpModel under
        // KEY_JUMP that selects the invest tab and the fund category.
        Intent home = shadowOf(result.getActivity()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeJumpModel jump = home.getParcelableExtra("KEY_JUMP");
        assertEquals(NaviTab.NAVI_INVEST, jump.tab);
        assertEquals(FinanceHomeFragment.ProductCategory.FUND.getTypeId(), jump.extras.getInt("titleTypeId"));
    }

    @Test
    public void selectedCoinsGoWithThePaymentAndTheOrder() throws Exception {
        // These answers are registered before openGoldConfirm because that method registers only
        // M11019 and M3097.
        local.answer("M11021", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        local.answer("M11022", "{\"trxId\":\"T-6\"}");
        GarriraRootViewController confirm = openGoldConfirm("S-6");

        // Of the three coins only C1 and C3 have isSelected true. The payment request therefore
        // lists ["C1","C3"], coinDetails before onlyCoins, and the order joins the same coins with
        // "|" into "C1|C3".
        confirm.jvWebViewDidCallFromJS("{\"module\":\"FundOnlineInvestDetail\",\"task\":\"fund_gold_invest\",\"callbackId\":\"onPaid\","
                + "\"resultData\":{\"product\":{\"extra\":{\"name\":\"Gold\"}},\"trade\":{\"totalAmount\":\"600\",\"coinSwitch\":\"0\","
                + "\"coinDetails\":[{\"coinNum\":\"C1\",\"isSelected\":true},{\"coinNum\":\"C2\",\"isSelected\":false}],"
                + "\"onlyCoins\":[{\"coinNum\":\"C3\",\"isSelected\":true}]}}}");
        String payment = local.request("M11021");
        assertTrue(payment, payment.contains("\"coins\":[\"C1\",\"C3\"]"));
        FundProductInvestFragmentTest.payWithPassword("abc12345");
        String order = local.request("M11022");
        assertTrue(order, order.contains("\"coinString\":\"C1|C3\""));
    }

    @Test
    public void failedPaymentInfoEndsTheWidgetLoading() throws Exception {
        // An answer with code 5001 and an empty result plays the part of a failed payment-info
        // request.
        local.answer("M11021", "{\"code\":\"5001\",\"message\":\"Busy\",\"result\":{}}");
        GarriraRootViewController confirm = openGoldConfirm("S-7");
        // Holding each answer back 300 ms keeps the loading widget up long enough for the first
        // await to see it before the failure turns it off.
        local.delayMillis = 300;

        confirm.jvWebViewDidCallFromJS("{\"module\":\"FundOnlineInvestDetail\",\"task\":\"fund_gold_invest\",\"callbackId\":\"onPaid\","
                + "\"resultData\":{\"product\":{\"extra\":{\"name\":\"Gold\"}},\"trade\":{\"totalAmount\":\"600\"}}}");
        FragmentActivity host = confirm.getActivity();
        assertTrue("widget loading not shown", LocalServer.await(() -> FundProductInvestFragmentTest.innerLoadingShown(host)));
        assertNotNull(local.request("M11021"));
        // The loading must be switched off again after the failed answer arrives, or the page
        // would stay stuck behind it.
        assertTrue("widget loading left on", LocalServer.await(() -> !FundProductInvestFragmentTest.innerLoadingShown(host)));
    }

    @Test
    public void resultPageWithoutLastPageDataOpensAndLeadsToTheFundList() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        // Builds the result page directly with page data that has no lastPageData, so the plugin
        // has to cope without a backPage.
        H5PageBuilder.of(top).setUiPlugin(FundOnlineInvestSuccessH5UiPlugin.class).addTaskPlugin(FundOnlineInvestSuccessH5TaskPlugin.class)
                .setPageData(new JSONObject("{\"module\":\"FundOnlineInvesetResult\",\"task\":\"push_view\"}")).launch();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        // Follows the same two cases as next: a started RootControllerActivity, or the same
        // activity when nothing was started.
        FragmentActivity shown = started == null ? top : Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing null excludes nothing, so the last controller of the shown activity is taken as
        // the result page.
        GarriraRootViewController result = newest(shown, null);
        assertTrue(String.valueOf(result.getH5UiPlugin()), result.getH5UiPlugin() instanceof FundOnlineInvestSuccessH5UiPlugin);
        AppFacade app = new AppFacade();
        EventBus2.getInstance().registerTarget(app);
        try {
            // The title bar's right container leads to the fund list, producing the same
            // HomeActivity jump as pop_view; AppFacade must be on the bus to carry it out.
            result.getTitleView().getRightContainer().performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus2.getInstance().unregister(app);
        }
        Intent home = shadowOf(result.getActivity()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(FinanceHomeFragment.ProductCategory.FUND.getTypeId(), ((HomeJumpModel) home.getParcelableExtra("KEY_JUMP")).extras.getInt("titleTypeId"));
    }
}
