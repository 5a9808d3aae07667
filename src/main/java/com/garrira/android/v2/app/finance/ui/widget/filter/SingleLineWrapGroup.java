/*
 * Lays out every visible child in a single row at its content width, and when the row is wider
 * than the space offered, narrows the widest child to fit. onMeasure records each child's width in
 * childWidths and the row's size in lineWidth and lineHeight, and onLayout relies on those values
 * from the last measure pass. Placement uses the stored gravity to center the row, and
 * centerEachLine both centers each child vertically and decides how the first child's margin is
 * applied.
 */
package com.garrira.android.v2.app.finance.ui.widget.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class SingleLineWrapGroup extends LinearLayout {
	/**
	 * Row height and width from the last measure pass; lineWidth includes horizontal padding and
	 * child margins.
	 */
	private int lineHeight = 0;
	private int lineWidth = 0;
	/**
	 * Measured width per child index, read back by onLayout. Gone children have no entry, and a
	 * shrunk child holds its reduced width.
	 */
	private SparseIntArray childWidths = new SparseIntArray(2);
	int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	boolean centerEachLine = true;

	public SingleLineWrapGroup(Context context) {
		super(context);
	}

	public SingleLineWrapGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleLineWrapGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setGravity(int gravity) {
		// Overrides LinearLayout's gravity handling: the value is only stored for onLayout,
		// without calling super or requesting a layout.
		this.gravity = gravity;
	}

	public void setCenterEachLineIfNeed(boolean centerEachLine) {
		this.centerEachLine = centerEachLine;
	}

	// ================================MeasureMode============================
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		totalWidth = Math.max(getSuggestedMinimumWidth(), totalWidth);
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		int paddingHeight = getPaddingTop() + getPaddingBottom();

		int count = getChildCount();
		lineHeight = 0;
		lineWidth = paddingWidth;
		childWidths.clear();
		int maxChildWidth = 0, which = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			// Each pass resets the width to wrap content, undoing a shrink from the previous pass,
			// so children are first measured at their natural width.
			lp.width = LayoutParams.WRAP_CONTENT;
			child.measure(getChildMeasureSpec(widthMeasureSpec, paddingWidth, lp.width),
					getChildMeasureSpec(heightMeasureSpec, paddingHeight, lp.height));
			int cw = child.getMeasuredWidth();
			lineHeight = Math.max(child.getMeasuredHeight(), lineHeight);

			if (cw > maxChildWidth) {
				maxChildWidth = cw;
				which = i;
			}
			childWidths.put(i, cw);
			lineWidth = lineWidth + cw + lp.leftMargin + lp.rightMargin;
		}

		// shrink the widest child so the line fits the available width
		if (lineWidth > totalWidth) {
			// Only the widest child gives up space, and only if it is wider than the overflow.
			// Example: 300 available, 20 padding and children of 100, 150 and 80 with no margins
			// make lineWidth 350, so the 50 overflow shrinks the 150 child to 100 and lineWidth
			// becomes 300. If the widest child is too narrow, the row stays wider than its space.
			int shouldShrink = lineWidth - totalWidth;
			if (maxChildWidth > shouldShrink) {
				maxChildWidth = maxChildWidth - shouldShrink;
				childWidths.put(which, maxChildWidth);
				View child = getChildAt(which);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				lp.width = maxChildWidth;
				child.measure(getChildMeasureSpec(widthMeasureSpec, paddingWidth, lp.width),
						getChildMeasureSpec(heightMeasureSpec, paddingHeight, lp.height));
				lineWidth = totalWidth;
			}
		}

		// The measured width is the row width capped at the available width, then resolved against
		// the spec. The height is the tallest child plus vertical padding.
		totalWidth = Math.min(lineWidth, totalWidth);
		setMeasuredDimension(
				Math.max(resolveSize(totalWidth, widthMeasureSpec), getSuggestedMinimumWidth()),
				Math.max(resolveSize(lineHeight + paddingHeight, heightMeasureSpec),
						getSuggestedMinimumHeight()));
	}

	// ================================layout============================
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// CENTER_HORIZONTAL and CENTER_VERTICAL share bits with the edge gravities, hence each
		// axis is masked and compared as a whole.
		boolean gravityHorizontalCenter = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
		boolean gravityVerticalCenter = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
		int myWidth = r - l;
		int myHeight = b - t;
		// With horizontal centering, the row starts offset by half of what is left after
		// subtracting padding and lineWidth from the view width. Any other horizontal gravity
		// starts the row at the left padding.
		int curX = getPaddingLeft() + (gravityHorizontalCenter ? (myWidth - getPaddingLeft()
				- getPaddingRight() - lineWidth) / 2 : 0);
		int curY = getPaddingTop() + (gravityVerticalCenter ? (myHeight - getPaddingTop()
				- getPaddingBottom() - lineHeight) / 2 : 0);
		boolean isFirstItem = true;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;

			int cw = childWidths.get(i);
			int ch = child.getMeasuredHeight();
			// With centerEachLine, shorter children are centered within lineHeight; otherwise they
			// align to the row top.
			int mTop = curY + (centerEachLine ? (lineHeight - ch) / 2 : 0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			int rightMargin = lp.rightMargin;
			// Each later child sits after the previous child's right margin plus its own left
			// margin. With centerEachLine, the first child keeps at least its left margin from the
			// padding edge; otherwise the centering offset stands in for that margin. Offset 10
			// with margin 16 gives paddingLeft + 16, while offset 30 gives paddingLeft + 30.
			int mLeft = (isFirstItem ? (centerEachLine ? curX - getPaddingLeft() < lp.leftMargin
					? lp.leftMargin - (curX - getPaddingLeft()) + curX
					: curX : curX + lp.leftMargin) : curX + lp.leftMargin);
			isFirstItem = false;

			child.layout(mLeft, mTop, mLeft + cw, mTop + ch);
			curX = mLeft + cw + rightMargin;
		}
	}
}
