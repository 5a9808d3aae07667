/*
 * Covers the app, web, account and finance routes, and holds the route and assertStarts helpers
 * that MyAccountKeysTest also calls. route runs a link the way the app does, then waits through
 * LocalServer.await for the given activity's next started intent. setUp registers AppFacade and
 * UserFacade on EventBus2, loads the JUMPAGE route table and leaves the user logged out. host
 * starts a real CommonActivity holding a chosen fragment, so routes that act on the visible page,
 * by closing it or handing it a back result, have a page to act on. AuthPage is that fragment: an
 * empty view that records the BackModel it receives.
 */
package com.garrira.android.common.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrira.android.R;
import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.fragment.inforetrieve.LoginPwdModifyWithOldPwdFragment;
import com.garrira.android.fullscreanad.FullScreanAdActivity;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceGuideActivity;
import com.garrira.android.v2.app.finance.qingtougu.ui.activity.QingTouGuActivity;
import com.garrira.android.v2.app.finance.rankinglist.RankingListActivity;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.app.h5.uiplugin.GameUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.CommonWebUiPlugin;
import com.garrira.android.v2.app.myaccount.ui.fragment.MobileTokenOpenFragment;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garrira.android.fragment.GarriraBaseFragmentV2;
import service.garrira.common.RootControllerActivity;

