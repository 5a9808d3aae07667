/*
 * Opens a reserved plan through ReservedInvestNavigator.openPlanDetail with plan id "42" and
 * status ING, then builds the activity that was started. It checks how the plan page uses the
 * M3066, M3068 and M3061 answers. The openPlan helper is shared by all tests here, and record
 * locates the record fragment once its view exists. The cases are the record list, a refresh to no
 * records, a delete confirmed by a password that is not sent as typed, clicks ignored before the
 * plan loads, and the plan's fields. tearDown clears login on the shared user.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import garrira.android.fragment.GarriraBaseFragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reserved plan opened from its product page shows the plan of its M3066 answer; its title-bar action lists the
 * M3068 records; deleting it, confirmed with the encrypted password, cancels it with M3061.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ReservedInvestManagerFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    private FragmentActivity openPlan() throws Exception {
        BaseActivity2 product = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        GarriraBaseFragmentV2 page = new GarriraBaseFragmentV2();
        product.getSupportFragmentManager().beginTransaction().add(page, "product").commitNow();
        // "42" is the plan id that the M3066 and M3068 requests must carry.
        ReservedInvestNavigator.openPlanDetail(page, "42", ReservedInvestListPresenter.ListStatus.ING);
        Intent started = shadowOf(product).getNextStartedActivity();
        assertEquals(ReservedInvestManagerFragment.class.getName(), started.getStringExtra("fragment_instace"));
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
    }

    private static Fragment record(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // A record fragment counts only once its view exists, so callers can read its list
            // right away.
            if (f instanceof ReservedInvestRecordFragment && f.getView() != null) return f;
        }
        return null;
    }

    @Test
    public void recordActionListsTheM3068Records() throws Exception {
        GlobalApp.user.setLoginState(true);
        local.answer("M3066", "{\"planGson\":{\"planId\":42,\"productDisplayName\":\"Plan 42\"},\"bankAccountDetailGson\":{\"bankName\":\"B\",\"bankAccount\":\"6222001234\"}}");
        local.answer("M3068", "{\"currentPage\":\"1\",\"totalPage\":\"1\",\"records\":[{\"oprDateFormat\":\"2026-01-02\",\"actionTypeDesc\":\"Created\"}]}");
        final FragmentActivity plan = openPlan();
        // The title bar's right text opens the record page.
        plan.findViewById(R.id.title_bar_right_tv).performClick();

        assertTrue("record page not shown", LocalServer.await(() -> record(plan) != null));
        assertTrue(local.request("M3068"), local.request("M3068").contains("42"));
        final ListView list = (ListView) record(plan).getView().findViewById(R.id.list_view);
        // One record gives a count of 2: the record is at position 1 and the adapter holds one
        // more item.
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // getView with a null convertView builds a new row for position 1, and its type text must
        // be the record's actionTypeDesc.
        TextView type = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_type);
        assertEquals("Created", type.getText().toString());
    }

    @Test
    public void refreshToAnEmptyRecordListClearsItAndShowsTheEmptyState() throws Exception {
        GlobalApp.user.setLoginState(true);
        local.answer("M3066", "{\"planGson\":{\"planId\":42,\"productDisplayName\":\"Plan 42\"},\"bankAccountDetailGson\":{\"bankName\":\"B\",\"bankAccount\":\"6222001234\"}}");
        local.answer("M3068", "{\"currentPage\":\"1\",\"totalPage\":\"1\",\"records\":[{\"actionTypeDesc\":\"Created\"}]}");
        final FragmentActivity plan = openPlan();
        plan.findViewById(R.id.title_bar_right_tv).performClick();
        assertTrue("record page not shown", LocalServer.await(() -> record(plan) != null));
        final ListView list = (ListView) record(plan).getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        // The answer is replaced before the pull, so the refresh gets totalPage "0" and an empty
        // records array.
        local.answer("M3068", "{\"currentPage\":\"1\",\"totalPage\":\"0\",\"records\":[]}");
        ((ReservedInvestRecordFragment) record(plan)).onPullDown();
        // The count falls from 2 to 1: the record row is dropped and only the extra item stays.
        assertTrue("records kept", LocalServer.await(() -> list.getAdapter().getCount() == 1));
        // The empty-state view is looked for in the list's parent, not in the list.
        assertNotNull(((View) list.getParent()).findViewById(R.id.reverved_empty_startinvest));
    }

    @Test
    public void deletingThePlanWithThePasswordCancelsIt() throws Exception {
        JsBridge.init();
        // NATIVE mode is set before the password is typed, and the check below requires the
        // password not to appear as typed.
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        local.answer("M3066", "{\"planGson\":{\"planId\":42,\"productDisplayName\":\"Plan 42\"},\"bankAccountDetailGson\":{\"bankName\":\"B\",\"bankAccount\":\"6222001234\"}}");
        local.answer("M3061", "{\"res_code\":\"00\"}");
        final FragmentActivity plan = openPlan();
        final TextView name = (TextView) plan.findViewById(R.id.reserved_plan_product_name);
        assertTrue(LocalServer.await(() -> "Plan 42".equals(name.getText().toString())));

        plan.findViewById(R.id.reserved_plan_del).performClick();
        // The delete click opens a confirm dialog, and its btn_right button goes on to the
        // password popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue("no password popup", LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.pwPlaceHodler)).setText("abc12345");
        popup.findViewById(R.id.confirmButton).performClick();

        String cancel = local.request("M3061");
        assertNotNull("no cancel request", cancel);
        // The cancel body must carry planId as the string "42" and must not contain the typed
        // password.
        assertTrue(cancel, cancel.contains("\"planId\":\"42\"") && !cancel.contains("abc12345"));
    }

    @Test
    public void modifyAndDeleteBeforeThePlanHasLoadedDoNothingUntilItComes() throws Exception {
        local.answer("M3066", "{\"planGson\":{\"planId\":42,\"productId\":\"9001\",\"productDisplayName\":\"Plan 42\"},\"bankAccountDetailGson\":{\"bankName\":\"B\",\"bankAccount\":\"6222001234\"}}");
        // Answers are held back by 1000 ms, so the modify and delete clicks below land before the
        // plan has loaded.
        local.delayMillis = 1000;
        final FragmentActivity plan = openPlan();
        plan.findViewById(R.id.reserved_plan_modify).performClick();
        plan.findViewById(R.id.reserved_plan_del).performClick();
        // No editor fragment is among the top-level fragments after the early clicks.
        assertTrue(plan.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReservedInvestPlanFragment));

        final TextView name = (TextView) plan.findViewById(R.id.reserved_plan_product_name);
        assertTrue(LocalServer.await(() -> "Plan 42".equals(name.getText().toString())));
        // After the name shows, the same modify click must open the editor.
        plan.findViewById(R.id.reserved_plan_modify).performClick();
        assertTrue("editor not opened", LocalServer.await(() -> plan.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReservedInvestPlanFragment)));
    }

    @Test
    public void planDetailShowsTheM3066Plan() throws Exception {
        // periodDesc is what reserved_plan_periodDesc must show, along with the product name.
        local.answer("M3066", "{\"planGson\":{\"planId\":42,\"productDisplayName\":\"Plan 42\",\"periodDesc\":\"Monthly 3\",\"investAmount\":800,"
                + "\"productId\":\"9001\"},\"bankAccountDetailGson\":{\"bankName\":\"Bank\",\"bankAccount\":\"6222001234\"}}");
        FragmentActivity host = openPlan();
        assertTrue(local.request("M3066"), local.request("M3066").contains("42"));
        // The view is null-checked inside the poll, and the name must match before the period is
        // read.
        assertTrue(LocalServer.await(() -> host.findViewById(R.id.reserved_plan_product_name) != null
                && "Plan 42".equals(((TextView) host.findViewById(R.id.reserved_plan_product_name)).getText().toString())));
        assertEquals("Monthly 3", ((TextView) host.findViewById(R.id.reserved_plan_periodDesc)).getText().toString());
    }
}
