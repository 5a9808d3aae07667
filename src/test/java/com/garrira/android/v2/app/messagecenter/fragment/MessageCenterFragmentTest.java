/*
 * Runs the message center against a local mock HTTP server. Two canned answers are queued, the
 * network layer is pointed at the server, and a plain activity routes to MessageCenterFragment
 * through RootControllerActivity. The test checks that the first request path holds M1003 and
 * waits until the list's header row shows the category title. It then clicks that title, checks
 * that the second request holds M1004, and checks that a MessageCenterCategoryListFragment has
 * joined the host's fragments. MockWebServer hands out queued answers in request order, so the
 * first enqueue serves the overview call and the second serves the category call.
 */
package com.garrira.android.v2.app.messagecenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;
import com.google.image.ImageDisplayer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/** The message center as the account page opens it: the overview's categories, then one category's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MessageCenterFragmentTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server, and stop()
     * shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void overviewShowsItsCategoriesAndACategoryOpensItsList() throws Exception {
        // First answer, for the overview request: one category titled Notices with two new
        // messages, plus one message in msgList. The title is the text asserted below.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"totalPage\":1,\"categoryList\":["
                + "{\"name\":\"notice\",\"title\":\"Notices\",\"messageTitle\":\"new rate\",\"sendDate\":\"2026-01-01\",\"newMessageCount\":2}],"
                + "\"msgList\":[{\"id\":7,\"title\":\"hello\",\"message\":\"m\",\"sendDate\":\"2026-01-01\"}]}}"));
        // Second answer, for the category request. An empty msgList is enough, since only the
        // appearance of the list fragment is checked.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"totalPage\":1,\"msgList\":[]}}"));
        server.start();
        // Plain http and the dev-config flag are set, and the host is set to the server's
        // host:port, all before NetworkSync.sync() is called. Every takeRequest below depends on
        // requests reaching this server.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        // The router starts an activity from the account activity rather than showing the fragment
        // in place. Robolectric records that intent but does not launch it, so the host is built
        // from it by hand two lines down.
        JumpRouter.from(account).to(MessageCenterFragment.class).via(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Idling runs the work posted by the jump so the start intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // takeRequest waits up to five seconds and returns null if nothing arrived, which makes
        // the next line fail.
        RecordedRequest overview = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(overview.getPath(), overview.getPath().contains("M1003"));
        TextView title = null;
        // The answer comes back asynchronously, so this polls up to 50 times, 100 ms apart (about
        // five seconds), idling the main looper on each pass to run whatever the load posted
        // there.
        for (int i = 0; i < 50 && title == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) host.findViewById(R.id.list_view);
            // The categories sit in the list's header row.
            title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_title_text);
        }
        // If no header row appeared within the loop, title is still null and this line fails.
        assertEquals("Notices", title.getText().toString());
        ((android.view.View) title.getParent()).performClick();
        // Idling runs the click's work, which must send the category request awaited next.
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest category = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(category.getPath(), category.getPath().contains("M1004"));
        boolean listShown = false;
        // Every fragment in the host is checked, not just the top one; any single
        // MessageCenterCategoryListFragment satisfies the test.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            listShown |= fragment instanceof MessageCenterCategoryListFragment;
        }
        assertTrue(listShown);
    }
}
