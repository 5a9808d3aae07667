/*
 * Fluent wrapper over a SpannableString: each call attaches a span over the range start to end,
 * and into puts the styled text on a TextView and returns it.
 */
package com.garrira.android.common.component;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

public class SpanBuilder {
	private SpannableString text = null;
	/**
	 * Passed as the flags argument of every setSpan call.
	 */
	private int gravity = Gravity.CENTER;
	
	public SpanBuilder(CharSequence content) {
		text = new SpannableString(content);
	}
	
	public static SpanBuilder of(CharSequence content) {
		return new SpanBuilder(content);
	}
	
	public SpanBuilder foregroundColor(int start, int end, int color) {
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		text.setSpan(colorSpan, start, end, gravity);
		return this;
	}
	
	/**
	 * dip true means size is in density-independent pixels.
	 */
	public SpanBuilder absoluteSize(int start, int end, int size, boolean dip) {
		AbsoluteSizeSpan absSpan = new AbsoluteSizeSpan(size, dip);
		text.setSpan(absSpan, start, end, gravity);
		return this;
	}
	
	public SpannableString into(TextView view) {
		if (view != null) {
			view.setText(text);
		}
		return text;
	}
}
