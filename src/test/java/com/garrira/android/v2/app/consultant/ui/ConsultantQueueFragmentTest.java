/*
 * Shows ConsultantQueueFragment in a bare ConsultantActivity with agent id 7. It checks both the
 * M7065 request the fragment sends and that the agent's name from the answer reaches the screen.
 * setUp logs in user u1 on the static GlobalApp.user, and tearDown logs out again.
 */
package com.garrira.android.v2.app.consultant.ui;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The queue page, shown in ConsultantActivity as it shows its pages, asks the agent's queue info (M7065) and shows the agent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConsultantQueueFragmentTest {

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
    }

    @Test
    public void queuePageAsksTheAgentsQueueInfoAndShowsTheAgent() throws Exception {
        // The answer gives id as the number 7, while the request check below expects the string
        // "7" that came from the extra.
        local.answer("M7065", "{\"id\":7,\"agentCode\":\"A7\",\"agentName\":\"王顾问\",\"huntGroup\":\"G1\",\"FAQList\":[{\"question\":\"起投？\",\"answer\":\"1000\"}]}");
        final ConsultantActivity host = Robolectric.buildActivity(ConsultantActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_AGENT_ID", "7");
        // The id reaches the fragment as the KEY_AGENT_ID extra.
        JumpRouter.from(host).putExtras(bundle).showFragment(ConsultantQueueFragment.class);
        assertTrue(local.request("M7065").contains("\"id\":\"7\""));
        // The name is searched for anywhere in the window's view tree, since the test does not tie
        // it to one view id.
        assertTrue("agent not shown", LocalServer.await(() -> hasText(host.getWindow().getDecorView(), "王顾问")));
    }

    /**
     * Depth-first over the tree; returns true on the first TextView whose text contains the given
     * string.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
