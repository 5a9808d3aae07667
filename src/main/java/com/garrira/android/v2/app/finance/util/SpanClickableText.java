/*
 * Makes a span of text clickable and forwards each click to an optional SpanClickListener. While
 * the given activity is alive, it draws the span in a fixed resource color without an underline.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SpanClickableText extends ClickableSpan {

    public interface SpanClickListener {
        void onSpanClick();
    }

    private Activity activity;
    private SpanClickListener listener;

    public SpanClickableText(Activity act, SpanClickListener listener) {
        activity = act;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        NBSEventTraceEngine.onClickEventEnter(widget, this);
        // Clears the pressed state so the view does not stay highlighted after the tap.
        widget.setPressed(false);
        if (listener != null) {
            listener.onSpanClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // With a dead activity the paint is left untouched, so the span gets neither the link
        // color nor the underline.
        if (GarriraUtils.isContextAlive(activity)) {
            ds.setColor(activity.getResources().getColor(R.color.color_weak_3));
            ds.setUnderlineText(false);
        }
    }

}
