/*
 * Draws a ring chart of WaveItem values with up to three text labels in its hole. setData stores
 * the items and labels and calls refresh, which turns each value into a sweep angle held in the
 * item's offset, shrinks the centre text to fit the hole and redraws. onSizeChanged derives the
 * radii and rects from the view's height and refits the text. onDraw paints the segments first,
 * scaled by the ChartAnimator phases, and then the labels.
 */
package com.garrira.android.myaccount.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PieChartView  extends View {
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();

    private float radius;
    private float innerRadius;

    private PointF center = new PointF();

    private Path arcPath = new Path();

    private Paint arcPaint = new Paint();
    private TextPaint textPaint = new TextPaint();
    private Paint centerPaint = new Paint();

    private ChartAnimator animator;

    private List<WaveItem> slices = new ArrayList<>();

    private String centerText = "";

    private String aboveText = "";
    private String belowText = "";
    /**
     * Counts the items with a positive value. It is -1 until computeAngles runs, and 0 makes
     * drawSlices paint a plain empty ring.
     */
    private int visibleCount = -1;

    private float padding = DensityUtil.dpToPx(5);
    /**
     * Starts at 20dp, but fitCenterText only ever lowers it, and the lowered size is kept for
     * later texts.
     */
    private float centerTextSize = DensityUtil.dpToPx(20);
    private float belowTextPadding = DensityUtil.dpToPx(11);

    private int centerTextColor;
    private int aboveTextColor;

    public PieChartView(Context context) {
        super(context);
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setData(List<WaveItem> items, String schemeTypeText, String originalSchemeTypeText, String schemeText) {
        this.slices = items;
        this.centerText = schemeTypeText;
        this.belowText = originalSchemeTypeText;
        this.aboveText = schemeText;
        refresh();
    }

    public void refresh(){
        computeAngles();
        fitCenterText();
        invalidate();
    }

    private void fitCenterText() {
        textPaint.setTextSize(centerTextSize);
        float measureWidth = textPaint.measureText(centerText);
        // Shrinks the size by 10% per step until the text fits the hole's diameter less padding on
        // both sides. With innerRadius 72 and padding 5 the limit is 134px, so text measuring 160
        // drops to about 144 and then to about 130. Nothing shrinks before onSizeChanged sets
        // innerRadius, or when the text is empty.
        while (measureWidth > 0 && innerRadius > 0 && (measureWidth > (2 * innerRadius - 2 * padding))) {
            centerTextSize *= 0.9f;
            textPaint.setTextSize(centerTextSize);
            measureWidth = textPaint.measureText(centerText);
        }
    }

    private void computeAngles() {
        float sum = 0;
        for (WaveItem item: slices) {
            sum += item.getValue();
        }

        // the small piece of visual aesthetics in our animation
        visibleCount = 0;

        int smallCount = 0;
        float displace = 0;
        float smallwones = 0;
        for (WaveItem item : slices) {
            // This is the item's share of 360 degrees: values 1 and 199 give 1.8 and 358.2.
            float xxx = item .getValue() / sum * 360;
            // A positive slice below 2 degrees is widened to 2 and marked selected, and the
            // degrees added go into displace. All other values, zero included, are summed into
            // smallwones.
            if (xxx > 0 && xxx < 2) {
                displace += 2 - xxx;
                xxx = 2;
                smallCount++;
                item.setSelected(true);
            } else {
                smallwones += item.getValue();
            }

            item.setOffset(xxx);

            if (item.getValue() > 0) {
                visibleCount++;
            }
        }

        // the small one situation
        if (visibleCount > 0 && smallCount > 0) {
            for (WaveItem item : slices) {
                if (!item.isSelected()) {
                    // The added degrees are taken back from the unmarked slices in proportion to
                    // their value, which keeps the total at 360. In the example, the 358.2 slice
                    // loses 199/199 * 0.2 and ends at 358.
                    item.setOffset(item.getOffset() - (item.getValue() / smallwones) * displace);
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minx = getSuggestedMinimumWidth();
        int miny = getSuggestedMinimumHeight();

        // resolveSize falls back to 100 pixels when the spec leaves the size open, and the
        // suggested minimum wins if it is larger.
        int width  = Math.max(minx, resolveSize(100, widthMeasureSpec));
        int height = Math.max(miny, resolveSize(100, heightMeasureSpec));

        setMeasuredDimension(width, height);
    }

    private void initPaints() {
        arcPaint.setColor(Color.BLUE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(48);
        textPaint.setAntiAlias(true);

        // Each animation frame only posts a redraw; drawSlices reads the current phases.
        animator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                postInvalidate();
            }
        });

        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);
    }

    public void playAnimation(int duration) {
        animateChart(duration);
    }

    public void animateChart(int duration) {
        // Delegates to ChartAnimator.animateY with the ease-in-out interpolator defined at the end
        // of the class; playAnimation is an alias for this.
        animator.animateY(duration, interpolator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outerRect.set(0, 0, w, h);
        radius = outerRect.height() / 2;
        center.set(outerRect.centerX(), outerRect.centerY());

        // The radius comes from the height alone, and the hole's radius is 72% of it.
        innerRadius = radius * 0.72f;
        innerRect.set(center.x - innerRadius,
                center.y - innerRadius,
                center.x + innerRadius,
                center.y + innerRadius);
        fitCenterText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSlices(canvas);
        drawLabels(canvas);
    }

    private void drawSlices(Canvas canvas) {
        float phaseX = animator.getPhaseX();
        float phaseY = animator.getPhaseY();

        // With no positive value, the ring is a filled circle in the empty colour covered by a
        // white circle of the hole's radius.
        if (visibleCount == 0) {
            arcPaint.setColor(getResources().getColor(R.color.analytics_assets_color_empty));
            canvas.drawCircle(center.x, center.y, radius, arcPaint);

            canvas.drawCircle(center.x, center.y, innerRadius, centerPaint);
        } else {
            float offset = 0;
            for (int i = 0; i < slices.size(); i++) {
                arcPath.reset();
                WaveItem slice = slices.get(i);
                float float00 = slice.getOffset();
                arcPaint.setColor(slice.getIndex());

                // Canvas angles run clockwise from 3 o'clock, so subtracting 90 starts the first
                // slice at 12 o'clock.
                float float05 = (offset * phaseY) - 90;
                float float10 = (float00 * phaseY);

                //我们考虑浮点的数据误差
                if (float10 < 0) {
                    float10 = 0;
                }

                // A sweep that is a whole multiple of 360 is drawn as a full circle instead,
                // because arcTo treats the sweep modulo 360.
                if (float10 > 0 && float10 % 360 == 0) {
                    canvas.drawCircle(center.x, center.y, radius, arcPaint);
                } else {
                    // 0.017453292 converts degrees to radians. The point found here is the start
                    // of the outer arc.
                    float x0p = center.x + radius * (float) Math.cos(0.017453292F * float05);
                    float y0p = center.y + radius * (float) Math.sin(0.017453292F * float05);
                    arcPath.moveTo(x0p, y0p);
                    arcPath.arcTo(outerRect, float05, float10);
                }

                float float15 = (offset * phaseY) - 90;
                float float20 = (float00 * phaseY);

                if (float20 < 0) {
                    float20 = 0;
                }
                //我们做出来的饼图是严格按照圆来算的
                float float25 = float15 + float20;

                if (float20 > 0 && float20 % 360 == 0) {
                    canvas.drawCircle(center.x, center.y, innerRadius, centerPaint);
                } else {
                    // Together these steps trace an annular segment: the outer arc clockwise, a
                    // line in to the hole at the end angle, the inner arc back counter-clockwise,
                    // then close.
                    arcPath.lineTo(center.x + innerRadius * (float) Math.cos(0.017453292F * float25),
                            center.y + innerRadius * (float) Math.sin(0.017453292F * float25));
                    arcPath.arcTo(innerRect, float25, -float20);
                }

                arcPath.close();
                canvas.drawPath(arcPath, arcPaint);


                offset += float00 * phaseX;
            }
        }

    }

    private void drawLabels(Canvas canvas) {
        Rect rect = new Rect();
        float float35 = 0;
        if (StringUtils.isNotEmpty((CharSequence) centerText)) {
            textPaint.setTextSize(centerTextSize);
            textPaint.getTextBounds(centerText, 0, centerText.length(), rect);


            if(centerTextColor != 0){
                textPaint.setColor(centerTextColor);
            } else{
                textPaint.setColor(getResources().getColor(R.color.color_strong_2));
            }

            float float40 = rect.height();
            float float45 = rect.width();

            float float55 = ((radius * 2) - float45)/2;
            // The text is centred across the diameter, and its baseline sits half the text height
            // below the centre: with radius 100 and text 20px tall it is 110. If centerText is
            // empty, this value stays 0 and the other two labels are placed from y 0.
            float35 = float40 + (2 * radius - float40)/2;

            canvas.drawText(centerText, float55, float35, textPaint);

        }

        if (StringUtils.isNotEmpty((CharSequence) belowText)) {
            textPaint.setColor(getResources().getColor(R.color.color_common_1));
            textPaint.setTextSize(DensityUtil.dpToPx(11));
            textPaint.getTextBounds(belowText, 0, belowText.length(), rect);

            float float60 = ((radius * 2) - rect.width())/2;
            // The below label's baseline sits its own height plus belowTextPadding under the
            // centre baseline.
            float float65 = float35 + rect.height() + belowTextPadding;

            canvas.drawText(belowText, float60, float65, textPaint);
        }

        if (StringUtils.isNotEmpty((CharSequence) aboveText)) {
            // 0 means unset, so without a set colour this label keeps whatever colour the paint
            // last had.
            if(aboveTextColor != 0) {
                textPaint.setColor(aboveTextColor);
            }
            textPaint.setTextSize(DensityUtil.dpToPx(11));
            textPaint.getTextBounds(aboveText, 0, aboveText.length(), rect);

            float float75 = ((radius * 2) - rect.width())/2;
            // This mirrors the below label: its height plus 11dp above the centre baseline.
            float float80 = (float35 - rect.height()) - DensityUtil.dpToPx(11);

            canvas.drawText(aboveText, float75, float80, textPaint);
        }

    }

    public void setCenterTextColor(final int color){
        // drawLabels treats 0 as unset and falls back to a colour resource. Nothing is invalidated
        // here, so the new colour shows on the next redraw.
        this.centerTextColor = color;
    }

    public void setAboveTextColor(final int color){
        this.aboveTextColor = color;
    }

    public void setBelowTextPadding(float belowTextPadding) {
        this.belowTextPadding = belowTextPadding;
    }

    private TimeInterpolator interpolator = new TimeInterpolator() {
        @Override
        public float getInterpolation(float v) {
            // This is a quadratic ease-in-out: 2v² up to the midpoint, then the mirrored curve.
            // For example, 0.25 maps to 0.125 and 0.75 maps to 0.875.
            float xf = v;
            xf /= 0.5f;
            if (xf < 1.0f) return 0.5f * xf * xf;
            xf -= 1.0f;
            return -0.5f * (xf * (xf - 2) - 1);
        }
    };

}
