/*
 * Lays children out left to right in rows, starting a new row when the next child would overflow
 * the available width or a per-row count limit is reached, or places them in equal fixed-width
 * columns. onMeasure measures every non-GONE child and records each row's width, tallest height,
 * item count and last child index in sparse arrays keyed by row. onLayout and dispatchDraw then
 * read those arrays, so they rely on a measure pass having run first. Gravity shifts the whole
 * content block inside the padding, while per-row flags centre each row horizontally or centre
 * children vertically within their row. dispatchDraw also paints divider lines in fixed column
 * mode and an optional overlay whose pressed state onTouchEvent drives.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.garrira.android.component.R;

/**
 * 自动换行排列子 View 的{@link android.view.ViewGroup}<br>
 * 支持定义对齐方式：每行高度不同时，可设置每行 View 在行内竖直居中<br>
 * 支持固定列模式、分割线样式及点击浮层<br>
 * 
 * <p>
 * Denote this layout as A, it displays elements(or {@link ViewGroup view group}) S1 .. SN from left to right,
 * if A's width is insufficient to display all elements in one row, <br>
 * then new rows will be added automatically.
 * 
 * The height of A is the sum of those max element heights in each row, and the width is the width of the widest row.
 * 
 * 
 * The elements in each row are arranged from left to right.  
 * 
 * @see android.view.Gravity Gravity
 * @see #setMaxWidth(float)
 * @see #setMaxHeight(float)
 * @see #setDividerColor(int)
 * @see R.styleable#WrapLayout_android_gravity
 * @see R.styleable#WrapLayout_lineMinItemCount
 * @see R.styleable#WrapLayout_lineMaxItemCount
 * @see R.styleable#WrapLayout_lineCenterHorizontal
 * @see R.styleable#WrapLayout_lineCenterVertical
 * @see R.styleable#WrapLayout_android_maxHeight
 * @see R.styleable#WrapLayout_android_maxWidth
 */
public class WrapLayout extends ViewGroup {
	
	// 手指移出控件范围时是否保持浮层的按下状态
	protected boolean ignoreFloatDrawableTouchOut = false;
	
	// 是否每行 View 水平居中
	protected boolean lineCenterHorizontal = false;
	
	// 是否每行 View 在所在行内竖直居中
	protected boolean lineCenterVertical = false;
	
	// 用于固定列模式：View 在所在列内左对齐
	protected boolean columnAlignLeft = false;
	
	// 用于固定列模式：View 在所在列内居中
	protected boolean columnAlignCenter = false;
	
	// 用于固定列模式：View 在所在列内右对齐
	protected boolean columnAlignRight = false;
	
	// 内容在 WrapLayout 中的对齐方式
	protected int gravity = Gravity.TOP | Gravity.LEFT;
	
	// WrapLayout 宽度不得超过该值
	protected int maxWidth = -1;
	
	// WrapLayout 高度不得超过该值
	protected int maxHeight = -1;
	
	// 每行的最大 View 数量
	protected int lineMaxItemCount = 0;
	
	// 每行至少要放置的 View 数量，除最后一行外
	protected int lineMinItemCount = 0;
	
	// 行与行之间的垂直间距（像素数）
	protected int middleMarginVertical = 0;
	
	// View 与 View 之间的水平间距（像素数）
	protected int middleMarginHorizontal = 0;
	
	// 分割线颜色
	protected int dividerColor = 0;
	
	// 分割线线宽（像素数）
	protected int dividerWidth = 0;
	
	// 分割线两端边距（像素数）
	protected int dividerPadding = 0;
	
	// 控件被点击时显示的浮层
	protected FloatDrawable floatDrawable = null;
	
	// 当前显示密度
	protected float density = 1f;
	
	/**
	 * Scaled system touch slop in pixels, read in readAttributes; onTouchEvent lets a finger drift
	 * this far past the edges before releasing the overlay.
	 */
	private int touchSlop = 0;
	
	// 内容宽度（最宽一行的宽度）
	protected int contentWidth = 0;
	
	// 内容总高度
	protected int contentHeight = 0;
	
	// WrapLayout 除去 padding 后可利用的宽度
	protected int availableWidth = 0;
	
