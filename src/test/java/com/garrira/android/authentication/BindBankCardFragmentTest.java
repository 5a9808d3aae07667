/*
 * Drives the bind-card page opened by AuthenticationRouter for a card model. On open the page asks
 * M3009, and the SMS button sends M3010 with the phone number typed in. confirmedCode takes the
 * page through the SMS answer (card b5) and a code confirm, and returns the activity controller so
 * each test can go on. For the partner bank (channel 1, bank 307), M8106 opens the bank's page,
 * whose back link reopens the bind page and submits M8107. For channel 2, M3011 opens UnionPay,
 * and a result read on resume leads to combined authentication.
 */
package com.garrira.android.authentication;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.v2.base.net.LocalServer;
import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.Utils;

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
 * Bind-card page (advice channel 2): it asks M3009 for the card's channels, and the SMS button sends the code by M3010.
 * Partner bank (channel 1, bank 307): M8106 gives the bank's page; its answer is submitted by M8107. Otherwise the
 * code is verified by M3011, whose order opens UnionPay; its result leads to the combined authentication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BindBankCardFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void pageAsksChannelsAndSendsTheSmsCode() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GarriraJsonObject model = new GarriraJsonObject().put("adviceChannel", 2).put("bankCode", "102")
                .put("bankAccount", "6222").put("cardPurposeList", "1");
        AuthenticationRouter.navigateByAdviceChannel(top, null, model);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bind page not opened", started);
        // The started intent is built into a real host so that its fragment runs and sends M3009.
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        String channels = local.request("M3009");
        // The channel query must carry the model's bank code and account and terminal "2" on the
        // private path.
        assertTrue(String.valueOf(local.requests), channels != null && channels.startsWith("/mapp/service/private")
                && channels.contains("\"bankCode\":\"102\"") && channels.contains("\"bankAccount\":\"6222\"") && channels.contains("\"terminal\":\"2\""));

        // A one-slot array lets the await lambda hand back the fragment it found.
        final BindBankCardFragment[] page = new BindBankCardFragment[1];
        assertTrue("page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                // The last BindBankCardFragment that has a view wins. The page counts as shown
                // only when its countdown button exists.
                if (f instanceof BindBankCardFragment && f.getView() != null) page[0] = (BindBankCardFragment) f;
            }
            return page[0] != null && page[0].getView().findViewById(R.id.countdown_btn) != null;
        }));
        ((BasicEditItem) page[0].getView().findViewById(R.id.phone)).getEditText().setText("13800000000");
        // The countdown button sends M3010 with the typed mobile number, action code "9" and the
        // model's bank account.
        page[0].getView().findViewById(R.id.countdown_btn).performClick();
        String sms = local.request("M3010");
        assertTrue(String.valueOf(local.requests), sms != null && sms.contains("\"mobileNo\":\"13800000000\"")
                && sms.contains("\"actionCode\":\"9\"") && sms.contains("\"bankAccount\":\"6222\""));
    }

    /** Opens the bind page for the channel and bank, asks the SMS code (M3010 answers card b5) and confirms code 123456. */
    private ActivityController<RootControllerActivity> confirmedCode(int adviceChannel, String bankCode) throws Exception {
        // The SMS answer supplies card id b5, which the later confirm and partner calls must
        // carry.
        local.answer("M3010", "{\"bankAccountId\":\"b5\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AuthenticationRouter.navigateByAdviceChannel(top, null, new GarriraJsonObject().put("adviceChannel", adviceChannel).put("bankCode", bankCode)
                .put("bankAccount", "6222").put("cardPurposeList", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is returned rather than only the activity, so callers can deliver a new
        // intent or pause and resume the host.
        final ActivityController<RootControllerActivity> controller = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(top).getNextStartedActivity()).setup();
        final RootControllerActivity host = controller.get();
        final BindBankCardFragment[] page = new BindBankCardFragment[1];
        assertTrue("page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof BindBankCardFragment && f.getView() != null) page[0] = (BindBankCardFragment) f;
            }
            return page[0] != null && page[0].getView().findViewById(R.id.countdown_btn) != null;
        }));
        ((BasicEditItem) page[0].getView().findViewById(R.id.phone)).getEditText().setText("13800000000");
        page[0].getView().findViewById(R.id.countdown_btn).performClick();
        // Confirming before b5 is stored would send requests without the card id, so the id is
        // awaited first.
        assertTrue("card id not answered", LocalServer.await(() -> "b5".equals(page[0].bankAccountId)));
        ((BasicEditItem) page[0].getView().findViewById(R.id.code)).getEditText().setText("123456");
        page[0].getView().findViewById(R.id.btn_confirm).performClick();
        return controller;
    }

    @Test
    public void partnerBankAuthorisesThroughItsPageAndSubmitsTheReturn() throws Exception {
        // The M8106 answer gives the bank page URL, which is then looked for in the started
        // intent's extras.
        local.answer("M8106", "{\"resultId\":\"00\",\"data\":{\"pabUrl\":\"http://127.0.0.1:1/pab\"}}");
        final ActivityController<RootControllerActivity> controller = confirmedCode(1, "307");
        final RootControllerActivity host = controller.get();
        String ask = local.request("M8106");
        // Bank 307 is sent as bank name "pab" with auth channel 1 and card b5.
        assertTrue(ask, ask.contains("\"bankName\":\"pab\"") && ask.contains("\"authChannel\":\"1\"") && ask.contains("\"bankAccountId\":\"b5\""));
        final Intent[] bankPage = new Intent[1];
        // Once the slot is set, the short circuit stops calling getNextStartedActivity, which
        // would otherwise consume the next intent and return null.
        assertTrue("bank page not opened", LocalServer.await(() -> bankPage[0] != null || (bankPage[0] = shadowOf(host).getNextStartedActivity()) != null));
        // Escaped slashes in the extras text are turned back to "/" so that the URL can be
        // matched.
        assertTrue(String.valueOf(bankPage[0].getExtras()), String.valueOf(bankPage[0].getExtras()).replace("\\/", "/").contains("127.0.0.1:1/pab"));

        // The bank's page ends on the app's back link, which closes it and hands its answer back to the bind page.
        RootControllerActivity bank = Robolectric.buildActivity(RootControllerActivity.class, bankPage[0]).setup().get();
        // The back link's signature is URL-encoded: s%2B1 decodes to s+1, which is what M8107 must
        // carry.
        Intent back = LocalServer.route(bank, "garrira://pingandirectauth?serialno=n1&signature=s%2B1");
        assertTrue("bank page stays", bank.isFinishing());
        assertNotNull("bind page not relaunched", back);
        // The relaunch intent is handed to the existing bind host, which then submits the bank's
        // answer.
        controller.newIntent(back);
        String submit = local.request("M8107");
        assertTrue(String.valueOf(local.requests), submit != null && submit.contains("\"serialno\":\"n1\"")
                && submit.contains("\"signature\":\"s+1\"") && submit.contains("\"bankAccountId\":\"b5\""));
        assertTrue("direct authentication not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof DirectAuthenticationController) return true;
            }
            return false;
        }));
    }

    @Test
    public void verifiedCardGoesThroughUnionPay() throws Exception {
        // The M3011 answer's order data gives merchant order o2, which must reach UnionPay in the
        // xml extra.
        local.answer("M3011", "{\"orderKey\":\"k1\",\"data\":{\"merchantOrderId\":\"o2\",\"orderKey\":\"k1\"}}");
        final ActivityController<RootControllerActivity> controller = confirmedCode(2, "102");
        final RootControllerActivity host = controller.get();
        String verify = local.request("M3011");
        // The verify request carries the typed code 123456 and card b5.
        assertTrue(String.valueOf(local.requests), verify != null && verify.contains("\"phoneCheckCode\":\"123456\"") && verify.contains("\"bankAccountId\":\"b5\""));
        final Intent[] unionPay = new Intent[1];
        // The same short circuit as above keeps the first started intent.
        assertTrue("UnionPay page not started", LocalServer.await(() -> unionPay[0] != null || (unionPay[0] = shadowOf(host).getNextStartedActivity()) != null));
        assertEquals(Initialize.class.getName(), unionPay[0].getComponent().getClassName());
        assertTrue(unionPay[0].getStringExtra("xml"), unionPay[0].getStringExtra("xml").contains("<merchantOrderId>o2</merchantOrderId>"));

        // The UnionPay page leaves its result and the bind page resumes.
        Utils.setPayResult("<respCode>0000</respCode>");
        // The bind page reads the UnionPay result left by setPayResult when it resumes, so a pause
        // and resume stands in for coming back from that page.
        controller.pause().resume();
        assertTrue("combined authentication not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof CombinedAuthenticationController) return true;
            }
            return false;
        }));
    }
}
