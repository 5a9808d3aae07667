/*
 * Draws optional thin lines along the top and bottom edges of a host view. The owner sets the
 * fields or calls the setters, then calls drawBorders from its own drawing code with its canvas.
 * Each setter stores one value and asks the view given to the constructor to redraw. Colors reach
 * the paints only through updatePaints or refresh(true), so changing a color field alone does not
 * change what is drawn.
 */
package com.garrira.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.garrira.android.util.helper.DensityUtil;

public class BorderHelper {

	/**
	 * Thickness of both lines: 0.5 dp converted to pixels once, when the class loads.
	 */
	public static final int dividerHeight = DensityUtil
			.dpToPx(0.5f);

	public boolean showTop;
	public boolean showBottom;

	public int topStart;
	public int topEnd;
	public int topColor;
	public int topWidth;

	public int bottomStart;
	public int bottomEnd;
	public int bottomColor;
	public int bottomWidth;

	public Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private View view;

	public BorderHelper(View view) {
		this.view = view;
	}

	/**
	 * Sizes come from the view passed here, not the one stored by the constructor. Example: width
	 * 1080, topStart 48, topEnd 0 gives a top line from x 48 to 1080. The bottom line fills the
	 * last dividerHeight pixels of the height.
	 */
	public void drawBorders(Canvas canvas, View view) {

		if (canvas == null || view == null)
			return;

		if (showTop) {
			canvas.drawRect(topStart, 0, view.getWidth() - topEnd,
					dividerHeight, topPaint);
		}

		if (showBottom) {
			canvas.drawRect(bottomStart, view.getHeight() - dividerHeight,
					view.getWidth() - bottomEnd, view.getHeight(),
					bottomPaint);
		}
	}

	public void updatePaints() {
		topPaint.setColor(topColor);
		topPaint.setStrokeWidth(topWidth * 1.0f);
		bottomPaint.setColor(bottomColor);
		bottomPaint.setStrokeWidth(bottomWidth * 1.0f);
	}

	public void setTopVisible(boolean topVisible) {
		this.showTop = topVisible;
		invalidateBorders();
	}

	public void setTopStart(int topStart) {
		this.topStart = topStart;
		invalidateBorders();
	}

	public void setBottomVisible(boolean bottomVisible) {
		this.showBottom = bottomVisible;
		invalidateBorders();
	}

	public void setBottomStart(int bottomStart) {
		this.bottomStart = bottomStart;
		invalidateBorders();
	}

	/**
	 * These aliases forward to the same top and bottom fields as the setters above.
	 */
	public void setTopLineVisible(boolean topVisible) {
		setTopVisible(topVisible);
	}

	public void setBottomLineMarginLeft(int bottomStart) {
		setBottomStart(bottomStart);
	}

	/** The first (top) line of a row under its other name. */
	public void setLeftVisible(boolean topVisible) {
		setTopVisible(topVisible);
	}

	public void setLeftMargin(int topStart) {
		setTopStart(topStart);
	}

	/** The second (bottom) line of a row under its other name. */
	public void setRightVisible(boolean bottomVisible) {
		setBottomVisible(bottomVisible);
	}

	public void setRightMargin(int bottomStart) {
		setBottomStart(bottomStart);
	}

	public void invalidateBorders() {
		refresh(false);
	}

	/**
	 * With update true the paints first take the current color and width fields. invalidateBorders
	 * passes false, so the setters leave the paints as they are.
	 */
	public void refresh(boolean update) {
		if (update) {
			updatePaints();
		}
		if (view != null) {
			view.invalidate();
		}
	}
}
