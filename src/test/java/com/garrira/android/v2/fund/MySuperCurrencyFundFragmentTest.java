/*
 * Tests the money-fund holdings page that route mymmf opens inside the current CommonActivity, fed
 * by a canned M11016 answer. Both tests register the answer, build the host, point
 * GlobalApp.topActivity at it, and route; the page then fills the total text and the holdings
 * list. The first test taps the first button of a fund row and waits for an
 * AccountInvestDetailController with the fund invest-detail H5 plugin on top. The second reuses
 * one row view for another fund, to check that the earlier fund's buttons are removed.
 */
package com.garrira.android.v2.fund;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fund.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.uiplugin.FundInvestDetailH5UiPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route mymmf: the money-fund holdings page over the current host shows the M11016 answer; a fund's redeem button opens its invest-detail H5 page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class MySuperCurrencyFundFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void routeShowsTheM11016FundsWhoseRedeemOpensTheInvestDetail() throws Exception {
        local.answer("M11016", "{\"marketValue\":\"1,000.00\",\"preProfit\":\"0.12\",\"totalProfit\":\"5.00\",\"data\":["
                + "{\"productId\":\"1\",\"productName\":\"Money A\",\"holdAmount\":\"600\",\"buttonAction\":[{\"id\":\"1\",\"name\":\"Redeem\",\"enable\":\"1\"}]},"
                + "{\"productId\":\"2\",\"productName\":\"Money B\",\"holdAmount\":\"400\"}]}");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // The page's views are later looked up on host itself, since the route shows the page
        // inside it.
        GlobalApp.topActivity = host;

        LocalServer.route(host, "garrira://mymmf");

        assertTrue(local.request("requestCode=M11016") != null);
        final TextView total = (TextView) host.findViewById(R.id.myhjb_total_amount_tv);
        // marketValue is shown verbatim with its comma, so await compares the exact string
        // "1,000.00".
        assertTrue(LocalServer.await(() -> "1,000.00".equals(total.getText().toString())));
        ListView funds = (ListView) host.findViewById(R.id.myhjb_hold_lv);
        // There is no await here: once the total has appeared, the list is expected to be filled
        // too.
        assertEquals(2, funds.getAdapter().getCount());

        View row = funds.getAdapter().getView(0, null, funds);
        ((ViewGroup) row.findViewById(R.id.myhjb_item_bottom_button_layout)).getChildAt(0).performClick();
        // Only Money A has a buttonAction entry (Redeem, enable 1), so row 0 is the row with a
        // button. Its click must bring the invest-detail controller to the top of the host's
        // fragment stack.
        assertTrue("no redeem page", LocalServer.await(() -> FragmentExchanger.getTopFragment(host.getSupportFragmentManager()) instanceof AccountInvestDetailController));
        GarriraRootViewController redeem = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(String.valueOf(redeem.getH5UiPlugin()), redeem.getH5UiPlugin() instanceof FundInvestDetailH5UiPlugin);
        // LAST_PAGE_DATA must hold a redeem URL that carries the fund code as a query parameter.
        assertTrue(redeem.getArguments().getString("LAST_PAGE_DATA").contains("redeem?fundCode="));
    }

    @Test
    public void aRecycledRowDropsTheButtonsOfItsPreviousFund() throws Exception {
        local.answer("M11016", "{\"marketValue\":\"1,000.00\",\"data\":["
                + "{\"productId\":\"1\",\"productName\":\"Money A\",\"buttonAction\":[{\"id\":\"1\",\"name\":\"Redeem\",\"enable\":\"1\"}]},"
                + "{\"productId\":\"2\",\"productName\":\"Money B\"}]}");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class).setup().get();
        GlobalApp.topActivity = host;

        LocalServer.route(host, "garrira://mymmf");

        final ListView funds = (ListView) host.findViewById(R.id.myhjb_hold_lv);
        assertTrue(LocalServer.await(() -> funds.getAdapter().getCount() == 2));
        // Row 0's view is passed as the convertView for position 1, so Money B is bound onto a
        // view that already holds Money A's Redeem button.
        View row = funds.getAdapter().getView(1, funds.getAdapter().getView(0, null, funds), funds);
        // Money B has no buttonAction, so the button layout must be emptied rather than keep the
        // old child.
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.myhjb_item_bottom_button_layout)).getChildCount());
    }
}
