/*
 * Draws a single line of text on a PaintView and animates changes to it. When the ellipsized text
 * changes, the old and new strings slide vertically while their colors cross-fade, and an optional
 * blur can then grow and shrink. setText and setTextSize feed notifyChanged, which needs a
 * measured maxWidth and a non-empty paint region; it computes displayText, then animateText starts
 * Animation2 runs. Their onStateChanged callbacks update progress, redraw and chain the next
 * phase. Flag 8 keeps drawing off until displayText is computed, and flag 16 marks bounds that
 * were widened for a slide.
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
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.Animation2;
import com.garrira.android.common.widget.GeometryUtil;
import com.garrira.android.common.widget.PaintView;

/**
 * 滑动效果的文本显示控件，支持自动计算宽度、高度
 */
@Deprecated
public class SlideTextView extends PaintView {

    /**
     * Color in use before the latest setText; drawContent fades previousText out in it during the
     * slide.
     */
    protected int previousColor;

    protected String text = "";

    protected String previousText = "";

    /**
     * Text actually drawn: text after ellipsize has fitted it into maxWidth minus horizontal
     * padding.
     */
    protected String displayText = "";

    //TextView的同名字段
    protected int gravity = 0;

    /**
     * Glyph bounds of displayText, or their union with the outgoing text during a slide, shifted
     * to left 0; used for both measuring and drawing.
     */
    protected Rect textBounds = new Rect();
    /**
     * Width limit taken in onMeasure; it is -1 until the first measure, so notifyChanged does
     * nothing before then.
     */
    protected int maxWidth = -1;

    /**
     * Progress of the running Animation2, copied in onStateChanged; it is NaN before any animation
     * has run.
     */
    protected float progress = Float.NaN;

    protected int slideDuration = 350;

    protected int maskDuration = 500;

    /**
     * Blur radius at full progress, in dp here and turned into pixels by init.
     */
    protected float blurRatio = 0.15f;

