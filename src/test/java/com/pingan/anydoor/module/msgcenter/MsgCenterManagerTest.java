/*
 * Checks the message pull against a local AnydoorTestServer. setUp answers the initial config with
 * the message centre switched on and waits for that request. Each test then sets an SSO login,
 * which triggers pullMsg.do. An accepted answer should fill both MsgDisplayCache and
 * MsgCenterManager and show the red badge; a refused one should store nothing.
 */
package com.pingan.anydoor.module.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.nativeui.pcenter.RedMsgIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Message pull: an SSO login pulls the user's messages, which are stored and counted on the panel's red dot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgCenterManagerTest {

    /** Two messages of today (older ones are purged after the first pull). */
    private static final String NOW = CommonUtils.getTime();
    /**
     * Code "0" with two messages, m1 and m2. Both carry the NOW timestamp, computed once when the
     * class loads, so they count as today's.
     */
    private static final String PULL_ANSWER = "{\"code\":\"0\",\"clientNo\":\"c1\",\"timestamp\":\"" + NOW + "\","
            + "\"pullMsgList\":["
            + "{\"pullMessageId\":\"m1\",\"msgTitle\":\"t1\",\"msgContent\":\"first\",\"msgTime\":\"" + NOW + "\",\"isProtected\":\"0\"},"
            + "{\"pullMessageId\":\"m2\",\"msgTitle\":\"t2\",\"msgContent\":\"second\",\"msgTime\":\"" + NOW + "\",\"isProtected\":\"0\"}]}";

    private AnydoorTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Keys appear to be matched against request text, so "command=initialConfig" picks out the
        // config call, which has no .do path.
        server = new AnydoorTestServer().answer("pullMsg.do", PULL_ANSWER)
                .answer("command=initialConfig", "{\"code\":\"0\",\"body\":{\"msgCenterSwitch\":\"Y\"}}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        // Waiting here ensures the message centre switch is already set before any test logs in.
        assertNotNull(server.awaitRequest("command=initialConfig"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void ssoLoginPullsTheMessagesIntoTheStoreAndThePanelBadge() throws Exception {
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        login();
        String pull = server.awaitRequest("pullMsg.do");
        assertNotNull(pull);
        assertTrue(pull, pull.contains("ssoTicket=ticket-1") && pull.contains("mamcId=mamc-1"));
        // Both stores must hold the two pulled messages: 2 in the display cache and 2 in the
        // manager.
        assertEquals(2, MsgDisplayCache.getInstance().getSize());
        assertEquals(2, MsgCenterManager.getInstance().getSize());
        assertNotNull(AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), RedMsgIcon.class));
    }

    @Test
    public void refusedPullStoresNothing() throws Exception {
        // This replaces setUp's answer for pullMsg.do. A non-zero code with a message list checks
        // that messages are ignored when the code is not "0".
        server.answer("pullMsg.do", "{\"code\":\"1\",\"pullMsgList\":[{\"pullMessageId\":\"m9\",\"msgTime\":\"" + NOW + "\"}]}");
        login();
        assertNotNull(server.awaitRequest("pullMsg.do"));
        assertEquals(0, MsgCenterManager.getInstance().getMsgDataByPullMessageId("m9").size());
    }

    /**
     * The ticket and mamc id set here are the values the first test expects to find in the pull
     * request.
     */
    private static void login() {
        LoginInfo login = new LoginInfo();
        login.mamcSsoTicket = "ticket-1";
        login.key = "key-1";
        login.mamcID = "mamc-1";
        login.status = PAAnydoorLogin.LOGIN_SUCCESS;
        assertTrue(PAAnydoorLogin.getInstance().setLoginInfo(login));
    }
}
