/*
 * Shows a small popup above a TextView that copies that view's text to the clipboard when tapped.
 * The content is inflated and measured at construction, and measured again whenever a new label is
 * set, so showAsDropDown can centre the popup over the target and lift it above the target.
 * copyTarget carries the target from showWithText to the tap handler.
 */
package com.garrira.android.authentication;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.view.ClipboardUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CopyPopup {

    private Context context;
    private PopupWindow popupWindow;
    private TextView copyTarget;
    private View contentView;
    private TextView messageView;

    private int contentHeight;
    private int contentWidth;

    public CopyPopup(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_paste, null);
        messageView = (TextView) contentView.findViewById(R.id.paste_mainbody_view);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Copying and the toast happen only once a target has been shown. The popup is
                // dismissed in either case.
                if (copyTarget != null) {
                    ClipboardUtils.copyText(context, copyTarget.getText().toString());
                    Toasts.showText("复制成功");
                }
                popupWindow.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Measured before the PopupWindow is built so the show offsets are known.
        measureContent();

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(TextView target, PopupWindow.OnDismissListener listener) {
        showWithText(target, listener, "复 制");
    }

    public void showWithText(TextView target, PopupWindow.OnDismissListener listener, String text) {
        // An empty label keeps the previous text and the previous measurement.
        if (StringUtils.isNotEmpty(text)) {
            messageView.setText(text);
            measureContent();
        }
        this.copyTarget = target;
        // 重置状态
        popupWindow.dismiss();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        showAsDropDown(target, listener);
    }

    private void measureContent() {
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED on both axes measures the content at its natural size, independent of any
        // parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();
    }

    private void showAsDropDown(TextView target, PopupWindow.OnDismissListener listener) {
        // The popup is centred horizontally over the target: a target 300 wide and content 100
        // wide give an x offset of 100. The y offset moves the popup up from the target's bottom
        // edge by the target height plus the content height, so a target 40 high and content 60
        // high give -100, and the popup ends at the target's top edge.
        popupWindow.showAsDropDown(target, (target.getMeasuredWidth() - contentWidth) / 2, -target.getMeasuredHeight() - contentHeight);
        // A null listener leaves any earlier dismiss listener in place.
        if (listener != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }
}
