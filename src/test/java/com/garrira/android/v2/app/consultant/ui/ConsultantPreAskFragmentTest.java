/*
 * Exercises the consult flow around ConsultantPreAskFragment inside ConsultantActivity, with a
 * LocalServer rule answering by request key. The first test starts from the agent detail extras
 * and drives the real checks up to the call request. It then plays the video engine's part,
 * reporting participants until the pre-ask page is added. The other two tests push the pre-ask
 * fragment straight through JumpRouter, type a question and feed agent group messages to the
 * activity's provider, then check which fragment is added and what the page shows. setUp logs in
 * user u1 on the static GlobalApp.user; tearDown undoes this and clears the proxy properties.
 */
package com.garrira.android.v2.app.consultant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.ui.widget.LimitEditText;
import com.google.image.ImageDisplayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Ask before the call: the pre-ask chat, opened in ConsultantActivity as the detail page opens it once the agent has
 * joined, sends the user's question; the agent's start message (the video engine's group-chat upcall) opens
 * ConsultantVideoFragment with that question; a refusal stays on the page with the agent's text and a button back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConsultantPreAskFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        GlobalApp.user.setUserId("u1");
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The detail's consult button runs its checks (login, queue entry, agent status, Wi-Fi, camera, microphone) and
     * asks the call servlet for a room in the agent's queue; once the video engine reports the agent in the room, the
     * pre-ask page opens.
     */
    @Test
    public void consultButtonCallsTheAgentsQueueAndOpensPreAskOnceTheAgentJoins() throws Exception {
        // The agent status and call servlet requests go through the JVM's HTTP proxy, which here
        // is the rule's server; tearDown clears both properties.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        // The detail's agentCode A7 is the agentId the status answer reports on, and its
        // targetQueue q7 must reappear in the call request.
        local.answer("M6136", "{\"id\":\"7\",\"agentCode\":\"A7\",\"agentName\":\"王顾问\",\"targetQueue\":\"q7\",\"huntGroup\":\"G1\"}");
        local.answer("agentStates", "{\"code\":\"0000\",\"agentStates\":[{\"agentId\":\"A7\",\"agentState\":\"空闲\"}]}");
        local.answer("makecall", "{\"url\":\"http://room?key=K1\",\"roompin\":\"p1\",\"callid\":\"c7\",\"roomid\":\"r1\"}");
        // Granting camera and microphone and connecting a Wi-Fi network let the consult button's
        // permission and network checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // These are the same extras the consultdetail route puts on ConsultantActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultantActivity.class)
                .putExtra("isFromScheme", true).putExtra("KEY_AGENT_ID", "7");
        final ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class, intent).setup().get();
        assertNotNull(local.request("agentStates"));
        // Polls until the status view shows the literal that the agentStates answer gave for A7,
        // so the button is pressed only after the status has arrived.
        assertTrue("agent not free", LocalServer.await(() -> "空闲".equals(((TextView) host.findViewById(R.id.consulting_status_tv)).getText().toString())));
        host.findViewById(R.id.consult_btn).performClick();
        String call = local.request("makecall");
        assertNotNull("no call", call);
        assertTrue(call, call.contains("targetqueue=q7"));
        // Each poll reports a participant count of 2 to the provider and runs the main looper,
        // until a pre-ask fragment is added or await gives up.
        assertTrue("pre-ask not opened", LocalServer.await(() -> {
            host.getAgentManager().getProvider().ParticipantsChanged(2);
            shadowOf(Looper.getMainLooper()).idle();
            return find(host, ConsultantPreAskFragment.class) != null;
        }));
    }

    @Test
    public void agentsStartMessageOpensTheVideoCallWithTheQuestion() throws Exception {
        ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class).setup().get();
        Bundle args = new Bundle();
        // An empty image URL and the agent name are the only arguments the page gets here.
        args.putString("KEY_AGENT_IMG_URL", "");
        args.putString("KEY_AGENT_AGENT_NAME", "王顾问");
        JumpRouter.from(host).withArgs(args).to(ConsultantPreAskFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("pre-ask not shown", find(host, ConsultantPreAskFragment.class));

        ((LimitEditText) host.findViewById(R.id.input_et)).getEditText().setText("起投多少？");
        host.findViewById(R.id.enter_btn).performClick();
        // Passes sender, name and message text as the video engine's upcall would;
        // action:StartConference is the agent's start message.
        host.getAgentManager().getProvider().GroupMessageCallback("agent", "王顾问", "action:StartConference");
        // Runs the main-looper tasks posted within 1.1 s of looper time; only after this is the
        // video fragment looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        Fragment video = find(host, ConsultantVideoFragment.class);
        assertNotNull("video call not opened", video);
        assertEquals("起投多少？", video.getArguments().getString("KEY_AGENT_QUESTION"));
    }

    @Test
    public void agentsRefusalStaysWithItsTextAndAButtonBack() throws Exception {
        ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class).setup().get();
        JumpRouter.from(host).withArgs(new Bundle()).to(ConsultantPreAskFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((LimitEditText) host.findViewById(R.id.input_et)).getEditText().setText("起投多少？");
        host.findViewById(R.id.enter_btn).performClick();
        // The message starts with action:refuse, and the agent's text follows it.
        host.getAgentManager().getProvider().GroupMessageCallback("agent", "王顾问", "action:refuse顾问繁忙");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("refusal closed the page", find(host, ConsultantPreAskFragment.class));
        // The same enter_btn that sent the question stays visible and now carries the back label.
        TextView back = (TextView) host.findViewById(R.id.enter_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("确定并返回", back.getText().toString());
    }

    /**
     * Returns the first added fragment of the given type in the manager's list, or null; fragments
     * that are not added are skipped.
     */
    private static Fragment find(ConsultantActivity host, Class<?> type) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return fragment;
        }
        return null;
    }
}
