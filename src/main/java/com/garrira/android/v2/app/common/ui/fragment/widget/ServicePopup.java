/*
 * Shows a bottom-anchored popup that lists service entries read from a JSON config and routes a
 * tap to either an in-app jump or a phone dial. show() inflates the layout and styles the title
 * from popTitle, fontColorTitle and fontSizeTitle. It then builds one row per serviceList entry,
 * opens the window and dims the activity to half alpha. Every close goes through the window's
 * dismiss, and the dismiss listener restores full alpha, so the dim lasts as long as the window is
 * open.
 */
package com.garrira.android.v2.app.common.ui.fragment.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.component.R;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务列表弹出框
 */
public class ServicePopup implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View contentView;
    private Activity activity;
    private LinearLayout serviceListLayout;
    private LinearLayout cancelView;
    private JSONObject config;
    private TextView titleView;
    /**
     * Number of serviceList entries, set by show(); used to hide the divider under the last row.
     */
    int count = 0;

    /**
     * Only stores the activity and config; no views are built until show() runs.
     */
    public ServicePopup(Activity activity, JSONObject config) {
        this.activity = activity;
        this.config = config;
    }

    public void show() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.common_vip_service_pop, null);
        serviceListLayout = (LinearLayout) contentView.findViewById(R.id.service_list_linear);
        cancelView = (LinearLayout) contentView.findViewById(R.id.vip_service_cancel);
        cancelView.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.pop_title);
        String title = config.optString("popTitle");
        String fontColorTitle = config.optString("fontColorTitle");
        // Colors are accepted with or without '#': "ff6600" becomes "#ff6600", while any value
        // that already contains '#' goes to Color.parseColor unchanged.
        if(!fontColorTitle.contains("#")){
            fontColorTitle = "#" + fontColorTitle;
        }
        String titleSize = config.optString("fontSizeTitle");
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(fontColorTitle));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.valueOf(titleSize));
        JSONArray jsonArray = config.optJSONArray("serviceList");
        count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            // Each entry is built inside its own try, so an entry with an unparsable color or size
            // is logged and skipped while the remaining entries are still added.
            try {
                JSONObject json = (JSONObject) jsonArray.get(i);
                String lebel = json.optString("title");
                final String clickValue = json.optString("clickValue");
                final String valueType = json.optString("valueType");
                String fontSize = json.optString("fontSize");
                String fontColor = json.optString("fontColor");
                if(!fontColor.contains("#")){
                    fontColor = "#" + fontColor;
                }
                final LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.service_pop_item, null);
                TextView txtItem = (TextView) item.findViewById(R.id.txt_item);
                View bottomDivider = item.findViewById(R.id.bottom_divider);
                // Dividers appear only between rows: with count 3, rows 0 and 1 show one and row 2
                // hides it.
                if(i+1<count){
                    bottomDivider.setVisibility(View.VISIBLE);
                }else{
                    bottomDivider.setVisibility(View.GONE);
                }
                txtItem.setText(lebel);
                txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(fontSize));
                txtItem.setTextColor(Color.parseColor(fontColor));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Closes before acting so the popup is gone when the target screen or
                        // dialer opens; valueType "1" goes to JumpRouter, "0" dials clickValue,
                        // and any other value only closes.
                        dismiss();
                        if("1".equals(valueType)){
                            JumpRouter.jump(activity,clickValue);
                        }else if("0".equals(valueType)){
                            IntentUtils.dial((Context) activity, clickValue);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                serviceListLayout.addView(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Width fills the screen while height wraps the list, replacing the MATCH_PARENT height
        // passed to the constructor.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimationSlideVertical);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key close it, which also fires the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims after showing; the OnDismissListener above sets alpha back to 1.0.
        setWindowAlpha(0.5f);
    }


    /**
     * Clears popupWindow after closing, so repeated taps or a second close do nothing; show()
     * creates a fresh window on each call.
     */
    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // 关闭前更换动画样式
            popupWindow.setAnimationStyle(1);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Alpha applies to the whole activity window, not only to the popup.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
