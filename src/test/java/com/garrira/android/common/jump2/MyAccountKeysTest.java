package com.garrira.android.common.jump2;

import static com.garrira.android.common.route.RouteKeysTest.assertStarts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.common.route.RouteKeysTest;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.gift.GiftFragment;
import com.garrira.android.gift.GiftShareFragment;
import com.garrira.android.myaccount.ui.AccountInvestListActivity;
import com.garrira.android.v2.app.finance.ui.activity.AutoInvestActivity;
import com.garrira.android.v2.app.finance.ui.fragment.InvestVoucherController;
import com.garrira.android.v2.app.finance.ui.fragment.MyGroupInvestFragment;
import com.garrira.android.v2.app.h5.uiplugin.LjbIntroduceUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.LumiCartListH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.MyLumiH5UiPlugin;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.ActivityRecommendH5UiPlugin;
import com.garrira.android.v2.app.myaccount.ui.fragment.SellOffRecordActivity;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * The account-area keys of common/jump2 (account, balance account, invite, invest, points), each opened by its URL
 * through the app's router.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MyAccountKeysTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private FragmentActivity top;

    @Before
    public void setUp() {
        // Both facades are registered before any link is routed, so calls sent over EventBus2
        // while routing have a receiver.
        EventBus2.getInstance().registerTarget(new UserFacade());
        EventBus2.getInstance().registerTarget(new MyAccountFacade());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        // With an id and a logged-in state, login-gated keys open their own pages. The invite and
        // invest-list tests switch the state off later to see the login page instead.
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // GlobalApp.user is reached statically, so the login is reset here and is not carried into
        // the next test.
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Delegates to the shared helper with this class's activity, so every returned intent is one
     * started from top.
     */
    private Intent route(String url) throws Exception {
        return RouteKeysTest.route(top, url);
    }

    @Test
    public void accountKeysOpenSettingsInvestPrepareSellOffAndUpgrade() throws Exception {
        Intent settings = route("garrira://accountsetting");
        assertStarts(CommonActivity.class, settings);
        // The fragment that CommonActivity hosts is named by its class name in the
        // "fragment_instace" extra; these tests use that exact key throughout.
        assertEquals(AccountSettingsFragment.class.getName(), settings.getStringExtra("fragment_instace"));

        Intent prepare = route("garrira://investprepare");
        assertStarts(InvestPrepareActivity.class, prepare);
        // Masking the flags checks that FLAG_ACTIVITY_SINGLE_TOP is set, so an instance already on
        // top is reused rather than stacked.
        assertTrue((prepare.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        Intent sellOff = route("garrira://selloffrecord?index=2");
        assertStarts(SellOffRecordActivity.class, sellOff);
        // The query text "2" is read back as an int extra; the -1 default would expose a missing
        // extra.
        assertEquals(2, sellOff.getIntExtra("index", -1));

        Intent upgrade = route("garrira://lujinbaoupgrade?isblock=0");
        // The upgrade route must have sent a request that the LocalServer finds under "/".
        assertNotNull(local.find("/"));
        // Reading with a default of true proves that isblock=0 set the isBlock extra to false
        // rather than leaving it out.
        assertFalse(upgrade.getBooleanExtra("isBlock", true));
    }

    @Test
    public void balanceKeysOpenTheOpeningResultAndTransferPages() throws Exception {
        Intent open = route("garrira://ljbopen?productId=9&productType=P&productName=N");
        assertStarts(RootControllerActivity.class, open);
        assertEquals(GarriraRootViewController.class.getName(), open.getStringExtra("fragment_instace"));
        // The link's productId is carried inside the LAST_PAGE_DATA JSON string as a quoted
        // string, "9", not as a number.
        assertTrue(open.getStringExtra("LAST_PAGE_DATA").contains("\"productId\":\"9\""));

        // conductType=open yields page data that names tradesuccess and holds an https webUrl.
        Intent success = route("garrira://ljbsuccess?conductType=open");
        assertStarts(RootControllerActivity.class, success);
        assertTrue(success.getStringExtra("LAST_PAGE_DATA").contains("tradesuccess"));
        assertTrue(success.getStringExtra("LAST_PAGE_DATA").contains("\"webUrl\":\"https:"));

        // The introduction shows on the first visit only; then the transfer page or, for ljbstate 1, the H5 page.
        Intent first = route("garrira://balanceintolujinbao?from=home");
        assertEquals(LjbIntroduceUiPlugin.class, first.getSerializableExtra("key_ui_plugin"));
        assertEquals("home", first.getStringExtra("from"));
        // This second visit comes after the first within the same test, which is why the transfer
        // fragment is expected here.
        Intent second = route("garrira://balanceintolujinbao");
        assertTrue(second.getStringExtra("fragment_instace").endsWith("LuJinBaoAutoTransferFragment"));
        assertEquals(LuJinBaoUiPlugin.class, route("garrira://balanceintolujinbao?ljbstate=1").getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void inviteFriendShowsTheInvitePanelOrLoginFirst() throws Exception {
        // Logged in, the invite key shows a dialog and starts no activity. The jump is therefore
        // run directly and ShadowDialog is checked, since route would wait for an intent that
        // never comes.
        JumpRouter.getInstance().jump("garrira://invitefriend", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        assertNotNull(ShadowDialog.getLatestDialog());

        GlobalApp.user.setLoginState(false);
        assertStarts(FastRegisterActivity.class, route("garrira://invitefriend"));
    }

    @Test
    public void investListTakesItsFilterFromTheLinkOrTheServerAndNeedsLogin() throws Exception {
        // status=0 maps to requestType "ONGOING", and typename passes through as typeName; the
        // server is not consulted.
        Intent ongoing = route("garrira://myinvestlist?typename=X&status=0");
        assertStarts(AccountInvestListActivity.class, ongoing);
        assertEquals("ONGOING", ongoing.getStringExtra("requestType"));
        assertEquals("X", ongoing.getStringExtra("typeName"));

        // Without typename and status, the route asks the server with M6062. The recorded request
        // must hold the producttype value P2P, and the canned reply's requestType and filterName
        // become the extras.
        local.answer("M6062", "{\"requestType\":\"FINISH\",\"typeName\":\"T\",\"filterName\":\"F\"}");
        Intent asked = route("garrira://myinvestlist?producttype=P2P");
        assertTrue(local.find("M6062").contains("P2P"));
        assertEquals("FINISH", asked.getStringExtra("requestType"));
        assertEquals("F", asked.getStringExtra("filterName"));

        // Logged out, even a link carrying its own filter goes to the login screen.
        GlobalApp.user.setLoginState(false);
        assertStarts(FastRegisterActivity.class, route("garrira://myinvestlist?typename=X&status=0"));
    }

    @Test
    public void investKeysOpenDetailGroupAutoInvestAndStatistics() throws Exception {
        // The detail key is run directly, and only its recorded request is checked: productid=12
        // must be sent as the JSON number 12, not as a string.
        JumpRouter.getInstance().jump("garrira://accountinvestdetail?productid=12&productcategory=901&skiprequest=1",
                JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        assertTrue(local.request("productId").contains("\"productId\":12"));

        Intent group = route("garrira://packageinvestlist");
        assertStarts(CommonActivity.class, group);
        assertEquals(MyGroupInvestFragment.class.getName(), group.getStringExtra("fragment_instace"));

        Intent auto = route("garrira://autoinvest?lujinbao=1");
        assertStarts(AutoInvestActivity.class, auto);
        // lujinbao=1 passes through unchanged as the string extra "1".
        assertEquals("1", auto.getStringExtra("lujinbao"));

        Intent statistics = route("garrira://mystatistics");
        assertStarts(RootControllerActivity.class, statistics);
        // The statistics page data names the server code M2115.
        assertTrue(statistics.getStringExtra("LAST_PAGE_DATA").contains("M2115"));
    }

    @Test
    public void pointsKeysOpenTheirPages() throws Exception {
        // The two points list keys differ only in the UI plugin class stored under key_ui_plugin.
        assertEquals(MyLumiH5UiPlugin.class, route("garrira://mytongbi").getSerializableExtra("key_ui_plugin"));
        assertEquals(LumiCartListH5UiPlugin.class, route("garrira://myexchangelist").getSerializableExtra("key_ui_plugin"));

        Intent coin = route("garrira://lucoindetail?coinId=C1");
        assertStarts(CommonActivity.class, coin);
        // Here LAST_PAGE_DATA holds an H5PageData object rather than a string, and the coin id
        // appears quoted in its data field.
        assertTrue(((H5PageData) coin.getSerializableExtra("LAST_PAGE_DATA")).data.contains("\"C1\""));

        Intent vouchers = route("garrira://lucoinlist");
        assertStarts(RootControllerActivity.class, vouchers);
        assertEquals(InvestVoucherController.class.getName(), vouchers.getStringExtra("fragment_instace"));

        Intent gifts = route("garrira://mygifts");
        // The gift keys are checked only by fragment class name; their host activity is not
        // asserted.
        assertEquals(GiftFragment.class.getName(), gifts.getStringExtra("fragment_instace"));
        assertEquals(GiftShareFragment.class.getName(), route("garrira://giftgrant").getStringExtra("fragment_instace"));

        Intent events = route("garrira://myactivityrecommend?ishistoryact=0");
        assertEquals(ActivityRecommendH5UiPlugin.class, events.getSerializableExtra("key_ui_plugin"));
        // Even with ishistoryact=0, the page data contains the #eventPast anchor.
        assertTrue(events.getStringExtra("LAST_PAGE_DATA").contains("#eventPast"));
    }
}
