/*
 * Draws a grid view with hairline separators and an optional top and bottom border. It also slides
 * vertically in and out by its own measured height. The layout attributes set the inset of the
 * separators and choose row lines, column lines or both, and supplying attributes turns the border
 * on. The slide methods keep the animating and shown flags up to date. A wrapping item-click
 * listener uses the animating flag to drop clicks while the grid is hidden or moving.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrira.android.stock.R;
import com.garrira.android.util.helper.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CustomGridView extends GridView {

    private Context context;
    private Paint gridPaint;
    private float lineWidth;
    /**
     * This is true whenever the view is inflated with attributes, and false for a null attribute
     * set unless setDrawBroder turns it on.
     */
    private boolean drawBorder;
    private boolean shown;
    private boolean animating;
    private final int animationDuration = 500;
    private DecelerateInterpolator interpolator = new DecelerateInterpolator() {
        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(input);
        }
    };
    private int topDimen;
    private int bottomDimen;
    private int leftDimen;
    private int rightDimen;
    private boolean columnLine;
    private boolean rowLine;
    private OnItemClickListener userItemClickListener;
    private ItemClickDispatcher itemClickDispatcher = new ItemClickDispatcher();

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            drawBorder = true;
            TypedArray attrArray = this.getResources().obtainAttributes(attrs, R.styleable.CustomGridView);
            // The four dimensions inset the separator lines: top and bottom shorten the column
            // lines, and left and right shorten the row lines. Each defaults to 0.
            topDimen = attrArray.getDimensionPixelSize(R.styleable.CustomGridView_topDimen, 0);
            bottomDimen = attrArray.getDimensionPixelSize(R.styleable.CustomGridView_bottomDimen, 0);
            leftDimen = attrArray.getDimensionPixelSize(R.styleable.CustomGridView_leftDimen, 0);
            rightDimen = attrArray.getDimensionPixelSize(R.styleable.CustomGridView_rightDimen, 0);
            columnLine = attrArray.getBoolean(R.styleable.CustomGridView_columnLine, true);
            rowLine = attrArray.getBoolean(R.styleable.CustomGridView_rowLine, true);
            attrArray.recycle();
        }
        init(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        gridPaint.setColor(context.getResources().getColor(R.color.color_weak_1));
        // The 0.65dp stroke is also used as the thickness of the filled border rectangles, so the
        // borders match the separators.
        lineWidth = DensityUtil.dpToPx(this.context, 0.65f);
        gridPaint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after the children so that they sit on top of the item views.
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        // Returning here when the column count is 0 avoids the division by columns in the row and
        // column calculations.
        if (columns == 0) {
            return;
        }
        if (rowLine) {
            drawRowLines(columns, canvas);
        }
        if (columnLine) {
            drawColumnLines(columns, canvas);
        }
        if (drawBorder) {
            drawEdgeLines(canvas);
        }
    }

    private void drawEdgeLines(Canvas canvas) {
        gridPaint.setStyle(Paint.Style.FILL);
        // Draws filled bars along the bottom and the top edges, each one line-width thick and
        // inset by the horizontal padding.
        canvas.drawRect(getPaddingLeft(), getHeight() - lineWidth, getWidth() - getPaddingRight(), getHeight(), gridPaint);
        canvas.drawRect(getPaddingLeft(), 0, getWidth() - getPaddingRight(), lineWidth, gridPaint);
    }

    private void drawRowLines(int columns, Canvas canvas) {
        int childcount = getChildCount();
        // The row count is the child count divided by the column count, rounded up. For example, 7
        // children in 3 columns gives 3 rows.
        int rows = childcount%columns != 0 ? (childcount/columns + 1) : childcount/columns;
        for (int i = rows - 1; i > 0; i--) {
            // Rows are treated as equal in height and spaced evenly over the whole view height.
            // With 3 rows, lines are drawn at one third and two thirds of the height, and no line
            // is drawn at either edge.
            int y = (int) (i/(double)rows * getHeight());
            canvas.drawLine(leftDimen, y, getWidth() - rightDimen, y, gridPaint);
        }
    }

    private void drawColumnLines(int columns, Canvas canvas) {
        for (int i = columns - 1; i > 0; i--) {
            // Separators fall at even fractions of the width. For example, 4 columns give lines at
            // 25%, 50% and 75%.
            int x = (int) (i/(double)columns * getWidth());
            canvas.drawLine(x, topDimen, x, getHeight() - bottomDimen, gridPaint);
        }
    }

    /**
     * Measures with the largest AT_MOST height so that every row is laid out.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size inside the bits a MeasureSpec keeps for size, clear of the
        // two mode bits.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public boolean isSlidIn() {
        return shown;
    }

    public void slideIn() {
        // Clearing a running slide first stops a half-finished opposite slide from fighting this
        // one.
        if (animating) {
            clearAnimation();
        }
        // Set before the animation runs so that isSlidIn reports the target state at once.
        shown = true;
        // The slide distance is the measured height, so the view must have been measured before
        // this call. Otherwise the offset is 0 and no movement is seen.
        int height = getMeasuredHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -height, 0);
        translateAnimation.setDuration(animationDuration);
        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible at the start, because a previous slideOut leaves it
                // INVISIBLE.
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                // While this flag is set, ItemClickDispatcher drops clicks.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                shown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(translateAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public void slideOut() {
        if (animating) {
            clearAnimation();
        }
        // Shown turns false at once, even though the view stays visible until the animation ends.
        shown = false;
        int height = getMeasuredHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -height);
        translateAnimation.setDuration(animationDuration);
        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                shown = false;
                // Without fill-after the view would jump back to its resting place once the
                // animation ends. Hiding it here keeps it out of sight after it slides up by its
                // height.
                if (getVisibility() == VISIBLE) {
                    setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(translateAnimation);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        userItemClickListener = listener;
        super.setOnItemClickListener(itemClickDispatcher);
    }

    public void setDrawBroder(boolean drawBroder) {
        this.drawBorder = drawBroder;
    }

    private class ItemClickDispatcher implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // These calls bracket the dispatch for the tracing engine, and the exit call runs
            // whether or not the click was forwarded.
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // A click is forwarded only when the grid is visible and no slide is running, so taps
            // on a moving or hidden grid do nothing.
            if (parent != null && parent.getVisibility() == VISIBLE && !animating) {
                // 没有播放动画且可见
                if (userItemClickListener != null) {
                    userItemClickListener.onItemClick(parent, view, position, id);
                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    }
}
