/*
 * Checks that a frame built for type 2 is attached to a container and can be found there, that a
 * click on its shown view reaches the listener with that type, and that after an animated dismiss
 * the container no longer holds it.
 */
package com.garrira.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmbedFrameBuilderTest {

    @Test
    public void noNetworkFrameReportsClicksAndIsDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A one-element array lets the anonymous listener record the type it was given; -1 means
        // no click has arrived yet.
        final int[] clickedType = {-1};

        EmbedDynamicFrame frame = EmbedFrameBuilder.of(2).setListener(new EmbedDynamicFrame.ClickInterceptor() {
            @Override
            public boolean onEmbedClick(View view, int type, String tag) {
                clickedType[0] = type;
                return true;
            }
        }).into(container);

        // This is an identity check: findFrame must return the same instance that into() attached,
        // not an equal copy.
        assertTrue(frame == EmbedDynamicFrame.findFrame(container));
        assertEquals(View.VISIBLE, frame.getVisibility());
        View shown = frame.getShowView();
        assertNotNull(shown);
        shown.performClick();
        assertEquals(2, clickedType[0]);

        assertTrue(EmbedDynamicFrame.dismissFrame(container, true));
        // dismissFrame already returned true, but the frame is only gone after two seconds of
        // main-looper time have been run, so removal that waits on the looper has finished before
        // findFrame is asked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(EmbedDynamicFrame.findFrame(container));
    }
}
