/*
 * Robolectric tests of the finance home tab against a LocalServer that answers request codes with
 * canned JSON. The first test builds a TabNavigator by hand over a plain activity, with a stub
 * main tab and the finance tab, and shows the finance tab with a jump carrying titleTypeId 3. It
 * then checks the navigator callback, the M7020 request, the pager size and the selected page. The
 * other tests build a full HomeActivity and reach the tab through goInvestList, which hands the
 * started home intent back to the same activity with newIntent and a pause and resume. find
 * returns only fragments that already have a view.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.finance.R;
import com.garrira.android.navi.TabNavigator;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.InsuranceListFragment;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.listener.HomeTabListener;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.google.image.ImageDisplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finance tab shown by the home tab navigator: the M7020 titles become its pages, and a tab asked
 * for before they came (titleTypeId 3, insurance) is selected once they are there, and that page,
 * the class AppFacade names for "InsuranceListFragment", asks for its M7500 list; goInvestList to
 * a category while the tab already shows its pages selects that category's page; the insurance page
 * draws its group and product rows; the navigator tells its listener the tab it left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FinanceHomeFragmentTest {

    /**
     * Rule-managed local server; each test registers its canned answers by request code before
     * opening pages, then checks what was sent through request and find.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /** The home tab that the navigator shows first. */
    public static class MainTab extends Fragment implements HomeTabListener {
        /**
         * The stub has no behaviour: its callbacks are empty and onInterceptShow returns false. It
         * only gives the navigator a main tab to leave, which is what changed[0] must report.
         */
        @Override
        public void onTabShow(Bundle param) {
        }

        @Override
        public void onDoubleClicked() {
        }

        @Override
        public boolean onInterceptShow(HomeJumpModel jumpModel) {
            return false;
        }
    }

    @Test
    public void titlesBecomePagesAndTheAskedTabIsSelected() throws Exception {
        // Three titles are served but the pager must have two pages, so the title with id 8 does
        // not become a page; id 3 is the second kept title, which is why page index 1 ends up
        // selected.
        local.answer("M7020", "{\"bu\":[{\"id\":1,\"nickName\":\"理财\"},{\"id\":3,\"nickName\":\"保险\"},{\"id\":8,\"nickName\":\"x\"}]}");
        // AppFacade is registered so the class it names for "InsuranceListFragment" can be
        // resolved when the insurance page is built.
        EventBus2.getInstance().registerTarget(new AppFacade());
        BaseActivity2 home = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        Map<Integer, HomeTabListener> tabs = new HashMap<Integer, HomeTabListener>();
        tabs.put(NaviTab.NAVI_MAIN.getCode(), new MainTab());
        FinanceHomeFragment finance = new FinanceHomeFragment();
        tabs.put(NaviTab.NAVI_INVEST.getCode(), finance);
        // The values -1 show whether the navigator callback ran at all; it stores the tab left in
        // slot 0 and the tab shown in slot 1.
        int[] changed = {-1, -1};
        TabNavigator navigator = new TabNavigator(home, tabs, android.R.id.content, (old, current) -> {
            changed[0] = old;
            changed[1] = current;
        });
        // The jump asks for titleTypeId 3 before any titles have arrived, so the tab has to hold
        // the request until the M7020 answer is applied.
        HomeJumpModel jump = new HomeJumpModel(home).setTab(NaviTab.NAVI_INVEST);
        jump.extras = new Bundle();
        jump.extras.putInt("titleTypeId", 3);

        navigator.showTab(NaviTab.NAVI_INVEST.getCode(), jump);
        // the navigator tells the tab it left and the one it shows
        assertEquals(NaviTab.NAVI_MAIN.getCode(), changed[0]);
        assertEquals(NaviTab.NAVI_INVEST.getCode(), changed[1]);

        // The M7020 request is checked at once, but readiness, the pager state and the M7500
        // request follow the answer and so are awaited.
        assertTrue(local.request("requestCode=M7020") != null);
        assertTrue(LocalServer.await(() -> finance.isTabsReady()));
        ViewPager pager = (ViewPager) finance.getView().findViewById(R.id.pager_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // M7500 is expected only after the insurance page has been selected and built, so its
        // request is awaited rather than checked directly.
        assertTrue(LocalServer.await(() -> local.find("requestCode=M7500") != null));
    }

    /** Hands the home jump that goInvestList starts to the home screen, as the system does. */
    private static void goInvestList(ActivityController<HomeActivity> controller, FinanceHomeFragment.ProductCategory category) {
        // goInvestList does not switch tabs itself: it starts HomeActivity, and the helper reads
        // that intent from the activity's shadow and delivers it to the same controller as a new
        // intent.
        FinanceAppFacade.goInvestList(controller.get(), category);
        Intent jump = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), jump.getComponent().getClassName());
        controller.newIntent(jump);
        // The pause and resume follow the system order, in which onNewIntent comes while the
        // activity is paused and is followed by onResume; idling then runs what the resume queued.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goInvestListWhileTheTabShowsSelectsThatCategory() throws Exception {
        // With titles for ids 1 and 3, FINANCE lands on page 0 and INSURANCE on page 1 in the
        // assertions below.
        local.answer("M7020", "{\"bu\":[{\"id\":1,\"nickName\":\"理财\"},{\"id\":3,\"nickName\":\"保险\"}]}");
        // As the app's start does before any screen shows pictures.
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new AppFacade());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        goInvestList(controller, FinanceHomeFragment.ProductCategory.FINANCE);
        final FinanceHomeFragment tab = find(controller.get().getSupportFragmentManager(), FinanceHomeFragment.class);
        assertTrue(LocalServer.await(() -> tab.isTabsReady()));
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager_content);
        assertEquals(0, pager.getCurrentItem());

        // This second jump arrives while the tab already shows its pages, so no waiting is needed:
        // the selection has changed once the helper has idled the looper.
        goInvestList(controller, FinanceHomeFragment.ProductCategory.INSURANCE);

        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void insurancePageDrawsItsRows() throws Exception {
        local.answer("M7020", "{\"bu\":[{\"id\":1,\"nickName\":\"理财\"},{\"id\":3,\"nickName\":\"保险\"}]}");
        // One group, Health, holding two products; the list draws a group row followed by one row
        // per product, so three rows are awaited, with Health at position 0 and Care B at position
        // 2.
        local.answer("M7500", "{\"currentPage\":1,\"nextPage\":0,\"data\":[{\"name\":\"Health\",\"productInfoGsonList\":["
                + "{\"id\":11,\"displayName\":\"Care A\",\"minInvestAmount\":100,\"productCategory\":\"901\"},"
                + "{\"id\":12,\"displayName\":\"Care B\",\"minInvestAmount\":200,\"productCategory\":\"901\"}]}]}");
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new AppFacade());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();

        goInvestList(controller, FinanceHomeFragment.ProductCategory.INSURANCE);

        final FinanceHomeFragment tab = find(controller.get().getSupportFragmentManager(), FinanceHomeFragment.class);
        // The insurance page is a child fragment of the tab, so the wait covers both the tab's
        // readiness and that child having a view.
        assertTrue(LocalServer.await(() -> tab.isTabsReady()
                && find(tab.getChildFragmentManager(), InsuranceListFragment.class) != null));
        final ListView list = (ListView) find(tab.getChildFragmentManager(), InsuranceListFragment.class).getView()
                .findViewById(R.id.list_view);
        assertTrue(LocalServer.await(() -> list.getChildCount() >= 3));
        assertEquals("Health", ((TextView) list.getChildAt(0).findViewById(R.id.category_title_tv)).getText().toString());
        assertEquals("Care B", ((TextView) list.getChildAt(2).findViewById(R.id.item_title_tv)).getText().toString());
    }

    /**
     * Returns the first fragment of the given type whose view exists, skipping any without one, or
     * null when none matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
