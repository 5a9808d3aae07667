/*
 * Covers the product order flow through InvestJumpHelper2 and InvestPresenter3 against canned
 * LocalServer answers. The first test follows one sid, S-9 from M3034, through the detail (M3030),
 * the risk check (M3097), the payment step (M3037) and the submit (M3032). It then reaches the
 * success page, whose M3033 request carries the submit's trxId, and checks that the typed password
 * never appears in the submit body. Two tests call the split-order helpers directly, one to check
 * where the coins go and one for a refused part's toast. The last test checks that an empty
 * province list still lets the investor rows show.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order flow: the M3034 pre-check opens the order page, which shows the M3030 detail; investing
 * checks the risk (M3097), opens the M3037 payment step, and the password submits M3032, whose
 * answer opens the success page (M3033).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ProductInvestFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Returns the first top-level fragment of the given type on the activity's manager, or null.
     * Child fragments are not searched.
     */
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void preCheckDetailPaymentAndSubmitReachTheSuccessPage() throws Exception {
        // An empty AccountInfo is put on the shared user before the order flow reads it.
        GlobalApp.user.setAccountInfo(new AccountInfo());
        JsBridge.init();
        // The bridge is initialised and set to NATIVE mode before the password is typed. The
        // submit check below requires that the password does not appear as typed.
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // S-9 is the sid that the detail, risk, payment and submit requests must all carry.
        local.answer("M3034", "{\"sid\":\"S-9\"}");
        local.answer("M3030", "{\"product\":{\"name\":\"Bond 9\",\"extra\":{\"name\":\"Bond 9 title\",\"confirmBtnTitle\":\"Pay\"}},"
                + "\"trade\":{\"totalAmount\":1000,\"investAmountDisplay\":\"1,000.00\"}}");
        local.answer("M3097", "{\"data\":{\"code\":\"00\"}}");
        local.answer("M3037", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        // T-1 must reappear in the success page's M3033 request.
        local.answer("M3032", "{\"trxId\":\"T-1\",\"investmentRequestId\":\"R-1\",\"productCategory\":\"902\"}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        InvestJumpHelper2.ProductInvestParams params = new InvestJumpHelper2.ProductInvestParams();
        params.productId = "9001";
        params.amount = "1000";
        params.productCategory = "902";
        InvestJumpHelper2.openProductInvest(start, params);

        // The pre-check must send the amount as the string "1000".
        assertTrue(local.request("M3034"), local.request("M3034").contains("\"amount\":\"1000\""));
        assertTrue("order page not opened", LocalServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
        Intent started = shadowOf(start).getNextStartedActivity();
        assertEquals(ProductInvestFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // The order page's detail request is matched on the sid from the pre-check answer.
        assertTrue(local.request("M3030"), local.request("M3030").contains("S-9"));
        final TextView title = (TextView) host.findViewById(R.id.title);
        // The title comes from product.extra.name ("Bond 9 title"), not product.name.
        assertTrue(LocalServer.await(() -> "Bond 9 title".equals(title.getText().toString())));

        host.findViewById(R.id.btn_invest).performClick();
        assertTrue(local.request("M3097").contains("S-9"));
        assertTrue(local.request("M3037").contains("S-9"));
        // The payment step is the latest popup window the application shadow recorded. Its content
        // view is fetched once and searched for the later buttons and the password field.
        final View widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final View next = widget.findViewById(R.id.btn_next);
        assertTrue("payment step not shown", LocalServer.await(() -> next.getVisibility() == View.VISIBLE));
        next.performClick();
        // Idling after next lets the password step settle before text is typed into it.
        shadowOf(Looper.getMainLooper()).idle();
        ((BasicEditPasswordItem) widget.findViewById(R.id.pwd)).getEditText().setText("abc12345");
        widget.findViewById(R.id.btn_confirm).performClick();

        String order = local.request("M3032");
        assertNotNull("no order request", order);
        // The body must carry S-9 but not the literal password, so the password is sent only in
        // transformed form.
        assertTrue(order, order.contains("S-9") && !order.contains("abc12345"));
        // The success fragment is found through find, so it must be a top-level fragment of the
        // host.
        assertTrue("success page not shown", LocalServer.await(() -> find(host, ProductApplySuccessFragment2.class) != null));
        assertTrue(local.request("M3033").contains("T-1"));
    }

    @Test
    public void splitOrderPaymentSendsTheCoinsWithTheChosenOrderOnly() throws Exception {
        local.answer("M3037", "{\"isSetPassword\":\"2\",\"payment\":[]}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        InvestJumpHelper2.PaymentParams pay = new InvestJumpHelper2.PaymentParams();
        pay.productId = "9001";
        pay.coins = new JSONArray().put("COIN-7");
        // With two split ids, the checks expect SPLIT-2, the last one, to carry the coin and
        // SPLIT-1 not to.
        pay.splitOrderIds = new String[]{"SPLIT-1", "SPLIT-2"};
        pay.jumpType = 1;
        // The presenter gets no callback here; only the recorded request bodies are checked.
        InvestJumpHelper2.submitProductPayment(pay, null, new InvestPresenter3(null, page), true, false, null);

        String chosen = local.request("SPLIT-2");
        assertTrue(chosen, chosen != null && chosen.contains("COIN-7"));
        // A SPLIT-1 request must still have been sent, since contains is called on it; only the
        // coin must be missing.
        assertFalse(local.request("SPLIT-1").contains("COIN-7"));
    }

    @Test
    public void splitOrderWithOneRefusedPartShowsItsMessage() throws Exception {
        // SPLIT-1 is refused with code 3001 and a message, while SPLIT-2 succeeds, so exactly one
        // part fails.
        local.answer("SPLIT-1", "{\"code\":\"3001\",\"message\":\"Part refused\",\"result\":{}}");
        local.answer("SPLIT-2", "{\"trxId\":\"T-2\",\"investmentRequestId\":\"R-2\"}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        InvestJumpHelper2.InvestPasswordParams order = new InvestJumpHelper2.InvestPasswordParams();
        order.productId = "9001";
        order.splitOrders = new String[]{"SPLIT-1", "SPLIT-2"};
        // Every callback method is empty; the outcome is read only from the toasts shown.
        InvestJumpHelper2.submitInvestRequest(order, null, new InvestPresenter3(new LoadCallback() {
            public void onSuccess(JsonModel model) { }
            public void onFinished(boolean success, String msg) { }
            public void onFailure2(JsonModel model) { }
            public void onComplete() { }
        }, page), true, null);

        assertTrue("refused part not shown", LocalServer.await(() -> {
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // Toasts with no custom view are skipped. For the others the message is read from
                // R.id.message and must match the refused part's text.
                TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
                if (message != null && "Part refused".equals(message.getText().toString())) return true;
            }
            return false;
        }));
    }

    @Test
    public void anAddressAreaWithoutSignProvincesStillFillsTheOrder() throws Exception {
        GlobalApp.user.setAccountInfo(new AccountInfo());
        local.answer("M3034", "{\"sid\":\"S-9\"}");
        // The province list is empty, and the investor block has one item, so exactly one investor
        // row must appear.
        local.answer("M3030", "{\"product\":{\"name\":\"Bond 9\",\"extra\":{\"name\":\"Bond 9 title\",\"proCity\":{\"locationProvinceList\":[]}}},"
                + "\"invester\":{\"item\":[{\"key\":\"Investor\",\"value\":\"Li\"}]},\"trade\":{\"totalAmount\":1000,\"totalAmountDisplay\":\"1,000.00\"}}");
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        InvestJumpHelper2.ProductInvestParams params = new InvestJumpHelper2.ProductInvestParams();
        params.productId = "9001";
        params.amount = "1000";
        params.productCategory = "902";
        InvestJumpHelper2.openProductInvest(start, params);

        assertTrue("order page not opened", LocalServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        final ViewGroup investers = (ViewGroup) host.findViewById(R.id.invester_layout);
        // One child view is expected per invester.item entry: one entry gives a count of 1.
        assertTrue("investor rows not shown", LocalServer.await(() -> investers.getChildCount() == 1));
    }
}
