/*
 * Draws one line of text that animates when its value changes. Each new string is padded to the
 * old one's length, per-character widths and a bounds rectangle are measured, and changed
 * characters slide vertically while they cross-fade, followed by an optional blur pulse. setText3
 * drives the sequence: updateText lays out the padded arrays, animateChange starts the slide (bit
 * 8) or mask (bits 16 and 32) animation, and onAnimationEvent feeds progress back, chains the next
 * phase and invalidates. Bits in the inherited flag hold the slide mode (1, 2, 4), whether text
 * has been set (64), the padding side (128) and a pending width fix (256), and drawContent reads
 * all of this shared state on every frame.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.Animation2;
import com.garrira.android.common.widget.GeometryUtil;
import com.garrira.android.common.widget.PaintView;

public class SlideCharView extends PaintView {
	// 无内容时显示的默认文本
	protected String defaultText = "----";
	/**
	 * The current trimmed text, which also serves as the "before" side when the next value
	 * arrives.
	 */
	protected String text = "";
	// 文本布局方式
	protected int gravity = 0;
	// 动画方向（由新旧文本的比较结果决定）
	protected int direction = 0;
	// 新旧文本中较长者的字符个数
	protected int maxLength;
	// 旧文本的填充字符数量
	protected int startPadding;
	// 新文本的填充字符数量
	protected int endPadding;
	// 文本内容和填充字符
	protected char[] startChars, endChars;
	// 各字符显示宽度
	protected float[] charWidths = null;
	// 文本布局范围
	protected Rect textBounds = new Rect();
	// 展示动画时，起始差异字符索引
	protected int firstDiffIndex = -1;
	// 动画的当前状态
	protected float progress = Float.NaN;

	// 动画时长
	protected int slideDuration = 450;
	/**
	 * Total length of the blur pulse; its rising and falling halves each run for half of it.
	 */
	protected int maskDuration = 300;

	// 填充字符
	protected char padChar = '0';
	// 模糊效果
	protected float blurScale = 0.5f;

	// 文本显示的最大高度
	protected int maxTextHeight = -1;

	public SlideCharView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		// 初始状态标志
		flag.set(49);
		// 使用软件绘制层
		ViewUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);

		blurScale = blurScale * density;

		// 布局时文本绘制时需要一些预留空间
		if (0 == getPaddingTop() || 0 == getPaddingBottom()) {
			// When either vertical padding is zero, all four sides are replaced with one dp
			// converted to pixels.
			int padding = (int) density;
			setPadding(padding, padding, padding, padding);
		}
	}

	protected boolean notifyChanged() {
		// True when there is something to draw: either text has been set (bit 64), or there are no
		// chars yet and a non-empty default text will be shown. Setters use it to skip redraws
		// that would change nothing.
		return flag.isSet(64) || !TextUtils.isEmpty(defaultText) && null == endChars;
	}

	/*
	 * 状态控制
	 */
	public void setDurations(int slide, int mask) {
		if (slide >= 0) {
			slideDuration = slide;
		}
		if (mask >= 0) {
			maskDuration = mask;
		}
	}

	public int getSlideDuration() {
		return slideDuration;
	}

	public int getMaskDuration() {
		return maskDuration;
	}

	public int getSlidMode() {
		// Reads only the mode bits under mask 7, which select the drawing branch in drawMasked.
		return flag.getValue(7);
	}

	public void setSlidMode(int mode) {
		// A mode with none of the low three bits is ignored; otherwise the current mode bits are
		// cleared before the new ones are set, so the old mode does not linger.
		if (0 != (mode & 7)) {
			flag.clear(getSlidMode());
			flag.set(mode);
		}
	}

	public void setDefaultText(String text) {
		this.defaultText = text;
		if (null == this.endChars) {
			requestLayout();
		}
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		if (notifyChanged()) {
			invalidate();
		}
	}

	// sp
	public void setTextSize(float size) {
		if (size > 0) {
			float oldSize = paint.getTextSize();
			float newSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources()
					.getDisplayMetrics());
			if (oldSize != newSize) {
				paint.setTextSize(newSize);
				if (!TextUtils.isEmpty(text)) {
					// Lays out the same string as both old and new, so widths and bounds follow
					// the new size with no characters differing.
					updateText(text, text);
				}
			}
		}
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		if (notifyChanged()) {
			invalidate();
		}
	}

	public void setMaxTextHeight(int maxHeight) {
		if (maxTextHeight != maxHeight) {
			maxTextHeight = maxHeight;
			// Re-lays out only when bounds already exist and their height differs from the new
			// limit.
			if (!textBounds.isEmpty() && maxTextHeight != textBounds.height()) {
				if (!TextUtils.isEmpty(text)) {
					updateText(text, text);
				}
			}
		}
	}
	
	// dp
	public void setPaintStrokeWidth(float width) {
		if (width > 0) {
			paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getContext()
					.getResources().getDisplayMetrics()));
			invalidate();
		}
	}

	public void setText3(String content, boolean slide) {
		if (null == content) {
			content = "";
		}
		content = content.trim();

		if (!TextUtils.equals(content, text)) {
			// Bit 128 records the padding side for buildChars and the drawing code: when set, pad
			// chars go before the text and keep it right-aligned.
			if (slide != flag.isSet(128)) {
				if (slide) {
					flag.set(128);
				} else {
					flag.clear(128);
				}
			}

			flag.clear(64);

			// 控制滚动动画方向
			if (null == content) {
				direction = -1;
			} else {
				// The comparison is by characters, not by number. For example, "12.5" against
				// "12.3" is positive, so the new text slides in from below; "9" against "10" is
				// also positive.
				direction = content.compareTo(text);
			}

			updateText(content, text);
			flag.set(64);
			// Bit 64 is set before animateChange so drawing switches from the default text to
			// endChars. text is replaced only afterwards because animateChange still needs the old
			// value.
			animateChange(content, text);

			text = content;
		}
	}

	protected void animateChange(String after, String before) {
		// 更新首个差异位置
		// 开始字符串为空，不判断文字差异，直接从index=0开始滑动，并且结束字符串必须不为空
		if (-1 == firstDiffIndex && TextUtils.isEmpty(before) && !TextUtils.isEmpty(after)) {
			firstDiffIndex = 0;
		}

		if (slideDuration > 0 && 0 != getSlidMode()) {
			// Different paddings mean the lengths differ, so bit 256 asks onAnimationEvent to call
			// refreshWidth once the slide ends.
			if(startPadding != endPadding){
				// 动画结束后需要修正文本宽度
				flag.set(256);
			}
			// The slide runs first, with progress from 0 to 1, and the blur pulse is chained when
			// it ends. Without a slide mode or duration, only the rising half of the mask starts
			// here, and its end chains the falling half.
			createAnimation(8, 0, 1f, slideDuration).start();
		} else if (maskDuration > 0) {
			createAnimation(16, 0, 1f, maskDuration >> 1).start();
		}
	}

	protected void updateText(String after, String before) {
		// The width array is reused when the length is unchanged and reallocated otherwise.
		int lastWidthLength = null == charWidths ? 0 : charWidths.length;
		// 按文本最大长度填充空白
		maxLength = Math.max(before.length(), after.length());
		if (0 == maxLength) {
			endChars = startChars = null;
			startPadding = endPadding = 0;
			firstDiffIndex = -1;
			textBounds.setEmpty();
		}

		// 填充空白
		startPadding = maxLength - before.length();
		// Example: with maxLength 5, before "12" and padChar '0', startPadding is 3. startChars
		// becomes "00012" when bit 128 is set and "12000" otherwise.
		startChars = buildChars(startPadding, before);

		// 填充空白
		endPadding = maxLength - after.length();
		endChars = buildChars(endPadding, after);

		// 更新首个差异位置
		firstDiffIndex = diffIndex(endChars, startChars, 0, maxLength);

		// 更新各字符宽度，以便计算滚动时的中间位置
		if (lastWidthLength != maxLength) {
			charWidths = new float[maxLength];
		}
		// Widths come from the new padded chars and are shared by every draw pass and by
		// refreshWidth, so old characters are placed at the new characters' widths.
		paint.getTextWidths(endChars, 0, maxLength, charWidths);

		// Rect's hash over its four edges acts as a layout fingerprint, with -1 standing for no
		// previous bounds.
		int lastLayout = textBounds.isEmpty() ? -1 : textBounds.hashCode();
		float width = 0;
		for (int i = 0; i < maxLength; ++i) {
			width += charWidths[i];
		}

		// 高度可能发生变化，调整到合适的位置
		int lastTextHeight = textBounds.height();
		// getTextBounds puts top above the baseline as a negative value. The height is normalized
		// only when it changed from the previous layout.
		paint.getTextBounds(endChars, 0, maxLength, textBounds);
		if (lastTextHeight != textBounds.height()) {
			adjustTextBounds(false);
		}
		textBounds.left = 0;
		// The horizontal extent becomes the summed advance widths, padding included, starting at
		// 0. Adding 0.5 before rounding turns 41.2 into 42.
		textBounds.right = Math.round(width + 0.5f);
		if (textBounds.hashCode() != lastLayout) {
			requestLayout();
		}
	}

	/**
	 * Normalizes the height of textBounds around its centre and returns whether it changed. Bounds
	 * taller than the font height (descent minus ascent), or taller than maxTextHeight, shrink to
	 * the smaller of the two: bounds 60, font 50 and max 40 move each edge in by 10. Bounds under
	 * half the font height, such as dashes, grow to the suggested minimum content height; when
	 * forced and nothing would grow, they grow to half the font height.
	 */
	protected boolean adjustTextBounds(boolean force) {
		boolean ret = true;
		int fontHeight = (int) (paint.descent() - paint.ascent());
		int boundsHeight = textBounds.height();

		if (boundsHeight > fontHeight || maxTextHeight > 0 && boundsHeight > maxTextHeight) {
			if (maxTextHeight > 0) {
				fontHeight = Math.min(maxTextHeight, fontHeight);
			}
			if (fontHeight != boundsHeight) {
				int offset = (boundsHeight - fontHeight) / 2;
				textBounds.top += offset;
				textBounds.bottom -= offset;
			} else {
				ret = false;
			}
		} else if (boundsHeight < fontHeight >> 1) {
			int targetHeight = Math.max(getSuggestedMinimumHeight() - getPaddingTop() - getPaddingBottom(),
					boundsHeight);
			if (targetHeight == boundsHeight && force) {
				targetHeight = (int) ((paint.descent() - paint.ascent()) / 2.0f);
			}
			if (targetHeight != boundsHeight) {
				int offset = (targetHeight - boundsHeight) / 2;
				textBounds.top -= offset;
				textBounds.bottom += offset;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	protected void refreshWidth() {
		// 修正文本宽度，主要用于文字动画结束后，修正旧字符串宽度，将其扣除
		if (null != endChars) {
			// Sums only the real characters of the new text and skips padding at the front (bit
			// 128) or at the back. For example, "00012" with endPadding 3 sums the widths of "12".
			int start = flag.isSet(128) ? endPadding : 0;
			int last = start + maxLength - endPadding;
			float width = 0;
			for (; start < last; ++start) {
				width += charWidths[start];
			}

			textBounds.left = 0;
			textBounds.right = Math.round(width + 0.5f);
			requestLayout();
		}
	}

	// 填充n个填充字符
	protected char[] buildChars(int number, String str) {
		// Pad chars are appended first. With bit 128 the string goes after them; otherwise it is
		// inserted at index 0 ahead of them.
		StringBuilder builder = new StringBuilder(str.length() + number + 1);
		for (int i = 0; i < number; ++i) {
			builder.append(padChar);
		}
		if (flag.isSet(128)) {
			builder.append(str);
		} else {
			builder.insert(0, str);
		}
		return builder.toString().toCharArray();
	}

	protected final int diffIndex(char[] after, char[] before, int start, int count) {
		int i = 0;
		// Returns the first index below count where the arrays differ, or -1 when all of them
		// match.
		while (i < count && after[i] == before[i]) {
			++i;
		}
		return (i == count) ? -1 : i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (null == endChars && TextUtils.isEmpty(defaultText)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Before any text is laid out, the default text's bounds size the view. They are
			// normalized with force so that a flat placeholder still gets height.
			if (textBounds.isEmpty() || 0 == textBounds.width()) {
				if (null != defaultText) {
					int lastHeight = textBounds.height();
					paint.getTextBounds(defaultText, 0, defaultText.length(), textBounds);
					int bh = textBounds.height();
					if (lastHeight != bh) {
						adjustTextBounds(true);
					}
				}
			}
			int width = textBounds.width() + getPaddingLeft() + getPaddingRight();
			int height = textBounds.height() + getPaddingTop() + getPaddingBottom();
			// Each dimension is the content plus padding, resolved against the parent spec and
			// never below the suggested minimum.
			setMeasuredDimension(Math.max(resolveSize(width, widthMeasureSpec), getSuggestedMinimumWidth()),
					Math.max(resolveSize(height, heightMeasureSpec), getSuggestedMinimumHeight()));
		}
	}

	@Override
	protected void drawContent(Canvas canvas, Rect content, boolean below) {
		if (notifyChanged()) {
			int width = content.width();
			int height = content.height();

			// textBounds.top is negative relative to the baseline, so subtracting it moves y from
			// the top of the content area down to the baseline.
			float x = content.left - textBounds.left;
			float y = content.top - textBounds.top;

			// 更新文本在控件内的位置
			if (Gravity.RIGHT == (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)) {
				// Gravity shifts the text within the content area. For example, width 200 and text
				// width 120 centered adds 40.
				x += width - textBounds.width();
			} else if (Gravity.CENTER_HORIZONTAL == (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)) {
				x += (width - textBounds.width()) / 2;
			}
			if (Gravity.BOTTOM == (gravity & Gravity.VERTICAL_GRAVITY_MASK)) {
				y += height - textBounds.height();
			} else if (Gravity.CENTER_VERTICAL == (gravity & Gravity.VERTICAL_GRAVITY_MASK)) {
				y += (height - textBounds.height()) / 2;
			}

			// 使用掩码模糊文字图片
			applyMaskFilter();

			// 执行绘制操作
			if (!flag.isSet(64)) {
				canvas.drawText(defaultText, x, y, paint);
			} else if (!flag.isSet(8) || !drawMasked(canvas, x, y)) {
				int first = flag.isSet(128) ? endPadding : 0;
				// The count maxLength - endPadding covers just the real characters.
				canvas.drawText(endChars, first, maxLength - endPadding, x, y, paint);
			}
		}
	}

	protected boolean drawMasked(Canvas canvas, float x, float y) {
		boolean ret = false;

		// 根据不同的效果绘制字符串
		if (-1 != firstDiffIndex) {
			// 文字绘制区域及颜色
			int color = paint.getColor();
			// With bit 128, real characters start after the padding; otherwise they start at 0.
			int oldFirst = flag.isSet(128) ? startPadding : 0;

			int newFirst = flag.isSet(128) ? endPadding : 0;

			// Mode 1 animates each position whose characters differ, mode 2 keeps positions before
			// firstDiffIndex still, and mode 4 animates every position.
			if (flag.isSet(1)) {
				drawNumChars(canvas, x, y, newFirst, oldFirst);
			} else if (flag.isSet(2)) {
				drawSlideChars(canvas, x, y, newFirst, oldFirst, firstDiffIndex);
			} else if (flag.isSet(4)) {
				drawSlideChars(canvas, x, y, newFirst, oldFirst, 0);
			}

			paint.setColor(color);
			ret = true;
		}

		return ret;
	}

	protected void drawSlideChars(Canvas canvas, float x, float y, int newFirst, int oldFirst, int firstDiff) {
		// 位置参数
		int newLast = newFirst + maxLength - endPadding;
		int oldLast = oldFirst + maxLength - startPadding;

		// 文字绘制区域及颜色
		int color = paint.getColor();
		// New chars fade in and old ones fade out as progress goes from 0 to 1. Progress 0.25
		// gives alphas 63 and 191.
		int colorNew = GeometryUtil.withAlpha(color, (int) (255 * progress));
		int colorOld = GeometryUtil.withAlpha(color, (int) (255 * (1 - progress)));

		// 字符新旧位置及颜色
		float yNew = y + getCharOffset(true);
		float yOld = y + getCharOffset(false);

		// 绘制字符
		for (int i = 0; i < maxLength; ++i) {
			// 字符无差异
			if (i < firstDiff) {
				if (i >= newFirst && i < newLast) {
					paint.setColor(color);
					canvas.drawText(endChars, i, 1, x, y, paint);
				}
			}
			// 字符均存在差异绘制新旧文字
			else {
				if (i >= newFirst && i < newLast) {
					paint.setColor(colorNew);
					canvas.drawText(endChars, i, 1, x, yNew, paint);
				}
				if (i >= oldFirst && i < oldLast) {
					paint.setColor(colorOld);
					canvas.drawText(startChars, i, 1, x, yOld, paint);
				}
			}

			// Both strings advance by the same widths, so the old and new chars stack in one
			// column.
			x += charWidths[i];
		}
	}

	protected void drawNumChars(Canvas canvas, float x, float y, int newFirst, int oldFirst) {
		// 位置参数
		int newLast = newFirst + maxLength - endPadding;
		int oldLast = oldFirst + maxLength - startPadding;

		// 文字绘制区域及颜色
		int color = paint.getColor();
		int colorNew = GeometryUtil.withAlpha(color, (int) (255 * progress));
		int colorOld = GeometryUtil.withAlpha(color, (int) (255 * (1 - progress)));

		// 字符新旧位置及颜色
		float yNew = y + getCharOffset(true);
		float yOld = y + getCharOffset(false);

		// 绘制字符
		for (int i = 0; i < maxLength; ++i) {
			// 字符无差异
			if (endChars[i] == startChars[i]) {
				if (i >= newFirst && i < newLast) {
					paint.setColor(color);
					canvas.drawText(endChars, i, 1, x, y, paint);
				}
			}
			// 字符均存在差异绘制新旧文字
			else {
				if (i >= newFirst && i < newLast) {
					paint.setColor(colorNew);
					canvas.drawText(endChars, i, 1, x, yNew, paint);
				}
				if (i >= oldFirst && i < oldLast) {
					paint.setColor(colorOld);
					canvas.drawText(startChars, i, 1, x, yOld, paint);
				}
			}

			x += charWidths[i];
		}
	}

	// 根据动画状态计算应绘制的位置
	protected float getCharOffset(boolean isCur) {
		float offset = progress;
		if (isCur) {
			if (direction > 0) {
				offset = 1 - offset;
			} else {
				offset = offset - 1;
			}
		} else {
			if (direction > 0) {
				offset = -offset;
			}
		}
		return offset * textBounds.height();
	}

	// 通过掩码创建模糊效果
	protected void applyMaskFilter() {
		// During bits 16 or 32 a solid blur is applied whose radius scales with progress, which
		// rises and then falls across the two halves. Outside these phases any blur filter is
		// removed.
		if (0 != flag.getValue(48)) {
			float radius = blurScale * progress;
			if (radius > 0) {
				paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
			}
		} else if (paint.getMaskFilter() instanceof BlurMaskFilter) {
			paint.setMaskFilter(null);
		}
	}

	@Override
	protected void onAnimationEvent(int type, Animation2 animation) {
		progress = animation.getProgress();

		// A starting animation raises its own type bit, which drawContent and applyMaskFilter
		// read; its end clears that bit.
		if (animation.isStarted()) {
			flag.set(type);
		} else if (animation.isEnded()) {
			if (maskDuration > 0) {
				// The end of the slide (8) fixes the width if requested and then starts the rising
				// blur (16, 0 to 1). The end of that phase starts the falling blur (32, 1 to 0).
				// With maskDuration 0 the chain stops after the slide.
				if (8 == type) {
					if (flag.isSet(256)) {
						refreshWidth();
						flag.clear(256);
					}
					createAnimation(16, 0f, 1f, maskDuration >> 1).start();
				} else if (16 == type) {
					createAnimation(32, 1f, 0f, maskDuration >> 1).start();
				}
			}
			flag.clear(type);
		}

		invalidate();
	}
}
