/*
 * Opens the home screen's account tab as a logged-in user, with the account request and the
 * getOtherAsset request answered by the LocalServer rule, and checks the other-asset module that
 * the tab builds from the getOtherAsset reply. openAccountTab sets both answers, sets up
 * HomeActivity and replays the home jump into it as a new intent; it does not idle after the
 * resume, so each test polls with LocalServer.await until module finds the view and item finds an
 * entrance in it. item searches depth first for the first AccountAssetItemView, so the tests do
 * not depend on how the module nests its rows.
 */
package com.garrira.android.myaccount.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.account.AccountInfo;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.ui.AssetsActivity;
import com.garrira.android.myaccount.ui.MyAccountFragment;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The account tab's other-asset module: the answered entrance is shown, and a tap opens its route;
 * two entrances are drawn side by side in one row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountAssetModuleViewTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        GlobalApp.user.setAccountInfo(new AccountInfo());
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        // Only the login flag is reset; the account info set in setUp is replaced by the next
        // setUp.
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Returns the view itself if it is an item, otherwise the first item found by visiting
     * children in order and recursing, or null for a plain view or for a group that holds none.
     */
    private static AccountAssetItemView item(View view) {
        if (view instanceof AccountAssetItemView) return (AccountAssetItemView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AccountAssetItemView found = item(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks only in a MyAccountFragment whose view already exists; before the tab is laid out this
     * returns null, and the await keeps polling.
     */
    private static View module(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.myaccount_other_asset_View);
            }
        }
        return null;
    }

    /**
     * Both answers are set before the activity is built, so the requests that the tab sends on
     * opening find them.
     */
    private HomeActivity openAccountTab(String otherAsset) {
        local.answer("account/accountInfo", "{\"userInfo\":{\"userName\":\"abc\"}}");
        local.answer("getOtherAsset", otherAsset);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeJumpBuilder.create(home).setTab(NaviTab.NAVI_ACCOUNT).launch();
        controller.newIntent(shadowOf(home).getNextStartedActivity());
        controller.pause().resume();
        return home;
    }

    @Test
    public void answeredEntranceIsShownAndItsTapOpensTheRoute() throws Exception {
        // Jump pages from the route table are registered first, so the entrance's schemaUrl can be
        // resolved to an activity when it is tapped.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        final HomeActivity home = openAccountTab("{\"moduleName\":\"Other assets\",\"moduleType\":\"OTHER_ASSET\",\"entranceList\":"
                + "[{\"code\":\"0000\",\"identity\":\"c1\",\"titleName\":\"Coupons\",\"schemaUrl\":\"garrira://myassetsanalytics\"}]}");

        // All conditions are polled together because module is looked up again on every call and
        // may still be null before the tab is built.
        assertTrue("module not shown", LocalServer.await(() -> module(home) != null
                && module(home).getVisibility() == View.VISIBLE && item(module(home)) != null));
        assertEquals("Other assets", ((TextView) module(home).findViewById(R.id.account_asset_module_name)).getText().toString());
        // Draining the started-activity queue leaves only the starts made after the tap, so the
        // next read returns the tap's intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // earlier starts of the home screen are not the tap's
        }
        item(module(home)).performClick();
        // Idling runs any start the click posted before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("tap opened nothing", started);
        // The schemaUrl in the reply leads to AssetsActivity through the registered routes.
        assertEquals(AssetsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void moduleWithoutATypeStillShowsItsEntrance() throws Exception {
        // The reply has no moduleType and adds cachePolicy; the entrance must still render and the
        // module name must still be set.
        final HomeActivity home = openAccountTab("{\"moduleName\":\"Other assets\",\"cachePolicy\":\"1\",\"entranceList\":"
                + "[{\"code\":\"0000\",\"identity\":\"c1\",\"titleName\":\"Coupons\"}]}");

        assertTrue("module not shown", LocalServer.await(() -> module(home) != null && item(module(home)) != null));
        assertEquals("Other assets", ((TextView) module(home).findViewById(R.id.account_asset_module_name)).getText().toString());
    }

    @Test
    public void twoEntrancesAreDrawnSideBySide() throws Exception {
        final HomeActivity home = openAccountTab("{\"moduleName\":\"Other assets\",\"moduleType\":\"OTHER_ASSET\",\"entranceList\":["
                + "{\"code\":\"0000\",\"identity\":\"c1\",\"titleName\":\"Coupons\",\"summaryInfos\":[{\"text\":\"3\",\"unit\":\"pcs\"}]},"
                + "{\"code\":\"0000\",\"identity\":\"c2\",\"titleName\":\"Coins\",\"summaryInfos\":[{\"text\":\"5\",\"unit\":\"x\"},{\"text\":\"7\",\"unit\":\"y\"}]}]}");

        assertTrue("module not shown", LocalServer.await(() -> module(home) != null && item(module(home)) != null));
        AccountAssetItemView left = item(module(home));
        // The row holds one other child between the two entrances, so the second entrance sits at
        // index 2 of the shared parent.
        AccountAssetItemView right = (AccountAssetItemView) ((ViewGroup) left.getParent()).getChildAt(2);
        assertEquals("Coupons", ((TextView) left.findViewById(R.id.account_asset_title)).getText().toString());
        // An entrance with one summary shows that summary's unit, pcs, in unit_tv.
        assertEquals("pcs", ((TextView) left.findViewById(R.id.unit_tv)).getText().toString());
        assertEquals("Coins", ((TextView) right.findViewById(R.id.account_asset_title)).getText().toString());
        // With two summaries the first value joins text and unit, 5 and x giving 5x, in that
        // layout's first-value field.
        assertEquals("5x", ((TextView) right.findViewById(R.id.account_asset_type_3_first_value)).getText().toString());
    }
}
