/*
 * Drives the consultant appointment record page end to end against a local MockWebServer. setUp
 * points the app's host at the server and logs the static user in. The test then opens the page
 * through the router, polls the main looper until the record list is filled, and cancels the first
 * record through its confirmation dialog. The dispatcher logs every request it receives into sent
 * as "path body", and sentWith and listed read that log to prove which requests went out and how
 * often. tearDown undoes the login because GlobalApp.user outlives a single test.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.component.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Consultant appointment records as route consultantappointmentrecordlist opens them: M6140
 * records listed; cancelling one (confirmed) posts M6143 with its id and lists the records again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ConsultantAppointmentRecordFragmentTest {

    private MockWebServer server;
    /**
     * The dispatcher adds to this list as requests arrive, and the test thread reads it, so every
     * reader walks a copy rather than the live list.
     */
    private final List<String> sent = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The body is form-decoded so that ids such as r1 can be matched as plain
                    // text; if reading or decoding throws, only the path is kept, so the request
                    // still counts.
                    sent.add(request.getPath() + " " + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
                } catch (Exception e) {
                    sent.add(request.getPath());
                }
                // Only M6140 paths get records: a single page (current, next and total all 1)
                // holding r1 in status INIT and r2 in PROCESSING. The cancel call M6143 and any
                // other path get an empty result object.
                String result = request.getPath().contains("M6140") ? "{\"currentPage\":1,\"nextPage\":1,\"totalPage\":1,\"reservations\":["
                        + "{\"id\":\"r1\",\"status\":\"INIT\",\"statusDesc\":\"Booked\",\"agentName\":\"Li\",\"timeDisplay\":\"10:00\"},"
                        + "{\"id\":\"r2\",\"status\":\"PROCESSING\",\"statusDesc\":\"Now\",\"agentName\":\"Wang\",\"timeDisplay\":\"11:00\"}]}" : "{}";
                // Every answer wraps the chosen result in the same envelope with code 0000.
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        server.start();
        // With HTTPS off and the host set to the server's name and port, the app's requests are
        // meant to reach this server as plain HTTP. The port is read after start, once the server
        // is bound.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // GlobalApp.user is static, so the login made in setUp is reset here before the next test.
        GlobalApp.user.setLoginState(false);
    }

    /**
     * True when a single logged entry holds both strings, so sentWith("M6143", "r1") needs the
     * cancel path and the record id in the same request.
     */
    private boolean sentWith(String a, String b) {
        for (String s : new ArrayList<String>(sent)) if (s.contains(a) && s.contains(b)) return true;
        return false;
    }

    @Test
    public void recordsAreListedAndACancelIsPosted() throws Exception {
        // Route pages must be registered before the jump, or the scheme URL has nothing to resolve
        // to.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JumpRouter.getInstance().jump("garrira://consultantappointmentrecordlist", JumpHandler.JumpType.JUMP_TYPE_INNER);
        // tryJumpDefault and the idle that follows let the jump run on the main looper. The page
        // may arrive as a new activity, which is then built from the started intent, or as a
        // fragment inside top.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent started = shadowOf(top).getNextStartedActivity();
        FragmentActivity host = top;
        if (started != null) {
            host = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
        }
        ListAdapter rows = null;
        ListView list = null;
        // Polls for up to 1500 rounds until the adapter holds both records. Each round idles the
        // main looper and sleeps 10 ms so the network thread can deliver the M6140 answer.
        for (int i = 0; i < 1500 && (rows == null || rows.getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConsultantAppointmentRecordFragment && f.getView() != null) {
                    list = findList(f.getView());
                    if (list != null && list.getAdapter() != null) {
                        // A HeaderViewListAdapter also counts header and footer views: one header
                        // plus two records reports 3. The wrapped adapter is counted instead, to
                        // get exactly 2.
                        rows = list.getAdapter() instanceof HeaderViewListAdapter
                                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
                    }
                }
            }
            Thread.sleep(10);
        }
        // The failure message prints every logged request, which shows what did go out when M6140
        // did not.
        assertTrue(String.valueOf(sent), sentWith("M6140", ""));
        assertNotNull("no record list", rows);
        assertEquals(2, rows.getCount());

        // This single listing before the cancel is the baseline that the later count of 2 is
        // measured against.
        assertEquals(1, listed());
        // getView builds a fresh row view for r1, the first record, without it being on screen.
        // Clicking its cancel view opens a dialog whose right button confirms.
        View row = rows.getView(0, null, list);
        row.findViewById(R.id.txt_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(String.valueOf(sent), LocalServer.await(() -> sentWith("M6143", "r1")));
        // The cancelled row is shown anew: the records are asked again from page 1.
        LocalServer.await(() -> listed() >= 2);
        // The await above is not asserted; this exact count fails both when no new listing came
        // and when more than one did.
        assertEquals(2, listed());
    }

    private long listed() {
        return new ArrayList<String>(sent).stream().filter(s -> s.contains("M6140")).count();
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
