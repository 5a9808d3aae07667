/*
 * Draws a row of numbered circles, one per step, styled as completed, current or upcoming by
 * comparing each position with stepIndex, and joins neighbours with connector lines. Sizes given
 * in dp are scaled to pixels once in the constructor. Measuring gives the content a width from the
 * circles' diameters plus connectors and a height from the largest diameter. onSizeChanged sets
 * the padded content rect, and onDraw places the content inside that rect according to gravity.
 */
package com.garrira.android.finanace.saxo.page.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

public class SaxoStepIndicateView extends View {

    /**
     * Screen density taken in the constructor; every radius, text, stroke and connector size below
     * is a dp value multiplied by it there, while colours are used as given.
     */
    protected float density = 1.0f;

    protected float completedTextSize = 17;
    protected float completedTextStroke = 0.85f;
    protected float completedStrokeWidth = 1.0f;
    protected float completedRadius = 11;

    protected int completedTextColor = 0xffffffff;
    protected int completedStrokeColor = 0xff5eb87b;
    protected int completedFillColor = 0xff5eb87b;

    protected float currentTextSize = 17f;
    protected float currentTextStroke = 0.85f;
    protected float currentStrokeWidth = 1.2f;
    protected float currentRadius = 11;

    protected int currentTextColor = 0xff5eb87b;
    protected int currentStrokeColor = 0xff5eb87b;
    protected int currentFillColor = 0xffffffff;

    protected float upcomingTextSize = 17;
    protected float upcomingTextStroke = 0.85f;
    protected float upcomingStrokeWidth = 1.0f;
    protected float upcomingRadius = 11;

    protected int upcomingTextColor = 0xffffffff;
    protected int upcomingStrokeColor = 0xffd8e2e9;
    protected int upcomingFillColor = 0xffd8e2e9;

    /**
     * Length of each connector between the edges of neighbouring circles, in dp until scaled.
     */
    protected float connectorLength = 75;
    protected float upcomingConnectorWidth = 1.0f;
    protected float completedConnectorWidth = 1.0f;

    protected int upcomingConnectorColor = 0xffd8e2e9;
    protected int completedConnectorColor = 0xff5eb87b;

    /**
     * Zero-based; steps before it use the completed style, steps after it the upcoming style, and
     * each circle shows its position plus one.
     */
    protected int stepIndex = 0;
    protected int stepCount = 3;

    protected int gravity = Gravity.CENTER;

    /**
     * Content size in pixels, computed during measure unless the spec is EXACTLY, and filled in by
     * onSizeChanged if still 0.
     */
    float contentWidth = 0;
    float contentHeight = 0;

    final Rect contentRect = new Rect();
    final Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public SaxoStepIndicateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        density = metrics.density;

        completedRadius *= density;
        currentRadius *= density;
        upcomingRadius *= density;

        completedTextSize *= density;
        currentTextSize *= density;
        upcomingTextSize *= density;

        completedTextStroke *= density;
        currentTextStroke *= density;
        upcomingTextStroke *= density;

        completedStrokeWidth *= density;
        currentStrokeWidth *= density;
        upcomingStrokeWidth *= density;

        connectorLength *= density;
        upcomingConnectorWidth *= density;
        completedConnectorWidth *= density;

        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SaxoStepIndicateView(Context context) {
        this(context, null, 0);
    }

    public SaxoStepIndicateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setStepIndex(int index) {
        // An index outside 0 to stepCount - 1 is ignored, so when both change the count has to be
        // set first, which updateSteps does in one call.
        if (index >= 0 && index < stepCount) {
            if (stepIndex != index) {
                stepIndex = index;

                requestLayout();
            }
        }
    }

    public void setStepCount(int count) {
        if (count >= 0) {
            if (stepCount != count) {
                stepCount = count;
                requestLayout();
            }
        }
    }

