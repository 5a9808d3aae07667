/*
 * Settings screen with one toggle for push messages, tied to the "pushClosed" preference that the
 * receiver and PushController read. ensureUI shows the opposite of that preference and then
 * attaches the listener. Turning the toggle off saves pushClosed=true and stops the SDK. Turning
 * it on clears the preference and restarts push. Each change is logged as a "message_center_set"
 * event with state "0" or "1".
 */
package com.garrira.android.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaViewModel;

/**
 * 推送信息设置
 */
public class PushNotifySettingFragment extends LuwaViewController implements CompoundButton.OnCheckedChangeListener {
    /**
     * Captured in onCreate; used later to inflate the layout and as the context for stopping and
     * restarting push.
     */
    private Activity activity;

    @Override
    public String getIocString(String extInfo) {
        LuwaViewModel iocModel = new LuwaViewModel();
        iocModel.naviBarTitle = "消息提醒设置";
        iocModel.pullMode = "-1";
        return iocModel.toControllerJsonString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so activity is already set if the base class builds the
        // UI during that call.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void ensureUI(ViewGroup container) {
        // 统一设置标题栏样式
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        // Inflated without a parent and then added to the container by hand.
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_push_notify_setting, null);
        ToggleButton pushNotifySwitch = (ToggleButton) view.findViewById(R.id.push_notify_switch);

        boolean isPushClosed = SharedPrefsHelper.getInstance().getBoolean2("pushClosed");
        // 总开关
        if (!isPushClosed) {
            pushNotifySwitch.setChecked(true);
        } else {
            pushNotifySwitch.setChecked(false);
        }
        // The listener is attached after the initial state is set, so only the user's own switch
        // logs an event and stops or restarts push.
        pushNotifySwitch.setOnCheckedChangeListener(this);
        container.addView(view);
    }

    @Override
    public void refreshData(LuJson data, String methodName) { // 下拉刷新
    }

    @Override
    public void pullFromEndData(LuJson data, String methodName) { //点加载更多
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.push_notify_switch:
                if (!isChecked) {
                    logEventForMsgCenter("message_center_set","", "0");
                    // The preference is written before stopPush, so every other reader already
                    // sees push as closed.
                    SharedPrefsHelper.getInstance().saveBoolean("pushClosed", true);
                    PushController.getInstance().stopPush(activity);
                } else {
                    logEventForMsgCenter("message_center_set","", "1");
                    // Cleared before restartPush, because initPush reads this preference and would
                    // otherwise turn push off again.
                    SharedPrefsHelper.getInstance().saveBoolean("pushClosed", false);
                    PushController.getInstance().restartPush(activity);
                }
                break;
        }
    }
    public void logEventForMsgCenter(String category ,String title, String status) {
        Map<String, Object> keyValue = new HashMap<String, Object>();
        keyValue.put("category", category);
        keyValue.put("title", title);
        keyValue.put("state", status);
        // The category and title given to this method reach the tracker only inside the map; the
        // first two arguments are fixed strings.
        EventTracker.trackDetailedEvent("category", "title", "", null, keyValue);
    }

	@Override
    public String getScreenName() {
        return "myaccount_push";
    }
}
