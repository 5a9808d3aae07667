/*
 * Robolectric tests of the combo order flow, driven by canned LocalServer answers keyed by request
 * code. openComboPage sets a fresh account, puts JsBridge in NATIVE mode and opens an H5 detail
 * page in a RootControllerActivity. It calls InvestJumpHelper2.openGroupInvest on that page's top
 * controller and builds the combo page from the intent this starts. Along the way it checks that
 * M7042 carries package id P1 and M7043 carries trading order id TO-5. The first test walks
 * through invest, the payment step, the password and the result, checking that each request
 * carries TO-5; the second checks for a region picker tagged with the product id.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.json.JSONObject;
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
 * Combo invest from an H5 detail page: the M7042 pre-check opens the combo order page, which loads the M7043 detail of
 * that order; investing checks the risk (M7048), shows the M7049 payment step, and the password submits M7044, whose
 * answer opens the combo result page (M7045). A product with regions but no form config is listed with its region picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GroupInvestDetailFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void preCheckOpensTheComboOrderAndItsPaymentReachesTheResultPage() throws Exception {
        // Answers for every step after the order page are registered up front; the order page
        // itself comes from the M7042 and M7043 answers set in openComboPage.
        local.answer("M7048", "{\"data\":{\"code\":\"00\"}}");
        local.answer("M7049", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        local.answer("M7044", "{\"tradingOrderId\":\"TO-5\"}");
        local.answer("M7045", "{\"investAmount\":3000,\"displayName\":\"Combo\",\"extra\":{\"title\":\"Combo bought\"}}");
        RootControllerActivity host = openComboPage("[]");
        final Button invest = (Button) host.findViewById(R.id.btn_invest);
        // The button text comes from confirmBtnTitle in the M7043 answer, so seeing "Buy combo"
        // means the order detail has loaded.
        assertTrue(LocalServer.await(() -> "Buy combo".equals(invest.getText().toString())));

        invest.performClick();
        // The risk check must name the order that the M7042 answer created.
        assertTrue(local.request("M7048"), local.request("M7048").contains("TO-5"));
        // The payment widget is shown as a popup window; its next button only becomes visible once
        // the step is ready, so that is awaited before clicking.
        assertTrue("payment widget not shown", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        final View widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final View next = widget.findViewById(R.id.btn_next);
        assertTrue("payment step not shown", LocalServer.await(() -> next.getVisibility() == View.VISIBLE));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(local.request("M7049"), local.request("M7049").contains("TO-5"));
        ((BasicEditPasswordItem) widget.findViewById(R.id.pwd)).getEditText().setText("abc12345");
        widget.findViewById(R.id.btn_confirm).performClick();

        String order = local.request("M7044");
        // The M7044 order request must carry TO-5 and must not contain the typed password as plain
        // text.
        assertTrue(String.valueOf(order), order != null && order.contains("TO-5") && !order.contains("abc12345"));
        // The result page counts as shown once a GroupInvestSuccessFragment is among the host's
        // fragments.
        assertTrue("result page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof GroupInvestSuccessFragment) return true;
            }
            return false;
        }));
        assertTrue(local.request("M7045"), local.request("M7045").contains("TO-5"));
        final TextView result = (TextView) host.findViewById(R.id.invest_success_result_text);
        // The expected text is extra.title from the M7045 answer, and the wait also covers the
        // view not existing yet.
        assertTrue(LocalServer.await(() -> result != null && "Combo bought".equals(result.getText().toString())));
    }

    @Test
    public void productWithRegionsButNoFormConfigIsListed() throws Exception {
        // One product with an empty item list and an empty province list under proCity; its picker
        // is found by the tag "area" followed by its productId, here "areaX1".
        final RootControllerActivity host = openComboPage("[{\"item\":[],\"extra\":{\"name\":\"Cover\",\"productId\":\"X1\",\"proCity\":{\"locationProvinceList\":[]}}}]");
        assertTrue(LocalServer.await(() -> host.getWindow().getDecorView().findViewWithTag("areaX1") != null));
    }

    /** Opens the combo order page as an H5 detail page does (M7042 pre-check); its M7043 detail lists the given products. */
    private RootControllerActivity openComboPage(String products) throws Exception {
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        local.answer("M7042", "{\"tradingOrderId\":\"TO-5\",\"isOpenLjb\":\"0\"}");
        local.answer("M7043", "{\"extra\":{\"productViewBarTitle\":\"Combo\",\"confirmBtnTitle\":\"Buy combo\",\"investAmountLabel\":\"Amount\"},"
                + "\"trade\":{\"totalPaymentAmount\":3000},\"productList\":" + products + "}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller builds an H5 page meant to open in a root activity; the intent it starts is
        // then used to build a RootControllerActivity.
        H5PageBuilder.of(caller).setWebPage("Combo", "https://m.zeta.example/combo").setUseRootActivity(true).launch();
        RootControllerActivity detail = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The top fragment of the detail activity is the H5 controller, and openGroupInvest is
        // called on it the way a page's bridge call would.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(detail.getSupportFragmentManager());

        // Package P1 must appear in the M7042 pre-check; its answer's tradingOrderId TO-5 then
        // ties every later request to this order.
        InvestJumpHelper2.openGroupInvest(page, "[]", new JSONObject("{\"packageId\":\"P1\",\"amount\":\"3000\",\"productCategory\":\"901\"}"));

        assertTrue(local.request("M7042"), local.request("M7042").contains("P1"));
        assertTrue("combo page not opened", LocalServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Intent started = shadowOf(detail).getNextStartedActivity();
        // The combo page is a fragment named in the "fragment_instace" extra and hosted by a
        // second RootControllerActivity built from the started intent.
        assertEquals(GroupInvestDetailFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertTrue(local.request("M7043"), local.request("M7043").contains("TO-5"));
        return host;
    }
}