    /**
     * Applies the count before checking the index against it, so updateSteps(5, 4) on a three-step
     * view accepts index 4, while setStepIndex(4) followed by setStepCount(5) drops the index;
     * layout is requested at most once.
     */
    public void updateSteps(int count, int index) {
        boolean reLayout = false;

        if (count >= 0) {
            if (stepCount != count) {
                reLayout = true;

                stepCount = count;
            }
        }

        if (index >= 0 && index < stepCount) {
            if (stepIndex != index) {
                reLayout = true;

                stepIndex = index;
            }
        }

        if (reLayout) {
            requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stays empty until onSizeChanged has seen a positive width and height.
        if (contentRect.isEmpty()) {
            return;
        }

        if (stepCount <= 0) {
            return;
        }

        boolean horizontalCenter = (gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL;
        boolean verticalCenter = (gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL;
        boolean right = (gravity & Gravity.RIGHT) == Gravity.RIGHT;
        boolean bottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;

        float x = contentRect.left;
        float y = contentRect.top;

        if (horizontalCenter) {
            // Example: a 300 px wide rect holding 216 px of content starts drawing 42 px in from
            // its left.
            x += (contentRect.width() - contentWidth) / 2.0f;
        } else if (right) {
            x += contentRect.width() - contentWidth;
        }

        if (verticalCenter) {
            y += (contentRect.height() - contentHeight) / 2;
        } else if (bottom) {
            y += contentRect.height() - contentHeight;
        }

        float cy = y + contentHeight / 2;

        for (int i = 0; i < stepCount; ++i) {
            int textColor, strokeColor, fillColor;
            float textSize, textStroke, strokeWidth;
            float radius;

            if (i < stepIndex) {
                textColor = completedTextColor;
                textSize = completedTextSize;
                textStroke = completedTextStroke;
                strokeColor = completedStrokeColor;
                fillColor = completedFillColor;
                strokeWidth = completedStrokeWidth;
                radius = completedRadius;
            } else if (i > stepIndex) {
                textColor = upcomingTextColor;
                textSize = upcomingTextSize;
                textStroke = upcomingTextStroke;
                strokeColor = upcomingStrokeColor;
                fillColor = upcomingFillColor;
                strokeWidth = upcomingStrokeWidth;
                radius = upcomingRadius;
            } else {
                textColor = currentTextColor;
                textSize = currentTextSize;
                textStroke = currentTextStroke;
                strokeColor = currentStrokeColor;
                fillColor = currentFillColor;
                strokeWidth = currentStrokeWidth;
                radius = currentRadius;
            }

            // x moves from this circle's left edge to its centre; after the connector it sits at
            // the next circle's left edge.
            x += radius;

            if (fillColor != 0) { // if is zero, like transparent
                textPaint.setColor(fillColor);
                textPaint.setStyle(Paint.Style.FILL);

                canvas.drawCircle(x, cy, radius, textPaint);
            }

            if (strokeColor != 0 && strokeWidth > 0) {
                textPaint.setColor(strokeColor);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeWidth);

                // The stroke is centred on the circle's path, so shrinking the radius by half the
                // stroke keeps the ring's outer edge on the fill's edge.
                canvas.drawCircle(x, cy, radius - strokeWidth / 2, textPaint);
            }

            if (textColor != 0 && textSize > 0 && textStroke > 0) {
                textPaint.setColor(textColor);
                textPaint.setStrokeWidth(textStroke);
                textPaint.setTextSize(textSize);
                textPaint.setStyle(Paint.Style.FILL);

                float descent = textPaint.descent();
                float ascent = textPaint.ascent();

                // Puts the middle of the text's ascent-to-descent box on cy; with ascent -16 and
                // descent 4 the baseline lands at cy + 6.
                canvas.drawText(String.valueOf(i + 1), x, cy - descent + (descent - ascent) / 2, textPaint);
            }

            // draw connector
            if (i != stepCount - 1) {
                float startX = x + radius;

                textPaint.setStyle(Paint.Style.FILL);
                // The connector leaving the current step uses the completed colour and width, as
                // do all earlier ones; only connectors after it use the upcoming style.
                if (i > stepIndex) {
                    textPaint.setColor(upcomingConnectorColor);
                    textPaint.setStrokeWidth(upcomingConnectorWidth);
                } else {
                    textPaint.setColor(completedConnectorColor);
                    textPaint.setStrokeWidth(completedConnectorWidth);
                }

                // The line's thickness comes from the stroke width set just above; the fill style
                // does not change how a line is drawn.
                canvas.drawLine(startX, cy,
                        startX + connectorLength, cy, textPaint);

                // Example at density 1 with three 11 dp circles: centres fall at 11, 108 and 205
                // and the row ends at 216, matching measureSteps.
                x = startX + connectorLength;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureWidth(widthMeasureSpec, getPaddingLeft() + getPaddingRight());
        int h = measureHeight(heightMeasureSpec, getPaddingTop() + getPaddingBottom());

        // Never smaller than the suggested minimum taken from the background and the min width or
        // height.
        setMeasuredDimension(Math.max(w, getSuggestedMinimumWidth()),
                Math.max(h, getSuggestedMinimumHeight()));
    }

    private int measureWidth(int spec, int padding) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        // EXACTLY keeps the parent's size and leaves contentWidth as it was; AT_MOST caps content
        // plus padding at the spec size, and UNSPECIFIED uses that sum as is, cut to whole pixels.
        if (mode != MeasureSpec.EXACTLY) {
            contentWidth = measureSteps(true);
            int totalWidth = (int) (padding + contentWidth);

            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(totalWidth, size);
            } else {
                size = totalWidth;
            }
        }

        return size;
    }

    private int measureHeight(int spec, int padding) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        if (mode != MeasureSpec.EXACTLY) {
            contentHeight = measureSteps(false);

            int totalHeight = (int) (padding + contentHeight);

            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(totalHeight, size);
            } else {
                size = totalHeight;
            }
        }

        return size;
    }

    private float measureSteps(boolean horizontal) {
        float contentSize = 0f;

        // The do-while(false) is a block that break can leave early; a stepCount of 0 or less
        // gives 0.
        do {
            if (stepCount <= 0) {
                break;
            }

            if (horizontal) {
                // Width is (n - 1) connectors plus one diameter per step, each from that step's
                // style: 2 × 75 + 3 × 22 = 216 dp for three 11 dp circles.
                contentSize += (stepCount - 1) * connectorLength;

                int i = 0;
                for (; i < stepIndex; ++i) {
                    contentSize += completedRadius + completedRadius;
                }

                contentSize += currentRadius + currentRadius;

                // Moves past the current step's position, which was counted just above.
                ++i;
                for (; i < stepCount; ++i) {
                    contentSize += upcomingRadius + upcomingRadius;
                }
            } else {
                // Height is the largest diameter of the three styles, so it does not change with
                // the index.
                contentSize = 2 * Math.max(Math.max(completedRadius, currentRadius), upcomingRadius);
            }
        } while (false);

        return contentSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {

            int left = getPaddingLeft();
            int right = getPaddingRight();
            int top = getPaddingTop();
            int bottom = getPaddingBottom();

            contentRect.set(left, top, w - right, h - bottom);

            if (stepCount > 0) {
                // Fills in sizes that measure skipped, as happens when a spec was EXACTLY.
                if (contentHeight == 0) {
                    contentHeight = measureSteps(false);
                }

                if (contentWidth == 0) {
                    contentWidth = measureSteps(true);
                }
            }

        } else {
            // A zero width or height empties the rect, and onDraw then draws nothing.
            contentRect.setEmpty();
        }
    }
}
