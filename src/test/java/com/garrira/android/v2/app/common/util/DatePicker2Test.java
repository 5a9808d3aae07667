/*
 * Opens DatePicker2 over a plain activity, confirms it without touching the wheels, and records
 * what the callback receives. One test shows that a valid selected date inside the year range
 * comes back unchanged. The other shows that a selected date beyond the end date is reported as
 * the end date.
 */
package com.garrira.android.v2.app.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.PopupWindow;

import com.garrira.android.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePicker2Test {

    /**
     * Every callback result in order, with "cancel" standing for onCancel, so a toString
     * comparison checks both value and count.
     */
    private final List<String> picked = new ArrayList<>();

    private final DatePicker2.DateCallback callback = new DatePicker2.DateCallback() {
        @Override
        public void onSelected(String date) {
            picked.add(date);
        }

        @Override
        public void onCancel() {
            picked.add("cancel");
        }
    };

    /**
     * The picker shows as a PopupWindow; the latest one in the application shadow is the picker
     * just opened.
     */
    private void confirm() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pick_confirm).performClick();
    }

    @Test
    public void confirmingThePickerCallsOnSelectedWithThePickedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 2012-02-29 is a leap day inside the 1990 to 2020 range, so it must survive as picked.
        DatePicker2.create(activity, activity.getWindow().getDecorView())
                .setTitle("birthday")
                .setStartYear(1990)
                .setEndYear(2020)
                .setSelectedDate("2012-02-29")
                .show(callback);

        confirm();

        assertEquals("[2012-02-29]", picked.toString());
    }

    @Test
    public void aDateAfterTheEndDateIsClampedToIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePicker2.create(activity, activity.getWindow().getDecorView())
                .setStartDate("2019-01-01")
                .setEndDate("2020-06-30")
                .setSelectDate("2020-12-31")
                .show(callback);

        confirm();

        // 2020-12-31 lies past the end date, so confirming without moving the wheels reports
        // 2020-06-30 instead.
        assertEquals("[2020-06-30]", picked.toString());
    }
}
