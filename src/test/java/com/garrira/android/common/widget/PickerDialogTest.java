/*
 * Shows the two-column picker in a popup, drags its left wheel up by 100 pixels and waits for the
 * selection callback, then clicks confirm and dismisses the picker. Both callbacks append to one
 * list, so the string asserts also check the order: first one LEFT selection, then confirm.
 */
package com.garrira.android.common.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two-column picker as the city picker shows it: dragging the left wheel up by a row picks the
 * next item once the wheel settles, and the confirm button reports the click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PickerDialogTest {

    /**
     * Builds one synthetic touch at x 50 and the given y, with the down time equal to the event
     * time, and sends it straight to the view. It then recycles the event, because obtained events
     * come from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheLeftWheelPicksTheNextItemAndConfirmIsReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        final List<String> events = new ArrayList<String>();
        PickerDialog picker = new PickerDialog();
        picker.create(activity, new PickerDialog.PickerCallback() {
            @Override
            public void selectCallback(PickerDialog.PickerColumn column, int selected) {
                events.add(column + " " + selected);
            }

            @Override
            public void clickCallback() {
                events.add("confirm");
            }
        });
        picker.setData(new ArrayList<String>(Arrays.asList("Anhui", "Beijing", "Fujian")),
                new ArrayList<String>(Arrays.asList("Hefei", "Wuhu")));
        picker.showAt(page);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        View left = popup.getContentView().findViewById(R.id.left);
        // The wheel is measured and laid out by hand at 200 by 400 so it has a real size before
        // the touches reach it.
        left.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        left.layout(0, 0, 200, 400);
        // A down at y 200 and a move to y 100 drag the wheel up by 100 pixels; the up at the same
        // y releases it with no further travel.
        touch(left, MotionEvent.ACTION_DOWN, 200);
        touch(left, MotionEvent.ACTION_MOVE, 100);
        touch(left, MotionEvent.ACTION_UP, 100);
        // The wheel settles over real time, so each round sleeps 10 ms and then runs queued
        // main-looper work. It stops at the first callback, or after 300 rounds, which is about
        // three seconds.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Index 2 is "Fujian", the third entry of the left list.
        assertEquals("[LEFT 2]", events.toString());

        popup.getContentView().findViewById(R.id.pick_confirm).performClick();
        assertEquals("[LEFT 2, confirm]", events.toString());
        // Dismissing through the picker closes the popup that showAt opened.
        picker.dismiss();
        assertFalse(popup.isShowing());
    }
}
