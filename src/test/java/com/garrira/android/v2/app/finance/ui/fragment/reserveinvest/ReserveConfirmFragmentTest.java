/*
 * Follows the reserve booking confirm flow through LocalServer, whose replies are given per
 * request code. openConfirmPage routes investconfirm from a Top activity and waits for the M7787
 * answer to start ReserveConfirmFragment. It builds a RootControllerActivity from the recorded
 * intent, then waits for the M8074 booking title. The first test carries on through booking
 * (M8089), payment data (M8110) and the password (M8085) to the success fragment. The second
 * checks the risk popup raised by an M8089 reply that has a KYC result. The third opens the
 * fragment directly with a rules model and checks the rules text.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.finance.ui.fragment.ProductApplySuccessFragment2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.fund.fragment.FundProductInvestFragmentTest;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route investconfirm without an invest type: the server's M7787 answer RSRV_SETTING opens the
 * booking confirm page, which shows the M8074 booking; booking creates it (M8089) and opens the
 * payment step, whose M8110 payment data precedes the password; the password books it (M8085) and the
 * success page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReserveConfirmFragmentTest {

    /**
     * As a JUnit rule, LocalServer is set up and torn down around each test.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /** The page the route is opened from, keeping each page it starts. */
    public static class Top extends FragmentActivity {
        /**
         * Robolectric does not launch started activities, so each intent is kept here and the test
         * builds the next page from it.
         */
        final java.util.List<Intent> started = new java.util.ArrayList<Intent>();

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // The intent is recorded before the super call, so it is kept even if the start itself
            // throws.
            started.add(intent);
            super.startActivityForResult(intent, requestCode);
        }
    }

    /** Routes investconfirm to the booking confirm page and waits until it shows the M8074 booking. */
    private RootControllerActivity openConfirmPage() throws Exception {
        // The test expects RSRV_SETTING to send the route to the booking confirm page. Amount 5000
        // and productId 77 reappear in the M8074 request checked below.
        local.answer("M7787", "{\"data\":{\"type\":\"RSRV_SETTING\",\"amount\":\"5000\",\"bookingPlanType\":\"2\","
                + "\"productId\":\"77\",\"sid\":\"S5\",\"isUseCoin\":false}}");
        local.answer("M8074", "{\"productName\":\"Plan A\",\"realOrderAmount\":\"5000\",\"realOrderAmountDisplay\":\"5,000.00\"}");
        GlobalApp.user.setAccountInfo(new AccountInfo());
        Top top = Robolectric.buildActivity(Top.class).setup().get();
        LocalServer.route(top, "garrira://investconfirm?sid=S5");

        // The sid S5 from the link must be passed on in the M7787 request.
        assertTrue(local.request("M7787"), local.request("M7787").contains("S5"));
        // The test waits on the recorded intents rather than checking at once, because the page
        // starts only after the M7787 reply.
        assertTrue("confirm page not started", LocalServer.await(() -> !top.started.isEmpty()));
        Intent started = top.started.get(0);
        // The extra key fragment_instace is used exactly as the route writes it.
        assertEquals(ReserveConfirmFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        String confirm = local.request("M8074");
        assertTrue(confirm, confirm.contains("\"amount\":\"5000\"") && confirm.contains("\"productId\":\"77\""));
        final TextView title = (TextView) page.findViewById(R.id.title);
        // The booking counts as shown once the title holds the M8074 productName.
        assertTrue("booking not shown", LocalServer.await(() -> "Plan A".equals(title.getText().toString())));
        assertTrue(page.findViewById(R.id.btn_reserve).isEnabled());
        return page;
    }

    @Test
    public void settingAnswerOpensTheConfirmPageAndBookingReachesThePasswordStep() throws Exception {
        // Replies for the later steps are registered before the page opens, so each one is ready
        // when its step asks.
        local.answer("M8089", "{\"data\":{\"trdSid\":\"T-8\"}}");
        local.answer("M8110", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        local.answer("M8085", "{\"productName\":\"Plan A\"}");
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        GlobalApp.user.setAccountInfo(new AccountInfo());
        // the risk level kept when the user last set the booking rules
        DefaultStorage.getInstance2().putString("riskLevel" + GlobalApp.user.getUserId() + "2", "3");
        // The stored key joins riskLevel, the user id and the bookingPlanType 2 that M7787
        // returns. The M8089 check below expects the stored 3 back as riskLevel.
        RootControllerActivity page = openConfirmPage();

        page.findViewById(R.id.btn_reserve).performClick();
        String create = local.request("M8089");
        assertTrue(create, create.contains("\"bookingPlanType\":\"2\"") && create.contains("\"riskLevel\":\"3\""));
        // The payment step is a popup window, so a popup appearing means the page has moved past
        // the booking.
        assertTrue("no payment step", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        String payment = local.request("M8110");
        assertTrue(payment, payment.contains("\"bookingPlanType\":\"2\""));
        // Hands the password to the fund invest test's helper for the open payment step.
        FundProductInvestFragmentTest.payWithPassword("abc12345");

        String book = local.request("M8085");
        assertNotNull("not booked", book);
        // The booking request must keep plan type 2 and must not carry the raw password text.
        assertTrue(book, book.contains("\"bookingPlanType\":\"2\"") && !book.contains("abc12345"));
        // The success page counts as shown once any fragment in the host is a
        // ProductApplySuccessFragment2.
        assertTrue("success page not shown", LocalServer.await(() -> {
            for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProductApplySuccessFragment2) return true;
            }
            return false;
        }));
    }

    @Test
    public void riskStepShowsADescriptionWithoutItsMarkerWholeAfterTheStars() throws Exception {
        // The test expects this kycCheckResult, with code 01, a product risk level of 3 and a
        // description, to bring up the risk step.
        local.answer("M8089", "{\"data\":{\"trdSid\":\"T-8\",\"kycCheckResult\":{\"data\":{\"code\":\"01\","
                + "\"productRiskLevel\":\"3\",\"riskDesc\":\"Suitable for bold investors.\"}}}}");
        openConfirmPage().findViewById(R.id.btn_reserve).performClick();
        assertTrue("no risk step", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String risk = ((TextView) popup.findViewById(R.id.risk_star)).getText().toString();
        // The description must end the risk_star text whole, after a single space, with no marker
        // left inside it.
        assertTrue(risk, risk.endsWith(" Suitable for bold investors."));
    }

    @Test
    public void firstBookingWithNoKeptRuleChoicesShowsTheRules() throws Exception {
        // Only M8074 is answered, because this test opens the fragment without a route.
        local.answer("M8074", "{\"productName\":\"Plan A\",\"realOrderAmount\":\"5000\"}");
        GlobalApp.user.setAccountInfo(new AccountInfo());
        // A single rule of type 1 named Use coupons supplies the text that the rules view must
        // contain.
        ReserveDetailJsonDataModel.Rules rule = new ReserveDetailJsonDataModel.Rules();
        rule.type = "1";
        rule.ruleName = "Use coupons";
        ReserveDetailJsonDataModel detail = new ReserveDetailJsonDataModel();
        detail.rules = java.util.Arrays.asList(rule);
        // opened as the booking page opens it from its root controller, no rule choice kept yet
        Bundle bundle = new Bundle();
        bundle.putString("amount", "5000");
        bundle.putString("bookingPlanType", "2");
        bundle.putSerializable("model", detail);
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class).setup().get();
        // JumpRouter.of(host) opens the fragment in this host, so the host's views are searched
        // below.
        JumpRouter.of(host).withBundle(bundle).jump(ReserveConfirmFragment.class);

        // The view is null until the fragment's view exists, so the null check comes first in the
        // condition.
        assertTrue("rules not shown", LocalServer.await(() -> host.findViewById(R.id.reserve_invest_rule) != null
                && ((TextView) host.findViewById(R.id.reserve_invest_rule)).getText().toString().contains("Use coupons")));
    }
}
