package com.garrira.android.stock.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SignInfoEntity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.R;
import com.garrira.android.stock.StockServer;
import com.garrira.android.stock.model.StockSession;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The trade tab (stockhome tabindex 3): after a broker sign-in it saves the binding (S1017) of the signed account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockTradeFragmentWrapperTest {

    @Rule
    public StockServer local = new StockServer();

    @Before
    public void setUp() {
        // The maintenance flag is static, and while it is set the trade-tab route returns null
        // (see `StockRoutesTest`), so each test needs it cleared before routing.
        TradeUtils.setMaintaining(false);
    }

    @Test
    public void signedBrokerIsSavedWhenTheTradeTabOpens() throws Exception {
        // The test starts the status at 1, where the bit with value 2 is clear; the final await
        // passes only once that bit has been set.
        StockSession.setSignedBrokerRequestStatus(1);
        // Broker 7 with account "A123" is the signed company whose code and account the S1017
        // request must carry.
        QHTConfig.getInstance().setCurCompanyEntity(new SignInfoEntity(7, "A123"));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://stockhome?tabindex=3&scene=ignore");
        assertEquals(GarriraCordovaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(StockTradeFragmentWrapper.class.getName(), started.getStringExtra("fragment_instace"));
        Robolectric.buildActivity(GarriraCordovaActivity.class, started).setup();

        // Returns the recorded request text that contains this request code, which lets the
        // assertion below look for the JSON fields inside it.
        String save = local.request("requestCode=S1017");
        assertTrue(save, save.contains("\"brokerCode\":\"7\"") && save.contains("\"brokerAccount\":\"A123\""));
        // For example, a status of 3 passes the check because 3 & 2 = 2, while the starting value
        // of 1 fails it because 1 & 2 = 0.
        assertTrue(LocalServer.await(() -> (StockSession.getSignedBrokerRequestStatus() & 2) != 0));
    }

    @Test
    public void authTabLoadsTheAccountBindingPageOverHttps() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://stockhome?tabindex=3&scene=ignore");
        GarriraCordovaActivity page = Robolectric.buildActivity(GarriraCordovaActivity.class, started).setup().get();

        // The wrapper is taken as the first fragment of the host activity, so this cast relies on
        // the activity adding only that fragment.
        StockTradeFragmentWrapper wrapper = (StockTradeFragmentWrapper) page.getSupportFragmentManager().getFragments().get(0);
        // The child page is added after the activity is set up, so the test polls until the
        // wrapper's container holds a `GarriraRootViewController`.
        assertTrue(LocalServer.await(() -> wrapper.getChildFragmentManager().findFragmentById(R.id.wrapper_container) instanceof GarriraRootViewController));
        // The child's arguments carry the page description as a JSON string under
        // "LAST_PAGE_DATA", and its "webUrl" field is what the next line checks.
        String pageData = wrapper.getChildFragmentManager().findFragmentById(R.id.wrapper_container).getArguments().getString("LAST_PAGE_DATA");
        assertTrue(pageData, new JSONObject(pageData).getString("webUrl").startsWith("https://"));
    }
}
