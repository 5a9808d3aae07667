/*
 * Runs the SDK's plugin flow against an AnydoorTestServer that answers getPluginList.do with LIST,
 * then checks what the managers kept. setUp arms the server before each test and tearDown shuts it
 * down, so each test starts with that answer registered, and a test may swap the answer before the
 * SDK asks. The first test starts the SDK, builds the panel, enters the home view and waits for
 * the request. It then reads the list through PluginManager and PAAnydoorPlugin, opens one plugin
 * and asks again to get a newer dataVersion. The second test serves a plugin without
 * displayScenarios.
 */
package com.pingan.anydoor.module.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plugin list: the panel on the home screen asks for it, keeps it in t_plugin, the host opens its plugins; a new version replaces the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginManagerTest {

    /**
     * Records the type of each BusEvent posted while it is registered on EventBus; the first test
     * only checks that a type 3 event arrives during loading.
     */
    public static class Events {
        final List<Integer> types = new ArrayList<Integer>();

        public void onEvent(BusEvent event) {
            types.add(event.getType());
        }
    }

    /**
     * Two H5 plugins under dataVersion 7. P_CARD has displayScenarios T and P_HOST has F. The
     * first test expects P_CARD first in the SDK list and P_HOST as the only entry of the host-app
     * list.
     */
    private static final String LIST = "{\"code\":\"0\",\"body\":{\"appId\":\"TEST_APP\",\"dataVersion\":\"7\",\"data\":["
            + "{\"pluginUid\":\"P_CARD\",\"title\":\"Card\",\"url\":\"https://anydoor.example/card.html\",\"screenLoc\":2,"
            + "\"category\":\"H5\",\"needLogin\":\"N\",\"displayScenarios\":\"T\"},"
            + "{\"pluginUid\":\"P_HOST\",\"title\":\"Host\",\"url\":\"https://anydoor.example/host.html\",\"screenLoc\":2,"
            + "\"category\":\"H5\",\"needLogin\":\"N\",\"displayScenarios\":\"F\"}]}}";

    private AnydoorTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AnydoorTestServer().answer("getPluginList.do", LIST);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void homeScreenPanelLoadsThePluginListAndTheHostOpensItsPlugin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        Events events = new Events();
        // Registered before the panel is built so that events posted during the load are recorded;
        // it is unregistered once the request has been seen.
        EventBus.getDefault().register(events);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        // awaitRequest yields the recorded request text; the asserts below need it to be non-null
        // and to hold appId=TEST_APP.
        String sent = server.awaitRequest("getPluginList.do");
        EventBus.getDefault().unregister(events);

        assertNotNull(sent);
        assertTrue(sent, sent.contains("appId=TEST_APP"));
        assertTrue(events.types.contains(3));
        List<PluginInfo> shown = PluginManager.getInstance().getSdkPluginData().getData();
        assertEquals("P_CARD", shown.get(0).pluginUid);
        List<PluginInfo> hostPlugins = PAAnydoorPlugin.getInstance().getPluginListForHostApp();
        assertEquals(1, hostPlugins.size());
        assertEquals("P_HOST", hostPlugins.get(0).pluginUid);

        assertTrue(PAAnydoorPlugin.getInstance().openPlugin("P_CARD", "x1"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CacheableWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The started URL is the plugin URL with pluginId and the extra value x1 appended as query
        // parameters, e.g. card.html?pluginId=P_CARD&extraParamValue=x1.
        assertEquals("https://anydoor.example/card.html?pluginId=P_CARD&extraParamValue=x1",
                ((PluginInfo) started.getSerializableExtra("plugin")).url);

        // A list of a new data version replaces the stored row.
        server.answer("getPluginList.do", LIST.replace("\"7\"", "\"8\"").replace("card.html", "card-v8.html"));
        PluginManager.getInstance().requestPluginList();
        // Settles the server until a second getPluginList.do request is recorded, capped at 20
        // rounds so that a missing request cannot hang the test.
        for (int i = 0; i < 20 && server.requests.stream().filter(r -> r.contains("getPluginList.do")).count() < 2; i++) {
            server.settle();
        }
        // One more settle after the loop lets the reply to the second request be stored before
        // P_CARD is queried.
        server.settle();
        assertEquals("https://anydoor.example/card-v8.html", PluginManager.getInstance().queryPluginByUid("P_CARD").url);
    }

    @Test
    public void aPluginWithoutDisplayScenariosIsStillListed() throws Exception {
        // Renames the first plugin to P_PLAIN and drops only its displayScenarios field; the rest
        // of LIST is kept as is.
        server.answer("getPluginList.do", LIST.replace("P_CARD", "P_PLAIN").replace(",\"displayScenarios\":\"T\"", ""));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        assertNotNull(server.awaitRequest("getPluginList.do"));

        assertEquals("P_PLAIN", PluginManager.getInstance().getSdkPluginData().getData().get(0).pluginUid);
    }
}
