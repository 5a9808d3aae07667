/*
 * Tests RequestBuilder's chain of LoadingRequestPresenter tasks using UnsentPresenter, which
 * records each id it is asked to send and sends nothing. One test runs a single-task chain and
 * checks that the task was asked for once, was cancelled and stays in the chain. The other shows
 * that build on a builder that has already built throws NullPointerException.
 */
package com.garrira.android.v2.app.common.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBuilderTest {

    /** A chain whose requests are never sent. */
    static class UnsentPresenter extends LoadingRequestPresenter {
        final List<Integer> asked = new ArrayList<>();

        UnsentPresenter() {
            // The presenter is made with null for its super argument.
            super(null);
        }

        @Override
        protected boolean sendRequest(int requestId, RequestTask task) {
            asked.add(requestId);
            // Returning false reports that nothing was sent, which the first test shows leads to
            // the task being cancelled.
            return false;
        }

        @Override
        protected boolean handleResponse(Object result, RequestTask task, boolean success) {
            return false;
        }
    }

    @Test
    public void aTaskThatSendsNothingIsCancelledAndTheChainEnds() {
        UnsentPresenter chain = RequestBuilder.create(new UnsentPresenter())
                .addTask(7, "quote")
                .build();

        chain.sendRequests(false);
        // Idling the main looper runs any work that sendRequests left queued there before the
        // assertions read the state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[7]", chain.asked.toString());
        // The cancelled task is still counted and kept in tasks.
        assertEquals(1, chain.getCount());
        assertTrue(chain.tasks.get(0).isCancelled());
        assertTrue(chain.isRunning());
    }

    /**
     * The first build leaves the builder unable to build again, so a second call throws.
     */
    @Test(expected = NullPointerException.class)
    public void aBuilderBuildsOnlyOnce() {
        RequestBuilder builder = RequestBuilder.create(new UnsentPresenter()).addTask(1, "a");
        builder.build();
        builder.build();
    }
}
