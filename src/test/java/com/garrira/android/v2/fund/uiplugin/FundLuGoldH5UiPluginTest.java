/*
 * Tests the invest layers of the gold fund detail page. openLayer builds the fundgold page, logs
 * in, sends the given H5 action and expects a FundInvestLayerFragment on top. It returns the layer
 * view held in that fragment's scroll view. submit types an amount, taps invest and returns the
 * last JavaScript the page's web view evaluated. The two tests open the gold layer and the
 * money-market layer and check the callback name and the values sent back.
 */
package com.garrira.android.v2.fund.uiplugin;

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
import com.garrira.android.v2.fund.fragment.FundInvestLayerFragment;
import com.garrira.android.v2.fund.viewmodel.FundBaseInvestLayer;
import com.garrira.android.v2.fund.viewmodel.FundGoldInvestLayer;
import com.garrira.android.v2.fund.viewmodel.FundMmfInvestLayer;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gold fund detail (route fundgold, module FundGoldDetail): configTitle sets the title; the gold
 * and money-market invest layers open over the page, and their submit calls the page back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundLuGoldH5UiPluginTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Set by openLayer and read by submit and the tests, so openLayer must run first.
     */
    private RootControllerActivity host;
    private GarriraRootViewController page;

    @After
    public void logOut() {
        GlobalApp.user.setLoginState(false);
    }

    private FundBaseInvestLayer openLayer(String action) throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        host = Robolectric.buildActivity(RootControllerActivity.class, LocalServer.route(top, "garrira://fundgold")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        GlobalApp.user.setLoginState(true);
        page.jvWebViewDidCallFromJS(action);
        shadowOf(Looper.getMainLooper()).idle();
        // The layer is pushed as a fragment over the detail page, so it becomes the top fragment.
        Fragment layer = FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(String.valueOf(layer), layer instanceof FundInvestLayerFragment);
        // The first child of the fragment's scroll_view is the layer itself.
        return (FundBaseInvestLayer) ((ViewGroup) layer.getView().findViewById(R.id.scroll_view)).getChildAt(0);
    }

    private String submit(FundBaseInvestLayer layer, String amount) {
        layer.getEditView().getEditText().setText(amount);
        layer.getInvestBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is called back by evaluating JavaScript, so the last evaluated script shows
        // what the layer sent.
        return shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void goldLayerSendsTheGramsAndTheirAmountBack() throws Exception {
        FundBaseInvestLayer layer = openLayer("{\"module\":\"FundGoldDetail\",\"task\":\"fund_invest_layer_gold\",\"type\":\"1\","
                + "\"title\":\"Gold\",\"callback\":\"onGold\",\"productId\":\"G1\",\"goldPrice\":300}");
        assertTrue(layer instanceof FundGoldInvestLayer);
        page.jvWebViewDidCallFromJS("{\"module\":\"FundGoldDetail\",\"task\":\"configTitle\",\"title\":\"Gold 1\",\"faqUrl\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // configTitle sets the text of the native title bar.
        assertEquals("Gold 1", page.getTitleView().getTitleTv().getText().toString());

        String js = submit(layer, "600");
        // 600 grams at a price of 300 gives 180000.00, sent with two decimals next to the grams as
        // typed.
        assertTrue(String.valueOf(js), js != null && js.contains("onGold") && js.contains("\"inputGram\":\"600\"")
                && js.contains("\"inputAmount\":\"180000.00\""));
    }

    @Test
    public void moneyMarketLayerCallsThePageBack() throws Exception {
        FundBaseInvestLayer layer = openLayer("{\"module\":\"FundGoldDetail\",\"task\":\"fund_invest_layer_mmf\",\"type\":\"2\","
                + "\"title\":\"Cash\",\"callback\":\"onMmf\",\"productId\":\"M1\",\"buttonText\":\"Invest\"}");
        assertTrue(layer instanceof FundMmfInvestLayer);

        String js = submit(layer, "800");
        // The money-market layer passes the typed amount 800 to the onMmf callback.
        assertTrue(String.valueOf(js), js != null && js.contains("onMmf") && js.contains("800"));
    }
}
