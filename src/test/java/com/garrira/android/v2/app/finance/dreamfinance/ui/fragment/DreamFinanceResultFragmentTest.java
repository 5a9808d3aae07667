/*
 * Opens DreamFinanceResultActivity the way the input page does, through JumpRouter with the plan
 * type, name and para JSON. It then checks what the M8101 answer from the LocalServer rule fills
 * in. productRow() scans the list adapter for the first ProductItemAdapter item, which shows when
 * the products have arrived. The list's header view is then measured and laid out at 480 by 800,
 * and its pie legend, line chart footer and rows are read.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceResultActivity;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;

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
 * The result page as the input page opens it: the M8101 answer fills the pie legend, the line
 * chart footer of the selected year, and one product row per listed product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DreamFinanceResultFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * The loop also stops on a null adapter, so it just returns null until the list has been given
     * its data.
     */
    private static ProductItemAdapter productRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ProductItemAdapter) return (ProductItemAdapter) list.getAdapter().getItem(i);
        }
        return null;
    }

    @Test
    public void resultShowsChartsAndProducts() throws Exception {
        // collectionAmounts holds three series with two yearly points each, and investYears has
        // the two matching years, so point 1 is 2028.
        local.answer("M8101", "{\"pipeTitle\":\"Plan mix\",\"amountUnit\":\"yuan\",\"rcmdInvestmentAmountDisplay\":\"6000\","
                + "\"yearlyCollectionPlanDTO\":{\"collectionAmounts\":{\"0\":[1,2],\"1\":[3,4],\"2\":[5,6]},"
                + "\"collectionAmountsDisplay\":[0,10],\"investYears\":[\"2027\",\"2028\"],\"investYearsFormat\":[\"Y2027\",\"Y2028\"]},"
                + "\"products\":[{\"productName\":\"Fund A\",\"investAmount\":600,\"investPercent\":0.5,\"investPercentDisplay\":\"50%\","
                + "\"groupCategory\":\"1\",\"productList\":[{\"productName\":\"Fund A one\"}]}]}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // These are the arguments the input page passes: plan type 7, name House, and the inputs
        // as a para JSON string.
        args.putString("plans_type", "7");
        args.putString("plans_name", "House");
        args.putString("para", "{\"investmentAmount\":\"6000\"}");
        // startActivity only records the intent under Robolectric, so the result activity is built
        // from it on the next lines.
        JumpRouter.with(top).setArguments(args).setFragment(DreamFinanceResultFragment.class).startActivity(DreamFinanceResultActivity.class);
        Intent started = shadowOf(top).getNextStartedActivity();
        FragmentActivity page = Robolectric.buildActivity(DreamFinanceResultActivity.class, started).setup().get();

        final ListView list = (ListView) page.findViewById(R.id.result_list);
        assertTrue("no product row", LocalServer.await(() -> productRow(list) != null));
        // The row model comes from the nested productList entry, not from the group's own
        // productName.
        assertEquals("Fund A one", productRow(list).getModel().productInfo.productName);

        // Position 0 is the header; the line chart needs a measure and layout pass before its
        // footer is read.
        View header = list.getAdapter().getView(0, null, list);
        header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        header.layout(0, 0, 480, 800);
        assertEquals("Plan mix", ((TextView) header.findViewById(R.id.pie_title)).getText().toString());
        ViewGroup legend = (LinearLayout) header.findViewById(R.id.footer_indicater_con);
        // There is one legend entry per product group, named by the group and showing its
        // investPercentDisplay after a fixed prefix.
        assertEquals(1, legend.getChildCount());
        assertEquals("Fund A", ((TextView) legend.getChildAt(0).findViewById(R.id.pie_chart_name)).getText().toString());
        assertEquals("占比50%", ((TextView) legend.getChildAt(0).findViewById(R.id.pie_chart_rate)).getText().toString());
        // the line chart selects point 1 at start: its footer shows year 2028 and the three series' amounts there
        assertEquals("Y2028", ((TextView) header.findViewById(R.id.lineview_foot_date)).getText().toString());
        ViewGroup rows = (ViewGroup) header.findViewById(R.id.lineview_foot_con);
        // The three series at point 1 are 2, 4 and 6, so the first and last rows show 2.00 and
        // 6.00 to two decimals.
        assertEquals(3, rows.getChildCount());
        assertEquals("2.00", ((TextView) rows.getChildAt(0).findViewById(R.id.indicate_value)).getText().toString());
        assertEquals("6.00", ((TextView) rows.getChildAt(2).findViewById(R.id.indicate_value)).getText().toString());
    }
}
