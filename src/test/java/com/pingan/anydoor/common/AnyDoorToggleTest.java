/*
 * Starts the SDK against a fresh AnydoorTestServer in each test and checks two start-up answers.
 * The first is a switch reply that turns the panel off. The second is an initial config that gets
 * stored and posts a shade colour on the EventBus. Events records every BusEvent while it is
 * registered, and tearDown shuts the server down, which also resets HttpClient2's base URL.
 */
package com.pingan.anydoor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's start: the on/off switch server and the initial config server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnyDoorToggleTest {

    /**
     * Public and static, with a public onEvent(BusEvent), so the EventBus can deliver to it; it
     * keeps the events in arrival order.
     */
    public static class Events {
        final List<BusEvent> seen = new ArrayList<BusEvent>();

        public void onEvent(BusEvent event) {
            seen.add(event);
        }
    }

    private AnydoorTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AnydoorTestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void switchServerClosingThePanelKeepsItOffTheHostScreen() throws Exception {
        server.answer("isOpen.do", "{\"code\":\"0\",\"body\":{\"isOpen\":\"false\"}}");
        AnydoorTestServer.startSdk(activity);
        String sent = server.awaitRequest("isOpen.do");
        assertNotNull(sent);
        // The switch request carries the app id from startSdk and enable=y.
        assertTrue(sent, sent.contains("appId=TEST_APP") && sent.contains("enable=y"));
        assertFalse(PAAnydoor.getInstance().isToggle());
        // With the switch off, createAnydoorView builds no panel.
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        assertNull(PAAnydoor.getInstance().getAnydoorView());
    }

    @Test
    public void initialConfigIsStoredAndTheShadeColourPosted() throws Exception {
        server.answer("command=initialConfig",
                "{\"code\":\"0\",\"body\":{\"maskColor\":\"232,246,233\",\"maskRatio\":\"80\",\"msgCenterSwitch\":\"Y\"}}");
        Events events = new Events();
        EventBus.getDefault().register(events);
        AnydoorTestServer.startSdk(activity);
        // awaitRequest also idles the looper after the answer, so the events posted for it have
        // arrived before unregistering.
        assertNotNull(server.awaitRequest("command=initialConfig"));
        EventBus.getDefault().unregister(events);

        // If several events of type 21 arrive, the last one is kept.
        BusEvent shade = null;
        for (BusEvent e : events.seen) {
            if (e.getType() == 21) {
                shade = e;
            }
        }
        assertNotNull(shade);
        // maskRatio 80 gives an alpha of 255 × 0.8 = 204, and the colour channels come from
        // maskColor "232,246,233".
        assertEquals(android.graphics.Color.argb(204, 232, 246, 233), ((Integer) shade.getParam()).intValue());
        // The database is opened just for this query and closed afterwards.
        DBManager.getInstance().open();
        HFDBResultSet rows = DBManager.getInstance().execQuery("select * from t_initial_config");
        // One initial-config answer leads to one stored row.
        assertEquals(1, rows.getRowCount());
        rows.close();
        DBManager.getInstance().close();
        // isOpen.do got no answer (the test server returns 404), and the toggle stays on.
        assertTrue(PAAnydoor.getInstance().isToggle());
    }
}
