/*
 * Draws a background made of optional edge strips and a fill that depends on state. Each
 * GradientLayer fills a strip of its size along one edge with a solid color or a linear gradient,
 * and caches its path and paint behind dirty bits that bounds and level changes set. After the
 * strips, draw fills the area inside the visible strips with the colors entry that onStateChange
 * picks from enabled, pressed and checked. Builder creates the drawable, adds top or bottom strips
 * and their colors, and hands the drawable over in build, after which the builder holds nothing.
 */
package com.garrira.android.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class StateShapeDrawable extends Drawable {

    /**
     * One edge strip; the low three flag bits pick the edge, and the other bits cache visibility
     * and mark the path and shader for rebuilding.
     */
    private static class GradientLayer {
        // Bits 0-2: edge (1 top, 2 bottom, 3 left, 4 right); 0x8: visible;
        // 0x200: path dirty; 0x400: shader dirty; 0x800: visibility dirty.
        int flags = 0;
        float size;
        float[] radii, offsets;
        int[] colors;
        int startColor, endColor;
        Paint paint;
        Path path;

        protected GradientLayer(final int shape, final float newSize) {
            // Keeps only the edge bits of shape and marks visibility, path and shader dirty, e.g.
            // shape 2 gives 0x0E02, so the first draw2 builds everything.
            this.flags = 0x0007 & shape | 0x0200 | 0x0400 | 0x0800;
            this.size = newSize;
        }

        /**
         * Computed once and cached until the 0x800 bit is set again: a layer is visible when its
         * size is positive and it has a non-zero start or end color or a color array.
         */
        protected boolean isVisible() {
            if (0x0800 == (flags & 0x0800)) {
                flags &= ~0x0800;
                boolean visible = size > 0;
                visible = visible && (startColor != 0 || endColor != 0 || colors != null);
                if (visible) {
                    flags |= 0x000000008;
                } else {
                    flags &= ~0x000000008;
                }
            }
            return 0x000000008 == (flags & 0x000000008);
        }

        protected int getShape() {
            return 0x00000007 & flags;
        }

        /**
         * Rebuilds the path and shader from bounds only when their dirty bits are set, then draws
         * the cached path; tempRect is shared scratch space and is overwritten.
         */
        protected void draw2(final Canvas canvas, final Rect bounds, final RectF tempRect) {
            boolean invalidatePath = (flags & 0x0200) == 0x0200;
            boolean invalidateShader = (flags & 0x0400) == 0x0400;
            if (invalidatePath || invalidateShader) {
                tempRect.set(bounds);
                int shape = getShape();
                float x0 = tempRect.left;
                float y0 = tempRect.top;
                float x1 = tempRect.right;
                float y1 = tempRect.bottom;
                // Each edge cuts the rect to a strip of width size, with the gradient running from
                // the inner side to the outer edge, e.g. bottom with bounds 0,0,100,50 and size 4
                // gives the strip 0,46,100,50 and a line from (100,46) to (100,50). Any other edge
                // value keeps the whole bounds with a diagonal line from top-left to bottom-right.
                if (2 == shape) {
                    y0 = tempRect.top = tempRect.bottom - size;
                    x0 = tempRect.right;
                } else  if (3 == shape) {
                    x1 = tempRect.left;
                    x0 = tempRect.right = tempRect.left + size;
                    y0 = tempRect.bottom;
                } else if (1 == shape) {
                    x0 = tempRect.right;
                    y0 = tempRect.bottom = tempRect.top + size;
                    y1 = tempRect.top;
                } else if (4 == shape) {
                    x0 = tempRect.right - size;
                    y0 = tempRect.bottom;
                    tempRect.left = x0;
                }
                if (invalidatePath) {
                    flags &= ~0x0200;
                    if (path == null) {
                        path = new Path();
                    } else {
                        path.reset();
                    }
                    if (radii == null) {
                        path.addRect(tempRect, Path.Direction.CW);
                    } else {
                        // radii holds the eight corner radius values that addRoundRect expects.
                        path.addRoundRect(tempRect, radii, Path.Direction.CW);
                    }
                }
                if (invalidateShader) {
                    flags &= ~0x0400;
                    if (paint == null) {
                        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    Shader shader = null;
                    if (colors == null) {
                        // Equal start and end colors give a plain color and clear any old shader;
                        // otherwise startColor sits on the inner side of the strip.
                        if (startColor == endColor) {
                            paint.setColor(startColor);
                        } else {
                            shader = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.CLAMP);
                        }
                    } else {
                        // offsets may be null, which spreads the colors evenly along the line.
                        shader = new LinearGradient(x0, y0, x1, y1, colors, this.offsets, Shader.TileMode.CLAMP);
                    }
                    paint.setShader(shader);
                }
            }
            canvas.drawPath(this.path, this.paint);
        }
    }


    public static  class Builder {

        StateShapeDrawable drawable;
        GradientLayer layer;
        /**
         * Multiplies every border size passed to setTop and setBottom; nothing here changes it
         * from 1.
         */
        float scale = 1.0f;

        /**
         * A single zero (transparent) color becomes null, so the drawable has no fill and is not
         * stateful; any other array, null included, is kept as the per-state fill colors.
         */
        private Builder(int... colors) {
            if (colors == null || colors.length != 1 || colors[0] != 0) {
                // not transparent color, use it.
            } else {
                colors = null;
            }
            drawable = new StateShapeDrawable(colors);
        }

        public Builder setPaddingEnabled(final boolean paddingEnabled) {
            drawable.paddingEnabled = paddingEnabled;
            return this;
        }

        public Builder setTop(final float newSize) {
            // Replaces any earlier top layer and becomes the layer that setColor affects.
            layer = new GradientLayer(1, newSize * scale);
            drawable.topLayer = layer;
            return this;
        }

        public Builder setBottom(final float newSize) {
            layer = new GradientLayer(2, newSize * scale);
            drawable.bottomLayer = layer;
            return this;
        }

        /** false keeps the fill the same in every state. */
        public Builder stateful(final boolean stateful) {
            drawable.stateless = !stateful;
            return this;
        }

        public Builder topBorder(final float size) { return setTop(size); }

        public Builder bottomBorder(final float size) { return setBottom(size); }

        public Builder borderColor(final int color) { return setColor(color); }

        /**
         * Colors only the most recently added border and does nothing before one is added.
         */
        public Builder setColor(final int newColor) {
            if (layer != null) {
                layer.startColor = layer.endColor = newColor;
            }
            return this;
        }

        /**
         * Clears the builder's references, so later setters other than setColor throw
         * NullPointerException; each builder yields one drawable.
         */
        public StateShapeDrawable build() {
            StateShapeDrawable result = this.drawable;
            layer = null;
            drawable = null;
            return result;
        }

        public void applyTo(final View theView) {
            if (theView != null) {
                StateShapeDrawable drawable = build();
                // setBackground exists only from API 16, so older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    theView.setBackgroundDrawable(drawable);
                } else {
                    theView.setBackground(drawable);
                }
            }
        }

    }


    /**
     * Set by Builder.stateful(false); it makes isStateful return false.
     */
    private boolean stateless;

    private StateShapeDrawable(final int[] colors) {
        this.colors = colors;
    }

    public static Builder builder(final int... colors) {
        return new Builder(colors);
    }

    public static Builder stateBuilder(final int... colors) {
        return builder(colors);
    }

    /**
     * Reports whether the state array holds the given attribute; a null array counts as empty.
     */
    private static boolean containsColor(final int[] states, final int id) {
        boolean yes = false;
        for (int i = 0, n = states == null? 0 : states.length; i < n; ++i) {
            if (states[i] == id) {
                yes = true;
                break;
            }
        }
        return yes;
    }

    int state = 0;
    int[] colors;

    @Override
    protected boolean onStateChange(final int[] newState) {
        boolean superResult = super.onStateChange(newState);
        int valueState = 0;
        if (containsColor(newState, android.R.attr.state_enabled)) { // normal, enabled.
            if (containsColor(newState, android.R.attr.state_pressed)) {
                valueState = 1;
            } else if (containsColor(newState, android.R.attr.state_checked)) {
                valueState = 2;
            }
        } else {
            valueState = 3;
        }
        boolean result = superResult;
        if (valueState != state) {
            state = valueState;
            invalidateSelf();
            result = true;
        }
        return result;
    }

    /**
     * The Builder assigns only topLayer and bottomLayer.
     */
    GradientLayer leftLayer, topLayer, rightLayer, bottomLayer;
    Paint paint = null;
    /**
     * Scratch objects reused on every draw.
     */
    Rect padding = new Rect();
    RectF tempRect = new RectF();

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();

        if (bounds.isEmpty()) {
            return;
        }

        // Strips are drawn left, top, right, bottom, so where two overlap at a corner the later
        // one shows.
        if (leftLayer != null && leftLayer.isVisible()) {
            leftLayer.draw2(canvas, bounds, tempRect);
        }
        if (topLayer != null && topLayer.isVisible()) {
            topLayer.draw2(canvas, bounds, tempRect);
        }
        if (rightLayer != null && rightLayer.isVisible()) {
            rightLayer.draw2(canvas, bounds, tempRect);
        }
        if (bottomLayer != null && bottomLayer.isVisible()) {
            bottomLayer.draw2(canvas, bounds, tempRect);
        }

        if (colors != null && state >= 0 && colors.length > 0) {
            // An index past the array falls back to the first color, e.g. two colors and disabled
            // state 3 draw colors[0]; a zero color draws no fill.
            final int index = state >= colors.length ? 0 : state;
            final int color = colors[index];
            if (color != 0) {
                final Paint paint = getPaint();
                padding.setEmpty();
                // The fill is inset by each visible strip's size so it does not cover the borders.
                applyPadding(padding);
                final int x0 = bounds.left + padding.left;
                final int y0 = bounds.top + padding.top;
                final int x1 = bounds.right - padding.right;
                final int y1 = bounds.bottom - padding.bottom;
                paint.setColor(color);
                canvas.drawRect(x0, y0, x1, y1, paint);
            }
        }
    }

    /**
     * When true, getPadding reports the visible border sizes, so content is laid out inside them.
     */
    boolean paddingEnabled = false;

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    /**
     * Writes only the sides that have a visible layer, truncating sizes to int, e.g. 2.7 becomes
     * 2; the caller must clear the rect first, and true means at least one side was set.
     */
    private boolean applyPadding(final Rect padding) {
        boolean result = false;
        if (leftLayer != null && leftLayer.isVisible()) {
            padding.left = (int) leftLayer.size;
            result = true;
        }
        if (topLayer != null && topLayer.isVisible()) {
            padding.top = (int) topLayer.size;
            result = true;
        }
        if (rightLayer != null && rightLayer.isVisible()) {
            padding.right = (int) rightLayer.size;
            result = true;
        }
        if (bottomLayer != null && bottomLayer.isVisible()) {
            padding.bottom = (int) bottomLayer.size;
            result = true;
        }
        return result;
    }

    @Override
    public boolean getPadding(final Rect padding) {
        padding.setEmpty();
        // Drawable's own getPadding sets the rect to zero and returns false, so padding is zero
        // unless it is enabled and some border is visible.
        return (paddingEnabled && applyPadding(padding)) || super.getPadding(padding);
    }

    /**
     * Invisible layers are skipped because draw never uses them.
     */
    private void addFlagToLayer(final GradientLayer layer, final int flag) {
        if (layer != null && layer.isVisible()) {
            layer.flags |= flag;
        }
    }

    private void addFlagToLayers(final int flag) {
        addFlagToLayer(leftLayer, flag);
        addFlagToLayer(topLayer, flag);
        addFlagToLayer(rightLayer, flag);
        addFlagToLayer(bottomLayer, flag);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // 1536 marks path and shader of every layer dirty.
        addFlagToLayers(1536);
    }

    @Override
    protected boolean onLevelChange(final int level) {
        // Level is not used in drawing, but every visible layer's path and shader are still marked
        // for rebuilding, and a change is always reported.
        super.onLevelChange(level);
        addFlagToLayers(1536);
        invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        // Needs more than one fill color, since a single color looks the same in every state.
        return !stateless && colors != null && colors.length > 1;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects only the fill paint, and only once the first draw has created it; border paints
        // are left as they are.
        if (paint != null) paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (paint != null) paint.setColorFilter(colorFilter);
    }
}
