/*
 * Drives PaintView animations on Robolectric's paused main looper through a subclass that logs
 * start and end callbacks and keeps the last value it saw. One test lets a 200 ms animation from 0
 * to 10 run to its end. The other cuts a one-minute animation from 0 to 100 short with
 * animateTo(id, false) and expects its end value right away.
 */
package com.garrira.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaintViewAnimationTest {

    /** A painted view that records the animation frames handed to it. */
    static class RecordingView extends PaintView {
        /**
         * Each entry is "start" or "end" followed by the animation id, in the order the callbacks
         * came.
         */
        final List<String> events = new ArrayList<>();
        /**
         * This is updated on every callback, so after the end callback it holds the final value.
         */
        float lastValue;

        RecordingView(Activity activity) {
            super(activity, null);
        }

        @Override
        protected void onAnimationEvent(int id, Animation2 animation) {
            lastValue = animation.getValue();
            // Only start and end callbacks are logged; frames in between only update lastValue.
            if (animation.isStarted()) {
                events.add("start" + id);
            } else if (animation.isEnded()) {
                events.add("end" + id);
            }
        }

        @Override
        protected void drawContent(Canvas canvas, Rect region, boolean fromCache) {
        }
    }

    @Test
    public void animationRunsFromStartToItsEndValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingView view = new RecordingView(activity);
        activity.setContentView(view);

        view.createAnimation(7, 0f, 10f, 200).start();
        // 500 ms of looper time is more than the 200 ms duration, so the animation reaches its end
        // within this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("start7", view.events.get(0));
        assertEquals("end7", view.events.get(view.events.size() - 1));
        assertEquals(10f, view.lastValue, 0.001f);
    }

    @Test
    public void animateToWithoutReverseJumpsToTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingView view = new RecordingView(activity);
        activity.setContentView(view);

        view.createAnimation(3, 0f, 100f, 60000).start();
        // After 100 ms of a 60 000 ms run the animation is still far from its end, so an end value
        // of 100 can only come from the animateTo call below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With false, which the test name calls no reverse, the animation jumps to its end value
        // 100 and reports its end event.
        view.animateTo(3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(view.events.contains("end3"));
        assertEquals(100f, view.lastValue, 0.001f);
    }
}
