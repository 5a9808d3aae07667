/*
 * A TextView that turns given substrings of its text into clickable, non-underlined links. Callers
 * chain setTextWithLinks, setLinkColor and setOnLinkClickListener, then call applyLinks, which
 * builds the spans and installs the text. A click reports the link's position in the spans array
 * to the listener.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LinkClickSpanTextView extends TextView {
    String text;
    String[] spans;
    int linkColor;
    OnLinkClickListener listener;

    public LinkClickSpanTextView(Context context) {
        this(context, null);
    }

    public LinkClickSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkClickSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkClickSpanTextView setTextWithLinks(String text, String... spans) {
        this.text = text;
        this.spans = spans;
        // Plain text is set here only when there is nothing to link; otherwise the text appears
        // only once applyLinks runs.
        if(StringUtils.isEmpty(text) || spans == null || spans.length == 0) {
            setText(text);
        }
        return this;
    }

    public LinkClickSpanTextView setLinkColor(int color) {
        linkColor = color;
        return this;
    }

    public LinkClickSpanTextView setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void applyLinks() {
        if(StringUtils.isEmpty(text) || spans == null || spans.length == 0) {
            return;
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        int from = 0;
        for(int i = 0; i < spans.length; ++i) {
            // Searching resumes after the previous match, so spans must appear in the text in
            // array order. Example: text "terms and privacy" with spans {"privacy", "terms"} finds
            // privacy at 10, then looks for terms from 17 and skips it.
            int start = text.indexOf(spans[i], from);
            // A missing span gets no link and leaves the search position unchanged; its index is
            // still counted, so later links keep their array positions.
            if(start < 0) continue;

            from = start + spans[i].length();
            if(from > text.length()) from = text.length();

            // Inclusive flags make the span grow over text later inserted at either of its edges.
            spannable.setSpan(new LinkSpan(this, i, linkColor), start, from, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        setMovementMethod(LinkMovementHelper.getInstance());
        setText(spannable);
    }

    private static class LinkSpan extends ClickableSpan {
        /**
         * Position in the spans array, passed to onLinkClick.
         */
        int index;
        int color;
        LinkClickSpanTextView owner;

        public LinkSpan(LinkClickSpanTextView owner, int index, int color) {
            this.owner = owner;
            this.index = index;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // A color of 0, the default when setLinkColor was never called, becomes
            // color_weak_3. The resolved value is kept in the span.
            if (color == 0) {
                color = owner.getResources().getColor(R.color.color_weak_3);
            }
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {
            // The tracing enter and exit calls bracket the listener call.
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            if (owner.listener != null) {
                owner.listener.onLinkClick(owner, index);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(LinkClickSpanTextView view, int index);
    }
}
