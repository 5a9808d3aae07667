/*
 * Builds a three-column cascading date picker on PickerHelper from chained settings and reports
 * the result through DateCallback. show() parses the selected date, falling back to today, builds
 * the year list from the start and end years and the day list for the chosen month, and hands them
 * to PickerHelper. While the user scrolls, getOptions rebuilds the month or day column from a year
 * and month kept in a shared array. On confirm the day is capped to the month's length and the
 * date is clamped between the start and end dates.
 */
package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.view.View;

import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date wheel picker (year, month, day) over PickerHelper. Dates are "yyyy-MM-dd"; the day column
 * follows the picked year and month, and a pick outside the start and end dates is clamped.
 */
public class DatePicker2 {

    public interface DateCallback {
        void onSelected(String date);

        void onCancel();
    }

    private final Activity activity;
    private final View anchorView;
    private String title = "";
    private boolean showYear = true;
    private int startYear = 1900;
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Start and end dates stay in the caller's form, which may use "/" or lack zero padding, and
     * are normalized only when clamping.
     */
    private String startDate;
    private String endDate;
    private String selectedDate;

    private DatePicker2(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public static DatePicker2 create(Activity activity, View anchorView) {
        return new DatePicker2(activity, anchorView);
    }

    public DatePicker2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public DatePicker2 title(String title) {
        return setTitle(title);
    }

    /** Without the year, the year column holds only the selected date's year. */
    public DatePicker2 setShowYear(boolean showYear) {
        this.showYear = showYear;
        return this;
    }

    public DatePicker2 setStartYear(int startYear) {
        this.startYear = startYear;
        return this;
    }

    public DatePicker2 startYear(int startYear) {
        return setStartYear(startYear);
    }

    public DatePicker2 setEndYear(int endYear) {
        this.endYear = endYear;
        return this;
    }

    public DatePicker2 endYear(int endYear) {
        return setEndYear(endYear);
    }

    public DatePicker2 setStartDate(String startDate) {
        // An unparsable date becomes null, so clamp ignores it and startYear keeps its old value.
        this.startDate = parse(startDate) != null ? startDate : null;
        if (this.startDate != null) {
            // The last call wins: setStartYear after setStartDate overrides this year, and
            // setStartDate after setStartYear overrides that one.
            startYear = parse(startDate)[0];
        }
        return this;
    }

    public DatePicker2 setEndDate(String endDate) {
        this.endDate = parse(endDate) != null ? endDate : null;
        if (this.endDate != null) {
            endYear = parse(endDate)[0];
        }
        return this;
    }

    public DatePicker2 setSelectedDate(String selectedDate) {
        // Not checked here; show() replaces a missing or malformed date with today.
        this.selectedDate = selectedDate;
        return this;
    }

    public DatePicker2 selectedDate(String selectedDate) {
        return setSelectedDate(selectedDate);
    }

    public DatePicker2 setSelectDate(String selectedDate) {
        return setSelectedDate(selectedDate);
    }

    public void listener(DateCallback callback) {
        show(callback);
    }

    public void show(final DateCallback callback) {
        int[] selected = parse(selectedDate);
        if (selected == null) {
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the + 1.
            selected = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        }
        // min and max keep the year list ascending even if the start year is after the end year;
        // with showYear off the list holds just the selected year.
        final int firstYear = showYear ? Math.min(startYear, endYear) : selected[0];
        int lastYear = showYear ? Math.max(startYear, endYear) : selected[0];
        // Clamps the selected year into the list, e.g. years 1900..2024 with a selected 2030 open
        // at 2024.
        int year = Math.max(firstYear, Math.min(lastYear, selected[0]));
        final List<String> years = new ArrayList<>();
        for (int y = firstYear; y <= lastYear; y++) {
            years.add(String.valueOf(y));
        }
        final List<String> months = numbers(12);
        // Days follow the clamped year and the selected month, e.g. 2024-02 gives 29 entries.
        final List<String> days = numbers(daysOf(year, selected[1]));
        // The year and month currently shown, written by getOptions so a later month change knows
        // which year to count days for.
        final int[] current = {year, selected[1]};

        // The day index is capped at the month's length, so a selected 2023-02-31 opens on day 28
        // (index 27).
        PickerHelper.create(activity, anchorView)
                .setTitle(title)
                .setCascade(true)
                .setFirstItems(years).setFirstSelected(year - firstYear)
                .setSecondItems(months).setSecondSelected(selected[1] - 1)
                .setThirdItems(days).setThirdSelected(Math.min(selected[2], days.size()) - 1)
                .show(new PickerHelper.PickerCallback() {
                    @Override
                    public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int index) {
                        Map<Integer, List<String>> options = new HashMap<>();
                        if (column == PickerHelper.PickerColumn.FIRST) {
                            // Records the new year and returns the twelve months under the key
                            // current[1] - 1, the index of the month now shown.
                            current[0] = firstYear + index;
                            options.put(current[1] - 1, numbers(12));
                        } else {
                            // Any column other than FIRST is handled as the month column: index 1
                            // in 2023 sets current[1] to 2 and returns 28 days under key 0.
                            current[1] = index + 1;
                            options.put(0, numbers(daysOf(current[0], current[1])));
                        }
                        return options;
                    }

                    @Override
                    public void onConfirm(int first, int second, int third) {
                        int y = firstYear + first;
                        int m = second + 1;
                        // Caps the day again, e.g. day 31 with April picked becomes 30.
                        int d = Math.min(third + 1, daysOf(y, m));
                        // Plain string comparison orders these dates correctly because format pads
                        // every part to a fixed width: "2024-01-05" sorts before "2024-10-01".
                        String date = clamp(format(y, m, d));
                        if (callback != null) {
                            callback.onSelected(date);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
    }

    private String clamp(String date) {
        // Normalizing is needed because a stored "2024-1-5" would compare wrongly as text; stored
        // dates always parse, since the setters drop those that don't.
        if (startDate != null && date.compareTo(normalize(startDate)) < 0) {
            return normalize(startDate);
        }
        if (endDate != null && date.compareTo(normalize(endDate)) > 0) {
            return normalize(endDate);
        }
        return date;
    }

    private static String normalize(String date) {
        int[] parts = parse(date);
        return format(parts[0], parts[1], parts[2]);
    }

    private static String format(int year, int month, int day) {
        // Locale.US keeps ASCII digits whatever the device language.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** "yyyy-MM-dd" (or with "/") as {year, month, day}; null when it is not such a date. */
    private static int[] parse(String date) {
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        // Splits on "-" or "/", so "2024/3/7" gives {2024, 3, 7}.
        String[] parts = date.trim().split("[-/]");
        if (parts.length != 3) {
            return null;
        }
        try {
            int[] result = {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            // Only the month and the lower day bound are checked, so "2024-02-31" passes and the
            // day is capped later in show().
            return result[1] >= 1 && result[1] <= 12 && result[2] >= 1 ? result : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time so only year and month count: (2024, 2) gives 29,
        // (2023, 2) gives 28.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Two-digit labels, "01" to "12" for months.
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }
}
