/*
 * Both tests reach the flexible product's auto-invest page through openFromTheMenu, which follows
 * the route, clicks the only menu row and builds the second AutoInvestActivity from the intent
 * that click started. The M3051 reply registered before calling the helper decides the path. Code
 * "00" with one option must list one row whose switch posts M3052 with the product id. Code "01"
 * must lead to M3053 and the open-confirm page.
 */
package com.garrira.android.v2.app.finance.ui.fragment.autoinvest;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.AutoInvestActivity;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto invest of the flexible product, from the auto-invest menu: an opened service lists the
 * M3051 products and a row's switch posts M3052; a service not yet opened goes to the M3053
 * open-confirm page instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class AutoInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * The M3051 reply has to be registered before this helper runs, because the second page is
     * built and starts loading inside it.
     */
    private AutoInvestActivity openFromTheMenu() throws Exception {
        // A single menu entry is served, so row 0 is the flexible product.
        local.answer("M3050", "{\"menuInfo\":[{\"menuTitle\":\"Flexible\",\"imgName\":\"ImgLingHuoBao\",\"status\":\"on\"}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoInvestActivity entry = Robolectric.buildActivity(AutoInvestActivity.class, LocalServer.route(top, "garrira://autoinvest")).setup().get();
        final ListView menu = (ListView) entry.findViewById(R.id.auto_invest_entry_lv);
        assertTrue(LocalServer.await(() -> menu.getAdapter().getCount() == 1));
        // performItemClick needs a row view, so one is created for position 0 through the adapter.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(AutoInvestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AutoInvestActivity.class, started).setup().get();
    }

    @Test
    public void openedServiceListsProductsAndASwitchPostsM3052() throws Exception {
        // Code "00" takes the opened-service path; the single option has isOpen false, so clicking
        // its switch requests M3052.
        local.answer("M3051", "{\"responseCode\":\"00\",\"total\":\"1\",\"options\":[{\"productId\":\"P7\",\"investmentId\":\"I7\","
                + "\"isOpen\":false,\"extInfo\":{\"productDisplayName\":\"Flexible 7\"}}]}");
        AutoInvestActivity page = openFromTheMenu();

        final ListView list = (ListView) page.findViewById(R.id.auto_invest_lv);
        // The count excludes footer views, since a ListView with footers reports them in its
        // adapter count; exactly one product row is expected.
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
        // The row view is built standalone from the adapter, and clicking its toggle must post
        // M3052 carrying productId P7.
        list.getAdapter().getView(0, null, list).findViewById(R.id.auto_invest_item_tb).performClick();
        assertTrue(local.request("M3052"), local.request("M3052").contains("P7"));
    }

    @Test
    public void serviceNotOpenedGoesToTheOpenConfirmPage() throws Exception {
        // Code "01" takes the not-opened path, and the M3053 reply supplies the confirm texts and
        // one contract.
        local.answer("M3051", "{\"responseCode\":\"01\"}");
        local.answer("M3053", "{\"confirmTxt\":\"Agree $$\",\"openTxt\":\"Open it\",\"contractList\":[{\"contractName\":\"Terms\"}]}");
        AutoInvestActivity page = openFromTheMenu();

        assertTrue(local.request("M3053") != null);
        // Either form passes: a confirm fragment added to the page, or a started activity whose
        // fragment_instace extra names AutoInvestOpenConfirmFragment.
        assertTrue("open confirm not shown", LocalServer.await(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AutoInvestOpenConfirmFragment)
                || (shadowOf(page).peekNextStartedActivity() != null && AutoInvestOpenConfirmFragment.class.getName()
                .equals(shadowOf(page).peekNextStartedActivity().getStringExtra("fragment_instace")))));
    }
}
