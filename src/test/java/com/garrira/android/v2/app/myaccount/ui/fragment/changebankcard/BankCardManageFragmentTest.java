/*
 * Opens card management by posting gotoBankCardManage with a card and the account id "b9". It then
 * expects an M7317 query for that card and waits for the "更换" button. Clicking the button must
 * send M7301 with the account id, and then open the unbind OTP page. That page is accepted either
 * as a started activity whose extras name the fragment, or as a fragment already added to the
 * host. The facade is registered on the bus for the test and removed afterwards.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card change (bus gotoBankCardManage): the card of M7317 is shown with "更换" when it can be
 * changed, and the change asks M7301 before the unbind OTP page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BankCardManageFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * The bus handler for the post below; it exists only while registered in setUp.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        GlobalApp.user.setLoginState(true);
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void changeableCardOpensTheUnbindOtpPage() throws Exception {
        // The card tags mark this card as one that can be changed, which makes the button read
        // "更换".
        local.answer("M7317", "{\"cardList\":[{\"bankAccount\":\"6222\",\"bankName\":\"ICBC\",\"bankCode\":\"102\",\"lastNumInBankAccount\":\"2222\","
                + "\"bankTag\":{\"status\":\"2\",\"bankAccountId\":\"b9\"},\"cardTags\":[{\"purpose\":\"1\",\"purposeName\":\"理财卡\",\"status\":\"2\",\"statusName\":\"已绑定\"}]}]}");
        local.answer("M7301", "{\"resultId\":\"00\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BankCardListModel.CardListEntity card = new BankCardListModel.CardListEntity();
        card.bankAccount = "6222";
        // Passes the top activity, the card and the account id "b9", the id that M7301 is later
        // checked to carry.
        EventBus2.getInstance().post("MyAccountFacade/gotoBankCardManage", top, card, "b9");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("manage page not opened", started);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        String query = local.request("M7317");
        // The card's bankAccount set above must reach the M7317 query.
        assertTrue(String.valueOf(local.requests), query != null && query.contains("\"bankAccount\":\"6222\""));
        final TextView[] button = new TextView[1];
        assertTrue("no change button", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof BankCardManageFragment && f.getView() != null) button[0] = (TextView) f.getView().findViewById(R.id.button);
            }
            // getText returns a CharSequence, so contentEquals compares by content.
            return button[0] != null && "更换".contentEquals(button[0].getText());
        }));

        button[0].performClick();
        String check = local.request("M7301");
        assertTrue(String.valueOf(local.requests), check != null && check.contains("\"bankAccountId\":\"b9\""));
        final String[] next = new String[1];
        // The OTP page may come as a new activity or as a fragment in the same host, so the poll
        // accepts whichever shows first.
        assertTrue("unbind OTP page not opened", LocalServer.await(() -> {
            Intent otp = shadowOf(host).getNextStartedActivity();
            // The extras are turned into a string, so the check below can find the fragment class
            // name among them.
            if (otp != null) next[0] = String.valueOf(otp.getExtras());
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof UnbindBankCardOTPFragment) next[0] = f.getClass().getName();
            }
            return next[0] != null;
        }));
        assertTrue(next[0], next[0].contains(UnbindBankCardOTPFragment.class.getName()));
    }
}
