/*
 * Draws one filled bar covering a slot in a row of equal slots across the padded width. The bar's
 * place is a slot index plus a fractional offset, which lets it slide between slots. setSegment
 * stores these values and redraws.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class IndicatorView extends View {

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int count;

	private int index;

	private float offset;

	public IndicatorView(Context context, int fillColor) {
		super(context);
		setPaintColor(fillColor);
	}

	private void setPaintColor(int color) {
		paint.setColor(color);
	}

	public void setSegment(int count, int index, float offset) {
		this.count = count;
		this.index = index;
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int left = getPaddingLeft();
		// Example: width 400, no padding, count 4, index 1, offset 0.5 gives a slot 100 wide and a
		// bar from x 150 to 250.
		float offset =  (1.0f * (getWidth() - left - getPaddingRight())) / count;

		float start = left + (index + this.offset) * offset;

		canvas.drawRect(start, getPaddingTop(), start + offset, getHeight()
				- getPaddingBottom(), paint);

		super.onDraw(canvas);
	}

}
