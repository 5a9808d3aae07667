/*
 * Uses a PayCardTestRig for the mock server and a top activity, routes a bank card into
 * CheckPayCardFragment inside PayCardActivity, and supplies the ChinaPay result through
 * Utils.setPayResult. With respCode 0001 no request reaches the server. After the result is
 * switched to 0000, a pause and resume of the page makes it send M3013 with the card's id.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garrira.android.v2.app.finance.model.paycard.BankCardInfo;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetTestApp;
import com.hxcr.chinapay.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Card check: back from the ChinaPay page, a pay result with respCode 0000
 * submits the card check (M3013); another code submits nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class CheckPayCardFragmentTest {

    /**
     * One rig per test instance; it is started before each test and stopped after it.
     */
    private final PayCardTestRig rig = new PayCardTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        // The pay result is static state, so it is cleared before the rig stops to keep it out of
        // later tests.
        Utils.setPayResult(null);
        rig.stop();
    }

    @Test
    public void onlyRespCode0000SubmitsTheCardCheck() throws Exception {
        BankCardInfo card = new BankCardInfo();
        card.cardId = "c1";
        card.bankCode = "ICBC";
        card.bankAccount = "6222000011112222";
        // The router only starts the PayCardActivity Intent from rig.top; the page itself is built
        // from that Intent below.
        JumpRouter.of(rig.top).withBundle(CheckPayCardFragment.buildArguments(card, null))
                .toFragment(CheckPayCardFragment.class).inActivity(PayCardActivity.class);
        // The failing result is set before the page is set up, so it is the first result the page
        // sees.
        Utils.setPayResult("<respCode>0001</respCode><respDesc>failed</respDesc>");
        ActivityController<PayCardActivity> page = Robolectric.buildActivity(PayCardActivity.class,
                shadowOf(rig.top).getNextStartedActivity()).setup();
        // A fixed 500 ms wait gives any request time to arrive before the count is checked as
        // zero.
        Thread.sleep(500);
        assertEquals(0, rig.server.getRequestCount());

        // The reply is prepared before the result changes, so the M3013 request gets an answer.
        rig.answer("{}");
        Utils.setPayResult("<respCode>0000</respCode><respDesc>ok</respDesc>");
        // The test relies on the resume to make the page read the pay result again, now with code
        // 0000.
        page.pause().resume();
        String check = rig.nextRequest();
        assertTrue(check.contains("requestCode=M3013"));
        // The card's cardId "c1" is sent as bankAccountId.
        assertTrue(check.contains("\"bankAccountId\":\"c1\""));
    }
}
