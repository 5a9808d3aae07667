/*
 * Exercises plugin message badges end to end through the SDK singletons and a local test server
 * that answers requests by URL fragment. Each test starts the SDK, opens the panel view and waits
 * for the plugin list, so the plugins and their message URLs are loaded before a successful login
 * is set. The login then leads to a request to each plugin's message URL, and the answer fills
 * BizMessageManager. In the first test it also posts a bus event, and clearing the login empties
 * the cache again. Order matters: the bus listener is registered before login, and the server is
 * shut down after each test.
 */
package com.pingan.anydoor.common.bizmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plugin badges: after login each plugin with messages asks its message URL; logout clears the badges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizMessageManagerTest {

    /**
     * Subscriber on the default bus that records every BusEvent it receives, in arrival order, so
     * assertions can search them afterwards.
     */
    public static class Events {
        final List<BusEvent> seen = new ArrayList<BusEvent>();

        public void onEvent(BusEvent event) {
            seen.add(event);
        }
    }

    /**
     * Set inside each test, because each test needs different answers, and shut down in tearDown.
     */
    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void loginFetchesThePluginBadgeAndLogoutClearsIt() throws Exception {
        // One plugin with hasMessage "Y" whose messageUrl ends in pointsMsg.do, which the second
        // answer serves with a count of "3" for the same uid.
        server = new AnydoorTestServer()
                .answer("getPluginList.do", "{\"code\":\"0\",\"body\":{\"dataVersion\":\"1\",\"data\":["
                        + "{\"pluginUid\":\"P_POINTS\",\"title\":\"Points\",\"url\":\"https://anydoor.example/points.html\","
                        + "\"category\":\"H5\",\"displayScenarios\":\"T\",\"hasMessage\":\"Y\","
                        + "\"messageUrl\":\"https://points.example/pointsMsg.do\"}]}}")
                .answer("pointsMsg.do", "{\"code\":\"0\",\"body\":[{\"pluginUid\":\"P_POINTS\",\"resultCode\":\"0\","
                        + "\"bizData\":{\"disTitle\":\"Points\",\"disSubTitle\":\"120 points\",\"disMsgCount\":\"3\"}}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        // Waiting here lets the plugin list arrive before login, so the plugin and its message URL
        // are known when the login is set.
        assertNotNull(server.awaitRequest("getPluginList.do"));

        Events events = new Events();
        // Registered before login so that the event posted while the badge answer is handled is
        // captured.
        EventBus.getDefault().register(events);
        LoginInfo login = new LoginInfo();
        login.mamcSsoTicket = "ticket-1";
        login.key = "key-1";
        login.mamcID = "mamc-1";
        login.status = PAAnydoorLogin.LOGIN_SUCCESS;
        PAAnydoorLogin.getInstance().setLoginInfo(login);
        // The captured request text must carry the login's ticket as ssoTicket and the uid of the
        // plugin that asks.
        String sent = server.awaitRequest("pointsMsg.do");
        assertNotNull(sent);
        assertTrue(sent, sent.contains("ssoTicket=ticket-1") && sent.contains("P_POINTS"));
        // ORs over all recorded events: the flag is true if any one of them has type 4 and the
        // plugin uid as its param, whatever else was posted.
        boolean badgeEvent = false;
        for (BusEvent e : events.seen) {
            badgeEvent |= e.getType() == 4 && "P_POINTS".equals(e.getParam());
        }
        assertTrue(badgeEvent);
        assertEquals("3", BizMessageManager.getInstance().getBizData("P_POINTS").getDisMsgCount());

        // Logout must drop the cached badge data, so the lookup below gives null.
        PAAnydoorLogin.getInstance().clearLoginInfo();
        EventBus.getDefault().unregister(events);
        assertNull(BizMessageManager.getInstance().getBizData("P_POINTS"));
    }

    @Test
    public void eachPluginKeepsItsBadgeWhenTheAnswersComeInTurn() throws Exception {
        // Two plugins with messages, each on its own message host and with its own count (3 and
        // 2), so any mix-up between the answers shows as a wrong count.
        server = new AnydoorTestServer()
                .answer("getPluginList.do", "{\"code\":\"0\",\"body\":{\"dataVersion\":\"1\",\"data\":["
                        + "{\"pluginUid\":\"P_POINTS\",\"title\":\"Points\",\"url\":\"https://anydoor.example/points.html\",\"category\":\"H5\","
                        + "\"displayScenarios\":\"T\",\"hasMessage\":\"Y\",\"messageUrl\":\"https://points.example/pointsMsg.do\"},"
                        + "{\"pluginUid\":\"P_COUPON\",\"title\":\"Coupons\",\"url\":\"https://anydoor.example/coupon.html\",\"category\":\"H5\","
                        + "\"displayScenarios\":\"T\",\"hasMessage\":\"Y\",\"messageUrl\":\"https://coupon.example/couponMsg.do\"}]}}")
                .answer("pointsMsg.do", "{\"code\":\"0\",\"body\":[{\"pluginUid\":\"P_POINTS\",\"resultCode\":\"0\",\"bizData\":{\"disMsgCount\":\"3\"}}]}")
                .answer("couponMsg.do", "{\"code\":\"0\",\"body\":[{\"pluginUid\":\"P_COUPON\",\"resultCode\":\"0\",\"bizData\":{\"disMsgCount\":\"2\"}}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        assertNotNull(server.awaitRequest("getPluginList.do"));

        LoginInfo login = new LoginInfo();
        login.mamcSsoTicket = "ticket-1";
        login.key = "key-1";
        login.mamcID = "mamc-1";
        login.status = PAAnydoorLogin.LOGIN_SUCCESS;
        PAAnydoorLogin.getInstance().setLoginInfo(login);
        assertNotNull(server.awaitRequest("pointsMsg.do"));
        assertNotNull(server.awaitRequest("couponMsg.do"));
        // Lets the outstanding answers be handled before the cached data is read.
        server.settle();
        // Each uid must keep its own count; one answer overwriting the other would fail one of
        // these two checks.
        assertEquals("3", BizMessageManager.getInstance().getBizData("P_POINTS").getDisMsgCount());
        assertEquals("2", BizMessageManager.getInstance().getBizData("P_COUPON").getDisMsgCount());
    }
}
