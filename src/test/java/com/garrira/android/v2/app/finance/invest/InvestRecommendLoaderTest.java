/*
 * Tests a loader that requests M7100 recommendations for product P806, category LC and amount
 * 1000, answered by the LocalServer rule. Each callback is logged as a string in events. On a
 * plain result, the log must show the similar product count and then the finish call. On an error
 * code, it must show the failure and then the finish call. The order of the logged events is part
 * of each assertion.
 */
package com.garrira.android.v2.app.finance.invest;

import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.finance.InvestRecommendModel;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.ResponseCallback;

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

/**
 * Recommendations after an invest: M7100 carries the product, category and amount; the similar
 * products reach the page, and a failed answer reports the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class InvestRecommendLoaderTest {

    @Rule
    public final LocalServer local = new LocalServer();

    /**
     * A thread-safe list, since LocalServer.await polls it while callbacks append. JUnit makes a
     * new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Builds a fresh activity and loader on each call; the request is later checked for P806 and
     * 1000, but LC is not asserted.
     */
    private InvestRecommendLoader loader() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return new InvestRecommendLoader(activity, "P806", "LC", "1000", new InvestRecommendLoader.RecommendCallback() {
            @Override
            public void onRecommendLoaded(InvestRecommendModel model) {
                // Logs for example "loaded 2" for the two empty objects in similarProducts.
                events.add("loaded " + model.getSimilarProducts().size());
            }

            @Override
            public void onRecommendFailed(ResponseCallback.ResponseInfo responseInfo) {
                events.add("failed");
            }

            @Override
            public void onRequestFinished() {
                events.add("finished");
            }
        });
    }

    @Test
    public void similarProductsReachThePage() throws Exception {
        // guessProducts is empty; only the similar list's size is recorded.
        local.answer("M7100", "{\"similarProducts\":[{},{}],\"guessProducts\":[]}");
        loader().requestRecommend();

        String request = local.request("M7100");
        // The request text doubles as the assertion message, so a failure shows what was sent.
        assertTrue(request, request.contains("P806") && request.contains("1000"));
        // finished is logged last, so waiting for it means the whole sequence is in place before
        // the list is compared.
        assertTrue(LocalServer.await(() -> events.contains("finished")));
        assertEquals("[loaded 2, finished]", events.toString());
    }

    @Test
    public void aFailedAnswerReportsTheFailure() throws Exception {
        // Unlike the first test, this body is a whole envelope carrying code 5001; the message
        // busy is not asserted.
        local.answer("M7100", "{\"code\":\"5001\",\"message\":\"busy\",\"result\":{}}");
        loader().requestRecommend();

        assertTrue(LocalServer.await(() -> events.contains("finished")));
        // No loaded entry appears; the failure takes its place, and the finish call still follows.
        assertEquals("[failed, finished]", events.toString());
    }
}
