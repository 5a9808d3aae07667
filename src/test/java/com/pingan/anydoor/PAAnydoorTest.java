/*
 * Exercises the SDK's singletons after setUp runs initAnydoorInfo with environment "prd". The
 * tests cover the config and URL-table choice, attaching and removing the panel, message counts,
 * the share identity, the default plugin list, login info and app-function plugins. The singletons
 * keep state from one test to the next, so a test that switches the config back to "prd" leaves
 * the production setup for the tests after it.
 */
package com.pingan.anydoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.AnydoorConfigConstants;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.common.model.AnydoorBaseCallback;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.ShareHelper2;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.share.PAAnydoorShare;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PAAnydoorTest {

    /**
     * A fresh host activity per test, used for init and as the screen the panel goes over.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorInfo info = new AnydoorInfo();
        info.appId = "TEST_APP";
        info.appVersion = "1.0";
        info.devicedId = "device-1";
        info.environment = "prd";
        info.logState = "close";
        PAAnydoor.getInstance().initAnydoorInfo(activity, info);
    }

    @Test
    public void initReadsTheConfigAndPicksTheUrlTable() {
        assertTrue(PAAnydoor.getInstance().isInitAnydoorInfo());
        // The environment config holds the value passed to init.
        assertEquals("prd", ADConfigManager.getInstance().getConfig("environment"));
        // Read from the coded raw anydoor_config.
        assertEquals("1.0.0", ADConfigManager.getInstance().getConfig("version"));
        // "uat" uses the production table too.
        ADConfigManager.getInstance().init("uat", "close");
        // getConfigUrl looks up the key in the table that the last init chose.
        assertEquals(AnydoorConfigConstants.OnlineURL_PRD.URL_PLUGIN_LIST,
                ADConfigManager.getInstance().getConfigUrl("URL_PLUGIN_LIST"));
        // Restores "prd" because ADConfigManager is shared with the other tests.
        ADConfigManager.getInstance().init("prd", "close");
    }

    @Test
    public void panelGoesOverTheHostScreenAndHides() {
        AnyDoorViewConfig config = new AnyDoorViewConfig();
        config.setmPosition("bottom");
        config.setVisible(true);
        PAAnydoor.getInstance().createAnydoorView(activity, config);
        View panel = PAAnydoor.getInstance().getAnydoorView();
        assertNotNull(panel);
        // The panel is added directly to the host's content frame.
        assertSame(activity.findViewById(android.R.id.content), panel.getParent());
        PAAnydoor.getInstance().setAnyDoorVisible(false);
        // Hiding sets GONE, so the panel takes no space in the layout.
        assertEquals(View.GONE, panel.getVisibility());
        PAAnydoor.getInstance().onActivityDestroy();
        // onActivityDestroy takes the panel out of the host's view tree.
        assertNull(panel.getParent());
    }

    @Test
    public void storedMessagesCountUntilShown() {
        MsgCenterManager.getInstance().addMsgData(message("m1", "first"));
        MsgCenterManager.getInstance().addMsgData(message("m2", "second"));
        // update fills the display cache from the stored messages, so both caches count two.
        MsgDisplayCache.getInstance().update();
        assertEquals(2, MsgDisplayCache.getInstance().getSize());
        assertEquals(2, MsgCenterManager.getInstance().getSize());

        // Clearing the display cache also empties the manager's store, so both counts drop to
        // zero.
        MsgDisplayCache.getInstance().clear();
        assertEquals(0, MsgDisplayCache.getInstance().getSize());
        assertEquals(0, MsgCenterManager.getInstance().getSize());
    }

    @Test
    public void hostShareIdIsKeptPerChannel() {
        Bundle ids = new Bundle();
        ids.putString(PAAnydoorShare.SHARE_IDENTITY_INFO_APPID, "wx-app");
        // Setting the host-share flag for the WX channel makes isHostShare report true for that
        // channel.
        ids.putBoolean(PAAnydoorShare.SHARE_IDENTITY_INFO_HOST_SHARE, true);
        PAAnydoorShare.getInstance().regShareInfo(PAAnydoorShare.CHANNEL_WX, ids);
        assertTrue(ShareHelper2.isHostShare(PAAnydoorShare.CHANNEL_WX));
    }

    @Test
    public void prdStartsWithTheProductionPlugins() {
        // For "prd", the defaults are three plugins, and the help page comes first.
        PluginManager.getInstance().loadDefaultPlugins();
        List<PluginInfo> plugins = PluginManager.getInstance().getSdkPluginData().getData();
        assertEquals(3, plugins.size());
        assertEquals("https://anydoor.example/anydoor/help.html", plugins.get(0).getUrl());
    }

    @Test
    public void ssoLoginIsKeptUntilCleared() {
        LoginInfo login = new LoginInfo();
        login.mamcSsoTicket = "ticket";
        login.key = "key";
        login.mamcID = "mamc-1";
        login.status = PAAnydoorLogin.LOGIN_SUCCESS;
        // A LOGIN_SUCCESS login is accepted and becomes readable through ADLoginManager.
        assertTrue(PAAnydoorLogin.getInstance().setLoginInfo(login));
        assertEquals("mamc-1", ADLoginManager.getInstance().getLoginInfo().mamcID);
        assertTrue(PAAnydoorLogin.getInstance().clearLoginInfo());
        // After clearing, mamcID reads as an empty string, not null.
        assertEquals("", ADLoginManager.getInstance().getLoginInfo().mamcID);
    }

    @Test
    public void clickedAppFunctionPluginNeedsTheHost() {
        // A clicked plugin's page: AnydoorViewTest.
        PluginInfo function = new PluginInfo();
        function.pluginUid = "P2";
        // A URL that starts with HEADSTRING marks an app-function plugin, here "scan".
        function.url = AnydoorBaseCallback.HEADSTRING + "scan";
        // With nothing registered by the host in this test, openPlugin returns false and starts no
        // activity.
        assertFalse(PluginManager2.getInstance().openPlugin(function, false, true));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Builds a message with a fixed time and the read, displayed and protected flags as the
     * strings "1", "1" and "0".
     */
    private static MsgItem message(String id, String content) {
        MsgItem item = new MsgItem();
        item.pullMessageId = id;
        item.msgContent = content;
        item.msgTime = "20260101120000";
        item.isReaded = "1";
        item.isDisplayed = "1";
        item.isProtected = "0";
        return item;
    }
}
