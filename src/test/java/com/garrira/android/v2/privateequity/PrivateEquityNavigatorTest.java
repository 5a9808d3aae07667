package com.garrira.android.v2.privateequity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.privateequity.bridge.PrivateEquityFacade;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private-equity list asked for through the bus by a logged-in user: the qualified-investor
 * check (M3203) comes first; a confirmed, risk-assessed investor gets the product list, any other
 * the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PrivateEquityNavigatorTest {

    @Rule
    public LocalServer local = new LocalServer();

    private final PrivateEquityFacade facade = new PrivateEquityFacade();

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(facade);
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    private Intent openList(String showType) throws Exception {
        local.answer("M3203", "{\"code\":\"0000\",\"message\":\"\",\"result\":{\"data\":{\"showType\":\"" + showType
                + "\",\"isPeRiskVerifyStatus\":\"1\"}}}");
        final FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BusFacade.gotoPrivateEquityList(top, "gq", "6", "anchor", "1", true);
        assertTrue(local.request("requestCode=M3203") != null);
        LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null);
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void confirmedInvestorGetsTheProductList() throws Exception {
        Intent started = openList("HIDDEN");
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PrivateEquityProductListController.class.getName(), started.getStringExtra("fragment_instace"));
        assertTrue(started.getStringExtra("LAST_PAGE_DATA").contains("\"fundType\":\"gq\""));
    }

    @Test
    public void unconfirmedInvestorGetsTheAgreementPage() throws Exception {
        Intent started = openList("SHOW");
        assertNotEquals(PrivateEquityProductListController.class.getName(), started.getStringExtra("fragment_instace"));
        assertTrue(new JSONObject(started.getStringExtra("LAST_PAGE_DATA")).getString("webUrl").endsWith("/PEChannel/index.html#agreement"));
    }
}
