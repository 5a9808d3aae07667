/*
 * Checks that SmsAuthController answers repeated M3009 channel queries for the same request JSON
 * from its cache and asks the server again when the bank account changes. A shared callback
 * records the requested field from each answer. asked() counts the M3009 requests seen so far. The
 * order of calls matters: the first call fills the cache, the second must be answered at once, and
 * the third, with a new key, must reach the server.
 */
package com.garrira.android.authentication;

import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shared channel query (M3009): a field already answered for the same user key is served from the cache; a new key asks again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AuthBaseTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * Counts only the recorded requests that mention M3009, so requests for other methods do not
     * shift the numbers.
     */
    private int asked() {
        int count = 0;
        for (String request : local.requests) {
            if (request.contains("M3009")) count++;
        }
        return count;
    }

    @Test
    public void cachedFieldServedUntilTheUserKeyChanges() throws Exception {
        local.answer("M3009", "{\"adviceChannel\":\"2\"}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A copy-on-write list lets the callback add answers while the test polls the list's size.
        final List<String> answers = new CopyOnWriteArrayList<String>();
        AuthBase.ResultCallback callback = new AuthBase.ResultCallback() {
            @Override
            public void onResult(String key, GarriraMappJson mappJson, String response) {
                // Stores the value of the requested field, or "" if the answer lacks it.
                answers.add(mappJson.getString(key, ""));
            }
        };
        SmsAuthController auth = SmsAuthController.getInstance(activity);
        auth.request("{\"bankAccount\":\"6222\"}", "adviceChannel", callback);
        assertTrue("first answer missing", LocalServer.await(() -> answers.size() == 1));
        assertEquals("2", answers.get(0));

        // Same account 6222 and same field: no await is used here, so the cached answer must
        // arrive before request returns.
        auth.request("{\"bankAccount\":\"6222\"}", "adviceChannel", callback);
        assertEquals("cached field not served at once", 2, answers.size());
        // Still one M3009 request, which proves that the second answer came from the cache.
        assertEquals(1, asked());

        // Account 6333 is a new key, so a second M3009 request is expected, and it must be the
        // last one recorded and carry 6333.
        auth.request("{\"bankAccount\":\"6333\"}", "adviceChannel", callback);
        assertTrue("new key not asked again", LocalServer.await(() -> answers.size() == 3));
        assertEquals(2, asked());
        assertTrue(local.requests.get(local.requests.size() - 1), local.requests.get(local.requests.size() - 1).contains("6333"));
    }
}
