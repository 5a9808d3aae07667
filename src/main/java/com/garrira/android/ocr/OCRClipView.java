/*
 * Overlay that dims everything except a centered rectangle and marks that rectangle's corners with
 * green brackets, showing where the card should be aligned. The rectangle size comes from layout
 * attributes and defaults to 240dp square. onLayout centers it, and onDraw paints four mask bands
 * around it and then eight corner strokes. setMaskColor lets callers switch between a see-through
 * mask and an opaque one.
 */
package com.garrira.android.ocr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garrira.android.R;

/**
 * 自定义四边形透明区域view 支持自定义透明区域宽高、颜色
 */
public class OCRClipView extends View {
	private Paint paint = new Paint();
	/**
	 * Default mask is translucent black, with alpha 0x88 out of 0xff.
	 */
	private int maskColor = 0x88000000;
	private int offsetX, offsetY;
	private int rectWidth, rectHeight;

	public OCRClipView(Context context) {
		this(context, null);
	}

	public OCRClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OCRClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 读取属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClipView);
		// 240dp in pixels. For example, at density 3.0 this is 720px.
		int defaultWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources()
				.getDisplayMetrics());

		// Styleable indices 0 and 1 are read by position, so the attribute order in the ClipView
		// declaration decides which one is the width and which is the height.
		rectWidth = typedArray.getDimensionPixelSize(0, defaultWH);
		rectHeight = typedArray.getDimensionPixelSize(1, defaultWH);
		typedArray.recycle();
	}

	public void setMaskColor(int color) {
		// The view redraws only on a real change, and postInvalidate may be called from any
		// thread.
		if (color != maskColor) {
			maskColor = color;
			postInvalidate();
		}
	}

	public Point getRectSize() {
		return new Point(rectWidth, rectHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The offsets are recomputed only when the bounds change. For example, width 1080 and
		// rectWidth 720 give offsetX 180. If the rectangle is larger than the view, the offsets go
		// negative.
		if (changed) {
			// 取得透明区域的偏移量
			offsetX = (getWidth() - rectWidth) / 2;
			offsetY = (getHeight() - rectHeight) / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		paint.setColor(maskColor);
		// Top and bottom bands span the full width, while the side bands span only the rectangle's
		// height. This way no pixel is painted twice, which would darken the translucent mask
		// where bands overlap.
		canvas.drawRect(0, 0, width, offsetY, paint);
		canvas.drawRect(0, offsetY + rectHeight, width, height, paint);
		canvas.drawRect(0, offsetY, offsetX, offsetY + rectHeight, paint);
		canvas.drawRect(rectWidth + offsetX, offsetY, width, offsetY + rectHeight, paint);

		// A 6px stroke is centered on its line, so it reaches 3px to each side. The horizontal
		// arms therefore start 3px outside the corner to cover the vertical stroke's outer half.
		// Each arm is about 40px long.
		paint.setColor(0xff4cd964);
		paint.setStrokeWidth(6);
		// 四个边角的四个小角
		canvas.drawLine(offsetX - 3, offsetY, offsetX + 40, offsetY, paint);
		// The right edge is measured as width - offsetX. This equals offsetX + rectWidth when
		// width - rectWidth is even.
		canvas.drawLine(width - offsetX - 40, offsetY, width - offsetX + 3, offsetY, paint);

		canvas.drawLine(offsetX - 3, offsetY + rectHeight, offsetX + 40, offsetY + rectHeight, paint);
		canvas.drawLine(width - offsetX - 40, offsetY + rectHeight, width - offsetX + 3, offsetY + rectHeight, paint);

		canvas.drawLine(offsetX, offsetY, offsetX, offsetY + 40, paint);
		// The lower arms start at height - offsetY - 40. This equals offsetY + rectHeight - 40
		// when height - rectHeight is even.
		canvas.drawLine(offsetX, height - offsetY - 40, offsetX, offsetY + rectHeight, paint);

		canvas.drawLine(width - offsetX, offsetY, width - offsetX, offsetY + 40, paint);
		canvas.drawLine(width - offsetX, height - offsetY - 40, width - offsetX, offsetY + rectHeight, paint);
	}
}
