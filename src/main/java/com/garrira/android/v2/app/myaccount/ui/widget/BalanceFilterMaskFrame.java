/*
 * Filter panel for a balance record list. The user picks a transaction type and an optional start
 * and end date, and the choice is handed to a FilterCallback as JSON. One DatePicker serves both
 * dates: timeTarget says which text view receives its changes, and tapping a date view points it
 * there, shows the picker and highlights that view. The placeholder texts "开始时间" and "结束时间" also
 * mark a missing date: buildFilterJson sends them as empty strings, and setFilter restores them
 * for empty values. setFilter reads the same keys that buildFilterJson writes, so a stored filter
 * can be loaded back into the panel.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.AccountTrackUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFilterMaskFrame extends FrameLayout implements View.OnClickListener {

    private DatePicker datePicker;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView resetView;
    private TextView confirmView;
    /**
     * Parallel to typeNames: index i in both arrays refers to the same type button, so the two
     * must keep the same length and order.
     */
    private int[] typeViewIds = {R.id.txt_nolimit, R.id.txt_charge, R.id.txt_withdraw,
            R.id.txt_gather, R.id.txt_payment};
    private String[] typeNames = {"ALL", "RECHARGE", "WITHDRAWALS", "COLLECTION", "PAYMENT"};

    /**
     * The value sent as "type"; it starts as "ALL", which matches index 0.
     */
    private String selectedType = "ALL";

    /**
     * 0 routes picker changes to the start view and any other value routes them to the end view.
     * For highlighting, 1 marks the end view and -1 clears both.
     */
    private int timeTarget = 0;

    /**
     * Holds the last JSON passed to setFilter.
     */
    private JSONObject filterJson = null;

    private FilterCallback callback;

    private Context context;


    public BalanceFilterMaskFrame(Context context) {
        this(context, null);
    }

    public BalanceFilterMaskFrame(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public BalanceFilterMaskFrame(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, then added with match-parent width and wrap-content height.
        LinearLayout popLayout = (LinearLayout) inflater.inflate(R.layout.capital_record_v2_filter_popupwindow, null);
        addView(popLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        startTimeView = (TextView) popLayout.findViewById(R.id.txt_start_time);
        endTimeView = (TextView) popLayout.findViewById(R.id.txt_end_time);
        resetView = (TextView) popLayout.findViewById(R.id.txt_reset);
        confirmView = (TextView) popLayout.findViewById(R.id.txt_confirm);

        // Looked up on the frame after addView, so the search reaches views inside popLayout.
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        // The picker starts on the current date, and the listener writes each change into the view
        // that timeTarget selects.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                if (timeTarget == 0) {
                    setDateText(startTimeView, year, month, day);
                } else {
                    setDateText(endTimeView, year, month, day);
                }
            }
        });
        // Stays hidden until a date view is tapped.
        datePicker.setVisibility(View.GONE);

        for (int i = 0; i < typeViewIds.length; i++) {
            TextView textView = (TextView) findViewById(typeViewIds[i]);
            textView.setOnClickListener(this);
        }
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view,this);
        GarriraUtils.postDoubleClick(context, 300);
        if (view.getId() == R.id.txt_start_time) {
            // timeTarget is set before setTime so that picker changes go to the start view.
            // setTime loads the shown date into the picker if the view holds one.
            setTimeTarget(0, true);
            setTime(startTimeView);
            // While the placeholder is still shown, the view takes the picker's current date, so a
            // tap alone selects a date.
            if ("开始时间".equals(startTimeView.getText().toString())) {
                startTimeView.setText(getTimeString());
            }
            AccountTrackUtil.trackCategory("account_money_filter", "filterstarttime");
        } else if (view.getId() == R.id.txt_end_time) {
            setTimeTarget(1, true);
            setTime(endTimeView);
            if ("结束时间".equals(endTimeView.getText().toString())) {
                endTimeView.setText(getTimeString());
            }
            AccountTrackUtil.trackCategory("account_money_filter", "filterendtime");
        } else if (view.getId() == R.id.txt_reset) {
            resetFilter();
        } else if (view.getId() == R.id.txt_confirm) {
            AccountTrackUtil.trackCategory("account_money_filter", "filterconfirm");
            // Confirm is blocked only when both dates are set and the start is later; a filter
            // with one date or none passes.
            if (isTimeRangeInvalid())
                Toasts.showText("结束时间必须大于开始时间");
            else {
                // context is cast to Activity, so this view must be created with an Activity
                // context. The callback must already be set by setFilterCallback. onFilterParams
                // receives the JSON before onFilterApplied runs.
                LoadingHelper.getInstance().show((Activity) context);
                callback.onFilterParams(buildFilterJson());
                callback.onFilterApplied();
            }

        } else if (view.getId() == R.id.txt_nolimit) {
            selectType(0);
            AccountTrackUtil.trackCategory("account_money_filter", "filterall");
        } else if (view.getId() == R.id.txt_charge) {
            selectType(1);
            AccountTrackUtil.trackCategory("account_money_filter", "filterrecharge");
        } else if (view.getId() == R.id.txt_withdraw) {
            selectType(2);
            AccountTrackUtil.trackCategory("account_money_filter", "filterwithdraw");
        } else if (view.getId() == R.id.txt_gather) {
            selectType(3);
            AccountTrackUtil.trackCategory("account_money_filter", "filterincome");
        } else if (view.getId() == R.id.txt_payment) {
            selectType(4);
            AccountTrackUtil.trackCategory("account_money_filter", "filterpay");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Formats the picker's date as year-month-day without zero padding. DatePicker months start at
     * 0, so 1 is added: month index 0 is written as "1".
     */
    private String getTimeString() {
        StringBuilder builder = new StringBuilder();
        String year = String.valueOf(datePicker.getYear());
        String month = String.valueOf(datePicker.getMonth() + 1);
        String day = String.valueOf(datePicker.getDayOfMonth());
        builder.append(year).append("-").append(month).append("-").append(day);
        return builder.toString();
    }

    /**
     * Reverses that format. Text with fewer than three dash-separated parts, such as a
     * placeholder, leaves the picker unchanged, and the month part is moved back to 0-based with
     * minus 1.
     */
    private void setTime(TextView tv) {
        String[] datas = tv.getText().toString().split("-");
        if (datas.length >= 3)
            datePicker.updateDate(Integer.parseInt(datas[0]),
                    Integer.parseInt(datas[1]) - 1, Integer.parseInt(datas[2]));
    }

    /**
     * Returns null for text with fewer than three parts, which is how isTimeRangeInvalid detects a
     * missing date.
     */
    private String[] splitDate(TextView textView) {
        String[] dateStr = textView.getText().toString().split("-");
        if (dateStr.length < 3)
            return null;
        else
            return dateStr;
    }

    private void setDateText(TextView input, int year, int month, int day) {
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("-").append(month + 1).append("-").append(day);
        input.setText(builder.toString());
    }

    /**
     * Branches 0 and 1 set only the highlighted view's text color. The last branch resets both
     * backgrounds and only the start view's text color.
     */
    private void updateTimeBackground() {
        if (timeTarget == 0) {
            startTimeView.setBackgroundResource(R.drawable.bg_orange_border_fill_weak2);
            endTimeView.setBackgroundResource(R.drawable.bg_balance_time_start);
            startTimeView.setTextColor(Color.parseColor("#13334D"));
        } else if (timeTarget == 1) {
            endTimeView.setBackgroundResource(R.drawable.bg_orange_border_fill_weak2);
            startTimeView.setBackgroundResource(R.drawable.bg_balance_time_start);
            endTimeView.setTextColor(Color.parseColor("#13334D"));
        } else {
            startTimeView.setBackgroundResource(R.drawable.bg_balance_time_start);
            endTimeView.setBackgroundResource(R.drawable.bg_balance_time_start);
            startTimeView.setTextColor(Color.parseColor("#c1c9cf"));
        }
    }

    /**
     * Restores type ALL and both placeholders and hides the picker. The callback is not called, so
     * the list only changes on confirm.
     */
    private void resetFilter() {
        selectType(0);
        resetTimeViews(false);
        AccountTrackUtil.trackCategory("account_money_filter", "filterreset");
    }

    private void resetTimeViews(boolean visible) {
        startTimeView.setText("开始时间");
        endTimeView.setText("结束时间");
        startTimeView.setBackgroundResource(R.drawable.bg_balance_time_start);
        endTimeView.setBackgroundResource(R.drawable.bg_balance_time_start);
        startTimeView.setTextColor(Color.parseColor("#c1c9cf"));
        endTimeView.setTextColor(Color.parseColor("#c1c9cf"));
        if (visible) {
            datePicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the button at position and shows the rest as unselected. selectedType changes
     * only for an index in range, so an out-of-range position shows every button as unselected and
     * keeps the previous type.
     */
    private void selectType(int position) {
        for (int i = 0; i < typeViewIds.length; i++) {
            if (i == position) {
                ((TextView) findViewById(typeViewIds[i])).setBackgroundResource(R.drawable.bg_balance_type_selected);
                ((TextView) findViewById(typeViewIds[i])).setTextColor(Color.parseColor("#fc7946"));
                selectedType = typeNames[i];
            } else {
                ((TextView) findViewById(typeViewIds[i])).setBackgroundResource(R.drawable.bg_balance_type_unselected);
                ((TextView) findViewById(typeViewIds[i])).setTextColor(Color.parseColor("#697d91"));
            }
        }
    }

    /**
     * Builds the request JSON: type, pageNum always "1", and stTime and edTime as the shown text,
     * or "" for a placeholder. A JSONException is printed and the partly filled object is
     * returned.
     */
    private JSONObject buildFilterJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", selectedType);
            jsonObject.put("pageNum", "1");
            if ("开始时间".equals(startTimeView.getText().toString())) {
                jsonObject.put("stTime", "");
            } else {
                jsonObject.put("stTime", startTimeView.getText().toString());
            }
            if ("结束时间".equals(endTimeView.getText().toString())) {
                jsonObject.put("edTime", "");
            } else {
                jsonObject.put("edTime", endTimeView.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Compares year, month and day as integers in that order, and the first field that differs
     * decides. Example: start "2000-3-10" and end "2000-3-2" have equal years and months, then 10
     * > 2 gives true, even though as strings "10" would sort before "2". Equal dates give false.
     */
    private boolean isTimeRangeInvalid() {
        String[] startTime = splitDate(startTimeView);
        String[] endTime = splitDate(endTimeView);
        // A missing date on either side never counts as an invalid range.
        if (startTime == null || endTime == null || startTime.length != 3 || endTime.length != 3)
            return false;
        for (int i = 0; i < startTime.length; i++) {
            if (Integer.parseInt(startTime[i]) < Integer.parseInt(endTime[i]))
                return false;
            else if (Integer.parseInt(startTime[i]) > Integer.parseInt(endTime[i]))
                return true;
        }
        return false;
    }

    /**
     * A null json changes nothing. optString returns "" for a missing key, so an absent date is
     * treated as empty.
     */
    public void setFilter(JSONObject json) {
        filterJson = json;
        try {
            if (filterJson != null) {
                String start = filterJson.optString("stTime");
                String end = filterJson.optString("edTime");
                String type = filterJson.optString("type");
                // A type not found in typeNames leaves the current selection as it is.
                if (!TextUtils.isEmpty(type)) {
                    for (int i = 0; i < typeNames.length; i++) {
                        if (type.equals(typeNames[i])) {
                            selectType(i);
                        }
                    }
                }
                // When both dates are empty, both placeholders come back. When only one is
                // present, only that view is set and the other keeps its current text. Any present
                // date sets timeTarget to -1, which clears the highlights and hides the picker.
                if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                    resetTimeViews(false);
                } else if (TextUtils.isEmpty(start)) {
                    endTimeView.setText(end);
                    setTimeTarget(-1, false);
                } else if (TextUtils.isEmpty(end)) {
                    startTimeView.setText(start);
                    setTimeTarget(-1, false);
                } else {
                    startTimeView.setText(start);
                    endTimeView.setText(end);
                    setTimeTarget(-1, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the target, refreshes the highlights for it and shows or hides the picker.
     */
    private void setTimeTarget(int target, boolean visible) {
        timeTarget = target;
        updateTimeBackground();
        if (visible) {
            datePicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.GONE);
        }
    }

    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the result of confirm: onFilterParams with the built JSON, then onFilterApplied.
     */
    public interface FilterCallback {
        void onFilterApplied();
        void onFilterParams(JSONObject jsonObject);

    }
}
