/*
 * Runs TickTimer subclasses on the Robolectric main looper and records, in the test's fields, each
 * remaining time passed to onTick and the number of onFinish calls.
 */
package com.garrira.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TickTimerTest {
    private final List<Long> ticks = new ArrayList<>();
    private int finished;

    private TickTimer timer(long total, long interval) {
        return new TickTimer(total, interval) {
            @Override
            public void onFinish() {
                finished++;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }
        };
    }

    @Test
    public void countsDownEachIntervalThenFinishesOnce() {
        timer(3000, 1000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A 3000 ms total at a 1000 ms interval yields two ticks with falling remaining time, then
        // one finish; 4 s of looper time covers the whole run.
        assertEquals(2, ticks.size());
        assertTrue(ticks.get(0) > ticks.get(1));
        assertEquals(1, finished);
    }

    @Test
    public void nothingLeftFinishesAtOnce() {
        timer(0, 1000).start();
        // With a zero total, start() calls onFinish at once, before any looper time passes, and
        // never ticks.
        assertEquals(1, finished);
        assertTrue(ticks.isEmpty());
    }
}
