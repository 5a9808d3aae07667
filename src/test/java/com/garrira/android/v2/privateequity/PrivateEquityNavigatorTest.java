/*
 * Checks how the private-equity list and its routes are reached by a logged-in user through
 * PrivateEquityFacade on EventBus2. The open helper answers M3203 with a showType, opens either a
 * route or the list through BusFacade, and returns the intent that follows, whether route returned
 * it or it was started on the activity. HIDDEN leads to the product list controller and SHOW leads
 * to the agreement page. The detail entry is checked to go to the risk page without sending M3203
 * at all.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The private-equity list asked for through the bus by a logged-in user: the qualified-investor
 * check (M3203) comes first; a confirmed, risk-assessed investor gets the product list, any other
 * the agreement page. Routes pemain and pequalifiedconfirm take the same check; a product detail
 * asks for the agreement or risk page without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PrivateEquityNavigatorTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * One facade per test instance, registered on the shared bus in setUp and removed in tearDown
     * so later tests never see it.
     */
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

    /** Opens route url (or, without one, the list through the bus) after an M3203 answer of showType. */
    private Intent open(String showType, String url) throws Exception {
        // showType picks the page, with HIDDEN giving the list and SHOW the agreement;
        // isPeRiskVerifyStatus "1" marks the investor as risk-assessed.
        local.answer("M3203", "{\"code\":\"0000\",\"message\":\"\",\"result\":{\"data\":{\"showType\":\"" + showType
                + "\",\"isPeRiskVerifyStatus\":\"1\"}}}");
        final FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent routed = null;
        if (url == null) {
            BusFacade.gotoPrivateEquityList(top, "gq", "6", "anchor", "1", true);
        } else {
            routed = LocalServer.route(top, url);
        }
        // The qualified-investor request must go out on both paths before any page is opened.
        assertTrue(local.request("requestCode=M3203") != null);
        // A route may hand back its intent directly; otherwise the page is started later, so the
        // helper polls for it.
        if (routed != null) {
            return routed;
        }
        LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null);
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void confirmedInvestorGetsTheProductList() throws Exception {
        Intent started = open("HIDDEN", null);
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PrivateEquityProductListController.class.getName(), started.getStringExtra("fragment_instace"));
        // The fund type "gq" passed to gotoPrivateEquityList has to reach the list's page data.
        assertTrue(started.getStringExtra("LAST_PAGE_DATA").contains("\"fundType\":\"gq\""));
    }

    @Test
    public void unconfirmedInvestorGetsTheAgreementPage() throws Exception {
        Intent started = open("SHOW", null);
        assertNotEquals(PrivateEquityProductListController.class.getName(), started.getStringExtra("fragment_instace"));
        assertTrue(new JSONObject(started.getStringExtra("LAST_PAGE_DATA")).getString("webUrl").endsWith("/PEChannel/index.html#agreement"));
    }

    @Test
    public void routePemainOpensTheListOfItsFundType() throws Exception {
        Intent started = open("HIDDEN", "garrira://pemain?fundType=sm&selectedIndex=1");
        assertEquals(PrivateEquityProductListController.class.getName(), started.getStringExtra("fragment_instace"));
        // The route's query parameters arrive nested under lastPageData, still as strings, so
        // selectedIndex is "1".
        JSONObject lastPage = new JSONObject(started.getStringExtra("LAST_PAGE_DATA")).getJSONObject("lastPageData");
        assertEquals("sm", lastPage.getString("fundType"));
        assertEquals("1", lastPage.getString("selectedIndex"));
    }

    @Test
    public void routePequalifiedconfirmOpensItsUrlForAConfirmedInvestor() throws Exception {
        Intent started = open("HIDDEN", "garrira://pequalifiedconfirm?url=https://m.zeta.example/pe");
        // For a confirmed investor the url query parameter becomes the page's webUrl unchanged.
        assertEquals("https://m.zeta.example/pe", new JSONObject(started.getStringExtra("LAST_PAGE_DATA")).getString("webUrl"));
    }

    @Test
    public void detailAsksForTheRiskPageWithoutTheQualifiedCheck() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No M3203 answer is registered in this test, and find returning null shows the check was
        // never sent.
        BusFacade.goToPEQualifiedConfirmFromDetail(top, true, false);
        LocalServer.await(() -> shadowOf(top).peekNextStartedActivity() != null);
        JSONObject page = new JSONObject(shadowOf(top).getNextStartedActivity().getStringExtra("LAST_PAGE_DATA"));
        assertTrue(page.getString("webUrl").endsWith("/PEChannel/index.html#RiskAppraisal"));
        // isPERiskVerify "0" in the page data is the value that sends this entry to the risk page.
        assertEquals("0", page.getJSONObject("lastPageData").getString("isPERiskVerify"));
        assertNull(local.find("M3203"));
    }
}