	// WrapLayout 除去 padding 后可利用的高度
	protected int availableHeight = 0;
	
	// 每行各 View 中最大的高度
	protected SparseIntArray lineHeights = new SparseIntArray(2);
	
	// 每行 View 的宽度之和
	protected SparseIntArray lineWidths = new SparseIntArray(2);
	
	// 每行包括的 View 个数
	protected SparseIntArray lineItemCounts = new SparseIntArray(2);
	
	// 每行最后一个 View 的下标
	protected SparseIntArray lineEndIndexes = new SparseIntArray(2);
	
	Rect rect = new Rect();
	/**
	 * Shared by both divider routines, which set width, colour and style on it before drawing.
	 */
	Paint paint = new Paint();
	
	public WrapLayout(Context context) {
		super(context);
		
		// Each constructor ends here, so density, touch slop and XML attributes are read once the
		// view has its context.
		readAttributes(context, null);
	}
	
	public WrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(context, attrs);
	}
	
	public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(context, attrs);
	}

	/**
	 * Takes effect on the next layout; none of the plain setters below request a relayout or
	 * redraw themselves.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	public void setMaxWidth(float width) {
		// Argument is in density-independent units: with density 2, setMaxWidth(150) stores 300
		// pixels; zero or less leaves the width uncapped in onMeasure.
		maxWidth = (int)(density * width);
	}
	
	public void setMaxHeight(float height) {
		maxHeight = (int)(density * height);
	}
	
	public void setEachLineCenterHorizontal(boolean centerHorizontal) {
		lineCenterHorizontal = centerHorizontal;
	}

	public void setEachLineCenterVertical(boolean centerVertical) {
		lineCenterVertical = centerVertical;
	}
	
	public void setFloatDrawable(FloatDrawable drawable) {
		// Passing the current instance does nothing, so its callback is not torn down and
		// re-attached.
		if (floatDrawable != drawable) {
			if (floatDrawable != null) {
				// Detaches the old overlay so its invalidations and scheduled animation frames no
				// longer reach this view.
				floatDrawable.setCallback(null);
				unscheduleDrawable(floatDrawable);
			}
			
			if (drawable == null) {
				floatDrawable = null;
			} else {
				floatDrawable = drawable;
				
				// The callback lets the drawable request redraws, and verifyDrawable accepts it so
				// those requests are honoured; its visibility starts out matching this view.
				drawable.setCallback(this);
				drawable.setVisible(getVisibility() == View.VISIBLE, false);
			}
		}
	}
	
	public void setIgnoreFloatDrawableTouchOut(boolean ignore) {
		ignoreFloatDrawableTouchOut = ignore;
	}
	
	public void setIfColumnAlignLeft(boolean alignLeft) {
		columnAlignLeft = alignLeft;
	}
	
	public void setIfColumnAlignCenter(boolean alignCenter) {
		columnAlignCenter = alignCenter;
	}
	
	public void setIfColumnAlignRight(boolean alignRight) {
		columnAlignRight = alignRight;
	}
	
	/**
	 * 设置水平间距
	 * @param margin 要设置的相对于屏幕密度的间距数
	 */
	public void setMiddleMarginHorizontal(float margin) {
		// Pixels are density times margin, truncated: 8 at density 1.5 gives 12.
		middleMarginHorizontal = (int)(density * margin);
	}
	
	/**
	 * 设置垂直行间距
	 * @param margin 要设置的相对于屏幕密度的间距数
	 */
	public void setMiddleMarginVertical(float margin) {
		middleMarginVertical = (int)(density * margin);
	}
	
	public void setDividerColor(int color) {
		dividerColor = color;
	}
	
	public void setDividerWidth(int width) {
		// Unlike the margin setters, divider width and padding are taken as raw pixels with no
		// density scaling.
		dividerWidth = width;
	}
	
	public void setDividerPadding(int padding) {
		dividerPadding = padding;
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		// Scales whatever the margin fields already hold; XML dimensions read afterwards in
		// applyAttributes are already in pixels and replace these when present.
		middleMarginHorizontal = (int)(middleMarginHorizontal * density);
		middleMarginVertical = (int)(middleMarginVertical * density);
		
		if (floatDrawable != null) {
			floatDrawable.setCallback(this);
		}
		
		// With a null set, values come from the theme or fall back to the current field values.
		applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.WrapLayout));
	}
	
	private void applyAttributes(TypedArray intoa) {
		if (intoa != null) {
			new StringBuilder();
			
			// Each read falls back to the field's current value, so attributes absent from XML
			// keep the defaults declared above.
			columnAlignLeft = intoa.getBoolean(R.styleable.WrapLayout_columnAlignLeft, columnAlignLeft);
			
			columnAlignCenter = intoa.getBoolean(R.styleable.WrapLayout_columnAlignCenter, columnAlignCenter);
			
			columnAlignRight = intoa.getBoolean(R.styleable.WrapLayout_columnAlignRight, columnAlignRight);
			
			ignoreFloatDrawableTouchOut = intoa.getBoolean(R.styleable.WrapLayout_ignoreFloatDrawableTouchOut, ignoreFloatDrawableTouchOut);
			
			lineCenterHorizontal = intoa.getBoolean(R.styleable.WrapLayout_lineCenterHorizontal, lineCenterHorizontal);
			
			lineCenterVertical = intoa.getBoolean(R.styleable.WrapLayout_lineCenterVertical, lineCenterVertical);
			
			lineMinItemCount = intoa.getInt(R.styleable.WrapLayout_lineMinItemCount, lineMinItemCount);
			
			lineMaxItemCount = intoa.getInt(R.styleable.WrapLayout_lineMaxItemCount, lineMaxItemCount);
			
			middleMarginHorizontal = intoa.getDimensionPixelSize(R.styleable.WrapLayout_middleMarginHorizontal, middleMarginHorizontal);
			
			middleMarginVertical = intoa.getDimensionPixelSize(R.styleable.WrapLayout_middleMarginVertical, middleMarginVertical);
			
			// android:gravity is kept as a raw flag set and later masked with Gravity's horizontal
			// and vertical masks.
			gravity = intoa.getInt(R.styleable.WrapLayout_android_gravity, gravity);
			
			maxWidth = intoa.getDimensionPixelSize(R.styleable.WrapLayout_android_maxWidth, maxWidth);
			
			maxHeight = intoa.getDimensionPixelSize(R.styleable.WrapLayout_android_maxHeight, maxHeight);
			
			dividerColor = intoa.getColor(R.styleable.WrapLayout_divideColor, dividerColor);
			
			dividerPadding = intoa.getDimensionPixelSize(R.styleable.WrapLayout_dividePadding, dividerPadding);
			
			dividerWidth = intoa.getDimensionPixelSize(R.styleable.WrapLayout_divideWidth, dividerWidth);
			
			final int color = intoa.getColor(R.styleable.WrapLayout_floatColor, Color.TRANSPARENT); 
			
			// An overlay is built only when a non-transparent floatColor is given; radius,
			// duration and alpha range are read only in that case.
			if (color != Color.TRANSPARENT) {
				final int radius = intoa.getDimensionPixelSize(R.styleable.WrapLayout_floatRadius, 0); 
				
				final int duration = intoa.getInt(R.styleable.WrapLayout_floatDuration, 120); 
				
				final int minA = intoa.getInt(R.styleable.WrapLayout_floatMinAlpha, 0); 
				
				final int maxA = intoa.getInt(R.styleable.WrapLayout_floatMaxAlpha, 50); 
				
				setFloatDrawable(new FloatDrawable(color, minA, maxA).setDuration(duration).setRadius(radius));
			}
			
			// Returns the array to the framework; it must not be read after this.
			intoa.recycle();
		}
	}
	
	/**
	 * {@link #generateLayoutParams(AttributeSet)} <br>
	 * {@link #generateDefaultLayoutParams()} <br>
	 * {@link #generateLayoutParams(android.view.ViewGroup.LayoutParams)} <br>
	 * <br>
	 * 上述方法涉及 {@link MarginLayoutParams} 指定边距定义中的属性有效
	 * 
	 * @see #generateLayoutParams(AttributeSet)
	 * @see #generateDefaultLayoutParams()
	 * @see #generateLayoutParams(android.view.ViewGroup.LayoutParams)
	 */
	public MarginLayoutParams createLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	/**
	 * @see #generateLayoutParams(AttributeSet)
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}
	
	/**
	 * @see #generateLayoutParams(AttributeSet)
	 */
	protected MarginLayoutParams createDefaultLayoutParams() {
		// Used for children added without params: wrap_content in both directions and zero
		// margins.
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * @see #generateLayoutParams(AttributeSet)
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}
	
	/**
	 * @see #generateLayoutParams(AttributeSet)
	 */
	protected MarginLayoutParams createLayoutParams(LayoutParams lp) {
		// The LayoutParams overload of the constructor is chosen, so only width and height carry
		// over and margins start at zero.
		return new MarginLayoutParams(lp);
	}
	
	/**
	 * @see #generateLayoutParams(AttributeSet)
	 */
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams lp) {
		return createLayoutParams(lp);
	}
	
	/**
	 * @see #generateLayoutParams(AttributeSet)
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Any other params type fails this check and is converted through
		// generateLayoutParams(LayoutParams), which keeps the MarginLayoutParams casts in measure
		// and layout valid.
		return p instanceof MarginLayoutParams;
	}
	
	/**
	 * 检测是否为固定列模式（限定每行 View 的个数且设置了列内对齐方式）
	 */
	protected boolean isFixedColumnMode() {
		// Both limits must be equal and positive and at least one column alignment set: min = max
		// = 3 with columnAlignCenter gives three equal columns per row, while min = max = 3 with
		// no alignment stays in row mode with three items per row.
		return lineMinItemCount == lineMaxItemCount && lineMinItemCount > 0 &&
				(columnAlignLeft || columnAlignCenter || columnAlignRight);
	}
	
	/**
	 * 判断当前 View 是否需要换到下一行
	 * @param viewIndex 当前 View 的下标
	 * @param mw 当前 View 含边距的宽度
	 * @param lineX 当前行已占用的宽度
	 * @param lineItemCount 当前行已放置的 View 个数
	 */
	private boolean shouldWrapLine(int viewIndex, int mw, int lineX, int lineItemCount) {
		// Never wraps before the first item of a row or before lineMinItemCount items are placed;
		// past that, a full count or an overflow forces a break, with the gap counted only if
		// positive. Example: availableWidth 300, row already 200 wide, gap 16, next child 90 wide:
		// 90 + 16 + 200 = 306 > 300, so the child starts a new row.
		final int safeMarginMH = middleMarginHorizontal > 0? 
				mw + middleMarginHorizontal : mw;
		
		// 超出限定个数则需换行
		return lineItemCount > 0 && lineItemCount >= lineMinItemCount && (
				// 满足指定的最大个数
				(lineMaxItemCount > 0 && lineItemCount >= lineMaxItemCount) ||
				// View总宽度不足
				safeMarginMH + lineX > availableWidth);
	}
	
	/**
	 * @see #onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childCount = getChildCount();
		final int paddingH = getPaddingLeft() + getPaddingRight();
		final int paddingV = getPaddingTop() + getPaddingBottom();
		final int minSize = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();
        // Fixed columns need at least one child; with none, the row path runs and records no rows.
        final boolean fixedColumn = isFixedColumnMode() && childCount > 0;
		int maxLineWidth = 0;
		int currLineW = 0;
		int currLineH = 0;
		int lineItemCount = 0;
		int lineIndex = 0;
		
		// lineEndIndexes is the array whose size later gives the row count to onLayout and
		// dispatchDraw, so clearing it keeps rows from an earlier, longer pass out.
		contentHeight = 0;
		contentWidth = -1;
		lineHeights.clear();
		lineEndIndexes.clear();
		
		// Width left for content after padding, capped by maxWidth and floored so it never goes
		// below zero. Example: spec size 360, maxWidth 200, padding 20, minimum width 0:
		// max(max(0, 20), min(200, 360)) - 20 = 180.
		availableWidth = Math.max(Math.max(minSize, paddingH), maxWidth > 0?
				Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec)) : MeasureSpec.getSize(widthMeasureSpec)) - paddingH;
		// No maxHeight cap here; that cap applies only to the final measured height.
		availableHeight = Math.max(Math.max(minHeight, paddingV), MeasureSpec.getSize(heightMeasureSpec)) - paddingV;
		
		int childWidthMeasureSpec = widthMeasureSpec;
		int childPaddingH = paddingH;
		
		// Each column gets an equal share of the spec width minus padding, e.g. (360 - 20) / 4 =
		// 85, with the original spec mode; padding is passed as zero because it is already removed
		// from the share.
		if (fixedColumn) {
			// 固定列模式：按列宽测量子 View
			int columnWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingH) / lineMinItemCount;
			
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.getMode(widthMeasureSpec));
			childPaddingH = 0;
		}
		
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			
			// 跳过 GONE 的 View
			if (child.getVisibility() == View.GONE) {
                continue;
            }
			
			final MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
			final int margins_h = lp.leftMargin + lp.rightMargin;
			final int margins_v = lp.topMargin + lp.bottomMargin;
			
			// Margins reduce the space offered to the child, and the height spec also subtracts
			// the heights of rows already completed, so later rows are offered less vertical room.
			final int measureSpecW = getChildMeasureSpec(
					childWidthMeasureSpec, childPaddingH + margins_h, lp.width);
			final int measureSpecH = getChildMeasureSpec(
					heightMeasureSpec, paddingV + contentHeight + margins_v, lp.height);
			
			child.measure(measureSpecW, measureSpecH);
			
			// Row packing works on margin-box sizes.
			final int mw = margins_h + child.getMeasuredWidth();
			final int mh = child.getMeasuredHeight() + margins_v;
			
			// On a break the finished row is stored under lineIndex ending at i - 1, and the
			// current child opens the next row as its only item.
			if (shouldWrapLine(i, mw, currLineW, lineItemCount)) {
				maxLineWidth = Math.max(maxLineWidth, currLineW);
				
				// The vertical gap goes before every row except the first.
				if (lineIndex > 0 && middleMarginVertical > 0) {
					contentHeight += middleMarginVertical;
				}
				
				contentHeight += currLineH;
				lineWidths.put(lineIndex, currLineW);
				lineHeights.put(lineIndex, currLineH);
				lineItemCounts.put(lineIndex, lineItemCount);
				lineEndIndexes.put(lineIndex, i - 1);
				
				// 准备下一行的数据
				lineItemCount = 1;
				currLineW = mw;
				currLineH = mh;
				lineIndex++;
			} else {
				// The horizontal gap goes between items, never before the first item of a row.
				if (lineItemCount > 0 && middleMarginHorizontal > 0) {
					currLineW += middleMarginHorizontal;
				}
				
				lineItemCount++;
				currLineW += mw;
				currLineH = Math.max(currLineH, mh);
			}
		}
		
		// 处理最后一行
		if (lineItemCount > 0) {
			// The last row is still open after the loop; it ends at childCount - 1 even if
			// trailing children are GONE, which layout skips. With no visible children nothing is
			// recorded and the content stays 0 by 0.
			maxLineWidth = Math.max(maxLineWidth, currLineW);
			
			// The gap is added only if earlier rows contributed height.
			if (contentHeight > 0 && middleMarginVertical > 0) {
				contentHeight += middleMarginVertical;
			}
			
			contentHeight += currLineH;
			lineWidths.put(lineIndex, currLineW);
			lineHeights.put(lineIndex, currLineH);
			lineItemCounts.put(lineIndex, lineItemCount);
			lineEndIndexes.put(lineIndex, childCount - 1);
		}
		
		// resolveSize gives the content size capped by the spec under AT_MOST, the spec size under
		// EXACTLY and the content size under UNSPECIFIED; the result is floored at the suggested
		// minimum and padding, then capped by maxWidth or maxHeight when positive.
		contentWidth = maxLineWidth;
		
		// 结果是否合法，即 WrapContent 时根据 View
		// 的总宽度，Match_parent，Exactly 时根据允许的值
		final int resultW = Math.max(
				resolveSize(contentWidth + paddingH, widthMeasureSpec), Math.max(minSize, paddingH));
			final int resultH = Math.max(
					resolveSize(contentHeight + paddingV, heightMeasureSpec), Math.max(minHeight, paddingV));
		
		// 检测有没有超过允许的最大宽高
		setMeasuredDimension(
				maxWidth > 0? Math.min(resultW, maxWidth) : resultW, 
						maxHeight > 0 ? Math.min(resultH, maxHeight) : resultH);
	}
	
	/**
	 * 行模式布局
	 * @param l 起始水平坐标
	 * @param t 起始竖直坐标
	 * @param linesNum 行数
	 */
	private void layoutLines(int l, int t, int linesNum) {
		// A single row also centres when gravity asks for a horizontal or vertical centre; with
		// several rows only the explicit per-row flags apply.
		final int realGravity = gravity;
		// 多行是否需要考虑居中分布
		final boolean horizontalCenter = (lineCenterHorizontal || 
				(linesNum == 1 && (realGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL));
		// 多行是否需要考虑垂直方向居中分布
		final boolean verticalCenter = (lineCenterVertical ||
				(linesNum == 1 && (realGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL)); 
		int lineIndex = 0;
		int realLeft = l;
		
		for (int row=0; row<linesNum; row++) {
			final int endIndex = lineEndIndexes.get(row);
			final int lineWidth = lineWidths.get(row);
			final int height = lineHeights.get(row);
			
			// 按最宽一行计算偏移，实现居中
			if (horizontalCenter) {
				// The shift is half the difference from the widest row: content 300 and row 200
				// give 50; realLeft is reset to l after each row.
				realLeft += (contentWidth - lineWidth) / 2;
			}
			
			// Child indices run contiguously from the end of the previous row to this row's
			// recorded end.
			for (; lineIndex <= endIndex; lineIndex++) {
				final View child = getChildAt(lineIndex);
				
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				
				final MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
				final int width = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				// Centred children are placed by their margin box within the row height: row 60,
				// child 40 with no margins gives t + 10; otherwise the top margin alone is the
				// offset.
				final int top = verticalCenter? 
						(height - (lp.topMargin + childHeight + lp.bottomMargin)) / 2 + t : lp.topMargin + t;
				
				child.layout(realLeft + lp.leftMargin, top,
							 realLeft + lp.leftMargin + width, top + childHeight);
				
				// Advances by the margin box plus gap, matching the widths summed in onMeasure.
				realLeft += lp.leftMargin + width + lp.rightMargin;
				
				if (middleMarginHorizontal > 0) {
					realLeft += middleMarginHorizontal;
				}
			}
			
			lineIndex = endIndex + 1;
			realLeft = l;
			
			// 下一行起点
			t += height;
			
			// 行间距
			if (middleMarginVertical > 0) {
				// Rows advance by their tallest child plus the gap, as in onMeasure, so the total
				// matches contentHeight.
				t += middleMarginVertical;
			}
		}
	}
	
	/**
	 * 列模式布局
	 * @param l 起始水平坐标
	 * @param t 起始竖直坐标
	 * @param r 结束水平坐标
	 * @param linesNum 行数
	 */
	private void layoutColumns(int l, int t, int r, int linesNum) {
		final int realGravity = gravity;
		// 多行是否需要考虑垂直方向居中分布
		final boolean verticalCenter = (lineCenterVertical ||
				(linesNum == 1 && (realGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL)); 
		int lineIndex = 0;
		final int width = r - l;
		// Columns split the laid-out width evenly: width 400 with four columns gives 100 each.
		final int columnW = width / lineMinItemCount;
		
		for (int row=0; row<linesNum; row++) {
			final int endIndex = lineEndIndexes.get(row);
			final int height = lineHeights.get(row);
			// Counts only visible children in the row, so GONE children leave no empty column.
			int index = 0;
			
			for (; lineIndex <= endIndex; lineIndex++) {
				final View child = getChildAt(lineIndex);
				
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				
				final int realLeft = l + index * columnW;
				final MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
				final int childW = child.getMeasuredWidth();
				final int childH = child.getMeasuredHeight();
				final int top = verticalCenter? 
						(height - (lp.topMargin + childH + lp.bottomMargin)) / 2 + t : lp.topMargin + t;
				
				final int left;
				
				// Centre takes precedence over right, and right over left. Centring ignores
				// margins (column 100, child 60 gives realLeft + 20); right alignment keeps the
				// right margin clear of the column edge; otherwise the left margin offsets the
				// child.
				if (columnAlignCenter) {
					left = (columnW - childW) / 2 + realLeft;
				} else if (columnAlignRight) {
					left = realLeft + columnW - childW - lp.rightMargin;
				} else {
					left = realLeft + lp.leftMargin;
				}
				
				child.layout(left, top, left + childW, top + childH);
				index++;
			}
			
			lineIndex = endIndex + 1;
			
			// 下一行起点
			t += height;
			
			// 行间距
			if (middleMarginVertical > 0) {
				t += middleMarginVertical;
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 内容的对齐方式
		int gravity = this.gravity;
		// Edges are relative to this view and lie inside the padding.
		int realL = getPaddingLeft();
		int realT = getPaddingTop();
		int realR = r - l - getPaddingRight();
		int realB = b - t - getPaddingBottom();
		final boolean isColumnMode = isFixedColumnMode();
		
		// A value of -1 turns gravity off, leaving content at the top-left padding corner.
		if (gravity != -1) {
			final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
			
			// Columns already span the whole inner width, so horizontal gravity is not applied in
			// fixed column mode.
			if (isColumnMode) {
				// 固定列模式放弃处理水平方向
			} else {
				final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
				
				if (Gravity.CENTER_HORIZONTAL == horizontalGravity) {
					// Example: inner width 400 and content 300 give a 50 pixel shift; content
					// wider than the space gives a negative shift.
					realL += ((realR - realL - contentWidth) / 2);
				} else if (Gravity.RIGHT == horizontalGravity) {
					realL = realR - contentWidth;
				}
			}
			
			if (Gravity.CENTER_VERTICAL == verticalGravity) {
				realT += ((realB - realT - contentHeight) / 2);
			} else if (Gravity.BOTTOM == verticalGravity) {
				realT = realB - contentHeight;
			}
		}
		
		// The row count comes from the last measure; with no rows nothing is laid out.
		if (lineEndIndexes.size() > 0) {
			if (isColumnMode) {
				layoutColumns(realL, realT, realR, lineEndIndexes.size());
			} else {
				layoutLines(realL, realT, lineEndIndexes.size());
			}
		}
	}

	/**
	 * 绘制单行固定列模式下各列之间的竖直间隔线
	 * @param canvas
	 * @param drawLeft 起始水平坐标
	 * @param drawRight 结束水平坐标
	 */
	private void drawVerticalDividers(Canvas canvas, int drawLeft, int drawRight) {
		int lineIndex = 0;
		lineItemCounts.get(lineIndex);
		final int endIndex = lineEndIndexes.get(lineIndex);
		// Same column split as layoutColumns, over the padded width passed in.
		final int columnW = (drawRight - drawLeft) / lineMinItemCount;
		// Lines span the view height, inset by dividerPadding at top and bottom.
		final int drawTop = (dividerPadding > 0? dividerPadding : 0);
		final int drawBottom = getHeight() - drawTop;
		int realIndex = 0;
		
		paint.setStrokeWidth(dividerWidth);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
		
		// Only row 0 is walked, the only row when this is called; a line goes at the left edge of
		// each visible column except the first, so width 400 with four columns gives lines at 100,
		// 200 and 300 past drawLeft.
		for (int k=0; k<=endIndex; k++) {
			final View child = getChildAt(k);
			final boolean gone = (child.getVisibility() == View.GONE);
			
			if (!gone) {
				if (realIndex > 0) {
					final int left = drawLeft + realIndex * columnW;
					final int startY = drawTop;
					final int stopY = drawBottom;
					
					canvas.drawLine(left, startY, left, stopY, paint);
				}
				
				realIndex++;
			}
		}
	}
	
	/**
	 * 绘制行模式水平方向的间隔线
	 * @param canvas
	 * @param top 起始竖直坐标
	 * @param bottom 结束竖直坐标
	 * @param linesNum 行数
	 */
	private void drawHorizontalDividers(Canvas canvas, int top, int bottom, int linesNum) {
		paint.setStrokeWidth(dividerWidth);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
		
		// Lines span the view width, inset by dividerPadding at both ends.
		final int drawLeft = (dividerPadding > 0? dividerPadding : 0);
		final int drawRight = getWidth() - drawLeft;
		
		for (int i=0; i<linesNum; i++) {
			// top is where row i starts and nextTop where the next row starts; pulling top back by
			// half the gap centres each line in the gap above row i. Example: row 0 at T with
			// height 50 and gap 10 puts row 1 at T + 60 and its line at T + 55.
			int nextTop = lineHeights.get(i) + top;
			
			// 间隔线画在行间距的中间
			if (middleMarginVertical > 0) {
				nextTop += middleMarginVertical;
				top -= middleMarginVertical / 2;
			}
			
			// Stops once a line would fall below the content bottom.
			if (top > bottom) {
				break;
			}
			
			// 绘制每行的上方（起始行）
			if (i > 0) {
				// The first row gets no line above it.
				canvas.drawLine(drawLeft, top, drawRight, top, paint);
			}
			
			top = nextTop;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so dividers and the overlay paint over them.
		super.dispatchDraw(canvas);
		
		// Dividers are drawn only in fixed column mode with a non-transparent colour and a
		// positive width.
		if (dividerColor != Color.TRANSPARENT && dividerWidth > 0 && isFixedColumnMode()) {
			// One item per row across several rows gets horizontal lines, several items in a
			// single row get vertical lines, and other shapes get none.
			boolean drawHorizontal = lineMaxItemCount == 1 && lineEndIndexes.size() > 1;
			boolean drawVertical = lineMaxItemCount > 1 && lineEndIndexes.size() == 1;
			
			if (drawHorizontal) {
				final int gravity = this.gravity;
				// Repeats onLayout's vertical gravity offset so the lines match the laid-out rows.
				int realT = getPaddingTop();
				final int realB = getHeight() - getPaddingBottom();
				
				if (gravity != -1) {
					final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
					
					if (Gravity.CENTER_VERTICAL == verticalGravity) {
						realT += ((realB - realT - contentHeight) / 2);
					} else if (Gravity.BOTTOM == verticalGravity) {
						realT = realB - contentHeight;
					}
				}
				
				// The bottom limit is the lesser of the padded bottom and the content bottom.
				drawHorizontalDividers(canvas, realT, Math.min(getHeight() - getPaddingBottom(), realT + contentHeight), lineEndIndexes.size());
			}
			
			if (drawVertical) {
				drawVerticalDividers(canvas, getPaddingLeft(), getWidth() - getPaddingRight());
			}
		}
		
		if (floatDrawable != null) {
			int l = 0;
			int t = 0;
			int r = getWidth(); 
			int b = getHeight(); 
			
			// The overlay covers the whole view, padding included, and is drawn last.
			floatDrawable.setBounds(l, t, r, b);
			floatDrawable.draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Press state is tracked only for a clickable view with an overlay; the event is passed to
		// View's own handling in every case.
		if (floatDrawable != null && isClickable()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				floatDrawable.setPressed(true);
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				floatDrawable.setPressed(false);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Moving beyond the bounds plus touch slop releases the overlay, unless
				// ignoreFloatDrawableTouchOut keeps it pressed until UP or CANCEL.
				if (!ignoreFloatDrawableTouchOut && !isTouchInside(event.getX(), event.getY(), touchSlop)) {
					floatDrawable.setPressed(false);
				}
				break;
					
			default:
				break;
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	private boolean isTouchInside(float x, float y, float slop) {
		// x and y are local to this view, so the bounds run from 0 to its width and height,
		// widened by slop on each side.
		return x >= -slop && y >= - slop && x < getRight() - getLeft() + slop && y < getBottom() - getTop() + slop;
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who) {
		boolean valid = super.verifyDrawable(who);
		
		// Accepting the overlay lets its invalidation requests redraw this view.
		if (!valid && floatDrawable == who) {
			valid = true;
		}
		
		return valid;
	}
}
