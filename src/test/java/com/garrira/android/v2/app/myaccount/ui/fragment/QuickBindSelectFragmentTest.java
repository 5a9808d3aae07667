/*
 * Opens the asset-limit way chooser through JumpRouter with two ways, types "1" and "3", and waits
 * until both rows are listed. Clicking the row tagged "1" must send M8121 for that type, and the
 * answer's order must start the UnionPay Initialize activity with the order in its "xml" extra. A
 * pay result is then left in the static Utils holder, and the chooser is paused and resumed. The
 * test expects this to send M8122 and finish the host. tearDown resets the pay result, because it
 * is static and would reach the next test.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitWayModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;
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

import java.util.ArrayList;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asset-limit cancel by UnionPay password: M8121 gives the order for the UnionPay page; its "0000" result upgrades the account by M8122. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class QuickBindSelectFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
        // The pay result lives in a static field, so an old "0000" left here would let a later
        // test's resume act on it.
        Utils.setPayResult("");
    }

    @Test
    public void unionPayResultCancelsTheLimit() throws Exception {
        // merchantOrderId "o3" is what the xml extra checked below must carry.
        local.answer("M8121", "{\"data\":{\"merchantOrderId\":\"o3\",\"sign\":\"s3\"}}");
        // As AccountHelper opens it for an M8120 answer of several ways.
        UpdateLimitWayModel ways = new UpdateLimitWayModel();
        ways.aviableChannelList = new ArrayList<UpdateLimitWayModel.AviableChannelListEntity>();
        // Two ways make the chooser list two rows, which the wait below checks with
        // getChildCount() == 2.
        for (String type : new String[]{"1", "3"}) {
            UpdateLimitWayModel.AviableChannelListEntity way = new UpdateLimitWayModel.AviableChannelListEntity();
            way.upgradeType = type;
            ways.aviableChannelList.add(way);
        }
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.from(top).withArguments(QuickBindSelectFragment.createSelectArguments(ways))
                .toFragment(QuickBindSelectFragment.class).toActivity(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("chooser not opened", started);
        ActivityController<RootControllerActivity> controller = Robolectric.buildActivity(RootControllerActivity.class, started).setup();
        final RootControllerActivity host = controller.get();
        // One-element arrays let the lambdas hand back values, since captured locals must be
        // effectively final.
        final ViewGroup[] rows = new ViewGroup[1];
        assertTrue("ways not listed", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof QuickBindSelectFragment && f.getView() != null) rows[0] = (ViewGroup) f.getView().findViewById(R.id.select_item_layout);
            }
            return rows[0] != null && rows[0].getChildCount() == 2;
        }));

        // The rows carry their upgradeType as tag, so this picks way "1".
        rows[0].findViewWithTag("1").performClick();
        // A null from the local server means the request was never sent.
        String order = local.request("M8121");
        assertTrue(String.valueOf(local.requests), order != null && order.contains("\"upgradeType\":\"1\""));
        final Intent[] unionPay = new Intent[1];
        // getNextStartedActivity consumes the intent, so once found it is kept in the array and
        // not read again on later polls.
        assertTrue("UnionPay page not started", LocalServer.await(() -> unionPay[0] != null || (unionPay[0] = shadowOf(host).getNextStartedActivity()) != null));
        assertEquals(Initialize.class.getName(), unionPay[0].getComponent().getClassName());
        // Shows that the M8121 order data was written into the xml given to UnionPay.
        assertTrue(unionPay[0].getStringExtra("xml"), unionPay[0].getStringExtra("xml").contains("<merchantOrderId>o3</merchantOrderId>"));

        // The UnionPay page leaves its result and the chooser resumes.
        Utils.setPayResult("<respCode>0000</respCode>");
        // Pause then resume replays the return from the UnionPay page, which reads the result set
        // just above.
        controller.pause().resume();
        String upgrade = local.request("M8122");
        assertTrue(String.valueOf(local.requests), upgrade != null && upgrade.contains("\"upgradeType\":\"1\""));
        // Finishing the host is the test's proof that the upgrade ended the flow.
        assertTrue("chooser stays open", LocalServer.await(host::isFinishing));
    }
}
