/*
 * Opens a product order through InvestJumpHelper2 with a points promo, answering the two backend
 * calls from a LocalServer rule. It then starts the resulting intent in RootControllerActivity and
 * checks the deduction text, which views are visible or hidden, and the amount left to pay. The
 * numbers chain together: the amount is 1000, and 500 points at 100 points per 1 yuan take 5.00
 * off, leaving 995.00.
 */
package com.garrira.android.finanace.invest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2;
import com.garrira.android.v2.base.component.rsa.JsBridge;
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

/** A points promo handed to the order page shows its deduction and the amount left to pay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PointsPaymentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void orderPageShowsThePointsDeduction() throws Exception {
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The answers are keyed by request code: the M3034 reply supplies the sid, and the M3030
        // reply supplies the product names and the trade amount of 1000.
        local.answer("M3034", "{\"sid\":\"S-7\"}");
        local.answer("M3030", "{\"product\":{\"name\":\"Bond 7\",\"extra\":{\"name\":\"Bond 7 title\"}},"
                + "\"trade\":{\"totalAmount\":1000,\"totalAmountDisplay\":\"1,000.00\"}}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        InvestJumpHelper2.ProductInvestParams params = new InvestJumpHelper2.ProductInvestParams();
        params.productId = "7001";
        params.amount = "1000";
        params.productCategory = "902";
        // 500 points at 100 points per 1 yuan: 5 yuan off.
        params.promo = "{\"pointsAmount\":500,\"rule\":{\"pointsPer\":{\"id\":3,"
                + "\"pointsItemList\":[{\"id\":4,\"pointsAmount\":100,\"exchangeAmount\":1}]}}}";
        InvestJumpHelper2.openProductInvest(start, params);

        // The order page opens asynchronously, so the test polls until an activity has been queued
        // before taking it.
        assertTrue("order page not opened", LocalServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
        Intent started = shadowOf(start).getNextStartedActivity();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        final TextView deduction = (TextView) host.findViewById(R.id.invest_value2);
        // The deduction text fills in only after its data arrives, so it is polled as well. It
        // must end with "抵扣5.00元" (5.00 yuan deducted), and the next line checks that it starts
        // with the 500 points.
        assertTrue("deduction not shown", LocalServer.await(() -> deduction.getText().toString().endsWith("抵扣5.00元")));
        assertTrue(deduction.getText().toString().startsWith("500"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.bonus_choose_layout).getVisibility());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.tip_arrow).getVisibility());
        // 1000 minus the 5.00 deduction.
        assertEquals("995.00", ((TextView) host.findViewById(R.id.invest_value3)).getText().toString());
    }
}
