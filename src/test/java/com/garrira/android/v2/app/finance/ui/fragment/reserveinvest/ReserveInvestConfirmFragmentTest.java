/*
 * Tests the reserveinvestconfirm route, which starts ReserveInvestConfirmFragment in a
 * RootControllerActivity. The first test registers the M8077 detail, M3097 risk and M8078 pay
 * replies. It checks that the detail request carries the plan work and order ids from the link,
 * then waits for the booked name and amount. It then taps invest, enters the password in the popup
 * and waits for the success fragment. The second test delays replies so the invest tap lands
 * before the detail is shown, and requires that no M3097 request follows.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.app.finance.ui.fragment.ProductApplySuccessFragment2;
import com.garrira.android.v2.base.component.rsa.JsBridge;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route reserveinvestconfirm: the matched booking's M8077 detail is shown, and paying checks its risk (M3097), then the password confirms the payment (M8078) and the result page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReserveInvestConfirmFragmentTest {

    /**
     * The JUnit rule gives each test its own LocalServer.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void matchedBookingShowsItsDetailAndPayingOpensThePaymentStep() throws Exception {
        // The title check below needs product.extra.name, not product.name. The amount check
        // cannot tell investAmountDisplay from totalAmountDisplay, because both are 5,000.00.
        local.answer("M8077", "{\"product\":{\"name\":\"Bond 3\",\"extra\":{\"name\":\"Bond 3 booked\",\"productId\":\"77\"}},"
                + "\"trade\":{\"investAmountDisplay\":\"5,000.00\",\"totalAmountDisplay\":\"5,000.00\",\"trxSid\":\"X-1\",\"productId\":\"77\",\"expireSeconds\":\"600\"}}");
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        // Native encryption is set before any password is typed in the payment popup.
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        local.answer("M8078", "{\"trxId\":\"T-3\"}");
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // LocalServer.route returns the started intent, whose extra names the fragment to host.
        Intent started = LocalServer.route(top, "garrira://reserveinvestconfirm?planworkid=PW1&orderid=O1&sid=X-1");
        assertEquals(ReserveInvestConfirmFragment.class.getName(), started.getStringExtra("fragment_instace"));

        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        String detail = local.request("M8077");
        // The ids from the link, planworkid PW1 and orderid O1, must both reach the M8077 request.
        assertTrue(detail, detail.contains("PW1") && detail.contains("O1"));
        final TextView title = (TextView) page.findViewById(R.id.title);
        assertTrue(LocalServer.await(() -> "Bond 3 booked".equals(title.getText().toString())));
        assertEquals("5,000.00", ((com.garrira.android.ui.CustomTextItem) page.findViewById(R.id.reserve_amount)).getRightTextView().getText().toString());

        page.findViewById(R.id.btn_invest).performClick();
        // The risk check carries productId 77 from the detail reply.
        assertTrue(local.request("M3097").contains("77"));
        assertTrue("no payment step", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((BasicEditPasswordItem) widget.findViewById(R.id.pwd)).getEditText().setText("abc12345");
        // Confirm sends the typed password on. The pay check next requires that the raw text does
        // not appear in M8078.
        widget.findViewById(R.id.btn_confirm).performClick();

        String pay = local.request("M8078");
        assertNotNull("no pay request", pay);
        assertTrue(pay, pay.contains("PW1") && pay.contains("O1") && !pay.contains("abc12345"));
        // Any ProductApplySuccessFragment2 among the host's fragments counts as the success page.
        assertTrue("success page not shown", LocalServer.await(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ProductApplySuccessFragment2)));
    }

    @Test
    public void investTappedBeforeTheDetailHasComeDoesNothing() throws Exception {
        // This detail has a name but no amounts or product id, which is enough for the title to
        // appear.
        local.answer("M8077", "{\"product\":{\"extra\":{\"name\":\"Bond 3 booked\"}},\"trade\":{\"trxSid\":\"X-1\"}}");
        // The test sets a 500 ms delay on the server so that the tap below comes before the detail
        // has arrived.
        local.delayMillis = 500;
        GlobalApp.user.setAccountInfo(new AccountInfo());
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://reserveinvestconfirm?planworkid=PW1&orderid=O1&sid=X-1");
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Only the fact that M8077 was requested is checked here.
        assertNotNull(local.request("M8077"));

        ((CheckBox) page.findViewById(R.id.chkEnable)).setChecked(true);
        // Ticking the box first leaves the missing detail as the only thing the tap lacks.
        page.findViewById(R.id.btn_invest).performClick();
        final TextView title = (TextView) page.findViewById(R.id.title);
        assertTrue(LocalServer.await(() -> "Bond 3 booked".equals(title.getText().toString())));
        // Once the title has arrived, no M3097 risk request may exist: the early tap was dropped,
        // not queued.
        assertNull(local.find("M3097"));
    }
}
