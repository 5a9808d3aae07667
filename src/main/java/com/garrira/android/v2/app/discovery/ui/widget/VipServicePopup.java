/*
 * Shows a bottom popup for contacting a VIP service: an optional named service row and a phone row
 * that dials the number shown. show builds the view and fills the name and phone text. It then
 * opens a full-screen popup and dims the activity window to half opacity, and any dismissal
 * restores full opacity through the dismiss listener. A click on the cancel or phone row first
 * logs a tracking event, then dismisses the popup or starts a call. The popup is held in a static
 * field, so every instance shares it and a later show replaces it.
 */
package com.garrira.android.v2.app.discovery.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.discovery.data.VipUncommonController;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class VipServicePopup implements View.OnClickListener{
    private Activity activity;
    private View contentView;
    private LinearLayout personLayout;
    private LinearLayout phoneLayout;
    private LinearLayout cancelLayout;
    /**
     * Decides whether the named service row and its spacers appear.
     */
    private String serviceName ;
    /**
     * Text of the form description, full-width colon, number; fillPhoneInfo splits it.
     */
    private String phoneInfo;
    private TextView phoneText;
    private TextView phoneDescText;
    private TextView iconText;
    private TextView nameText;
    private View placeHolder;
    private View placeHolderWithName;
    private View placeHolderWithoutName;
    private VipUncommonController tracker;
    private static PopupWindow popupWindow;

    public VipServicePopup (Activity activity, String serviceName, String phoneInfo,VipUncommonController tracker) {
        this.activity = activity;
        this.serviceName = serviceName;
        this.phoneInfo = phoneInfo;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Other clicked views, such as the service row, match no case and only pass through the
        // trace calls.
        switch (v.getId()) {
            // 取消
            case R.id.vip_service_cancel:
                VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("identity", "identity_rights_call_cancel", "", "", "", "", "", "", "", true, "", ""));

                dismissPopup();
                break;
            // 拨打电话
            case R.id.vip_service_phone_number:
                VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("identity", "identity_rights_call_confirm", "", "", "", "", "", "", "", true, "", ""));

                // Dials what fillPhoneInfo put in the number view, which is the part after the
                // colon when there is one.
                IntentUtils.call(activity,phoneText.getText().toString());
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Does nothing without an activity. Each call inflates a new view and creates a new popup.
     */
    public void show() {
        if (activity != null) {
            contentView = activity.getLayoutInflater().inflate(R.layout.vip_uncommon_service_popup_layout, null);
            // 专属客服按钮
            personLayout = (LinearLayout) contentView.findViewById(R.id.vip_service_person);
            // 拨打电话按钮
            phoneLayout = (LinearLayout) contentView.findViewById(R.id.vip_service_phone_number);
            // 取消按钮
            cancelLayout = (LinearLayout) contentView.findViewById(R.id.vip_service_cancel);
            // 电话号码view
            phoneText = (TextView) contentView.findViewById(R.id.txt_service_phoneno);
            // 电话号码前的描述文字
            phoneDescText = (TextView) contentView.findViewById(R.id.txt_service_desc_phoneno);
            // 小人icon
            iconText = (TextView) contentView.findViewById(R.id.service_icon);
            // 专属客服名称
            nameText = (TextView) contentView.findViewById(R.id.service_name);
            // 占位view
            placeHolder = contentView.findViewById(R.id.place_holder);
            placeHolderWithName = contentView.findViewById(R.id.place_holder_with_csadname);
            placeHolderWithoutName = contentView.findViewById(R.id.place_holder_without_csadname);
            nameText.setText(getServiceName());
            GarriraUtils.buildIconfontTypeface(iconText,activity.getResources()).setText(activity.getString(R.string.vip_service));
            personLayout.setOnClickListener(this);
            phoneLayout.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            // 名称为空，不展示各种Layout
            personLayout.setVisibility(StringUtils.isEmpty(getServiceName()) ? View.GONE : View.VISIBLE);
            placeHolder.setVisibility(StringUtils.isEmpty(getServiceName()) ? View.GONE : View.VISIBLE);
            placeHolderWithName.setVisibility(StringUtils.isEmpty(getServiceName()) ? View.GONE : View.VISIBLE);
            placeHolderWithoutName.setVisibility(StringUtils.isEmpty(getServiceName()) ? View.VISIBLE : View.GONE);
            fillPhoneInfo();


            popupWindow = new PopupWindow(contentView , ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimationSlideVertical);
            popupWindow.setOutsideTouchable(false);
            // Focusable with outside touches turned off, so the popup takes input while it is
            // open.
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, so the window is undimmed however the popup closes.
                    setWindowAlpha(1f);
                }
            });
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            setWindowAlpha(.5f);
        }
    }

    /**
     * Does nothing unless the shared popup exists and is showing; clearing the field afterwards
     * makes repeat calls do nothing as well.
     */
    private void dismissPopup () {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.setAnimationStyle(1);
            setWindowAlpha(1f);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Changes the opacity of the whole activity window: 0.5 dims it behind the popup and 1
     * restores it.
     */
    private void setWindowAlpha(float alpha) {
        // 获取当前Activiy的LayoutParams，并设置透明度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    private void fillPhoneInfo () {
        // phoneInfo的内容形如 描述：电话号码
        // 切割字符串中的电话信息，设置为不同的颜色
        if (!StringUtils.isEmpty(phoneInfo)) {
            // The split is on the full-width colon. For example, "A：B" shows "A: " and then "B".
            // Without that colon the whole phoneInfo is shown as the number, and any text after a
            // second colon is dropped.
            String[] phoneArr = phoneInfo.split("\uff1a");
            if (phoneArr.length > 1) {
                phoneDescText.setText(phoneArr[0] + ": ");
                phoneText.setText(phoneArr[1]);
            } else {
                phoneText.setText(phoneInfo);
            }
            // The number is coloured whether or not the text was split; with empty phoneInfo both
            // texts keep their layout defaults.
            phoneText.setTextColor(Color.parseColor("#55acee"));
        }
    }
    public String getServiceName () {
        return serviceName;
    }
}
