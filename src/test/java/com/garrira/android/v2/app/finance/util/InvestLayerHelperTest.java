/*
 * Opens the invest-amount layer over an H5 page and checks how typed amounts are handled.
 * openLayer launches the page in a RootControllerActivity, keeps the host and the controller in
 * fields, logs the user in and shows the layer from a task JSON. The tests then type into the
 * layer's amount field. The login state set there is global, so logOut resets it after each test.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.json.JSONObject;
import org.junit.After;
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
 * The invest-amount layer of a product page: the layer opens over the H5 page, and for a logged-in
 * user the typed amount goes back to the page's invest callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InvestLayerHelperTest {

    /**
     * GlobalApp.user is shared across tests, so leaving it logged in would change later tests.
     */
    @After
    public void logOut() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Set by openLayer and read by the tests: host holds the layer's views, and page holds the web
     * view that receives the callback.
     */
    private RootControllerActivity host;
    private GarriraRootViewController page;

    private EditText openLayer() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageBuilder.of(caller).setWebPage("Plan", "https://m.zeta.example/plan").setUseRootActivity(true).launch();
        Intent started = shadowOf(caller).getNextStartedActivity();
        host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // Login is set after the page is up and before the layer opens, so investing takes the
        // logged-in path.
        GlobalApp.user.setLoginState(true);

        // callback names the JS function to call with the amount; amountMaximum 50000 is above
        // both amounts typed below.
        JSONObject task = new JSONObject("{\"title\":\"Invest\",\"buttonText\":\"Invest now\",\"callback\":\"onInvest\",\"amountMaximum\":\"50000\"}");
        Bundle bundle = new Bundle();
        bundle.putString("taskJson", task.toString());
        // The same task is passed both as a JSON object and as a string in the bundle under
        // taskJson.
        new InvestLayerHelper().showInvestLayer(page, bundle, task);
        shadowOf(Looper.getMainLooper()).idle();

        // The amount field is looked up on the host activity, so the layer is part of the host's
        // view tree.
        return ((BasicEditItem) host.findViewById(R.id.invest_layer_edit)).getEditText();
    }

    @Test
    public void theTypedAmountReachesThePageCallback() throws Exception {
        EditText amount = openLayer();
        amount.setText("1000");
        host.findViewById(R.id.invest_layer_invest_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
        // The amount 1000 must come back with two decimals, as 1000.00, in a call naming onInvest;
        // the failure message shows the JS, or null.
        assertTrue(String.valueOf(js), js != null && js.contains("onInvest") && js.contains("1000.00"));
    }

    @Test
    public void aDigitThatBreaksTheAmountIsTheOneDropped() throws Exception {
        EditText amount = openLayer();
        // Focus is given first, so the field behaves as it would while the user types.
        amount.requestFocus();
        amount.setText("12.34");
        // Inserting 5 at index 3 would give 12.534, three decimal places, so only that digit is
        // rejected and 12.34 stays.
        amount.getText().insert(3, "5");
        assertEquals("12.34", amount.getText().toString());
    }
}
