/*
 * Opens the card change way chooser through JumpRouter and runs both of its ways to the result
 * page. The UnionPay way sends M3012 with the account id and flow id, and must start Initialize
 * with the answered order. A "0000" pay result followed by pause and resume must then send M7312.
 * The face-check way starts FaceCheckActivity with the account id and is then given a passed
 * result. Both tests find ChangeCardSuccessFragment and read the footer's right button, whose text
 * depends on which card kinds remain. tearDown resets the login state and the static pay result.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckActivity;
import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card change way selection: by UnionPay password, M3012 gives the order for the UnionPay page and its "0000" result
 * unbinds (M7312); by face check, its passed result. Either shows the result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ChangeCardSelectFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
        // A fresh AccountInfo is set so the chooser finds account data on the global user.
        GlobalApp.user.setAccountInfo(new AccountInfo());
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
        // The static pay result would otherwise reach the next test's resume.
        Utils.setPayResult("");
    }

    @Test
    public void unionPayResultUnbindsAndShowsTheResult() throws Exception {
        // merchantOrderId "o1" is what the xml extra must carry; resultId "00" comes with the
        // order.
        local.answer("M3012", "{\"resultId\":\"00\",\"data\":{\"merchantId\":\"m1\",\"merchantOrderId\":\"o1\",\"orderKey\":\"k1\",\"sign\":\"s1\"}}");
        // isFinanceCardExist "0" says no finance card is left, which decides the footer text and
        // card state checked at the end.
        local.answer("M7312", "{\"isFinanceCardExist\":\"0\",\"successTips\":\"tip\"}");
        // As the unbind OTP page opens it (M7302 answered the UnionPay way for card b9).
        ChangeCardWayModel.DataEntity way = new ChangeCardWayModel.DataEntity();
        // flowId "f1" must come back in the M3012 body.
        way.flowId = "f1";
        way.overfulfil = true;
        // Turns on the UnionPay way, whose china_pay_layout row is clicked below.
        way.chinaPayCheckSupport = true;
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The account id "b9" given here must reach M3012, M7312 and the face check extra.
        JumpRouter.from(top).withArguments(ChangeCardSelectFragment.newArguments(way, "b9", "1"))
                .toFragment(ChangeCardSelectFragment.class).toActivity(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("way selection not opened", started);
        ActivityController<RootControllerActivity> controller = Robolectric.buildActivity(RootControllerActivity.class, started).setup();
        final RootControllerActivity host = controller.get();
        final ChangeCardSelectFragment[] page = new ChangeCardSelectFragment[1];
        assertTrue("way selection not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChangeCardSelectFragment && f.getView() != null) page[0] = (ChangeCardSelectFragment) f;
            }
            return page[0] != null;
        }));

        page[0].getView().findViewById(R.id.china_pay_layout).performClick();
        String order = local.request("M3012");
        assertTrue(String.valueOf(local.requests), order != null && order.contains("\"bankAccountId\":\"b9\"") && order.contains("\"flowId\":\"f1\""));
        final Intent[] unionPay = new Intent[1];
        // The intent is kept once found, since getNextStartedActivity consumes it.
        assertTrue("UnionPay page not started", LocalServer.await(() -> unionPay[0] != null || (unionPay[0] = shadowOf(host).getNextStartedActivity()) != null));
        assertEquals(Initialize.class.getName(), unionPay[0].getComponent().getClassName());
        assertTrue(unionPay[0].getStringExtra("xml"), unionPay[0].getStringExtra("xml").contains("<merchantOrderId>o1</merchantOrderId>"));

        // The UnionPay page leaves its result and the page resumes.
        Utils.setPayResult("<respCode>0000</respCode>");
        // Resuming replays the return from the UnionPay page, which reads the "0000" result set
        // just above.
        controller.pause().resume();
        String unbind = local.request("M7312");
        assertTrue(String.valueOf(local.requests), unbind != null && unbind.contains("\"bankAccountId\":\"b9\""));
        final View[] result = new View[1];
        assertTrue("result page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChangeCardSuccessFragment && f.getView() != null) result[0] = f.getView();
            }
            return result[0] != null;
        }));
        // The button stands in the list's footer.
        ListView list = (ListView) result[0].findViewById(R.id.time_line_listview);
        // With the footer in the adapter, the last position, getCount() - 1, builds the footer
        // view.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // No finance card is left: the page offers to bind one, and the cached card state is reset.
        assertEquals("-1", GlobalApp.user.getUserInfo().getCardBindStatus());
        assertEquals(host.getString(R.string.no_finance_card), ((TextView) footer.findViewById(R.id.right_button)).getText().toString());
    }

    @Test
    public void passedFaceCheckShowsTheResult() throws Exception {
        ChangeCardWayModel.DataEntity way = new ChangeCardWayModel.DataEntity();
        // Only the face way is enabled here, so no M3012 or M7312 answers are needed.
        way.faceCompare = true;
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.from(top).withArguments(ChangeCardSelectFragment.newArguments(way, "b9", "1"))
                .toFragment(ChangeCardSelectFragment.class).toActivity(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        final ChangeCardSelectFragment[] page = new ChangeCardSelectFragment[1];
        assertTrue("way selection not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChangeCardSelectFragment && f.getView() != null) page[0] = (ChangeCardSelectFragment) f;
            }
            return page[0] != null;
        }));

        page[0].getView().findViewById(R.id.face_check_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent face = shadowOf(host).getNextStartedActivity();
        assertNotNull("face check not started", face);
        assertEquals(FaceCheckActivity.class.getName(), face.getComponent().getClassName());
        // The face check gets the same account id that was passed to the chooser.
        assertEquals("b9", face.getStringExtra("bankAccountId"));
        // The face check answers that it passed and that no salary card is left.
        shadowOf(host).receiveResult(face, 259, new Intent().putExtra("isSuccess", true).putExtra("isFinanceCardExist", "1").putExtra("isSalaryCardExist", "0"));
        final View[] result = new View[1];
        assertTrue("result page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChangeCardSuccessFragment && f.getView() != null) result[0] = f.getView();
            }
            return result[0] != null;
        }));
        ListView list = (ListView) result[0].findViewById(R.id.time_line_listview);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A finance card is left ("1") but no salary card ("0"), so the test expects the
        // no_salary_card offer.
        assertEquals(host.getString(R.string.no_salary_card), ((TextView) footer.findViewById(R.id.right_button)).getText().toString());
    }
}
