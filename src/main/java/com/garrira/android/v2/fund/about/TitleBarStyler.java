/*
 * Styles a TitleView in one of two ways. addFaqIcon puts a clickable icon-font view to the right
 * of the title text, and setRightAction turns the right text view into a labeled action. Both set
 * a white background and fixed text colors from resources. The single instance from getInstance
 * holds no state, so the two methods can be called in any order.
 */
package com.garrira.android.v2.fund.about;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.fund.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import jv.util.SizeUtility;

public class TitleBarStyler {
    /**
     * volatile ensures that a thread passing the unlocked check in getInstance sees a fully built
     * instance.
     */
    private static volatile TitleBarStyler instance = null;

    public static TitleBarStyler getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (TitleBarStyler.class) {
                if (instance == null) {
                    instance = new TitleBarStyler();
                }
            }
        }
        return instance;
    }

    private TitleBarStyler() {

    }

    public void addFaqIcon(TitleView titleView, Context context, final View.OnClickListener clickListener, String title) {
        titleView.setBackgroundColor(context.getResources().getColor(R.color.white));
        titleView.getLeftTextView().setTextColor(context.getResources().getColor(R.color.color_5c6bc2));
        titleView.setTitle(title);
        IconFontTextView iconFontTextView = new IconFontTextView(context);
        TextView titleTv = titleView.getTitleTv();
        titleTv.setTextColor(context.getResources().getColor(R.color.color_13334d));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon is placed right of the title text by its id, vertically centered, with 5 dp
        // converted to pixels on its left. The rules only take effect if the title container lays
        // out children as a RelativeLayout.
        params.addRule(RelativeLayout.RIGHT_OF, titleTv.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = SizeUtility.dip2px(context, 5.0F);
        iconFontTextView.setGravity(Gravity.CENTER);
        iconFontTextView.setVisibility(View.VISIBLE);
        iconFontTextView.setLayoutParams(params);
        iconFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        iconFontTextView.setTextColor(context.getResources().getColor(R.color.color_13334d));
        iconFontTextView.setText("\ue6ab");
        // The fixed id lets other code find the icon. Each call adds a new view, so calling this
        // twice on one title bar gives two icons with the same id.
        iconFontTextView.setId(R.id.myfund_hjb_title_faq);
        iconFontTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is reported to the tracing engine before and after the listener runs;
                // with a null listener the click is still traced but does nothing else.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView.getTitleContainer().addView(iconFontTextView);
    }

    public void setRightAction(TitleView titleView, Context context, View.OnClickListener clickListener, String title, String text) {
        titleView.setBackgroundColor(context.getResources().getColor(R.color.white));
        titleView.getLeftTextView().setVisibility(View.GONE);
        // A null title or null text becomes an empty string.
        titleView.setTitle(title == null ? "" : title);
        titleView.setRightVisible(true);
        titleView.getTitleTv().setTextColor(context.getResources().getColor(R.color.color_13334d));
        titleView.getRightTv().setVisibility(View.VISIBLE);
        titleView.getRightTv().setText(text == null ? "" : text);
        titleView.getRightTv().setBackgroundColor(context.getResources().getColor(R.color.white));
        titleView.getRightTv().setTextColor(context.getResources().getColor(R.color.color_5c6bc2));
        // A null listener leaves in place any listener already set on the right view.
        if (clickListener != null) {
            titleView.getRightTv().setOnClickListener(clickListener);
        }
    }
}
