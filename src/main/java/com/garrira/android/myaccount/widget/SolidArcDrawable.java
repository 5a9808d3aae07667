/*
 * Fills its bounds with one anti-aliased solid oval in a single colour. Bounds are copied into a
 * float rectangle whenever they change, and alpha and the colour filter go straight to the one
 * fill paint.
 */
package com.garrira.android.myaccount.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SolidArcDrawable extends Drawable {
	
	private Paint fillPaint;
	
	private RectF arcBounds = new RectF();
	
	public SolidArcDrawable(int color) {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		arcBounds.set(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		// A 360-degree sweep with the centre included draws a full ellipse inside the bounds,
		// which is a circle when the bounds are square.
		canvas.drawArc(arcBounds, 0, 360, true, fillPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		fillPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		fillPaint.setColorFilter(cf);
	}

}
