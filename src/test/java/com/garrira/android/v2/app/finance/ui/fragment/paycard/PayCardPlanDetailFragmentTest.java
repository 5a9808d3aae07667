/*
 * Covers the plan detail page reached by the salaryinvestplanlistdetail route, with the rig's
 * queued replies served in request order. The first test loads the plan (M7349) and its records
 * (M3159), then deletes the plan after the trade password and expects M3061 and a toast. The
 * second test opens plan type 10 and goes through the amount step and then the password step. It
 * expects an M3152 body that carries the typed amount. JsBridge is put in native encryption mode
 * before each test, ahead of any password entry.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Plan detail: route salaryinvestplanlistdetail shows the M7349 plan and its
 * M3159 records; delete with the trade password posts M3061.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PayCardPlanDetailFragmentTest {

    private final PayCardTestRig rig = new PayCardTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void detailShowsRecordsAndDeletePostsM3061() throws Exception {
        // The card's bank name ICBC is what the first text view of the top flow must show.
        rig.answer("{\"planDetail\":{\"planId\":88,\"planType\":\"9\",\"bankAccountDetailGson\":{\"isValid\":\"1\","
                + "\"bankName\":\"ICBC\",\"bankAccount\":\"6222000011112222\"}},\"notification\":{\"tip\":\"\"}}");
        rig.answer("{\"data\":{\"totalCount\":2,\"currentPage\":1,\"records\":[{\"investDate\":\"2024-01-01\","
                + "\"investAmount\":\"100\",\"productName\":\"Fund A\",\"status\":\"1\"},{\"investDate\":\"2024-02-01\","
                + "\"investAmount\":\"100\",\"productName\":\"Fund A\",\"status\":\"1\"}]}}");
        // This third reply answers the delete request. Replies are served in queue order, so it
        // must stay after the two load replies.
        rig.answer("{\"res_code\":\"00\"}");
        PayCardActivity page = rig.open("garrira://salaryinvestplanlistdetail?needlogin=1&planid=88&plantype=9");
        assertTrue(rig.nextRequest().contains("requestCode=M7349"));
        String records = rig.nextRequest();
        assertTrue(records.contains("requestCode=M3159"));
        // The records request reuses planid 88 from the link, sent as a string.
        assertTrue(records.contains("\"planId\":\"88\""));
        rig.awaitRequests(2);
        assertEquals("ICBC", ((TextView) page.findViewById(R.id.detail_top_flow_left_first_tv)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.plan_detail_record_list_view);
        // Header and footer rows are subtracted so that only the two record rows from M3159 are
        // counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        PayCardPlanDetailFragment detail = PayCardTestRig.find(page, PayCardPlanDetailFragment.class);
        // After this tap the test reads the password field and the confirm button from
        // detail.currentView.
        page.findViewById(R.id.plan_detail_delete_tv).performClick();
        ((BasicEditPasswordItem) detail.currentView.findViewById(R.id.pay_card_plan_epi)).getEditText().setText("123456");
        detail.currentView.findViewById(R.id.btn_confirm).performClick();
        String delete = rig.nextRequest();
        assertTrue(delete.contains("requestCode=M3061"));
        assertTrue(delete.contains("\"planId\":\"88\""));
        // Waiting for the third request lets the M3061 reply be handled, so its toast exists when
        // it is read.
        rig.awaitRequests(3);
        assertEquals("已删除", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.garrira.android.component.R.id.message)).getText().toString());
    }

    @Test
    public void creditCardTransferOfADecimalAmountPostsM3152() throws Exception {
        rig.answer("{\"planDetail\":{\"planId\":88,\"planType\":\"10\",\"bankAccountDetailGson\":{\"isValid\":\"1\","
                + "\"bankName\":\"ICBC\",\"bankAccount\":\"6222000011112222\"}},\"limitInfo\":{\"maxRedeemAmount\":5000},"
                + "\"notification\":{\"tip\":\"\"}}");
        // No records come back, so only the amount flow matters in this test.
        rig.answer("{\"data\":{\"totalCount\":0,\"currentPage\":1,\"records\":[]}}");
        // An empty result answers the M3152 commit.
        rig.answer("{}");
        PayCardActivity page = rig.open("garrira://salaryinvestplanlistdetail?needlogin=1&planid=88&plantype=10");
        // The first two requests are drained without checks, so the next one read is the commit.
        rig.nextRequest();
        rig.nextRequest();
        rig.awaitRequests(2);

        // The amount is checked against the cap of 5000, and the password is not an amount.
        PayCardPlanDetailFragment detail = PayCardTestRig.find(page, PayCardPlanDetailFragment.class);
        // The same id pay_card_plan_epi is first an amount field, cast to CustomEditItem, and
        // after confirm a password field, cast to BasicEditPasswordItem. Either cast fails if the
        // steps come in another order.
        page.findViewById(R.id.plan_detail_repayment_amount_rl).performClick();
        ((CustomEditItem) detail.currentView.findViewById(R.id.pay_card_plan_epi)).getEditText().setText("12.5");
        detail.currentView.findViewById(R.id.btn_confirm).performClick();
        ((BasicEditPasswordItem) detail.currentView.findViewById(R.id.pay_card_plan_epi)).getEditText().setText("123456");
        detail.currentView.findViewById(R.id.btn_confirm).performClick();
        String commit = rig.nextRequest();
        assertTrue(commit, commit.contains("requestCode=M3152"));
        // The typed 12.5 sits under the 5000 cap and must reach the body unchanged. The password
        // key must not be sent empty.
        assertTrue(commit, commit.contains("\"amount\":\"12.5\"") && !commit.contains("\"password\":\"\""));
    }
}
