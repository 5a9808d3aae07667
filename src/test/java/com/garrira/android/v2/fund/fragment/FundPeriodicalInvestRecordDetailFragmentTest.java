/*
 * Reaches FundPeriodicalInvestRecordDetailFragment through the app's own path. A FundFacade
 * registered on EventBus2 handles a goFundPeriodicalInvestRecordList post from a caller fragment;
 * the started CommonActivity is built, and a row of its first filled record list is tapped. With
 * canned M11012 and M11011 replies, the detail must show the product, the masked bank number, the
 * monthly day and two record rows. Stopping the plan passes through a confirm dialog and a
 * password popup, must send M11013, and must then show a dialog with the ended notice. Popup and
 * dialog views are searched across every window root read from WindowManagerGlobal.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fund.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.fund.bridge.FundFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped periodical-invest plan opens its detail page, which shows the M11011 plan and its
 * records; stopping it with the trade password sends M11013 and tells the plan has ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FundPeriodicalInvestRecordDetailFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Depth-first search for the first ListView with id list_view whose adapter holds more items
     * than its headers and footers. Empty lists are passed over, and null means none is filled
     * yet.
     */
    private static ListView filledList(View view) {
        if (view instanceof ListView && view.getId() == R.id.list_view && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = filledList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Opens the record list on the bus and taps its first plan; returns the shown detail page. */
    private View openFirstPlan() throws Exception {
        FundFacade facade = new FundFacade();
        EventBus2.getInstance().registerTarget(facade);
        // One in-progress plan, B1, with savePlanFlag 1; the later M11011 request is expected to
        // carry both values.
        local.answer("M11012", "{\"goingProtocolList\":[{\"buyPlanNo\":\"B1\",\"savePlanFlag\":\"1\",\"displayName\":\"Alpha\",\"amount\":\"100\"}]}");
        // The detail reply has two records, and the day of month of its nextInvestDate is the
        // input to the period text checked later.
        local.answer("M11011", "{\"buyPlanNo\":\"B1\",\"fundName\":\"Alpha\",\"fundCode\":\"000001\",\"bankName\":\"Bank\","
                + "\"bankAccount\":\"6222001234\",\"firstInvestAmount\":\"100\",\"investPeriods\":\"0\",\"nextInvestDate\":\"20260105\","
                + "\"totalSuccTimes\":\"2\",\"totalFailTimes\":\"0\",\"totalSuccAmount\":\"200\","
                + "\"data\":{\"currentPage\":1,\"totalPage\":1,\"totalCount\":2,\"records\":[{\"investDate\":\"20251205\",\"investAmount\":\"100\","
                + "\"status\":\"SUCCESS\"},{\"investDate\":\"20251105\",\"investAmount\":\"100\",\"status\":\"FAIL\"}]}}");
        local.delayMillis = 300;
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        // The bus post needs a caller fragment attached to a host activity; the activity it starts
        // is then read from that host.
        GarriraBaseFragmentV2 caller = new GarriraBaseFragmentV2();
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        EventBus2.getInstance().post("FundFacade/goFundPeriodicalInvestRecordList", caller, null, "0");
        // The facade is unregistered right after the post so it does not stay on the shared
        // EventBus2 instance for later tests.
        EventBus2.getInstance().unregister(facade);
        // getNextStartedActivity takes the Intent started by the post, and the record list page is
        // built from it.
        CommonActivity records = Robolectric.buildActivity(CommonActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final View root = records.getWindow().getDecorView();
        assertTrue(LocalServer.await(() -> filledList(root) != null));

        ListView list = filledList(root);
        // Taps position 1 with id 1 and no row view; the test expects this tap to open plan B1's
        // detail.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        // The last FundPeriodicalInvestRecordDetailFragment found in the manager is the one
        // returned.
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof FundPeriodicalInvestRecordDetailFragment) shown = f;
        }
        assertNotNull("detail not opened", shown);
        return shown.getView();
    }

    /** The view of that id in any shown window (the password widget is a popup window). */
    private static View shownView(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        return null;
    }

    @Test
    public void tappedPlanShowsItsDetail() throws Exception {
        View page = openFirstPlan();
        String detail = local.request("M11011");
        // The detail request must carry both the tapped plan's number and its savePlanFlag from
        // the M11012 list.
        assertTrue(detail, detail.contains("\"buyPlanNo\":\"B1\"") && detail.contains("\"savePlanFlag\":\"1\""));
        final TextView product = (TextView) page.findViewById(R.id.fund_periodical_invest_record_detail_product_name);
        // Name and code are joined with no space on this page, so Alpha and 000001 give
        // "Alpha000001".
        assertTrue(LocalServer.await(() -> "Alpha000001".equals(product.getText().toString())));
        // The bank text puts a fixed prefix and the last four digits of 6222001234, 1234, in
        // parentheses.
        assertEquals("(尾号1234)", ((TextView) page.findViewById(R.id.fund_periodical_invest_record_detail_bank_no)).getText().toString());
        // The period text names the monthly debit day, which is 5 here, taken from nextInvestDate.
        assertEquals("每月5日", ((TextView) page.findViewById(R.id.fund_periodical_invest_record_detail_period_desc)).getText().toString());
        ListView rows = (ListView) page.findViewById(R.id.fund_periodical_invest_record_detail_list_view);
        // Equal to the two records of the M11011 data, so no header or footer may be counted in
        // this adapter.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void stopWithThePasswordEndsThePlan() throws Exception {
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        GlobalApp.user.setAccountInfo(new com.garrira.android.account.AccountInfo());
        View page = openFirstPlan();
        final TextView product = (TextView) page.findViewById(R.id.fund_periodical_invest_record_detail_product_name);
        assertTrue(LocalServer.await(() -> "Alpha000001".equals(product.getText().toString())));

        // The stop button opens a confirm dialog, and its btn_right leads on to the password
        // input.
        page.findViewById(R.id.fund_periodical_invest_record_detail_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no password input", LocalServer.await(() -> shownView(R.id.pwd) != null));
        View password = shownView(R.id.pwd);
        ((BasicEditPasswordItem) password).getEditText().setText("abc123");
        View confirm = null;
        // Walks up from the password field until an ancestor holds a btn_confirm, so the popup's
        // own button is found.
        for (View v = password; confirm == null && v.getParent() instanceof View; v = (View) v.getParent()) {
            confirm = ((View) v.getParent()).findViewById(R.id.btn_confirm);
        }
        // The clock is advanced one second before confirming so delayed popup work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm.performClick();

        String stop = local.request("M11013");
        assertNotNull("no stop request", stop);
        assertTrue(stop, stop.contains("\"buyPlanNo\":\"B1\""));
        // Success is a latest dialog that is showing, together with a view in any window whose
        // text contains the ended notice naming "Alpha000001".
        assertTrue("no ended notice", LocalServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && shownText("已结束Alpha000001定期投资计划")));
    }

    private static boolean shownText(String text) {
        // Each window root is searched with findViewsWithText, which for text views matches any
        // text that contains the string, ignoring case; the search returns true at the first root
        // with a match.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            ArrayList<View> found = new ArrayList<View>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return true;
        }
        return false;
    }
}
