/*
 * Checks the packagedetail route in two stages. First the route is resolved against a plain host
 * activity, and the Intent it produces is checked for the plugin class and the JSON page data.
 * Then the same Intent builds a root controller activity, so the top fragment's H5 plugin and back
 * model can be read.
 */
package com.garrira.android.v2.app.finance.ui.fragment.groupinvest;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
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

/** Route packagedetail opens the group product's H5 detail; coming from an invest success, back goes to the group list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GroupFinanceDetailH5UiPluginTest {

    @Test
    public void packageDetailFromSuccessGoesBackToTheGroupList() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // A bare FragmentActivity set up by Robolectric is enough to resolve the route, because
        // only the Intent it returns is used.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // packageid=12 should come back as the string "12" inside lastPageData, and from=success
        // is the parameter the last assertion expects to show up as the "group_invest" back tag.
        Intent started = LocalServer.route(top, "garrira://packagedetail?packageid=12&from=success");
        assertEquals(GroupFinanceDetailH5UiPlugin.class, started.getSerializableExtra("key_ui_plugin"));
        // LAST_PAGE_DATA is a JSON string holding webUrl and a nested lastPageData object, so it
        // is parsed before either can be checked.
        JSONObject data = new JSONObject(started.getStringExtra("LAST_PAGE_DATA"));
        assertTrue(data.getString("webUrl").endsWith("/PortfolioInvestment/index.html#/ProductDetail"));
        assertEquals("12", data.getJSONObject("lastPageData").getString("packageId"));

        // The Intent from the route is reused as-is, so the page sees the same extras that were
        // asserted above.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Idling the main looper runs the posted fragment work, so a top fragment exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the top fragment is a GarriraRootViewController; any other fragment
        // fails here with a ClassCastException.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(page.getH5UiPlugin() instanceof GroupFinanceDetailH5UiPlugin);
        assertEquals("group_invest", page.getBackModel().getBackTag());
    }
}
