/*
 * Opens FundPeriodicalInvestFragment in RootControllerActivity with productId 9001 and checks it
 * against canned LocalServer replies. The M11009 plan detail must fill the title, the masked bank
 * number and the bank limit line. The full flow (amount, debit day picker, agreement and trade
 * password) must send an M11010 create request and reach a success page. Views in popup windows
 * are not under the activity's view tree, so they are found through WindowManagerGlobal's list of
 * window roots.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.fund.widget.BasicFloatEditItem;

import com.garrira.android.fund.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import service.garrira.common.RootControllerActivity;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * Periodical invest page: the M11009 plan detail for the product fills the title, bank and limits;
 * amount, debit day, agreement and password create the plan (M11010) and open its success page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundPeriodicalInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Canned M11009 body shared by the tests; its names, account number and limit figures are the
     * inputs to the texts asserted below.
     */
    private static final String DETAIL = "{\"productDetail\":{\"fundCode\":\"000001\",\"displayName\":\"Alpha\",\"onlineStatusFlag\":\"1\","
            + "\"minInvestAmount\":\"100\",\"maxInvestAmount\":\"100000\",\"increaseInvestAmount\":\"10\"},"
            + "\"bankAccountDetailDTO\":{\"bankName\":\"Bank\",\"bankCode\":\"100\",\"bankAccount\":\"6222001234\"},"
            + "\"rechargeInfo\":{\"rechargeMaxAmount\":\"50000\",\"rechargeMaxAmountEveryday\":\"200000\"}}";

    private static RootControllerActivity open() {
        // The fragment class name goes in the "fragment_instace" extra, spelled as the host reads
        // it, and the productId is the value the M11009 request must carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", FundPeriodicalInvestFragment.class.getName())
                .putExtra("productId", "9001");
        return Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
    }

    private static void click(View view) {
        // Advancing the clock one second first lets delayed main-looper work finish before the
        // tap; idling afterwards runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of that id in any shown window (the password widget is a popup window). */
    private static View shownView(int id) {
        // mViews is read by reflection as the root view of every window added to the window
        // manager. The first root holding the id wins, and null means no shown window has it.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        return null;
    }

    @Test
    public void planDetailFillsThePage() throws Exception {
        local.answer("M11009", DETAIL);
        RootControllerActivity host = open();

        // The recorded request doubles as the failure message, so a mismatch prints what was
        // actually sent.
        assertTrue(local.request("M11009"), local.request("M11009").contains("\"productId\":\"9001\""));
        final TextView title = (TextView) host.findViewById(R.id.fund_periodical_tv_title);
        // The title joins displayName and fundCode with a space, so Alpha and 000001 give "Alpha
        // 000001". It is awaited because the reply arrives asynchronously.
        assertTrue(LocalServer.await(() -> "Alpha 000001".equals(title.getText().toString())));
        // Account 6222001234 is shown only by its last four digits, 1234, after a fixed prefix.
        assertEquals("尾号1234", ((TextView) host.findViewById(R.id.bank_no)).getText().toString());
        // The limits are shown in units of 10,000: rechargeMaxAmount 50000 becomes 5 per
        // transaction, and rechargeMaxAmountEveryday 200000 becomes 20 per day.
        assertEquals("限额： 5万/笔，20万/日", ((TextView) host.findViewById(R.id.bank_limit)).getText().toString());
    }

    @Test
    public void bankWithoutAnIconStillFillsThePage() throws Exception {
        // Only bankCode changes, to 999, which this test treats as a bank without an icon; the
        // bank number must still be filled.
        local.answer("M11009", DETAIL.replace("\"bankCode\":\"100\"", "\"bankCode\":\"999\""));
        RootControllerActivity host = open();

        final TextView bankNo = (TextView) host.findViewById(R.id.bank_no);
        assertTrue(LocalServer.await(() -> "尾号1234".equals(bankNo.getText().toString())));
    }

    @Test
    public void passwordCreatesThePlanAndOpensItsSuccessPage() throws Exception {
        // JsBridge is initialised in its NATIVE encrypt mode before any password is typed, and
        // login plus an empty AccountInfo are set before the submit.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        GlobalApp.user.setLoginState(true);
        GlobalApp.user.setAccountInfo(new com.garrira.android.account.AccountInfo());
        local.answer("M11009", DETAIL);
        local.answer("M11010", "{\"createFixedInvestmentResultContent\":{\"firstInvestDate\":\"20300105\"}}");
        RootControllerActivity host = open();
        final TextView title = (TextView) host.findViewById(R.id.fund_periodical_tv_title);
        assertTrue(LocalServer.await(() -> "Alpha 000001".equals(title.getText().toString())));

        ((BasicFloatEditItem) host.findViewById(R.id.reserved_invest_val)).getEditText().setText("150");
        click(host.findViewById(R.id.reserved_debit_date));
        // The debit day picker shows as a PopupWindow, so it is taken as the application's latest
        // popup and confirmed with whatever it has selected.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(picker.getContentView().findViewById(R.id.pick_confirm));
        ((CheckBox) host.findViewById(R.id.checkbox_agreement)).setChecked(true);
        click(host.findViewById(R.id.btn_confirm));

        assertTrue("no password input", LocalServer.await(() -> shownView(R.id.pwd) != null));
        View password = shownView(R.id.pwd);
        ((BasicEditPasswordItem) password).getEditText().setText("abc123");
        View confirm = null;
        // Walks up the password field's parents until one contains a btn_confirm. This finds the
        // password popup's own button rather than the page's btn_confirm, which lives in another
        // window.
        for (View v = password; confirm == null && v.getParent() instanceof View; v = (View) v.getParent()) {
            confirm = ((View) v.getParent()).findViewById(R.id.btn_confirm);
        }
        click(confirm);

        String create = local.request("M11010");
        assertNotNull("no plan created", create);
        // The amount is sent as "150.0", a decimal string, and the fund code comes from the M11009
        // detail.
        assertTrue(create, create.contains("\"fundCode\":\"000001\"") && create.contains("\"firstInvestAmount\":\"150.0\""));
        // Either a FundPeriodicalInvestSuccessFragment in the host or any newly started activity
        // counts as reaching the success page.
        assertTrue("no success page", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof FundPeriodicalInvestSuccessFragment) return true;
            }
            return shadowOf(host).peekNextStartedActivity() != null;
        }));
    }
}
