/*
 * Runs a recharge from AccountRechargeHelper through to the success page against LocalServer. The
 * M2146 reply opens the charge page in RootControllerActivity, and the page also asks M8008.
 * Typing a code and a password and tapping charge posts M2144, whose success reply leads to
 * ChargeSuccessFragment; tapping that page's title right button publishes on the charge_success
 * channel. find locates fragments by class, and main-looper idling lets queued UI work run between
 * steps.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.app.myaccount.security.AccountRechargeHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import service.garrira.common.EventBus2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import extra.view.TitleView;
import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge: M2146 opens the charge page, a code and password post M2144, success shows the result page and finishing publishes "charge_success". */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ChargeFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Returns the first attached fragment of the given type, or null while none is attached.
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void rechargeIsSubmittedAndItsSuccessPublished() throws Exception {
        // Native encryption is set before the password is typed; the M2144 body is checked not to
        // hold it.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The reply supplies the bank name "Bank" shown on the page and a per-recharge range of 1
        // to 50000, which holds the 100 recharged below.
        local.answer("M2146", "{\"resultId\":\"1\",\"data\":{\"userInfo\":{\"tradingPasswordStatus\":\"1\"},"
                + "\"bizParameter\":{\"nowDate\":\"2026-12-15\",\"arriveTime\":\"2026-12-15\",\"rechargeMaxAmountEveryday\":\"500000\","
                + "\"rechargeMaxAmount\":\"50000\",\"rechargeMinAmountCms\":\"1\",\"validMaxRechargeAmount\":\"500000\",\"transferStatus\":\"0\"},"
                + "\"account\":{\"availableFund\":\"10\"},\"bankInfo\":{\"bankName\":\"Bank\",\"bankCode\":\"9999\",\"lastFourAccountNo\":\"1234\"}}}");
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\"}");
        local.answer("M2144", "{\"resultId\":\"0000\",\"data\":{\"status\":\"1\",\"amount\":\"100\"}}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // Amount 100 with source homePage; the source must appear in the M2144 body.
        AccountRechargeHelper.recharge(start, 100, "homePage");
        assertTrue("charge page not opened", LocalServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Lets pending fragment transactions commit so find can see ChargeFragment.
        shadowOf(Looper.getMainLooper()).idle();
        ChargeFragment page = find(host, ChargeFragment.class);
        assertNotNull(page);
        assertNotNull(local.request("M8008"));
        // A second idle lets the replies be applied to the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View view = page.getView();
        assertEquals("Bank", ((android.widget.TextView) view.findViewById(R.id.bank_name)).getText().toString());
        ((BasicEditItem) view.findViewById(R.id.code)).getEditText().setText("1234567");
        ((BasicEditPasswordItem) view.findViewById(R.id.pwd)).getEditText().setText("abc12345");
        view.findViewById(R.id.btn_charge).performClick();

        String sent = local.request("M2144");
        assertNotNull("no recharge request", sent);
        // The request holds the typed code and the source, but not the typed password.
        assertTrue(sent, sent.contains("1234567") && sent.contains("homePage") && !sent.contains("abc12345"));
        assertTrue("success page not shown", LocalServer.await(() -> find(host, ChargeSuccessFragment.class) != null
                && find(host, ChargeSuccessFragment.class).getView() != null));

        final List<String> published = new ArrayList<String>();
        // Subscribed only after the success page is shown, so the publish counted comes from the
        // title tap.
        EventBus2.getInstance().subscribe("charge_success", (channel, what, data) -> published.add(channel));
        ((TitleView) find(host, ChargeSuccessFragment.class).getView().findViewById(R.id.title_view)).getRightContainer().performClick();
        assertTrue("charge_success not published", LocalServer.await(() -> !published.isEmpty()));
    }
}
