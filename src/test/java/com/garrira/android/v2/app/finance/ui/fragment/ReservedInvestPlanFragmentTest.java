/*
 * Two Robolectric tests drive ReservedInvestPlanFragment inside RootControllerActivity, with JSON
 * replies for M3057, M3059 and M3062 registered on the LocalServer rule before the activity is
 * built. The modify test checks that the loaded plan fills the title, debit date and amount. It
 * then checks that confirming sends the sid request with action "2" and the amount, and that the
 * popup password reaches M3062 with the sid but without its plain text. The new-plan test starts
 * without planData, picks a debit date through the picker popup, and expects action "1" and the
 * result page. Both tests switch JsBridge to native mode first.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Modifying a reserved plan: M3057 fills the form with the plan, confirming asks M3059 for a sid as action "2", and the
 * encrypted password submits M3062, whose "00" answer opens the plan result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReservedInvestPlanFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void planToModifyFillsTheFormAndItsPasswordSubmitsTheModification() throws Exception {
        // The bridge must be initialised and set to native encryption before the page opens,
        // because the password popup encrypts through it and the later check that the plain
        // password is absent relies on that.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The planData block marks an existing plan: its productDisplayName, periodDesc and
        // investAmount are what the title, debit date and amount fields must show. The amount 500
        // is above the minimum of 100 and a multiple of the step of 10.
        local.answer("M3057", "{\"planData\":{\"productDisplayName\":\"Plan A\",\"planType\":\"1\",\"specificDay\":3,\"periodDesc\":\"W3\",\"investAmount\":500},"
                + "\"data\":{\"bankAccountDetailDTO\":{\"bankName\":\"Bank\",\"bankCode\":\"100\",\"bankAccount\":\"6222001234\"},"
                + "\"productDetail\":{\"minInvestAmount\":\"100\",\"increaseInvestAmount\":\"10\"}}}");
        // The sid 501 is the value the later M3062 body must carry.
        local.answer("M3059", "{\"data\":{\"sid\":501}}");
        local.answer("M3062", "{\"res_code\":\"00\",\"data\":{\"planId\":\"77\"}}");
        // The fragment_instace extra names the fragment the host shows, for_modify true selects
        // the modify path, and the productId 9001 must appear in the M3057 request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", ReservedInvestPlanFragment.class.getName())
                .putExtra("productId", "9001")
                .putExtra("for_modify", true);
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and has sent its M3057 request by the next assertion.
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();

        // The recorded request text doubles as the failure message, so a mismatch prints what was
        // actually sent.
        assertTrue(local.request("M3057"), local.request("M3057").contains("9001"));
        final TextView title = (TextView) host.findViewById(R.id.reserved_invest_plan_title);
        // The reply is applied asynchronously, so the test polls on the title first; the debit
        // date and amount are read only once the title proves the reply has landed.
        assertTrue(LocalServer.await(() -> "Plan A".equals(title.getText().toString())));
        assertEquals("W3", ((TextView) host.findViewById(R.id.reserved_debit_date)).getText().toString());
        assertEquals("500", ((BasicEditItem) host.findViewById(R.id.reserved_invest_val)).getEditString());

        // Confirming with the prefilled amount asks M3059 for a sid before any password is
        // entered.
        host.findViewById(R.id.btn_confirm).performClick();
        String sid = local.request("M3059");
        assertNotNull("no sid request", sid);
        // Action type "2" is the modify case; the new-plan test expects "1" for the same request.
        assertTrue(sid, sid.contains("\"planActionType\":\"2\"") && sid.contains("500"));

        // The password popup opens only after the M3059 reply is handled, so the test waits for it
        // instead of reading it at once.
        assertTrue("no password popup", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.pwPlaceHodler)).setText("abc12345");
        popup.findViewById(R.id.confirmButton).performClick();
        String update = local.request("M3062");
        assertNotNull("no modification request", update);
        // 501 is the sid from the M3059 reply; the typed password must not appear as typed, since
        // native mode encrypts it before posting.
        assertTrue(update, update.contains("501") && !update.contains("abc12345"));
        // Each poll rescans the host's fragments and succeeds once a
        // ReservedInvestPlanResultFragment is among them, which is expected after the "00"
        // res_code.
        assertTrue("result page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ReservedInvestPlanResultFragment) return true;
            }
            return false;
        }));
    }

    @Test
    public void newPlanWithItsPasswordOpensTheResultPage() throws Exception {
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // A bank without an icon of its own still shows its card.
        local.answer("M3057", "{\"data\":{\"bankAccountDetailDTO\":{\"bankName\":\"Bank\",\"bankCode\":\"999\",\"bankAccount\":\"6222001234\"},"
                + "\"productDetail\":{\"minInvestAmount\":\"100\",\"increaseInvestAmount\":\"10\"}}}");
        // A different sid and planId from the modify test keep the two flows' values apart.
        local.answer("M3059", "{\"data\":{\"sid\":502}}");
        local.answer("M3062", "{\"res_code\":\"00\",\"data\":{\"planId\":\"78\"}}");
        // Without the for_modify extra the page opens the new-plan path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class)
                .putExtra("fragment_instace", ReservedInvestPlanFragment.class.getName())
                .putExtra("productId", "9002");
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
        final TextView date = (TextView) host.findViewById(R.id.reserved_debit_date);
        // Without planData the debit date shows its placeholder, and waiting for it confirms that
        // the M3057 reply was applied.
        assertTrue(LocalServer.await(() -> "请选择".equals(date.getText().toString())));
        // 1234 is the last four digits of the bankAccount value 6222001234.
        assertEquals("card not shown", "尾号1234", ((TextView) host.findViewById(R.id.bank_no)).getText().toString());
        ((BasicEditItem) host.findViewById(R.id.reserved_invest_val)).getEditText().setText("500");
        // A date must be chosen before confirming; clicking the field opens a picker popup, and
        // pick_confirm is clicked without changing the selection.
        date.performClick();
        final PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.pick_confirm).performClick();

        host.findViewById(R.id.btn_confirm).performClick();
        // Action type "1" is the new-plan case.
        assertTrue(local.request("M3059"), local.request("M3059").contains("\"planActionType\":\"1\""));
        // Both popups are tracked on the application shadow, so the password popup is detected as
        // a latest popup that is no longer the date picker.
        assertTrue("no password popup", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != picker));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.pwPlaceHodler)).setText("abc12345");
        popup.findViewById(R.id.confirmButton).performClick();
        assertNotNull("no creation request", local.request("M3062"));
        assertTrue("result page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ReservedInvestPlanResultFragment) return true;
            }
            return false;
        }));
    }
}
