/*
 * Robolectric tests of the scratch-card page, backed by a LocalServer rule that holds a canned
 * answer per key and records the requests sent. Each test queues its answers first, turns the
 * route into an intent with LocalServer.route, and builds RootControllerActivity from that intent.
 * It then polls with LocalServer.await while advancing the main looper until the expected view
 * shows. A scratch is simulated by taking the rubbler's ScratchListener through reflection and
 * calling onScratchComplete. The helpers then read the recorded requests: submits filters them by
 * key, and rid extracts the request id.
 */
package com.garrira.android.lumiworld;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.TextRubbler;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route lumiscratch: the M2139 card, a scratch starts M2141, the M2142 submit is retried with one request id and shows the prize. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ScratchDetailViewControllerTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own server and its own
     * recorded requests.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        com.google.image.ImageDisplayer.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        // GlobalApp.user is static, so login is set before the page is built and reset in tearDown
        // to keep it from leaking into later tests.
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    /**
     * A product and user fragment spliced into every answer, so each response carries the same
     * state for C9, for example 0 of 3 daily scratches used, a price of 10 and 500 available
     * points.
     */
    private static final String PRODUCT = "\"productInfo\":{\"resultId\":\"00\",\"resultObject\":{\"productCode\":\"C9\",\"productType\":\"1\","
            + "\"showStatus\":\"ON_SALE\",\"scratchCountPerDay\":3,\"userScratchTimes\":0,\"scratchPrice\":10,\"salesCount\":1}},"
            + "\"userInfo\":{\"result\":\"00\",\"availablePoints\":500}";

    @Test
    public void scratchSubmitIsRetriedWithOneIdAndShowsTheWin() throws Exception {
        // Answers are queued before the page is built, because the page sends M2139 while it sets
        // up.
        local.answer("M2139", "{" + PRODUCT + "}");
        local.answer("M2141", "{" + PRODUCT + ",\"scratchResult\":{\"result\":\"00\",\"scratchLeftCount\":2}}");
        // The first submit answer carries result 97, and the loop below waits until at least two
        // submits are recorded under it before the answer changes.
        local.answer("M2142", "{" + PRODUCT + ",\"scratchResult\":{\"result\":\"97\",\"scratchLeftCount\":2}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://lumiscratch?code=C9&type=T1&title=Card");
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // The recorded request doubles as the failure message, so a failing match prints what was
        // actually sent.
        assertTrue(local.request("M2139"), local.request("M2139").contains("C9"));
        assertTrue("scratch card not shown", LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page.findViewById(R.id.rubbler_container).isShown();
        }));

        ((TextRubbler.ScratchListener) scratchListener(page.findViewById(R.id.rubbler))).onScratchComplete();
        String start = local.request("M2141");
        assertNotNull("no scratch start", start);
        // The start request's rid is the reference value, and every later submit must carry the
        // same one.
        String rid = rid(start);
        // Runs up to 100 rounds of one simulated second plus 20 ms of real sleep, so delayed
        // looper work and the server's threads both get time. It stops early once two M2142
        // submits are recorded.
        for (int i = 0; i < 100 && submits().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Switching the answer to result 10 lets the next retry finish the cycle, and the wait
        // below expects win_btn to appear.
        local.answer("M2142", "{" + PRODUCT + ",\"scratchResult\":{\"result\":\"10\",\"scratchLeftCount\":2}}");
        assertTrue("win not shown", LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // win_btn is null-checked because the win view may not be in the layout yet.
            return page.findViewById(R.id.win_btn) != null && page.findViewById(R.id.win_btn).isShown();
        }));
        // Submits are read again after the win shows, so retries sent between the loop and the win
        // are checked too.
        List<String> submits = submits();
        assertTrue("the 97 answer was not retried: " + submits, submits.size() >= 2);
        for (String submit : submits) {
            assertEquals(rid, rid(submit));
        }
    }

    @Test
    public void scratchStartWithoutAResultCodeOffersTheRetry() throws Exception {
        local.answer("M2139", "{" + PRODUCT + "}");
        // This start answer has a scratchResult but no result field, and the test expects
        // err_button to be shown for it.
        local.answer("M2141", "{" + PRODUCT + ",\"scratchResult\":{\"scratchLeftCount\":2}}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://lumiscratch?code=C9&type=T1&title=Card");
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertTrue("scratch card not shown", LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page.findViewById(R.id.rubbler_container).isShown();
        }));

        ((TextRubbler.ScratchListener) scratchListener(page.findViewById(R.id.rubbler))).onScratchComplete();
        assertNotNull("no scratch start", local.request("M2141"));
        assertTrue("retry not shown", LocalServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page.findViewById(R.id.err_button) != null && page.findViewById(R.id.err_button).isShown();
        }));
    }

    /**
     * Returns every recorded request containing M2142, in recorded order, or an empty list when
     * there is none.
     */
    private List<String> submits() {
        List<String> found = new ArrayList<>();
        for (String request : local.requests) {
            if (request.contains("M2142")) found.add(request);
        }
        return found;
    }

    /**
     * Returns the first "rid" string value in a request and fails the test if there is none, for
     * example a request with "rid":"abc" yields abc.
     */
    private static String rid(String request) {
        Matcher m = Pattern.compile("\"rid\":\"([^\"]+)\"").matcher(request);
        assertTrue(request, m.find());
        return m.group(1);
    }

    /**
     * Walks the rubbler's class chain up to Object and returns the first declared field whose type
     * is ScratchListener or a subtype, reading private fields through setAccessible. It fails with
     * AssertionError when no class in the chain has such a field.
     */
    private static Object scratchListener(View rubbler) throws Exception {
        for (Class<?> c = rubbler.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (TextRubbler.ScratchListener.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(rubbler);
                }
            }
        }
        throw new AssertionError("no scratch listener");
    }
}
