/*
 * Drives the account insurance card end to end against LocalServer's canned replies. The first
 * test posts initAccountInsuranceEntranceView on the bus to fill a card, taps it, and checks the
 * M7570 pre-check and the started Intent. It then hosts AccountInsuranceInvestFragment in
 * RootControllerActivity, waits for the M7571 detail, pays through the popup widget, and waits for
 * the result fragment and its M7581 query. The second test opens the fragment directly with sid,
 * productId and amount extras and checks the coverage rows. Steps wait with LocalServer.await
 * because replies are applied asynchronously.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.app.finance.bridge.InsuranceFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account insurance card of a product still to buy: tapping it passes the pre-check and opens the insurance order
 * with its detail; paying submits the address (M7578), lists the payment types (M3037), the password submits M7573, and the result page asks M7581.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountInsuranceInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void cardOfAProductToBuyOpensItsOrderAndItsPaymentReachesTheResultPage() throws Exception {
        GlobalApp.user.setAccountInfo(new AccountInfo());
        // Native encryption is set before any password is typed; the M7573 body is later checked
        // not to hold the typed password.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // Registers InsuranceFacade so the bus post below reaches its entrance-view method.
        EventBus2.getInstance().registerTarget(new InsuranceFacade());
        // Product 61, amount 30 and policyStatus 00 feed the card; the id and amount reappear in
        // the M7570 and M7573 checks.
        local.answer("M7577", "{\"res_code\":\"0000\",\"productInfo\":{\"longStatusBar\":\"Get covered\",\"statusBar\":\"Buy\","
                + "\"productId\":\"61\",\"productCategory\":\"E11\",\"investAmount\":\"30\",\"skuCode\":\"K1\"},"
                + "\"userPolicyInfo\":{\"policyStatus\":\"00\"}}");
        // The sid S-7 from the pre-check reply is what the M7571 and M7578 requests must carry.
        local.answer("M7570", "{\"sid\":\"S-7\"}");
        local.answer("M7571", "{\"product\":{\"extra\":{\"productName\":\"Care\"}}}");
        local.answer("M3037", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        // trxId T-7 is what the result page's M7581 query must carry.
        local.answer("M7573", "{\"trxId\":\"T-7\",\"investmentRequestId\":\"R-7\"}");
        FragmentActivity account = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final RelativeLayout card = new RelativeLayout(account);
        EventBus2.getInstance().post("InsuranceFacade/initAccountInsuranceEntranceView", account, card);
        // The card becomes visible only after the M7577 reply has been applied.
        assertTrue(LocalServer.await(() -> card.getVisibility() == View.VISIBLE));

        card.performClick();

        String check = local.request("M7570");
        // The pre-check must carry product id 61 and the amount as the string "30".
        assertTrue(check, check != null && check.contains("61") && check.contains("\"amount\":\"30\""));
        assertTrue("order page not opened", LocalServer.await(() -> shadowOf(account).peekNextStartedActivity() != null));
        Intent started = shadowOf(account).getNextStartedActivity();
        assertEquals(AccountInsuranceInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));
        // Building the host from the started Intent shows the order page as the launched activity
        // would.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        String detail = local.request("M7571");
        assertTrue(detail, detail != null && detail.contains("S-7"));
        final TextView title = (TextView) host.findViewById(R.id.title);
        assertTrue("detail not shown", LocalServer.await(() -> "Care".equals(title.getText().toString())));
        // Paying first submits the address (M7578), which must carry the sid.
        host.findViewById(R.id.pay_btn).performClick();
        assertTrue(local.request("M7578"), local.request("M7578").contains("S-7"));
        // The payment widget is a popup window, found through the application's shadow.
        assertTrue("payment widget not shown", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        final View widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final View next = widget.findViewById(R.id.btn_next);
        assertTrue("payment step not shown", LocalServer.await(() -> next.getVisibility() == View.VISIBLE));
        next.performClick();
        assertTrue("no payment types asked", local.request("M3037") != null);
        // Runs main-looper tasks left after the M3037 reply so the password step is ready before
        // typing.
        shadowOf(Looper.getMainLooper()).idle();
        ((BasicEditPasswordItem) widget.findViewById(R.id.pwd)).getEditText().setText("abc12345");
        widget.findViewById(R.id.btn_confirm).performClick();

        String order = local.request("M7573");
        // String.valueOf keeps the message readable when order is null; the order must carry
        // product 61 and not the typed password.
        assertTrue(String.valueOf(order), order != null && order.contains("\"productId\":\"61\"") && !order.contains("abc12345"));
        // Scans the host's fragments until InsuranceApplySuccessFragment2 is attached.
        assertTrue("result page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof InsuranceApplySuccessFragment2) return true;
            }
            return false;
        }));
        assertTrue(local.request("M7581"), local.request("M7581").contains("T-7"));
    }

    @Test
    public void eachCoverageEntryFillsItsOwnRow() throws Exception {
        // Two coverage entries; one row per entry is expected, in reply order.
        local.answer("M7571", "{\"product\":{\"extra\":{\"productName\":\"Care\"}},"
                + "\"insuranceCoverage\":[{\"title\":\"Illness\",\"content\":\"10k\"},{\"title\":\"Accident\",\"content\":\"20k\"}]}");
        // Supplies the extras the card flow passes: sid, productId and amount.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", AccountInsuranceInvestFragment.class.getName())
                .putExtra("sid", "S-7").putExtra("productId", "61").putExtra("amount", "30");
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
        final ViewGroup rows = (ViewGroup) host.findViewById(R.id.guarantee_case_sub_contanier);
        // Waits until both rows have been added.
        assertTrue("coverage not shown", LocalServer.await(() -> rows.getChildCount() == 2));
        assertEquals("Illness", ((TextView) rows.getChildAt(0).findViewById(R.id.guarantee_case_title)).getText().toString());
        assertEquals("Accident", ((TextView) rows.getChildAt(1).findViewById(R.id.guarantee_case_title)).getText().toString());
        assertEquals("20k", ((TextView) rows.getChildAt(1).findViewById(R.id.guarantee_case_details)).getText().toString());
    }
}
