/*
 * Opens PickerHelper popups over a bare FrameLayout form and drives them by clicks, touch and
 * direct picker calls, recording each callback in events. The one-column picker is built with
 * title, selectedIndex, options and listener, and the test takes its popup from the application
 * shadow. The cascade picker passes first and second items to show. Its getOptions answer supplies
 * the refill of the next column when a selection changes. Confirm reports the indices as they
 * stand at that moment.
 */
package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.widget.CustomPickerView;
import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-column picker of the identity form: it opens on the given option with its title, and
 * confirming reports that option's index and closes it. The area picker's columns cascade: a new
 * province refills the cities, and confirming reports the city the refill selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PickerHelperTest {

    /**
     * Callback results in call order, compared as a string, so an extra callback also fails a
     * test.
     */
    private final List<String> events = new ArrayList<String>();

    private PopupWindow openRegionPicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout form = new FrameLayout(activity);
        activity.setContentView(form);

        // selectedIndex(1) preselects Hong Kong, the second option, which the first test expects
        // confirm to report.
        PickerHelper.create(activity, form).title("Region").selectedIndex(1)
                .options(new ArrayList<String>(Arrays.asList("Mainland", "Hong Kong", "Macau")))
                .listener(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int index) {
                        // This single list never refills another column, so no options are
                        // supplied.
                        return null;
                    }

                    @Override
                    public void onConfirm(int firstSelected, int secondSelected, int thirdSelected) {
                        events.add("confirm " + firstSelected);
                    }

                    @Override
                    public void onCancel() {
                        events.add("cancel");
                    }
                });
        // The chain above already shows the popup; no separate show call is made.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void confirmReportsTheSelectedOption() {
        PopupWindow popup = openRegionPicker();
        assertEquals("Region", ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());

        popup.getContentView().findViewById(R.id.pick_confirm).performClick();
        assertEquals("[confirm 1]", events.toString());
        // Confirm both reports the selection and closes the popup.
        assertFalse(popup.isShowing());
    }

    /** The one-column picker draws with its unused columns empty, and a fast drag to the last option is confirmed. */
    @Test
    public void aFastDragToTheLastOptionIsConfirmed() {
        PopupWindow popup = openRegionPicker();
        View content = popup.getContentView();
        // An exact 480 by 800 measure, layout and draw give the columns real sizes before any
        // touch. They also check that drawing with empty unused columns works.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        content.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        View left = content.findViewById(R.id.left);
        // A 700 px upward drag in 10 ms, then release, is a fast fling from the preselected index
        // 1. Confirm then reports 2, the last option, so the scroll stops at the end of the list.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 700, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 0, 0));
        content.findViewById(R.id.pick_confirm).performClick();
        assertEquals("[confirm 2]", events.toString());
    }

    @Test
    public void aNewProvinceConfirmsTheCityItsRefillSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout form = new FrameLayout(activity);
        activity.setContentView(form);
        // Starts with Guangdong and its third city, Zhuhai, selected.
        PickerHelper.create(activity, form).setCascade(true)
                .setFirstItems(new ArrayList<String>(Arrays.asList("Guangdong", "Hainan"))).setFirstSelected(0)
                .setSecondItems(new ArrayList<String>(Arrays.asList("Guangzhou", "Shenzhen", "Zhuhai"))).setSecondSelected(2)
                .show(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int index) {
                        // Whatever column or index is asked, the refill is a single city under key
                        // 0, so after a province change confirm can only report city 0.
                        return Collections.<Integer, List<String>>singletonMap(0, Arrays.asList("Haikou"));
                    }

                    @Override
                    public void onConfirm(int firstSelected, int secondSelected, int thirdSelected) {
                        events.add("confirm " + firstSelected + " " + secondSelected);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CustomPickerView provinces = (CustomPickerView) content.findViewById(R.id.left);
        // Selecting Hainan and then notifying triggers the cascade. The confirmed second index
        // drops from 2 to 0 because the refill holds one city.
        provinces.setSelected(1);
        provinces.notifySelected();
        content.findViewById(R.id.pick_confirm).performClick();
        assertEquals("[confirm 1 0]", events.toString());
    }
}
