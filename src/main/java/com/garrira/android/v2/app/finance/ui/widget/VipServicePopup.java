/*
 * Builds and shows a bottom popup listing service entries from a VipServicePopJsonDataModel.
 * Tapping an entry dismisses the popup, then either routes through JumpRouter (value type 1) or
 * opens the dialer (value type 0) and records an analytics event. The cancel row only dismisses.
 * The activity window is dimmed to half alpha while the popup shows and restored to full alpha by
 * the dismiss listener.
 */
package com.garrira.android.v2.app.finance.ui.widget;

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
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.other.VipServicePopJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 *    vip 我的  中添加理财经理/私人订制电话 弹出框
 */

public class VipServicePopup implements View.OnClickListener {

    private Activity activity;

    /**
     * A new window is built on every show() and set to null on dismiss, so each show starts fresh.
     */
    private PopupWindow popupWindow;

    private View contentView;
    private VipServicePopJsonDataModel data;

    private LinearLayout serviceListLayout;  //服务列表内容layout
    private LinearLayout cancelView;   //取消按钮

    /**
     * Set from the list size when the list is non-empty; it is not reset when the list is later
     * empty, so it carries the last count.
     */
    int serviceCount = 0;



    public VipServicePopup(Activity activity, VipServicePopJsonDataModel data) {
        this.activity = activity;
        this.data = data;
    }


    @SuppressWarnings("deprecation")
    public void show() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.common_vip_service_pop, null);
        serviceListLayout = (LinearLayout) contentView.findViewById(R.id.service_list_linear);
        cancelView = (LinearLayout) contentView.findViewById(R.id.vip_service_cancel);
        cancelView.setOnClickListener(this);

        // The layout's existing children are cleared only when there are entries to replace them.
        if(data.getServiceList() != null && data.getServiceList().size() > 0){
            serviceCount = data.getServiceList().size();
            serviceListLayout.removeAllViews();

        }

        for(int i=0 ; i<serviceCount ; i++){

            LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.service_pop_item, null);
            TextView textView = (TextView) itemLayout.findViewById(R.id.txt_item);
            View divider =  itemLayout.findViewById(R.id.bottom_divider);

            // Each item except the last shows its bottom divider; with 3 items, items 0 and 1 show
            // it and item 2 hides it.
            if(i+1 < serviceCount){
                divider.setVisibility(View.VISIBLE);
            }else{
                divider.setVisibility(View.GONE);
            }

            textView.setText(data.getServiceList().get(i).getTitle());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            textView.setTextColor(Color.parseColor("#55acee"));
            // Captured per item as a final local so each click handler keeps its own target.
            final String clickValue = data.getServiceList().get(i).getClickValue();
            final int itemIndex = i;

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The popup is closed before navigating or dialing, so it is gone when the
                    // next screen appears. Value types other than 0 and 1 only dismiss.
                    dismiss();
                    if(1 == data.getServiceList().get(itemIndex).getValueType()){
                        JumpRouter.jump(activity, clickValue);

                        EventTracker.trackEvent("touchmore_vip_bottomalert", "vip_asset_adviser", null);
                    }else if(data.getServiceList().get(itemIndex).getValueType() == 0 ){
                        //拨打电话
                        IntentUtils.dial((Context) activity, clickValue);
                        EventTracker.trackEvent("touchmore_vip_bottomalert", "vip_personal_call", null);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            serviceListLayout.addView(itemLayout);

        }

        //创建popupWindow
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Created with match-parent size, then the height is changed to wrap content so the sheet
        // is only as tall as its rows.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimationSlideVertical);
        // A background drawable is set alongside outside-touchable and focusable so that touches
        // outside the sheet close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Any dismissal, including an outside touch, restores full window alpha.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        //显示在屏幕底部
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);

        // Dims the activity after the popup is shown; the dismiss listener undoes it.
        setWindowAlpha(0.5f);
    }


    /**
     * Does nothing when no popup is showing; afterwards popupWindow is null until the next show()
     * rebuilds it.
     */
    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setAnimationStyle(1);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    /**
     * Sets the alpha attribute of the activity's window, which fades the whole activity behind the
     * popup.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Handles only the cancel row, which closes the popup without an action.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
