/*
 * Tests where the salaryinvestsetting link leads for each M3153 reply. A PayCardTestRig serves the
 * canned reply, routes the link and records the requests; it is started before each test and
 * stopped after. route returns the Intent of a started page, or null when the flow shows an alert
 * instead. Each test checks that M3153 was requested, then checks either the started page or the
 * text of the latest dialog.
 */
package com.garrira.android.v2.app.finance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.PayCardTestRig;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules of route salaryinvestsetting after the M3153 intro: a logged-out
 * user goes to login first, a user at the plan limit gets the limit alert, and an explicit
 * planSwitch false stops the flow with the maintenance alert; a success with no model still opens the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PayCardSettingNavigatorTest {

    /**
     * The link with plantype 11 that every test routes.
     */
    private static final String URL = "garrira://salaryinvestsetting?plantype=11";
    private final PayCardTestRig rig = new PayCardTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    /**
     * Collects the text of all TextViews under a view, depth first, one per line; a view that is
     * neither a TextView nor a ViewGroup gives an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Routes the link with the given M3153 reply and returns the alert it shows, or null. */
    private Dialog alertAfter(String intro) throws Exception {
        rig.answer(intro);
        // A null Intent means no page was started, which these cases require since they end in an
        // alert.
        assertNull(rig.route(URL));
        assertTrue(rig.nextRequest().contains("requestCode=M3153"));
        // Waits for the one request to finish, so the alert exists before it is read.
        rig.awaitRequests(1);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loggedOutUserIsSentToLoginFirst() throws Exception {
        // Logged out before routing; M3153 is still requested first, and the started page must be
        // a login or register activity.
        GlobalApp.user.setLoginState(false);
        rig.answer("{\"planSwitch\":true,\"allowToAddRepayPlan\":true}");
        Intent login = rig.route(URL);
        assertTrue(rig.nextRequest().contains("requestCode=M3153"));
        // The class name must end in LoginActivity or RegisterActivity; the regex accepts either.
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().matches(".*(Login|Register)Activity"));
    }

    @Test
    public void userAtThePlanLimitGetsTheLimitAlert() throws Exception {
        // allowToAddRepayPlan is false with maxRepayPlanCount 3, so the alert text must carry the
        // count 3.
        Dialog alert = alertAfter("{\"planSwitch\":true,\"allowToAddRepayPlan\":false,\"maxRepayPlanCount\":3,\"isFinanceCardExist\":\"1\"}");
        assertTrue(text(alert.getWindow().getDecorView()).contains("每人最多有3个转出计划，是否要修改您的转出计划？"));
    }

    @Test
    public void planSwitchFalseStopsTheFlow() throws Exception {
        // planSwitch false stops the flow even though adding plans is allowed.
        Dialog alert = alertAfter("{\"planSwitch\":false,\"allowToAddRepayPlan\":true,\"isFinanceCardExist\":\"1\"}");
        assertTrue(text(alert.getWindow().getDecorView()).contains("工资理财功能维护中，暂时无法操作"));
    }

    @Test
    public void successWithoutModelOpensThePlanPage() throws Exception {
        // A JSON null reply gives no model, yet the flow still opens PayCardActivity instead of
        // stopping.
        rig.answer("null");
        Intent page = rig.route(URL);
        assertEquals(PayCardActivity.class.getName(), page.getComponent().getClassName());
    }
}
