/*
 * Checks the fund H5 page routes. open builds a plain top activity, resolves the URL through
 * LocalServer.route and asserts that the target is RootControllerActivity. Each test then checks
 * the controller class in fragment_instace, the UI plugin class in key_ui_plugin, or the webUrl
 * inside LAST_PAGE_DATA. The login flag that one test sets is cleared after each test.
 */
package com.garrira.android.v2.fund.jump;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.fund.OTInvestController;
import com.garrira.android.v2.fund.uiplugin.FundLuGoldH5UiPlugin;
import com.garrira.android.v2.fund.uiplugin.FundProductDetailUiPlugin;
import com.garrira.android.v2.fund.uiplugin.OptionalFundH5UiPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fund H5 pages opened by their routes: fundinvest (fund detail), fundgold (gold fund
 * detail), optionalfund (my optional funds, after login) and otinvestnew (one-tap invest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundPageRoutesTest {

    /**
     * Resets the login flag so that the next test starts logged out.
     */
    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    private static Intent open(String url) {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlobalApp.topActivity = top;
        // The route is resolved without being started. getComponent must be non-null for the class
        // check, so the intent has to name its target explicitly.
        Intent page = LocalServer.route(top, url);
        assertEquals(RootControllerActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void fundinvestOpensTheFundDetail() throws Exception {
        Intent page = open("garrira://fundinvest?productid=3");
        assertEquals(FinanceProductDetailControllerV2.class.getName(), page.getStringExtra("fragment_instace"));
        // The plugin travels as a Class object, so it is compared with the class itself.
        assertEquals(FundProductDetailUiPlugin.class, page.getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void fundgoldOpensTheGoldFundDetail() {
        Intent page = open("garrira://fundgold?productid=3");
        assertEquals(FinanceProductDetailControllerV2.class.getName(), page.getStringExtra("fragment_instace"));
        assertEquals(FundLuGoldH5UiPlugin.class, page.getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void optionalfundOpensMyOptionalFundsForALoggedInUser() {
        // Only the logged-in path is covered here: the flag is set before the route is resolved.
        GlobalApp.user.setLoginState(true);
        assertEquals(OptionalFundH5UiPlugin.class, open("garrira://optionalfund").getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void otinvestnewOpensOneTapInvest() throws Exception {
        Intent page = open("garrira://otinvestnew?productid=3");
        assertEquals(OTInvestController.class.getName(), page.getStringExtra("fragment_instace"));
        // LAST_PAGE_DATA holds a JSON string. Only the end of webUrl is checked, so its host part
        // may differ.
        assertTrue(new JSONObject(page.getStringExtra("LAST_PAGE_DATA")).getString("webUrl").endsWith("/FundSubscription/index.html#/otinvest"));
    }
}
