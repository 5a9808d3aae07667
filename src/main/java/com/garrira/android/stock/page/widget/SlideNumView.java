/*
 * Adds step-by-step rolling to the sliding text view: when an animation type is chosen, each
 * character moves one character code at a time toward its target, with one slide-duration segment
 * per step. animateChange measures the largest code gap and seeds the intermediate string.
 * onAnimationEvent calls computeRolling as each step boundary passes and rescales progress to the
 * current step. drawMasked then draws the intermediate string with roll, fade, blend or reveal
 * styling, and with ANIM_NONE each call falls through to the parent.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garrira.android.common.widget.Animation2;
import com.garrira.android.common.widget.GeometryUtil;

public class SlideNumView extends SlideCharView {
	
	public static int ANIM_NONE = 0x00;
	public static int ANIM_ROLL = 0x01;
	public static int ANIM_FADE = 0x02;
	public static int ANIM_BLEND = 0x03;
	public static int ANIM_REVEAL = 0x04;
	
	private int animType = ANIM_NONE;
	
	protected char[] rollingChars;
	protected int settledCount;
	/**
	 * lastStep is the last step applied; maxStep is the largest per-position code gap.
	 */
	protected int lastStep = 0, maxStep;
	/**
	 * Padding of the string being left in the current step, which drawRolling uses to skip the old
	 * padding.
	 */
	protected int savedStartPadding;
	
	public SlideNumView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public void setText(String text){
		setText3(text, true);
	}
	
	public void setUpdateNumAnimType(int animType){
		this.animType = animType;
	}
	
	@Override
	protected void animateChange(String after, String before){
		
		int animator;
		if(animType != ANIM_NONE){
			animator = slideDuration > 0 ? 1 : 0;
		}else{
			super.animateChange(after, before);
			return;
		}

		// 更新首个差异位置
		// 开始字符串为空，不判断文字差异，直接从index=0开始滑动，并且结束字符串必须不为空
		if (-1 == firstDiffIndex && TextUtils.isEmpty(before) && !TextUtils.isEmpty(after)) {
			firstDiffIndex = 0;
		}

		// 计算渐变文字
		if (flag.isSet(64)) {
			flag.clear(64);
			rollingChars = null;
			lastStep = 0;
			maxStep = 0;
			for (int i = 0; i < maxLength; ++i) {
				// For example, "00012" to "00019" gives maxStep 7, so the slide lasts 7 times
				// slideDuration.
				maxStep = Math.max(maxStep, Math.abs(endChars[i] - startChars[i]));
			}
			computeRolling();
		}
		
		flag.set(64);
		if(0 != animator){
			if(startPadding != endPadding){
				// 动画结束后需要修正文本宽度
				flag.set(256);
			}
			createAnimation(8, 0, 1f, maxStep * slideDuration).start();
		} else {
			if(maskDuration > 0) {
				createAnimation(16, 0, 1f, maskDuration >> 1).start();
			}
		}
	}
	
	/**
	 * Advances the rolling by one step. The first call copies startChars into rollingChars; later
	 * calls copy the previous intermediate string into startChars so that the step animates away
	 * from it. Each position then moves one code toward endChars, such as '2' to '3'. settledCount
	 * counts padChars inside the padding region from the padded edge, which gives the current
	 * padding of the intermediate string.
	 */
	protected void computeRolling() {
		// 初始化显示字符串（使用起始字符串）
		if (null == rollingChars) {
			rollingChars = new char[maxLength];
			savedStartPadding = startPadding;
			System.arraycopy(startChars, 0, rollingChars, 0, maxLength);
		} else {
			savedStartPadding = settledCount;
			System.arraycopy(rollingChars, 0, startChars, 0, maxLength);
		}

		// 根据文字差异更新中间字符串
		for (int i = 0; i < maxLength; ++i) {
			// 每次只向目标字符移动一个编码值
			int diff = endChars[i] - rollingChars[i];
			if (diff > 0) {
				rollingChars[i] += 1;
			} else if (diff < 0) {
				rollingChars[i] -= 1;
			}
		}

		// 更新已经稳定的字符数
		int start = Math.max(startPadding, endPadding);
		settledCount = 0;
		// 计数结果存放在settledCount
		if (flag.isSet(128)) {
			for (int i = 0; i < start; ++i) {
				if (rollingChars[i] == padChar) {
					++settledCount;
				} else {
					break;
				}
			}
		} else {
			int right = maxLength - start;
			for (int i = maxLength - 1; i >= right; --i) {
				if (rollingChars[i] == padChar) {
					++settledCount;
				} else {
					break;
				}
			}
		}
	}

	protected void drawRolling(Canvas canvas, float x, float y, int rollOld, int rollNew) {
		float yNew = y, yOld = y, yUpNew = 0, yUpOld = 0, yDownNew = 0, yDownOld = 0;
		// 位置参数
		int newFirst = flag.isSet(128) ? settledCount : 0;
		int newLast = newFirst + maxLength - settledCount;

		int oldFirst = flag.isSet(128) ? savedStartPadding : 0;
		int oldLast = oldFirst + maxLength - savedStartPadding;

		// 文字绘制区域及颜色
		int color = paint.getColor();

		// 字符新旧位置及颜色
		if (animType == ANIM_FADE) {
			yNew = y + getCharOffset(true);
			yOld = y + getCharOffset(false);
		} else if (animType == ANIM_ROLL) {
			yUpNew = y + getRollOffset(true, true);
			yDownNew = y + getRollOffset(true, false);

			yUpOld = y + getRollOffset(false, true);
			yDownOld = y + getRollOffset(false, false);
		}

		for (int m = 0; m < maxLength; ++m) {
			// 字符无差异
			if (rollingChars[m] == startChars[m]) {
				if (m >= newFirst && m < newLast) {
					paint.setColor(color);
					canvas.drawText(endChars, m, 1, x, y, paint);
				}
			}
			// 字符均存在差异绘制新旧文字
			else {
				if (animType == ANIM_ROLL) {
					// Each character rolls in the direction of its own code change: a rising code
					// moves up and a falling one moves down.
					if (rollingChars[m] > startChars[m]) {
						yNew = yUpNew;
						yOld = yUpOld;
					} else {
						yNew = yDownNew;
						yOld = yDownOld;
					}
				}
				if (m >= oldFirst && m < oldLast) {
					paint.setColor(rollOld);
					canvas.drawText(startChars, m, 1, x, yOld, paint);
				}
				if (m >= newFirst && m < newLast) {
					paint.setColor(rollNew);
					canvas.drawText(rollingChars, m, 1, x, yNew, paint);
				}
			}

			x += charWidths[m];
		}
	}
	
	@Override
	protected boolean drawMasked(Canvas canvas, float x, float y) {
		boolean ret = false;
		if(animType == ANIM_NONE){
			ret = super.drawMasked(canvas, x, y);
		}else
		// 根据不同的效果绘制字符串
		if (-1 != firstDiffIndex && null != rollingChars) {
			// 文字绘制区域及颜色
			int color = paint.getColor();

			if (animType == ANIM_REVEAL) {
				// Reveal draws the intermediate string in place with no motion or fade, so it only
				// changes on step boundaries.
				int start = flag.isSet(128) ? settledCount : 0;
				canvas.drawText(rollingChars, start, maxLength - settledCount, x, y, paint);
			} else if (animType == ANIM_BLEND) {
				// Blend caps the old char at alpha 100 and keeps the new one at 127 or more, with
				// no vertical motion, because drawRolling only offsets for fade and roll.
				int rollOld = GeometryUtil.withAlpha(color, (int) (100 * (1 - progress)));
				int rollNew = GeometryUtil.withAlpha(color, (int) (255 * Math.max(progress, 0.5f)));
				drawRolling(canvas, x, y, rollOld, rollNew);
			} else {
				int rollOld = GeometryUtil.withAlpha(color, (int) (255 * (1 - progress)));
				int rollNew = GeometryUtil.withAlpha(color, (int) (255 * progress));
				drawRolling(canvas, x, y, rollOld, rollNew);
			}
			paint.setColor(color);

			ret = true;
		}

		return ret;
	}
	
	/**
	 * Like getCharOffset, but the direction is chosen per character. Moving up, the new char goes
	 * from one height below to the baseline and the old one from the baseline to one height above;
	 * moving down is the reverse. For example, height 40, progress 0.5 and up give new +20 and old
	 * -20.
	 */
	protected float getRollOffset(boolean start, boolean up) {
		float offset = progress;
		if (start) {
			if (up) {
				offset = 1 - offset;
			} else {
				offset = offset - 1;
			}
		} else {
			if (up) {
				offset = -offset;
			}
		}
		return offset * textBounds.height();
	}
	
	// 滚动动画进行中时按步数更新中间字符串
	@Override
	protected void onAnimationEvent(int type, Animation2 animation) {
			
		if(animType != ANIM_NONE && flag.isSet(8) && animation.isRunning()){
			boolean redraw = true;
			// Progress is split into a step number and a fraction. maxStep 7 at progress 0.5 gives
			// step 3 and a fraction of 0.5, so offsets and alphas repeat within each step.
			int step = (int) (animation.getProgress() * maxStep);
			if (step > lastStep) {
				computeRolling();
				lastStep = step;
			} else {
				// 逐步显示模式下，步数未变化时无需重绘
				if (animType == ANIM_REVEAL) {
					redraw = false;
				}
			}
			progress = animation.getProgress() * maxStep - step;
			if (redraw) {
				invalidate();
			}
		}else{
			// Start and end events, and any event when animType is ANIM_NONE, go to the parent,
			// which sets or clears the bit and chains the blur.
			super.onAnimationEvent(type, animation);
		}
	}
}
