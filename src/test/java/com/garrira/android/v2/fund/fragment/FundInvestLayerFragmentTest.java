/*
 * Drives the fund detail web page's JS bridge under Robolectric. It routes a fundinvest URL into
 * RootControllerActivity, sends a fund_invest_layer JSON call through jvWebViewDidCallFromJS, and
 * checks that an invest layer fragment is then on top. It then types an amount into that layer and
 * clicks its invest button. The page's web view must then have evaluated JavaScript that names the
 * callback and carries the amount. The test sets GlobalApp's top activity and login itself, and
 * login is cleared after each test.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.fund.viewmodel.FundBaseInvestLayer;
import com.garrira.android.v2.fund.viewmodel.FundNormalInvestLayer;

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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fund detail page's fund_invest_layer action opens the amount layer; its submit calls the page back with the amount. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundInvestLayerFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void logOut() {
        // Login is held in the shared GlobalApp.user, so it is reset here; otherwise a later test
        // in the same process would start logged in.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void layerSubmitCallsThePageBack() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // A plain FragmentActivity is made the app's top activity and is then passed to
        // LocalServer.route as the context for the routed Intent.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(top, "garrira://fundinvest?productid=3")).setup().get();
        // Idling the main looper runs the posted fragment transactions, so the page is on top
        // before getTopFragment reads it.
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        GlobalApp.user.setLoginState(true);

        // The callback field names the JS function that should receive the layer's result, and
        // productId 3 matches the productid in the routed URL.
        page.jvWebViewDidCallFromJS("{\"module\":\"FundDetail\",\"task\":\"fund_invest_layer\",\"type\":\"1\",\"title\":\"Buy\","
                + "\"callback\":\"onFundInvest\",\"productId\":\"3\",\"buttonText\":\"Invest\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment layer = FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // The layer's string form is the failure message, so a failure shows what was on top
        // instead.
        assertTrue(String.valueOf(layer), layer instanceof FundInvestLayerFragment);
        // The invest layer view is taken as the first child of the layer's scroll_view container.
        FundBaseInvestLayer investLayer = (FundBaseInvestLayer) ((ViewGroup) layer.getView().findViewById(R.id.scroll_view)).getChildAt(0);
        assertTrue(investLayer instanceof FundNormalInvestLayer);

        // Amount 1000 is typed and submitted. The last assert needs both onFundInvest and 1000 in
        // the last evaluated script, and it checks for null before calling contains.
        investLayer.getEditView().getEditText().setText("1000");
        investLayer.getInvestBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
        assertTrue(String.valueOf(js), js != null && js.contains("onFundInvest") && js.contains("1000"));
    }
}