    public SlideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        // A software layer is needed because BlurMaskFilter is not drawn under hardware
        // acceleration.
        ViewUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);

        blurRatio = blurRatio * density;
        // Zeroing maskDuration keeps the blur phases off unless setDurations turns them on again.
        maskDuration = 0;

        // If either vertical padding is zero, all four sides are set to one density unit (density
        // cast to int), which also replaces any left or right padding from XML.
        if (getPaddingTop() == 0 || getPaddingBottom() == 0) {
            int sideSpace = (int) density;
            setPadding(sideSpace, sideSpace, sideSpace, sideSpace);
        }

        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * A negative value leaves the matching duration unchanged, and zero turns that phase off.
     */
    public void setDurations(int slideDuration, int maskDuration) {
        if (slideDuration >= 0) {
            this.slideDuration = slideDuration;
        }
        if (maskDuration >= 0) {
            this.maskDuration = maskDuration;
        }
    }

    public int getSlideDuration() {
        return slideDuration;
    }

    public int getMaskDuration() {
        return maskDuration;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Redraw only once displayText exists, because drawContent draws nothing before that.
        if (flag.has(8)) {
            invalidate();
        }
    }

    public void setTextSize(float textSizeSp) {
        if (textSizeSp > 0) {
            float oldSizePx = paint.getTextSize();
            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getContext().getResources().getDisplayMetrics());
            if (oldSizePx != textSizePx) {
                paint.setTextSize(textSizePx);
                // Clearing flag 8 makes notifyChanged recompute bounds and show the text even when
                // the ellipsized string stays the same at the new size.
                if (!TextUtils.isEmpty(text)) {
                    flag.remove(8);
                    notifyChanged();
                }
            }
        }
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        if (flag.has(8)) {
            invalidate();
        }
    }

    public void setPaintStrokeWidth(float widthDp) {
        if (widthDp > 0) {
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getContext().getResources().getDisplayMetrics()));
            invalidate();
        }
    }

    public void setText(String text, final int textColor) {
        if (text == null) {
            text = "";
        }
        // Null becomes empty, and trimming plus removing newlines keeps the text on one line; e.g.
        // a padded value with a trailing newline becomes the bare value.
        text = text.trim().replaceAll("\n", "");

        // A color change that comes with identical text is ignored here; setTextColor changes the
        // color directly.
        if (!TextUtils.equals(text, this.text)) {
            flag.add(16);

            String lastText = this.text;
            this.text = text;

            // The outgoing color is kept so drawContent can fade the old string out in it while
            // the new one fades in with textColor.
            previousColor = paint.getColor();
            paint.setColor(textColor);

            animateText(this.text, lastText, false);

            flag.remove(8);
            notifyChanged();
        }
    }

    /**
     * With needAnim false nothing happens. Otherwise the first enabled phase runs: a slide over
     * slideDuration with bounds widened to fit both strings, else a blur-in over half of
     * maskDuration, else only a bounds update for an instant switch.
     */
    protected void animateText(String current, String last, boolean needAnim) {
        if (needAnim) {
            if (slideDuration > 0) {
                flag.add(16);

                updateTextBounds(last);
                // 状态1：滑动切换
                createAnimation(1, 0, 1, slideDuration).start();
            } else if (maskDuration > 0) {
                updateTextBounds(null);
                // 状态2：模糊渐入
                createAnimation(2, 0, 1, maskDuration >> 1).start();
            } else {
                updateTextBounds(null);
            }
            invalidate();
        }
    }

    @Override
    protected void onRegionChanged(Rect region, Rect oldRegion) {
        // A new region can change the space available, so recompute only while text is still
        // waiting to be shown.
        if (!flag.has(8) && !TextUtils.isEmpty(text)) {
            notifyChanged();
        }
    }

    protected void notifyChanged() {
        // Needs a measured width and a non-empty region; until both exist the work waits for
        // onRegionChanged to call again.
        if (maxWidth >= 0 && !getPaintRegion().isEmpty()) {
            String displayTxt = ellipsize(text);
            // A changed string animates from the old displayText, while an unchanged one that was
            // never shown is made visible without animation.
            if (!TextUtils.equals(displayTxt, this.displayText)) {
                String lastDisplayTxt = this.displayText;
                this.displayText = displayTxt;
                previousText = lastDisplayTxt;
                flag.add(8);

                animateText(this.displayText, previousText, true);
            } else if (!flag.has(8)) {
                flag.add(8);
                updateTextBounds(null);
                invalidate();
            }
        }
    }

    /**
     * textBounds serves as scratch space here and is restored from bounds before returning, so
     * measuring does not disturb the bounds being drawn.
     */
    protected String ellipsize(String displayText) {
        if (!TextUtils.isEmpty(displayText)) {
            bounds.set(textBounds);
            paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            int maxWidth = this.maxWidth - getPaddingLeft() - getPaddingRight();
            if (textBounds.width() > maxWidth) {
                StringBuilder stringBuilder = new StringBuilder(32);
                stringBuilder.append(displayText).append("...");
                // Removes one character at a time in front of the ellipsis until the text fits or
                // only the ellipsis is left; e.g. an ABCDEF that is too wide tries ABCDE..., then
                // ABCD..., and so on.
                do {
                    // 删除省略号前的最后一个字符
                    stringBuilder.deleteCharAt(stringBuilder.length() - 4);
                    displayText = stringBuilder.toString();
                    paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
                } while (stringBuilder.length() > 3 && textBounds.width() > maxWidth);
                displayText = stringBuilder.toString();
            }
            textBounds.left = (int) bounds.left;
            textBounds.top = (int) bounds.top;
            textBounds.right = (int) bounds.right;
            textBounds.bottom = (int) bounds.bottom;
        }
        return displayText;
    }

    /**
     * Given lastText, the width becomes the larger of the old and new strings so both fit while
     * sliding; given null, the bounds match displayText alone.
     */
    protected void updateTextBounds(String lastText) {
        // Hash of the old four edges, compared afterwards to decide whether layout must be redone.
        final int oldBounds = textBounds.hashCode();

        if (null == lastText) {
            paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            // With left at 0, drawContent starts the text at the region's left edge.
            textBounds.offsetTo(0, textBounds.top);
        } else {
            paint.getTextBounds(lastText, 0, lastText.length(), textBounds);
            bounds.set(textBounds);
            bounds.offsetTo(0, bounds.top);
            paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            textBounds.offsetTo(0, textBounds.top);
            textBounds.right = (int) Math.max(textBounds.right, bounds.right);
        }

        if (oldBounds != textBounds.hashCode()) {
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Only content-sized heights need a relayout: WRAP_CONTENT or 0, except 0 in a
            // weighted LinearLayout child, whose size comes from the weight.
            if (layoutParams != null && layoutParams.height <= 0 && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                if (layoutParams.height != 0 || !(layoutParams instanceof LinearLayout.LayoutParams) || !(((LinearLayout.LayoutParams) layoutParams).weight > 0)) {
                    requestLayout();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!TextUtils.isEmpty(text)) {
            int measureWidth = textBounds.width() + getPaddingLeft() + getPaddingRight();
            int measureHeight = textBounds.height() + getPaddingTop() + getPaddingBottom();
            // resolveSize gives the spec size under EXACTLY or AT_MOST and a very large value
            // under UNSPECIFIED, so this is the width ellipsize may fill.
            maxWidth = Math.max(resolveSize(Integer.MAX_VALUE, widthMeasureSpec), getSuggestedMinimumWidth());
            setMeasuredDimension(Math.max(resolveSize(measureWidth, widthMeasureSpec), getSuggestedMinimumWidth()),
                    Math.max(resolveSize(measureHeight, heightMeasureSpec), getSuggestedMinimumHeight()));
        } else {
            // Without text, maxWidth is just the raw spec size.
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Vertical slide offset: the new string (display true) moves from one step below to 0, and the
     * old one from 0 to one step above. The step is text height plus a quarter of the spare region
     * height; e.g. 20 px text in a 40 px region gives 25, so at progress 0.4 the new text is at
     * +15 and the old at -10.
     */
    protected float computeOffset(boolean display, boolean yDirection) {
        float currentProgress = progress;
        if (display) {
            currentProgress = yDirection ? 1 - currentProgress : (currentProgress - 1);
        } else {
            currentProgress = yDirection ? -currentProgress : currentProgress;
        }
        return currentProgress * (textBounds.height() + ((getPaintRegion().height() - textBounds.height()) / 4));
    }

    @Override
    protected void drawContent(Canvas canvas, Rect drawingRegion, boolean force) {
        if (flag.has(8) && displayText != null) {
            final int drawableWidth = drawingRegion.width();
            final int drawableHeight = drawingRegion.height();
            // Subtracting textBounds.top, which is negative above the baseline, places the
            // baseline so the glyph tops touch the region top.
            float drawLeft = drawingRegion.left - textBounds.left;
            float drawTop = drawingRegion.top - textBounds.top;

            // Gravity shifts the text inside the region; any other value leaves it at the left or
            // top.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                drawLeft += (drawableWidth - textBounds.width());
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                drawLeft += (drawableWidth - textBounds.width()) / 2;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                drawTop += (drawableHeight - textBounds.height());
            } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                drawTop += (drawableHeight - textBounds.height()) / 2;
            }

            applyBlur();

            int oldColor = paint.getColor();
            // Flag 1 is set while the slide runs: the old string fades out in previousColor as the
            // new one fades in, with alpha following progress from 0 to 255.
            if (flag.has(1)) {
                int textColor = GeometryUtil.withAlpha(oldColor, (int) (progress * 0xFF));
                int lastTextColor = GeometryUtil.withAlpha(previousColor, (int) ((1 - progress) * 0xFF));
                float drawYOffset = drawTop + computeOffset(true, true);
                float lastTextOffset = drawTop + computeOffset(false, true);

                paint.setColor(lastTextColor);
                canvas.drawText(previousText, drawLeft, lastTextOffset, paint);
                paint.setColor(textColor);
                canvas.drawText(displayText, drawLeft, drawYOffset, paint);
                // Restore the paint color, because it holds the current text color used by later
                // draws.
                paint.setColor(oldColor);
            } else {
                paint.setColor(oldColor);
                canvas.drawText(displayText, drawLeft, drawTop, paint);
            }
        }
    }

    protected void applyBlur() {
        // 状态2、4为模糊渐变
        if((flag.get(6)) != 0) {
            // Radius follows progress; e.g. at density 3 the blur peaks at 0.45 px. State 2 runs
            // progress from 0 to 1 and state 4 from 1 to 0, so the blur appears and then fades.
            float blurPx = blurRatio * progress;
            // BlurMaskFilter needs a positive radius.
            if (blurPx > 0) {
                paint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.SOLID));
            }
        } else if (paint.getMaskFilter() instanceof BlurMaskFilter) {
            paint.setMaskFilter(null);
        }
    }

    @Override
    public void onStateChanged(int state, Animation2 animation) {
        // Each callback stores progress. A running animation redraws, a starting one records its
        // state in flag, and an ending one finishes its phase below.
        progress = animation.getProgress();
        if (animation.isRunning()) {
            invalidate();
        } else if (animation.isStarted()) {
            flag.add(state);
        } else {
            // After a slide, the widened bounds shrink back to fit the new string alone.
            if (state == 1 && flag.has(16)) {
                updateTextBounds(null);
                flag.remove(16);
            }
            // Chains the phases: after the slide (1) comes a blur-in (2), and after the blur-in a
            // blur-out (4); the blur-out ends the chain.
            if (maskDuration > 0) {
                final int alphaDuration = maskDuration >> 1;
                if (state == 1) {
                    createAnimation(2, 0, 1, alphaDuration).start();
                } else if (state == 2) {
                    createAnimation(4, 1, 0, alphaDuration).start();
                }
            }
            flag.remove(state);
            invalidate();
        }
    }
}
