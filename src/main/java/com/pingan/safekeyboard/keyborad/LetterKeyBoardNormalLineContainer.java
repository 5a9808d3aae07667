/*
 * Row container for the other letter rows. It forces every key to the width supplied by the first
 * row and places the keys side by side, 6 dp apart, centred horizontally in the row.
 */
package com.pingan.safekeyboard.keyborad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 字母键盘非第一行容器
 * 
 */
public class LetterKeyBoardNormalLineContainer extends LinearLayout {

	private int keyButtonWidth;
	private Context context;
	/**
	 * Static, so the gap computed by any row is shared by all rows; it stays 0 until
	 * setKeyButtonWidth runs.
	 */
	private static int marginDistance;

	public LetterKeyBoardNormalLineContainer(Context context) {
		super(context);
		this.context = context;
	}

	public LetterKeyBoardNormalLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setKeyButtonWidth(int keyBtnWidth) {
		this.keyButtonWidth = keyBtnWidth;

		// The gap is recomputed on each call, and requestLayout then makes the new width take
		// effect on the next measure and layout.
		marginDistance = dip2px(context, 6);
        requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A width of 0 means none has arrived yet, so children keep their default measurement.
		if (keyButtonWidth != 0) {
			for (int i = 0; i < getChildCount(); i++) {

				getChildAt(i).measure(
						MeasureSpec.makeMeasureSpec(keyButtonWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
		
		// Example: 9 keys of 100 px with an 18 px gap give 900 + 8 * 18 = 1044 px.
		int width = keyButtonWidth * getChildCount() + (getChildCount() - 1) * marginDistance;
		int height = getMeasuredHeight();
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int childCount = getChildCount();
		int totalWidth = keyButtonWidth * childCount + (childCount - 1) * marginDistance; 
		
		int parentWidth = getMeasuredWidth();
		int parentHeight = getMeasuredHeight();
		
		// Left offset that centres the block, e.g. (1080 - 1044) / 2 = 18 px. Each child then
		// starts (width + gap) * i further right and fills the full row height.
		int startLeftPos = (parentWidth - totalWidth)/2;

		for (int i = 0; i < getChildCount(); i++) {

			View childView = getChildAt(i);

			int leftStart = startLeftPos + (childView.getMeasuredWidth() + marginDistance) * i;
			int rightEnd = leftStart + childView.getMeasuredWidth();

			childView.layout(leftStart, 0, rightEnd, parentHeight);
		}
	}
	
    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; at density 3, 6 dp gives 18.5, which truncates to 18.
        return (int) (dipValue * scale + 0.5f);
    }
}
