/*
 * Exercises the salaryinvestsetting route against a raw MockWebServer, whose replies are served in
 * the order they were enqueued. Each test therefore lines up its answers with the order in which
 * the pages send requests. Setup points the network layer at the server over plain HTTP, registers
 * the jump routes, logs the user in and sets the JS bridge to native mode. The first test follows
 * the route through M3153 into PayCardActivity, fills and commits the loan repayment form, and
 * checks M3059, M3062, M7401 and the success title; the second checks that adding a card sends
 * M3157 for the current card.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plan setting: route salaryinvestsetting opens the repayment plan container,
 * whose loan page loads M3158; a filled form is saved through M3059 and M3062 to the success page
 * (M7401).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class LoanRepaymentSettingFragmentTest {

    /**
     * A fresh server per test instance; its request count and request queue therefore start empty
     * in every test.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // HTTPS is turned off, since the mock server speaks plain HTTP on the host and port set
        // next.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // sync applies the new host to the network layer, so it must come after garriraHost is
        // set.
        NetworkSync.sync();
        // Jump routes are registered so the salaryinvestsetting URL can be resolved.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // The login state set here is undone in tearDown, because GlobalApp.user outlives the
        // test.
        GlobalApp.user.setLoginState(true);
        JsBridge.init();
        // The bridge is initialised before its mode is set to NATIVE.
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Wraps a result JSON in the envelope that every enqueued reply uses, with code "0000" and an
     * empty message.
     */
    private static String answer(String result) {
        return "{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}";
    }

    /**
     * Waits up to 5 s for the next recorded request and URL-decodes its body so JSON fields can be
     * matched as plain text; on timeout takeRequest returns null and the next line throws.
     */
    private String nextRequest() throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }

    /**
     * 20 rounds of 20 ms give 400 ms of simulated main-looper time, running any posts that fall
     * due in that window.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Idles the main looper until the server has answered n requests, or 5 s have passed. */
    private void awaitRequests(int n) throws Exception {
        // Polls real time for at most 250 × 20 ms = 5 s; the extra 100 ms and the idle let the
        // reply's callbacks be posted and then run on the main looper.
        for (int i = 0; i < 250 && server.getRequestCount() < n; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        idle();
    }

    @Test
    public void filledPlanIsSavedThroughM3059AndM3062ToTheSuccessPage() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This first reply answers M3153, the request the route sends before opening the page.
        server.enqueue(new MockResponse().setBody(answer("{\"planSwitch\":true,\"allowToAddRepayPlan\":true,"
                + "\"isFinanceCardExist\":\"1\"}")));
        JumpRouter.getInstance().jump("garrira://salaryinvestsetting?plantype=11", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // The route is handed to the router and then tryJumpDefault is called; the M3153 check
        // below confirms a request went out.
        JumpManager.getInstance().tryJumpDefault();
        assertTrue(nextRequest().contains("requestCode=M3153"));
        Intent started = null;
        // The page Intent is started on the main looper, so each round idles for 400 ms of
        // simulated time before checking, for up to 250 rounds.
        for (int i = 0; i < 250 && started == null; i++) {
            idle();
            started = shadowOf(top).getNextStartedActivity();
        }
        assertEquals(PayCardActivity.class.getName(), started.getComponent().getClassName());

        // Five replies are queued before the page is built and are served in order: M3158 gets
        // card, limit and product info, M3161 gets the tip, M3059 gets sid 5, M3062 gets the plan
        // id, and M7401 gets the title.
        server.enqueue(new MockResponse().setBody(answer("{\"cardInfo\":{\"id\":\"c1\",\"bankCode\":\"ICBC\","
                + "\"bankName\":\"ICBC\",\"bankAccount\":\"6222000011112222\",\"cardPurposeList\":\"2,3\"},"
                + "\"limitInfo\":{\"maxRedeemAmount\":5000},"
                + "\"productInfo\":{\"id\":7,\"displayName\":\"Fund A\",\"productCategory\":\"901\"}}")));
        server.enqueue(new MockResponse().setBody(answer("{\"tip\":\"next\"}")));
        server.enqueue(new MockResponse().setBody(answer("{\"res_code\":\"00\",\"data\":{\"sid\":5,\"authId\":\"a1\"}}")));
        server.enqueue(new MockResponse().setBody(answer("{\"res_code\":\"00\",\"data\":{\"planId\":\"88\"}}")));
        server.enqueue(new MockResponse().setBody(answer("{\"title\":\"Plan saved\"}")));
        PayCardActivity page = Robolectric.buildActivity(PayCardActivity.class, started).setup().get();
        // Building the page sends M3158 first, with plantype=11 from the route passed on as
        // "planType":"11".
        String settings = nextRequest();
        assertTrue(settings.contains("requestCode=M3158"));
        assertTrue(settings.contains("\"planType\":\"11\""));
        // 2 counts M3153 plus M3158.
        awaitRequests(2);
        LocalServer.await(() -> PayCardTestRig.find(page, RepaymentSettingContainer.class) != null);
        // The loan form is taken from the container's map under LOAN_REPAYMENT; if no container is
        // found, form stays null and the test fails at the next use.
        PayCardSettingBaseFragment form = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof RepaymentSettingContainer) {
                form = ((RepaymentSettingContainer) f).getFragmentMap().get(FinanceTextHelper.RepaymentType.LOAN_REPAYMENT);
            }
        }

        form.amountItem.setEditText("1000");
        // Clicking the date item opens the date chooser, whose left confirm button is in the
        // form's current view.
        form.dateItem.performClick();
        form.currentView.findViewById(R.id.date_choose_left_confirm).performClick();
        // Confirming the date sends M3161, which is answered by the second queued reply.
        assertTrue(nextRequest().contains("requestCode=M3161"));
        awaitRequests(3);
        // The label is expected to read "每月1号" after confirming the chooser's default choice.
        assertEquals("每月1号", form.dateItem.getRightTextView().getText().toString());
        // The commit button is enabled only once the amount and date are both set.
        assertTrue(form.commitButton.isEnabled());

        form.commitButton.performClick();
        String commit = nextRequest();
        assertTrue(commit.contains("requestCode=M3059"));
        // The typed amount is sent as the string "1000", and the card id c1 from M3158 is sent as
        // bankAccountId.
        assertTrue(commit.contains("\"investAmount\":\"1000\""));
        assertTrue(commit.contains("\"bankAccountId\":\"c1\""));
        // The M3059 reply carries sid 5, which must be passed on to the next step.
        awaitRequests(4);
        ((BasicEditPasswordItem) form.currentView.findViewById(R.id.pay_card_plan_epi)).getEditText().setText("123456");
        // The password field is filled before confirming, so the confirm button sends M3062.
        form.currentView.findViewById(R.id.btn_confirm).performClick();
        String submit = nextRequest();
        assertTrue(submit.contains("requestCode=M3062"));
        // sid 5 comes from the M3059 reply and is sent as a number, not a string.
        assertTrue(submit.contains("\"sid\":5"));
        awaitRequests(5);

        // After M3062 succeeds, the success page loads M7401 on its own, without any click.
        assertTrue(nextRequest().contains("requestCode=M7401"));
        awaitRequests(6);
        // "Plan saved" is the title from the fifth queued reply, shown on the success page.
        assertEquals("Plan saved", ((TextView) page.findViewById(R.id.pay_card_result_top)).getText().toString());
    }

    @Test
    public void addingARepaymentCardChecksTheCurrentCardThroughM3157() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Three replies in request order: M3153, then M3158 with only card info, then an empty
        // result for the card check.
        server.enqueue(new MockResponse().setBody(answer("{\"planSwitch\":true,\"allowToAddRepayPlan\":true,"
                + "\"isFinanceCardExist\":\"1\"}")));
        server.enqueue(new MockResponse().setBody(answer("{\"cardInfo\":{\"id\":\"c1\",\"bankCode\":\"ICBC\","
                + "\"bankName\":\"ICBC\",\"bankAccount\":\"6222000011112222\",\"cardPurposeList\":\"2,3\"}}")));
        server.enqueue(new MockResponse().setBody(answer("{}")));
        JumpRouter.getInstance().jump("garrira://salaryinvestsetting?plantype=11", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            idle();
            started = shadowOf(top).getNextStartedActivity();
        }
        PayCardActivity page = Robolectric.buildActivity(PayCardActivity.class, started).setup().get();
        // 2 counts M3153 plus M3158.
        awaitRequests(2);
        LocalServer.await(() -> PayCardTestRig.find(page, RepaymentSettingContainer.class) != null);
        // PayCardTestRig.find returns the container fragment, which is assumed present after the
        // await above.
        PayCardSettingBaseFragment form = PayCardTestRig.find(page, RepaymentSettingContainer.class)
                .getFragmentMap().get(FinanceTextHelper.RepaymentType.LOAN_REPAYMENT);

        // Confirming "添加" keeps the current card, whose check opens the add-card step.
        form.onAddCardClick(null);
        // Idling lets the dialog opened by onAddCardClick appear before the latest dialog is read.
        idle();
        // btn_right is the confirming button of that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // These two calls take the recorded M3153 and M3158 requests, which this test never read,
        // so the third call reaches the check request.
        nextRequest();
        nextRequest();
        String check = nextRequest();
        assertTrue(check, check.contains("requestCode=M3157"));
        // The current card's id c1 is sent as checkBankAccountId.
        assertTrue(check, check.contains("\"checkBankAccountId\":\"c1\""));
    }
}
