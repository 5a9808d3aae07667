/*
 * Robolectric tests of the financelist route against canned LocalServer answers. openListPage
 * starts the route from a plain activity and builds FinanceListActivity from the routed intent. It
 * then waits until the SlideFinanceListFragment at android.R.id.content has a first child page
 * with a view, and that page must be a FinanceListFragment. Each test registers its answers before
 * opening the page and then drives it: scrolling to load page 2, clicking the filter tab, dragging
 * the list to slide the header, scrolling the SlidFrameLayout, or picking the phone entry of the
 * service popup. Views are located by class through AnydoorTestServer.find.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.FinanceListActivity;
import com.garrira.android.v2.app.finance.ui.adapter.SlideFinanceListAdapter;
import com.garrira.android.v2.app.finance.ui.widget.SlidFrameLayout;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.google.image.ImageDisplayer;
import com.pingan.anydoor.AnydoorTestServer;

import extra.view.TitleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route financelist: the pager page of the list type shows the first M3024 page, and scrolling
 * its list to the end asks page 2 and appends it; its M3025 filter tab opens the options over the list;
 * a header slid partway snaps on release, and sliding it moves the bar of the page that M3024 marks selected;
 * the phone entry of the M7401 service popup calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FinanceListFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void reachingTheEndAsksPageTwo() throws Exception {
        // Builds 15 comma-separated rows, Bond 0 to Bond 14; the separator is empty only for i 0,
        // so the JSON array stays valid.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"displayName\":\"Bond ").append(i).append("\"}");
        }
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":2,\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"dingqi\",\"selected\":true}],"
                + "\"data\":[" + rows + "]}");
        // As under a finger: no row is selected, so only scrolling moves the list.
        new Instrumentation().setInTouchMode(true);
        Fragment page = openListPage();
        final ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        // The count is awaited above 15, so the list holds at least one entry besides the 15 rows;
        // firstPage keeps that total as the base for the page-2 check.
        assertTrue(LocalServer.await(() -> list.getCount() > 15));
        final int firstPage = list.getCount();
        // No request for page 2 may go out before scrolling; the page number is sent in the
        // request body as the string "2".
        assertNull(local.find("\"currentPage\":\"2\""));

        // Selecting the last entry scrolls the list to its end, which should trigger the next-page
        // request.
        list.setSelection(firstPage - 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(local.request("\"currentPage\":\"2\"") != null);
        // Page 2 gets the same M3024 answer, so 15 more rows are appended on top of firstPage.
        assertTrue(LocalServer.await(() -> list.getCount() >= firstPage + 15));
    }

    @Test
    public void filterTabOpensItsOptionsOverTheList() throws Exception {
        // One filter sort, Term, with two items; the options list that the tab opens must hold
        // exactly those two.
        local.answer("M3025", "{\"filterSorts\":[{\"filterSortName\":\"Term\",\"filterSortStyle\":\"1000\",\"items\":["
                + "{\"filterValueId\":1,\"filterKey\":\"term\",\"filterValue\":\"1\",\"filterSortValueName\":\"All\"},"
                + "{\"filterValueId\":2,\"filterKey\":\"term\",\"filterValue\":\"3\",\"filterSortValueName\":\"3 months\"}]}]}");
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":1,\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"dingqi\",\"selected\":true}],"
                + "\"data\":[{\"displayName\":\"Bond 1\"},{\"displayName\":\"Bond 2\"}]}");
        Fragment page = openListPage();
        final ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        // The wait covers both the rows and the filter tab strip, because the strip appears only
        // after the M3025 answer has been applied.
        assertTrue(LocalServer.await(() -> list.getCount() >= 2 && AnydoorTestServer.find(page.getView(), HorizonalSlideTab.class) != null));

        // Clicking the first tab of the strip opens the options of the Term sort as a WrapViewList
        // inside the page.
        AnydoorTestServer.find(page.getView(), HorizonalSlideTab.class).getTabContainer().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WrapViewList options = AnydoorTestServer.find(page.getView(), WrapViewList.class);
        assertEquals(2, options.getAdapter().getCount());
    }

    @Test
    public void releasingThePartlySlidHeaderSnapsIt() throws Exception {
        // A one-page answer with two rows and a pageTitle; the frame is looked up from the decor
        // view because it encloses the page rather than sitting inside it.
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":1,\"pageTitle\":\"Bonds\",\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"dingqi\",\"selected\":true}],"
                + "\"data\":[{\"displayName\":\"Bond 1\"},{\"displayName\":\"Bond 2\"}]}");
        Fragment page = openListPage();
        final ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getCount() >= 2));
        shadowOf(Looper.getMainLooper()).idle();
        SlidFrameLayout frame = AnydoorTestServer.find(page.getActivity().getWindow().getDecorView(), SlidFrameLayout.class);
        // The short list fits, so a finger dragging it up slides the header partway, then lifts.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // A 10-pixel upward drag, from y 200 to y 190, must leave the frame strictly between 0 and
        // its full scroll range, which is the partly slid state.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 190, 0));
        assertTrue(frame.getScrollY() > 0 && frame.getScrollY() < frame.getScrollRange());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 190, 0));
        // Advancing the clock by two seconds lets the snap finish; computeScroll is called once
        // more to apply the final scroller position before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        frame.computeScroll();

        // On release the header must snap to the fully slid end, the whole scroll range, rather
        // than back to 0.
        assertEquals(frame.getScrollRange(), frame.getScrollY());
    }

    @Test
    public void slidingTheHeaderMovesTheBarOfTheServerSelectedPage() throws Exception {
        // The second title, B, is marked selected, so the bar that must follow the header belongs
        // to page index 1, not the first page.
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":1,\"pageTitle\":\"Bonds\",\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"dingqi\"},"
                + "{\"listTitle\":\"B\",\"listType\":\"huoqi\",\"selected\":true}],\"data\":[{\"displayName\":\"Bond 1\"}]}");
        // openListPage returns the first child page; its parent is the slide fragment, whose root
        // view is the SlidFrameLayout.
        Fragment slide = openListPage().getParentFragment();
        final SlideFinanceListAdapter pages = (SlideFinanceListAdapter) AnydoorTestServer.find(slide.getView(), ViewPager.class).getAdapter();
        final SlidFrameLayout frame = (SlidFrameLayout) slide.getView();
        // The wait requires page 1 to exist with a view and the frame range to exceed 1, so that
        // scrolling to 1 below is a partial slide.
        assertTrue(LocalServer.await(() -> pages.getFragment(pages.getTitle(1)) != null && pages.getFragment(pages.getTitle(1)).getView() != null
                && frame.getScrollRange() > 1));
        View pageB = pages.getFragment(pages.getTitle(1)).getView();
        final ListView listB = (ListView) pageB.findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> listB.getCount() >= 2));

        // A one-pixel scroll of the frame should move the selected page's bar by the same amount.
        frame.scrollTo(0, 1);

        View bar = (View) pageB.findViewById(R.id.tab_gotop).getParent();
        // The bar is the parent of the go-top tab; it is expected at translationY equal to scroll
        // minus range, so with a range of 120 a scroll of 1 puts it at 1 - 120 = -119.
        assertEquals(1 - frame.getScrollRange(), bar.getTranslationY(), 0);
    }

    @Test
    public void callButtonOfTheServicePopupDials() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        // This test uses the newuser_v3 list type, and M7401 answers with a single phone entry for
        // the service popup.
        local.answer("M3024", "{\"currentPage\":1,\"totalPage\":1,\"listTitles\":[{\"listTitle\":\"A\",\"listType\":\"newuser_v3\",\"selected\":true}],"
                + "\"data\":[{\"displayName\":\"Bond 1\"}]}");
        local.answer("M7401", "{\"customerService\":{\"titleName\":\"Service\",\"data\":[{\"channel\":\"phone\",\"number\":\"95511\",\"title\":\"Call\"}]}}");
        Fragment page = openListPage();
        // Registers a dialer activity for ACTION_CALL on the popup's number, so the package
        // manager can resolve the call intent the page starts.
        ResolveInfo phone = new ResolveInfo();
        phone.activityInfo = new ActivityInfo();
        phone.activityInfo.packageName = "phone.dialer";
        phone.activityInfo.name = "phone.dialer.Call";
        shadowOf(page.getActivity().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:95511")), phone);

        // Clicking the title bar's right container requests M7401 and shows its entries in a popup
        // window, which is awaited next.
        AnydoorTestServer.find(page.getParentFragment().getView(), TitleView.class).getRightContainer().performClick();
        assertTrue(LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        WrapViewList entries = AnydoorTestServer.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), WrapViewList.class);
        // Position 0 is the phone entry; it opens a confirming dialog whose right button starts
        // the call.
        entries.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(page.getActivity()).getNextStartedActivity();
        // String.valueOf makes the check compare against "null" when no activity was started,
        // instead of throwing.
        assertEquals("tel:95511", String.valueOf(call == null ? null : call.getData()));
    }

    /** Opens route financelist of type dingqi and waits for the pager's first page, a FinanceListFragment. */
    private static Fragment openListPage() throws Exception {
        // A plain activity serves as the origin of the route; LocalServer.route returns the intent
        // the route starts, and that intent builds the list activity.
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FinanceListActivity host = Robolectric.buildActivity(FinanceListActivity.class,
                LocalServer.route(top, "garrira://financelist?listtype=dingqi")).setup().get();
        final SlideFinanceListFragment slide = (SlideFinanceListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The pager adds its pages to the slide fragment as children later on, so both the first
        // child and its view are awaited.
        assertTrue(LocalServer.await(() -> !slide.getChildFragmentManager().getFragments().isEmpty()
                && slide.getChildFragmentManager().getFragments().get(0).getView() != null));
        Fragment page = slide.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof FinanceListFragment);
        return page;
    }
}
