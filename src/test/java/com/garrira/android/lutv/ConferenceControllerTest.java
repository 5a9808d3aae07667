/*
 * Robolectric tests of ConferenceController's HTTP calls: one makes a call with makeCall and
 * releases it with cancelCall, the other is a static agent-status fetch. Each test reads the
 * parameters the controller sent back from the LocalServer's recorded requests, and checks what
 * the controller did with the canned answer. tearDown clears the proxy properties because they are
 * JVM-wide and would otherwise send later tests' traffic to this server.
 */
package com.garrira.android.lutv;

import android.app.Activity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.LocalServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Video consultant call: makecall asks the queue for a room; the answered room's call id is released by cancelCall.
 * The agents' states are read from the agent server.
 * The call servlets sit on a fixed host, so the local server answers them as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConferenceControllerTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        // The JVM's http.proxyHost and http.proxyPort apply only to plain http connections, so
        // https requests would bypass this server.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void answeredRoomIsJoinedAndReleasedByItsCallId() throws Exception {
        // The callid c77 in this answer is the value the release request must carry later.
        local.answer("makecall", "{\"url\":\"http://room?key=K1\",\"roompin\":\"p1\",\"callid\":\"c77\",\"roomid\":\"r1\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConferenceController controller = new ConferenceController(activity);
        controller.startSession(activity);
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] ready = new boolean[1];
        controller.makeCall("queue9", new CallStateListener() {
            @Override
            public void onCallFailed() {
            }

            @Override
            public void onParticipantsReady() {
                ready[0] = true;
            }
        });
        String call = local.request("makecall");
        assertNotNull("no call request", call);
        assertTrue(call, call.contains("targetqueue=queue9"));
        // Once the room is joined, the engine's report of the agent in the room reaches the call's listener.
        assertTrue("reply not read", LocalServer.await(() -> {
            controller.getProvider().ParticipantsChanged(2);
            // Idling the main looper lets any callback posted there reach the listener before the
            // flag is checked.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            return ready[0];
        }));

        // Cancelled only after the room has been joined, so the release should name the callid
        // from the answer.
        controller.cancelCall();
        String release = local.request("releasecall");
        assertNotNull("no release request", release);
        assertTrue(release, release.contains("callid=c77"));
    }

    @Test
    public void agentStatesAreReadFromTheAgentServer() throws Exception {
        local.answer("agentStates", "{\"code\":\"0000\",\"agentStates\":[{\"agentId\":\"a7\",\"readyCount\":2,\"agentState\":\"ready\"}]}");
        ArrayList<String> agents = new ArrayList<String>();
        agents.add("a7");
        // The other arguments are empty strings and an empty list; only a7 from the agents list is
        // checked, as agents=a7 in the request.
        AgentStatusListModel states = ConferenceController.fetchAgentStatus(RuntimeEnvironment.getApplication(), "", "",
                new ArrayList<String>(), agents);
        assertTrue(local.find("agentStates") != null && local.find("agentStates").contains("agents=a7"));
        // The answer's single entry is parsed into agentStates, with readyCount read as the int 2.
        assertEquals(1, states.agentStates.size());
        assertEquals("a7", states.agentStates.get(0).agentId);
        assertEquals(2, states.agentStates.get(0).readyCount);
    }
}
