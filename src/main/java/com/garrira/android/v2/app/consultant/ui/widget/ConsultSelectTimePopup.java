/*
 * Shows a bottom-anchored popup with a date list and a time list for the selected date, and
 * reports the picked slot through a Listener. The constructor only reads the title and date list
 * out of the given JSONObject. Views, adapters and the window are all built in show(). Tapping a
 * date reloads the time list and scrolls it again; tapping a time builds a display string, calls
 * onSelected and dismisses. While the popup shows, the activity window's alpha is lowered to 0.2,
 * and it is restored to 1 on dismiss.
 */
package com.garrira.android.v2.app.consultant.ui.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ConsultantSelectTimeJsonModel;
import com.garrira.android.v2.app.consultant.adapter.ConsultDateAdapter;
import com.garrira.android.v2.app.consultant.adapter.ConsultTimeAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultSelectTimePopup implements View.OnClickListener {

    /**
     * Static, so one slot is shared by every instance. show() overwrites it, and each dismiss
     * listener clears it only if it still holds the window that listener was attached to.
     */
    private static PopupWindow popupWindow = null;
    private TextView cancelText, titleText;
    private ListView dateList, timeList;
    private View contentView;
    private Activity activity;

    private JSONObject json;

    private Listener listener;

    private ConsultDateAdapter dateAdapter;
    private ConsultTimeAdapter timeAdapter;

    /**
     * Indexes into dates and into the chosen date's time list; -1 means no consultable entry was
     * found.
     */
    private int selectedDateIndex, selectedTimeIndex;

    private String title;
    /**
     * Starts as an empty list, so if parsing throws before the date list is read, show() still
     * works with zero dates.
     */
    private List<ConsultantSelectTimeJsonModel.ConsultDatesBean> dates = new ArrayList<>();

    public ConsultSelectTimePopup(Activity activity, JSONObject json) {
        this.activity = activity;
        this.json = json;
        init();
    }

    private void init() {
        parseJsonData();
    }

    /**
     * Reads "title" and then "dateslist". Any exception is printed and swallowed, so a field whose
     * read was not reached keeps its previous value: title stays null, dates stays the empty list.
     */
    private void parseJsonData() {
        try {
            title = (String) json.get("title");
            dates = (List<ConsultantSelectTimeJsonModel.ConsultDatesBean>) json.get("dateslist");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without an activity. Each call inflates a fresh layout and builds new adapters
     * and a new window, so the view fields always refer to the latest popup.
     */
    public void show() {
        if (activity != null) {
            contentView = activity.getLayoutInflater().inflate(R.layout.popup_consult_select_date, null);
            cancelText = (TextView) contentView.findViewById(R.id.txt_cancel);
            titleText = (TextView) contentView.findViewById(R.id.txt_title);
            dateList = (ListView) contentView.findViewById(R.id.list_date);
            timeList = (ListView) contentView.findViewById(R.id.list_time);
            titleText.setText(title);
            cancelText.setOnClickListener(this);
            //set date list
            dateAdapter = new ConsultDateAdapter(activity, dates);
            // Preselects the first consultable date and, within it, the first consultable time;
            // with no consultable date both are -1. For example, dates [closed, open] whose second
            // date has times [closed, closed, open] give date 1 and time 2.
            selectedDateIndex = findFirstConsultableDate(dates);
            selectedTimeIndex = selectedDateIndex != -1
                    ? findFirstConsultableTime(dates.get(selectedDateIndex).getConsultTimes()) : -1;
            dateAdapter.setSelectedPosition(selectedDateIndex);
            dateList.setDividerHeight(0);
            dateList.setAdapter(dateAdapter);
            // timeAdapter is only assigned further down, but this listener can fire only on a tap
            // after show() has returned, so it is set by then.
            dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    selectedDateIndex = position;
                    dateAdapter.setSelectedPosition(position);
                    dateAdapter.notifyDataSetInvalidated();
                    // The times come from the date the adapter now reports as selected, which the
                    // line above set to the tapped position.
                    timeAdapter.setTimes(dates.get(dateAdapter.getSelectedPosition()).getConsultTimes());
                    timeAdapter.notifyDataSetInvalidated();

                    selectedTimeIndex = findFirstConsultableTime(dates.get(selectedDateIndex).getConsultTimes());
                    // Waits 600 ms so the list has laid out the new rows. It then scrolls toward
                    // target plus the visible row count, bounded by the target. For example, with
                    // rows 0 to 5 visible and target 3, it scrolls toward 8 but keeps row 3 on
                    // screen.
                    timeList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int visibleCount = timeList.getLastVisiblePosition() - timeList.getFirstVisiblePosition();
                            timeList.smoothScrollToPosition(visibleCount + selectedTimeIndex, selectedTimeIndex);
                        }
                    }, 600);
                    NBSEventTraceEngine.onItemClickExit();
                }
            });

            //set time list
            int datePosition = dateAdapter.getSelectedPosition();
            if (datePosition != -1) {
                timeAdapter = new ConsultTimeAdapter(activity, dates.get(datePosition).getConsultTimes());
            } else {
                timeAdapter = new ConsultTimeAdapter(activity);
            }
            timeList.setDividerHeight(0);
            timeList.setAdapter(timeAdapter);
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    selectedTimeIndex = position;
                    // The id is read from the adapter's item, while notifySelected reads the text
                    // from dates by index. Both name the same entry because the adapter holds the
                    // selected date's times.
                    String timeId = ((ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean) timeList.getAdapter().getItem(position)).getId();
                    notifySelected(selectedDateIndex, selectedTimeIndex,timeId);
                    dismiss();
                    NBSEventTraceEngine.onItemClickExit();
                }
            });

            // Width and height are set to MATCH_PARENT, then setWindowLayoutMode overrides the
            // height with WRAP_CONTENT.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimationSlideVertical);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            // Captured so this dismiss listener clears the static field only if no newer popup has
            // replaced it.
            final PopupWindow shown = popupWindow;
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full alpha on every dismiss path, including ones that bypass
                    // dismiss().
                    setBackgroundAlpha(1f);
                    if (popupWindow == shown) {
                        popupWindow = null;
                    }
                }
            });
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

            setBackgroundAlpha(0.2f);

            timeList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int visibleCount = timeList.getLastVisiblePosition() - timeList.getFirstVisiblePosition();
                    timeList.smoothScrollToPosition(visibleCount + selectedTimeIndex, selectedTimeIndex);
                }
            }, 600);
        }
    }

    /**
     * Does nothing when no popup is showing. It restores alpha and nulls the static field, so a
     * second call is a no-op.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setAnimationStyle(1);
            setBackgroundAlpha(1f);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Changes the alpha of the whole activity window, not of a separate dimming view.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan that returns the first consultable index, or -1 for an empty list or when none
     * is consultable.
     */
    private int findFirstConsultableDate(List<ConsultantSelectTimeJsonModel.ConsultDatesBean> dates) {
        for (int i = 0; i < dates.size(); i++) {
            if (dates.get(i).isConsultable()) {
                return i;
            }
        }
        return -1;
    }

    private int findFirstConsultableTime(List<ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean> times) {
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).isConsultable()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the date display, then the description in brackets, then the time; for example "Mon",
     * "today" and "10:00" give "Mon[today]10:00". The listener is called only if one is set and
     * the text is non-empty.
     */
    private void notifySelected(int selectedDateIndex, int selectedTimeIndex,String timeId) {
        StringBuilder sb = new StringBuilder();
        ConsultantSelectTimeJsonModel.ConsultDatesBean date = dates.get(selectedDateIndex);
        ConsultantSelectTimeJsonModel.ConsultDatesBean.ConsultTimesBean time = date.getConsultTimes().get(selectedTimeIndex);
        sb.append(date.getDateDisplay()).append("[").append(date.getDateDesc()).append("]").append(time.getTime());
        String result = sb.toString();
        if (!TextUtils.isEmpty(result) && listener != null) {
            listener.onSelected(result,timeId);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.txt_cancel:
                listener.onCancel();
                dismiss();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * onSelected receives the composed display text and the chosen time's id; onCancel fires from
     * the cancel text.
     */
    public interface Listener {
        void onSelected(String result,String timeId);

        void onCancel();
    }
}
