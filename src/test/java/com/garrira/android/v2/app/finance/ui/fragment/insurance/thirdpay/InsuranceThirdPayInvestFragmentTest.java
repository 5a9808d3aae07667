/*
 * Walks the chanxianpay route from the policy list to the order page, using LocalServer answers
 * for M7027, M7028 and M7029. Clicking the list row's pay button sends M7028 with the order id.
 * Its reply, carrying sid S-3 and code 66, leads to an order page Intent. Building that page sends
 * M7029 with the sid and proposal number, and the reply supplies the title the page shows.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route chanxianpay: paying an unpaid policy passes the M7028 pre-check (code 66) and opens its order page with the M7029 detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InsuranceThirdPayInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void payingAnUnpaidPolicyOpensItsOrderPage() throws Exception {
        // A single order whose status, isPayed and orderId values the test depends on to get a row
        // with a pay button and an order id for M7028.
        local.answer("M7027", "{\"bzxOrderList\":[{\"productId\":3,\"productName\":\"Home\",\"proposalNo\":\"A1\",\"totalPremium\":88,"
                + "\"status\":\"1700\",\"isPayed\":\"1\",\"insuranceType\":\"E02\",\"orderId\":\"OR-1\"}]}");
        // All three answers are set before routing, because the requests follow one another as the
        // clicks and pages go.
        local.answer("M7028", "{\"sid\":\"S-3\",\"code\":\"66\"}");
        local.answer("M7029", "{\"product\":{\"name\":\"Home\",\"extra\":{\"name\":\"Home policy\",\"confirmBtnTitle\":\"Pay\"}},\"trade\":{\"totalAmount\":88}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The route Intent is built against a plain activity and then used straight away to build
        // the list page.
        RootControllerActivity list = Robolectric.buildActivity(RootControllerActivity.class,
                LocalServer.route(top, "garrira://chanxianpay?applypolicyno=A1")).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_view);
        // Item count minus header and footer rows gives the data rows; exactly one is expected,
        // for the single order.
        assertTrue(LocalServer.await(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1));

        // getView builds a fresh view for the first data position, just past the headers, with no
        // convertView, so its button can be clicked without laying out the list.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        row.findViewById(R.id.insurance_pay_btn).performClick();

        // The order id OR-1 from the M7027 reply must reach the M7028 request.
        assertTrue(local.request("M7028"), local.request("M7028").contains("OR-1"));
        // The order page is started asynchronously after the M7028 reply, so it is polled with
        // peek before being taken.
        assertTrue("order page not opened", LocalServer.await(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(InsuranceThirdPayInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity order = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Building the order page sends M7029, which must carry both the sid from M7028 and the
        // proposal number A1.
        String detail = local.request("M7029");
        assertTrue(detail, detail.contains("S-3") && detail.contains("A1"));
        // The title view comes from the finance module's R, not from the insurance R used for the
        // list.
        final TextView title = (TextView) order.findViewById(com.garrira.android.finance.R.id.title);
        // The title is expected to come from product.extra.name in the M7029 reply, not from
        // product.name.
        assertTrue(LocalServer.await(() -> "Home policy".equals(title.getText().toString())));
    }
}