/** The app, web, account and finance keys of common/route, each opened by its URL through the app's router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RouteKeysTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private FragmentActivity top;

    /** A shown page that hears the result of a back to it. */
    public static class AuthPage extends GarriraBaseFragmentV2 {
        /**
         * Stays null until onBackToTarget runs; the direct-auth test reads its argument bundle.
         */
        BackModel reached;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // An empty FrameLayout is enough, since the tests look only at the fragment stack and
            // the back result.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onBackToTarget(BackModel model) {
            reached = model;
        }
    }

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(new AppFacade());
        EventBus2.getInstance().registerTarget(new UserFacade());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // A logged-out user is the default here, which is why the tab index 3 link is expected to
        // open FastRegisterActivity.
        GlobalApp.user.setLoginState(false);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Runs the link as the app does; returns what the given screen started next (null after ~3 s). */
    public static Intent route(final FragmentActivity from, String url) throws Exception {
        // As an INNER jump the link is not held to the host list that WebUrlHandler applies to
        // BROWSER jumps; tryJumpDefault then runs it.
        JumpRouter.getInstance().jump(url, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        final Intent[] next = new Intent[1];
        // The short-circuit keeps the first intent found, because getNextStartedActivity removes
        // the intent it returns. If nothing starts before the wait ends, null is returned.
        LocalServer.await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private Intent route(String url) throws Exception {
        return route(top, url);
    }

    public static void assertStarts(Class<?> screen, Intent started) {
        // The null check comes first, so a missing start fails with "nothing started" rather than
        // a NullPointerException on getComponent.
        assertNotNull("nothing started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void appKeysOpenHomeTabsLoginAndTheAd() throws Exception {
        Intent home = route("garrira://hometabchange?tabindex=1");
        assertStarts(HomeActivity.class, home);
        // tabindex=1 selects NaviTab.NAVI_INVEST in the HomeJumpModel parcel stored under
        // KEY_JUMP.
        assertEquals(NaviTab.NAVI_INVEST, ((HomeJumpModel) home.getParcelableExtra("KEY_JUMP")).tab);

        assertStarts(FastRegisterActivity.class, route("garrira://hometabchange?tabindex=3"));

        Intent fallback = route("garrira://defaultJumpPage");
        assertStarts(HomeActivity.class, fallback);
        // defaultJumpPage opens home with NOT_CHANGE, which leaves the current tab as it is.
        assertEquals(NaviTab.NOT_CHANGE, ((HomeJumpModel) fallback.getParcelableExtra("KEY_JUMP")).tab);

        Intent ad = route("garrira://fullscreanad");
        assertStarts(FullScreanAdActivity.class, ad);
        // The ad screen gets its theme as a style resource id under KEY_ATY_STYLE; the default of
        // 0 would show a missing extra.
        assertEquals(R.style.Shanpin_Activity_Theme, ad.getIntExtra("KEY_ATY_STYLE", 0));
    }

    /**
     * Uses the base-component JumpRouter, a different class from the one that routes links, to
     * build a CommonActivity intent for the page. It captures that intent from a throwaway caller
     * and builds a real CommonActivity from it, so the fragment is actually shown.
     */
    private static CommonActivity host(Class<?> page) {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.garrira.android.v2.base.component.jump.JumpRouter.with(caller).withFragment(page).start(CommonActivity.class);
        return Robolectric.buildActivity(CommonActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void innerActionClosesTheVisiblePageAndMayOpenTheNewUserList() throws Exception {
        CommonActivity page = host(AuthPage.class);
        // popcurrentcontroller finishes the visible page and starts nothing, so route is not used:
        // it would only wait out its timeout.
        JumpRouter.getInstance().jump("garrira://inneraction?actionkey=popcurrentcontroller", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        assertTrue(page.isFinishing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        CommonActivity second = host(AuthPage.class);
        // closetonewuserlist both finishes this page and starts another, whose extras must mention
        // newuser_v3. The extras' text doubles as the failure message.
        Intent list = route(second, "garrira://inneraction?actionkey=closetonewuserlist");
        assertTrue(second.isFinishing());
        assertNotNull("the new-user list opened", list);
        assertTrue(list.getExtras().toString(), list.getExtras().toString().contains("newuser_v3"));
    }

    @Test
    public void directAuthHandsItsResultBackToThePageBelow() throws Exception {
        CommonActivity page = host(AuthPage.class);
        AuthPage below = (AuthPage) page.getCurrentFragment();
        // A second AuthPage is pushed above below, so the route has to pop back down to it.
        com.garrira.android.v2.base.component.jump.JumpRouter.with(page).startFragment(AuthPage.class);

        // The returned intent is ignored; what matters is that below becomes current again and
        // receives the query values in its BackModel.
        route(page, "garrira://pingandirectauth?serialno=S1&authno=A2&errorcode=0");

        assertTrue(page.getCurrentFragment() == below);
        Bundle result = below.reached.getArgument();
        assertEquals("S1", result.getString("serialno"));
        assertEquals("A2", result.getString("authno"));
        // A key missing from the link, such as signature, stays null in the result bundle.
        assertEquals(null, result.getString("signature"));
    }

    @Test
    public void httpLinksOpenTheGamePageOnlyForGameHosts() throws Exception {
        // The club host counts as a game host: it gets GameUiPlugin with the URL in its page data,
        // while any other https link gets CommonWebUiPlugin.
        Intent game = route("https://a.club.example/play");
        assertStarts(RootControllerActivity.class, game);
        assertEquals(GameUiPlugin.class, game.getSerializableExtra("key_ui_plugin"));
        assertTrue(game.getStringExtra("LAST_PAGE_DATA").contains("a.club.example"));

        Intent web = route("https://news.example/a");
        assertEquals(CommonWebUiPlugin.class, web.getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void accountKeysOpenPasswordRiskAndTokenPages() throws Exception {
        Intent password = route("garrira://modifyloginpassword?hidebackbutton=1");
        assertStarts(RootControllerActivity.class, password);
        assertEquals(LoginPwdModifyWithOldPwdFragment.class.getName(), password.getStringExtra("fragment_instace"));
        // hidebackbutton passes through as the string "1".
        assertEquals("1", password.getStringExtra("hidebackbutton"));

        Intent risk = route("garrira://assessrisk");
        assertEquals(RiskFragment.class.getName(), risk.getStringExtra("fragment_instace"));

        // A tokenStatus of 0 in the canned reply leads the token route to the opening fragment.
        local.answer("", "{\"tokenStatus\":\"0\"}");
        Intent token = route("garrira://mobiletoken?backtoaccountsetting=1");
        assertStarts(CommonActivity.class, token);
        assertEquals(MobileTokenOpenFragment.class.getName(), token.getStringExtra("fragment_instace"));
    }

    @Test
    public void financeKeysOpenDreamQingtouAndRankingScreens() throws Exception {
        assertStarts(DreamFinanceGuideActivity.class, route("garrira://dreamfinance"));
        Intent qingtou = route("garrira://qingtougu?from=push");
        assertStarts(QingTouGuActivity.class, qingtou);
        // The query values from and type pass through unchanged as string extras.
        assertEquals("push", qingtou.getStringExtra("from"));
        Intent ranking = route("garrira://rankinglist?type=2");
        assertStarts(RankingListActivity.class, ranking);
        assertEquals("2", ranking.getStringExtra("type"));
    }
}
