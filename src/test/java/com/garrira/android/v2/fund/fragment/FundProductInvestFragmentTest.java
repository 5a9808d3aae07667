/*
 * Robolectric tests that drive the fund order page against a LocalServer rule, which answers
 * requests by a key and records what was sent. openOrderPage is the shared entry point. It seeds
 * an account and the JsBridge mode, stores the M11019 and M11020 answers, opens the fund detail
 * route, fires the H5 goFundTradeprocess call and builds the activity that call started. Each test
 * stores its own M3097 and M11021 answers before it opens the page. It then taps invest and checks
 * the requests sent, the payment widget, the loading fragment or the risk popup.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.ui.widget.InnerLoadingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fund order page, opened by the fund detail's goFundTradeprocess through the M11019 pre-check: investing checks the risk, asks M11021, the fund's own payment-info request, under
 * the pre-check's category, sid, invest method and amount; the password submits the order (M11022),
 * whose answer opens the success page (M11023). The payment answer lists no payment types: their rows
 * can't be drawn (PaymentTypeAdapter's text colours are hidden empty strings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundProductInvestFragmentTest {

    /**
     * A fresh local server for each test holds every answer and every recorded request. Answers
     * must be stored before the page sends the request they match.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /** Goes through the shown payment widget: the payment-type step, then the password and its confirm. */
    public static void payWithPassword(String password) throws Exception {
        // The payment widget lives in a popup, so its views are reached through the latest popup
        // window rather than through the activity.
        final View widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final View next = widget.findViewById(R.id.btn_next);
        // await polls until the condition holds. The next button becomes visible only once the
        // payment step is shown.
        assertTrue("payment step not shown", LocalServer.await(() -> next.getVisibility() == View.VISIBLE));
        next.performClick();
        // Idling the main looper runs the work the click posted, so the password step is in place
        // before its field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((BasicEditPasswordItem) widget.findViewById(R.id.pwd)).getEditText().setText(password);
        widget.findViewById(R.id.btn_confirm).performClick();
    }

    /** Opens the fund order page as the fund detail's goFundTradeprocess opens it, after the M11019 pre-check. */
    private RootControllerActivity openOrderPage() throws Exception {
        // A blank AccountInfo gives the page a user object to read. JsBridge is initialised before
        // its encrypt mode is chosen.
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The pre-check answer carries sid S-77 and invest method 1, which the later risk, payment
        // and order requests are expected to repeat.
        local.answer("M11019", "{\"sid\":\"S-77\",\"productId\":\"9001\",\"fundInvestMethod\":\"1\"}");
        local.answer("M11020", "{\"product\":{\"name\":\"Alpha\",\"extra\":{\"name\":\"Alpha title\",\"confirmBtnTitle\":\"Pay\"}},"
                + "\"trade\":{\"totalAmount\":1000,\"investAmountDisplay\":\"1,000.00\"}}");
        // The route is resolved from this plain activity, which is also set as the app's top
        // activity.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        RootControllerActivity detail = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(top, "garrira://fundinvest?productid=9001")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fund detail's H5 controller is the top fragment of the detail activity. Calling it
        // the way the page's JS would triggers goFundTradeprocess.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(detail.getSupportFragmentManager());
        // params is a JSON string nested inside the JSON call, which is why its quotes are escaped
        // twice.
        page.jvWebViewDidCallFromJS("{\"module\":\"FundDetail\",\"task\":\"goFundTradeprocess\",\"params\":"
                + "\"{\\\"productId\\\":\\\"9001\\\",\\\"amount\\\":\\\"1000\\\",\\\"productCategory\\\":\\\"JIJIN\\\"}\"}");
        // The order page opens as a new activity. Its intent is only peeked here, then taken on
        // the next line to build that activity.
        assertTrue("invest page not opened", LocalServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        final TextView title = (TextView) host.findViewById(R.id.title);
        // A title equal to M11020's extra.name shows that the order page has loaded its data.
        assertTrue(LocalServer.await(() -> "Alpha title".equals(title.getText().toString())));
        return host;
    }

    @Test
    public void passwordSubmitsTheOrderAndOpensTheSuccessPage() throws Exception {
        // M3097 code 00 lets the risk check pass. M11021 answers isSetPassword 2 with an empty
        // payment list. M11022's trxId T-7 must come back in the M11023 request.
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        local.answer("M11021", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        local.answer("M11022", "{\"trxId\":\"T-7\",\"investmentRequestId\":\"R-7\",\"productCategory\":\"JIJIN\"}");
        RootControllerActivity host = openOrderPage();

        host.findViewById(R.id.btn_invest).performClick();
        // The risk check carries the pre-check's sid.
        assertTrue(local.request("M3097").contains("S-77"));
        String payment = local.request("M11021");
        // spCategory is matched as a plain parameter, while sid, method and amount are matched in
        // their quoted JSON form.
        assertTrue(payment, payment.contains("spCategory=JIJIN") && payment.contains("\"sid\":\"S-77\"")
                && payment.contains("\"fundInvestMethod\":\"1\"") && payment.contains("\"amount\":\"1000\""));
        payWithPassword("abc12345");

        String order = local.request("M11022");
        assertNotNull("no order request", order);
        // The order repeats the pre-check's sid and method, and the typed password must not appear
        // in it as plain text.
        assertTrue(order, order.contains("\"sid\":\"S-77\"") && order.contains("\"fundInvestMethod\":\"1\"") && !order.contains("abc12345"));
        // The success page is found by scanning all of the host's fragments, not only the top one.
        assertTrue("success page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof FundProductApplySuccessFragment2) return true;
            }
            return false;
        }));
        assertTrue(local.request("M11023").contains("T-7"));
    }

    @Test
    public void failedPaymentInfoEndsTheWidgetLoading() throws Exception {
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        local.answer("M11021", "{\"code\":\"5001\",\"message\":\"Busy\",\"result\":{}}");
        RootControllerActivity host = openOrderPage();
        // A 300 ms delay on each answer keeps the widget loading on screen long enough for the
        // first await to see it.
        local.delayMillis = 300;

        host.findViewById(R.id.btn_invest).performClick();
        assertTrue("widget loading not shown", LocalServer.await(() -> innerLoadingShown(host)));
        assertNotNull(local.request("M11021"));
        // Once the failed answer with code 5001 has arrived, no InnerLoadingFragment may remain.
        assertTrue("widget loading left on", LocalServer.await(() -> !innerLoadingShown(host)));
    }

    @Test
    public void riskInterceptWithoutRiskDescShowsTheDefaultRiskText() throws Exception {
        // M3097 code 01 makes the risk check intercept. Since no riskDesc is given, the popup must
        // show its default text.
        local.answer("M3097", "{\"data\":{\"code\":\"01\"}}");
        RootControllerActivity host = openOrderPage();

        host.findViewById(R.id.btn_invest).performClick();
        assertNotNull(local.request("M3097"));
        assertTrue("risk view not shown", LocalServer.await(() -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TextView star = shown == null ? null : (TextView) shown.getContentView().findViewById(R.id.risk_star);
            return star != null && star.getText().toString().startsWith("本项目安全等级参考为");
        }));
    }

    /**
     * Scans every fragment of the activity, so a loading fragment counts even when it is not on
     * top.
     */
    public static boolean innerLoadingShown(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof InnerLoadingFragment) return true;
        }
        return false;
    }
}
