package com.garrira.android.common.jump2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.h5.uiplugin.LjbIntroduceUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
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

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** The account, balance-account and invite keys of common/jump2, each opened by its URL through the app's router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MyAccountKeysTest {

    @Rule
    public final LocalServer local = new LocalServer();
    private FragmentActivity top;

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(new UserFacade());
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    private Intent route(String url) throws Exception {
        JumpRouter.getInstance().jump(url, JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        final Intent[] next = new Intent[1];
        LocalServer.await(() -> next[0] != null || (next[0] = shadowOf(top).getNextStartedActivity()) != null);
        assertNotNull(url + " opened nothing", next[0]);
        return next[0];
    }

    private static void assertStarts(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void accountKeysOpenSettingsInvestPrepareSellOffAndUpgrade() throws Exception {
        Intent settings = route("garrira://accountsetting");
        assertStarts(CommonActivity.class, settings);
        assertEquals(AccountSettingsFragment.class.getName(), settings.getStringExtra("fragment_instace"));

        Intent prepare = route("garrira://investprepare");
        assertStarts(InvestPrepareActivity.class, prepare);
        assertTrue((prepare.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        Intent sellOff = route("garrira://selloffrecord?index=2");
        assertStarts(SellOffRecordActivity.class, sellOff);
        assertEquals(2, sellOff.getIntExtra("index", -1));

        Intent upgrade = route("garrira://lujinbaoupgrade?isblock=0");
        assertNotNull(local.find("/"));
        assertFalse(upgrade.getBooleanExtra("isBlock", true));
    }

    @Test
    public void balanceKeysOpenTheOpeningResultAndTransferPages() throws Exception {
        Intent open = route("garrira://ljbopen?productId=9&productType=P&productName=N");
        assertStarts(RootControllerActivity.class, open);
        assertEquals(GarriraRootViewController.class.getName(), open.getStringExtra("fragment_instace"));
        assertTrue(open.getStringExtra("LAST_PAGE_DATA").contains("\"productId\":\"9\""));

        Intent success = route("garrira://ljbsuccess?conductType=open");
        assertStarts(RootControllerActivity.class, success);
        assertTrue(success.getStringExtra("LAST_PAGE_DATA").contains("tradesuccess"));

        // The introduction shows on the first visit only; then the transfer page or, for ljbstate 1, the H5 page.
        Intent first = route("garrira://balanceintolujinbao?from=home");
        assertEquals(LjbIntroduceUiPlugin.class, first.getSerializableExtra("key_ui_plugin"));
        assertEquals("home", first.getStringExtra("from"));
        Intent second = route("garrira://balanceintolujinbao");
        assertTrue(second.getStringExtra("fragment_instace").endsWith("LuJinBaoAutoTransferFragment"));
        assertEquals(LuJinBaoUiPlugin.class, route("garrira://balanceintolujinbao?ljbstate=1").getSerializableExtra("key_ui_plugin"));
    }

    @Test
    public void inviteFriendShowsTheInvitePanelOrLoginFirst() throws Exception {
        JumpRouter.getInstance().jump("garrira://invitefriend", JumpHandler.JumpType.JUMP_TYPE_INNER);
        JumpManager.getInstance().tryJumpDefault();
        assertNotNull(ShadowDialog.getLatestDialog());

        GlobalApp.user.setLoginState(false);
        assertStarts(FastRegisterActivity.class, route("garrira://invitefriend"));
    }
}
