/*
 * Builds the overlay view shown while leaving for a broker page, entirely in code with no layout
 * file. The view is a full-size frame with a translucent dark fill, and a 270dp-wide card centred
 * in it. The card stacks an icon above a line of text. The text is the builder's payload, or a
 * fixed default notice when the payload is null.
 */
package com.garrira.android.stock.page.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.stock.R;
import com.garrira.android.util.helper.DensityUtil;

public class LeaveNotifyViewFactory implements EmbedDynamicFrame.ViewFactory {

    @Override
    public View getView(LayoutInflater inflater, View host, View.OnClickListener listener, EmbedFrameBuilder builder) {
        // Every view is created from the inflater's context so that it picks up the same theme and
        // resources as the host.
        Context context = inflater.getContext();

        // 内容布局
        LinearLayout animLayout = new LinearLayout(context);
        animLayout.setOrientation(LinearLayout.VERTICAL);
        animLayout.setBackgroundResource(R.drawable.shape_notify_bg);
        ImageView ivAnim = new ImageView(context);
        ivAnim.setImageResource(R.drawable.stock_icon_leave_notify);
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20dp top margin here, together with the text's 15dp top and 20dp bottom margins,
        // sets the card's padding, since the card itself has none.
        ivLp.topMargin = DensityUtil.dpToPx(20f);
        animLayout.addView(ivAnim, ivLp);

        TextView text = new TextView(context);
        // A non-null payload of any type is shown through String.valueOf, so a non-string payload
        // displays its toString form.
        text.setText(builder.getPayload() == null ?  "即将离开示例平台，为您跳转券商页面..." : String.valueOf(builder.getPayload()));
        text.setLineSpacing(0, 1.5f);
        text.setTextColor(context.getResources().getColor(R.color.color_13334d));
        // The size is turned into pixels first and then set in PX units, so the text scales with
        // screen density but ignores the user's font-scale setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(13.5f));
        text.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(15f);
        layoutParams.bottomMargin = DensityUtil.dpToPx(20f);
        animLayout.addView(text, layoutParams);

        // 根布局
        FrameLayout root = new FrameLayout(context);
        // The card is 270dp wide and wraps its height, and CENTER gravity keeps it in the middle
        // of the root frame whatever the screen size.
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(DensityUtil.dpToPx(270f),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLp.gravity = Gravity.CENTER;
        root.addView(animLayout, rootLp);
        // The alpha byte 0xBF (191 of 255, about 75%) lets the page underneath show dimly through
        // the dark fill.
        root.setBackgroundColor(0xBF2D3740);

        return root;
    }
}
