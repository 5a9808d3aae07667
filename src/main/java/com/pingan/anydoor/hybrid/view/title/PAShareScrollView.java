/*
 * Horizontal scroller whose single child can be dragged past either end and then springs back.
 * onTouchEvent sends touches through commOnTouchEvent, which at an edge moves the child by
 * relayout and stores its first bounds in normal. On release, animation() slides the child back
 * and restores those bounds. While that animation runs, animationFinish makes every touch event
 * get dropped.
 */
package com.pingan.anydoor.hybrid.view.title;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class PAShareScrollView extends HorizontalScrollView {

	private View inner;

	private Rect normal = new Rect();

	private boolean animationFinish = true;

	/**
	 * Last finger x. A value of 0 means there is no previous point, so the next move measures from
	 * itself.
	 */
	private float x = 0.0F;

	
	public PAShareScrollView(Context context) {
		super(context);
	}

	public PAShareScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void animation() {

		TranslateAnimation ta = new TranslateAnimation(0.0F, -inner.getLeft(), 0.0F, normal.top - inner.getTop());
		ta.setDuration(200);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationFinish = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				inner.clearAnimation();
				inner.layout(normal.left, normal.top, normal.right, normal.bottom);
				normal.setEmpty();
				animationFinish = true;
			}
		});
		inner.startAnimation(ta);
	}

	private void commOnTouchEvent(MotionEvent ev) {
		if(animationFinish){
			switch (ev.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				x = ev.getX();
				super.onTouchEvent(ev);
				break;
				
			case MotionEvent.ACTION_UP:
				x = 0;
				if (isNeedAnimation()) {
					animation();
				}
				super.onTouchEvent(ev);
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (x == 0) {
					x = ev.getX();
				}
				final int deltaX = (int) (x - ev.getX());
				x = ev.getX();
				if (isNeedMove()) {
					if (normal.isEmpty()) {
						normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
					}
					// Moves the child by half the finger delta for a damped pull. A finger going
					// from 200 to 180 gives deltaX 20 and shifts the child 10 px left; integer
					// halving means a 1 px delta moves nothing.
					inner.layout(inner.getLeft() - deltaX / 2, inner.getTop(), inner.getRight() - deltaX / 2, inner.getBottom());
				}else{
					super.onTouchEvent(ev);
				}
				break;
				
			default:
				super.onTouchEvent(ev);
				break;
			}
		}
	}

	private boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	private boolean isNeedMove() {
		// At either end of the scroll range (0, or child width minus view width), drags move the
		// child instead of scrolling.
		int offset = inner.getMeasuredWidth() - getWidth();
		int scrollX = getScrollX();
		// 0是最左端，后面那个是最右端
		if (scrollX == 0 || scrollX == offset) {
			return true;
		}
		return false;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (inner == null) {
			return super.onTouchEvent(ev);
		} else {
			commOnTouchEvent(ev);
		}
		return true;
	}
}
