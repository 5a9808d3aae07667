/*
 * Draws a horizontal row of dots whose alpha values rotate by one position per step, forming a
 * moving-fade loading indicator. setDotsAndColor builds the alpha array, and onDraw paints one
 * circle per dot with its alpha. animationTask runs on the view's Handler: it rotates the array,
 * redraws, and reposts itself every animDelay ms. setAnimating starts and stops that loop, and
 * visibility changes plus window attach and detach call it.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * <code>View</code> that provides a loading indicator of animating dots.
 */
public class DotProgressView extends View {
  protected float dotScale = 1;
  protected float dotRadius = 1.5f; // in dp
  protected float dotSpacing = 1.5f; // in dp
  protected final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected boolean centered = true;
  protected int dotCount = 3;
  protected int animDelay = 200;// in milliseconds
  protected boolean animating = false;
  int[] dotAlphas = null;

  public DotProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DotProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Radius and spacing are given in dp and scaled by density here; a density below 1 is raised
    // to 1.5. In edit mode they stay unscaled and no alpha array is built.
    dotScale = getResources().getDisplayMetrics().density;
    if (dotScale < 1) {
      dotScale = 1.5f;
    }
    if (!isInEditMode()) {
      dotRadius *= dotScale;
      dotSpacing *= dotScale;
      setDotsAndColor(dotCount, 0xFF55ACEE);
    }
  }

  public void setDotColor(int color) {
    dotPaint.setColor(color);
    invalidate();
  }

  /**
   * Values of zero or below are ignored.
   */
  public void setDotAnimFrame(int newAnimFrame) {
    if (newAnimFrame > 0) {
      this.animDelay = newAnimFrame;
    }
  }

  public void setDotsAndColor(int newDotCount, int dotColor) {
    dotPaint.setColor(dotColor);
    if (newDotCount > 0) {
      dotCount = newDotCount;
      dotAlphas = new int[dotCount];
      // Each dot gets half the previous alpha through integer division: 3 dots give 250, 125, 62.
      // With many dots the tail reaches 0, and those dots are skipped when drawing.
      int currentAlpha = 500;
      for (int i = 0; i < dotCount; i++) {
        dotAlphas[i] = (currentAlpha /= 2);
      }
      // Measured width depends on dotCount, hence a new layout; a non-positive count keeps the old
      // count and array and only redraws with the new colour.
      requestLayout();
    } else {
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (dotCount == 0) {
      return;
    }
    final float centeringLength;
    final int viewWidth = getWidth();
    final int paddingLeft = getPaddingLeft();
    final int paddingRight = getPaddingRight();
    final int paddingTop = getPaddingTop();
    final float radius = this.dotRadius;
    // Centre-to-centre distance. Example at density 2: radius 3 and spacing 3 give a step of 9,
    // and 3 dots span 24 px, since wholeWidth leaves out the trailing gap.
    final float step = (radius * 2) + dotSpacing;
    final float posY = paddingTop + radius;

    float wholeWidth = (dotCount * step) - dotSpacing;
    float posX = paddingLeft + radius;

    if (centered) {
      // The spare width is split evenly on both sides; vertically the dots sit just under the top
      // padding.
      centeringLength = viewWidth - paddingLeft - paddingRight - wholeWidth;
      posX += centeringLength / 2f;
    }
    for (int i = 0; i < dotCount; i++) {
      float x = posX + (i * step);
      dotPaint.setAlpha(dotAlphas[i]);
      if (dotPaint.getAlpha() > 0) {
        canvas.drawCircle(x, posY, radius, dotPaint);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
  }

  private int measureWidth(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      result = specSize;
    } else {
      // Wrap width is the padding plus every diameter, the gaps between dots and twice the stroke
      // width.
      result = (int) (getPaddingLeft() + getPaddingRight() + (dotCount * 2 * dotRadius) + (dotCount - 1) * dotSpacing + dotPaint
          .getStrokeWidth() * 2);
      if (specMode == MeasureSpec.AT_MOST) {
        // Respect AT_MOST value if that was what is called for by measureSpec
        result = Math.min(result, specSize);
      }
    }

    return result;
  }

  private int measureHeight(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      result = specSize;
    } else {
      result = (int) (getPaddingTop() + getPaddingBottom() + 2 * dotRadius + dotPaint.getStrokeWidth() * 2);

      if (specMode == MeasureSpec.AT_MOST) {
        result = Math.min(result, specSize);
      }
    }
    return result;
  }

  public boolean setAnimating(boolean animating) {
    boolean success = false;
    // Returns true only when the state changes while a Handler exists; a detached view does
    // nothing. Removing callbacks first clears any earlier post of the loop.
    if (this.animating != animating && getHandler() != null) {
      getHandler().removeCallbacks(animationTask);
      success = true;
      this.animating = false;
      if (animating) {
        if (getVisibility() != View.VISIBLE) {
          setVisibility(View.VISIBLE);
        }
        this.animating = true;
        getHandler().post(animationTask);
      }
    }
    return success;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Any visibility other than VISIBLE stops the loop, and VISIBLE starts it.
    setAnimating(visibility == View.VISIBLE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (getVisibility() == View.VISIBLE) {
      setAnimating(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setAnimating(false);
  }

  private Runnable animationTask = new Runnable() {
    @Override
    public void run() {
      // Rotates right by one: [250, 125, 62] becomes [62, 250, 125]. The task reposts itself only
      // while the array is non-empty and a Handler is available.
      int len = dotAlphas == null ? 0 : dotAlphas.length;
      if (len > 0) {
        int lastValue = dotAlphas[len - 1];
        for (int k = dotAlphas.length - 1; k > 0; k--) {
          dotAlphas[k] = dotAlphas[k - 1];
        }
        dotAlphas[0] = lastValue;
        invalidate();
        if (getHandler() != null) {
          getHandler().postDelayed(this, animDelay);
        }
      }
    }
  };
}
