/*
 * Maps between pixels and two value scales. The horizontal scale is an index window from
 * startValue to endValue across bounds, pixelsPerUnit pixels per step, and it can be reversed. The
 * vertical scale puts originValue at bounds.bottom, uses pixelsPerValue pixels per unit and is
 * shifted by offset. layoutFromIndex sets the window and setIndexRange sets the indices the data
 * covers; the first/last, clamp, round and snap methods then keep results inside both. bounds
 * starts null, so a subclass must assign it before setScaleRange, xToIndex or layoutFromIndex run.
 */
package com.garrira.android.myaccount.widget.curve;

import android.graphics.RectF;

public abstract class CurveAxis {

    protected float offset;
    protected float bottom;

    /**
     * Multiplies pixel sizes in scaleSize, such as the default snap distance of 5.5 pixels.
     */
    protected float scaleFactor = 1;
    protected RectF bounds = null;
    protected boolean reversed = false;
    /**
     * Widens isInRange on both sides so that float rounding at a window edge does not exclude a
     * point.
     */
    protected float tolerance = 1e-6F;

    /**
     * Stays NaN until a layout assigns it.
     */
    protected float pixelsPerUnit = Float.NaN;
    protected float startValue = Float.NaN;
    protected float endValue = Float.NaN;
    /**
     * -1 in both index fields means no index range is set.
     */
    protected int minIndex = -1;
    protected int maxIndex = -1;
    protected float pixelsPerValue = Float.NaN;
    protected float originValue = Float.NaN;

    public float scaleSize(float orig) {
        return orig * scaleFactor;
    }

    public boolean isInvalid(float value) {
        return Float.isNaN(value);
    }

    public boolean isEmpty() {
        return maxIndex == -1 || minIndex > maxIndex;
    }

    public boolean isInRange(float x) {
        if( !isInvalid(x) ) {
            // When reversed, the index falls from left to right, so endValue is the lower limit
            // and startValue the upper.
            float lLimit = (reversed ? endValue : startValue) - tolerance;
            float rLimit = (reversed ? startValue : endValue) + tolerance;
            return x >= lLimit && x <= rLimit;
        }
        return false;
    }

    public boolean setScaleRange(float valueO, float valueE) {
        originValue = valueO;
        bottom = bounds.bottom;
        pixelsPerValue = 1;
        // valueE is reused as the span. With empty bounds or a span of zero or less,
        // pixelsPerValue stays 1 and false is returned. Example: height 200 and range 10..60 give
        // 4 pixels per value.
        if( !bounds.isEmpty() && (valueE = valueE - valueO) > 0 ) {
            pixelsPerValue = bounds.height() / valueE;
            return true;
        }
        return false;
    }

    public void setValueRange(float lValue, float rValue) {
        startValue = lValue;
        endValue = rValue;
    }

    public float valueToY(float value) {
        // Screen y grows downward, so larger values are subtracted from bottom. In the example
        // above, value 35 lands 100 pixels above bottom.
        return offset + bottom - pixelsPerValue * (value - originValue);
    }

    public int getFirstIndex(boolean roundUp) {
        float value = reversed ? endValue : startValue;
        // Example: a window starting at 2.3 gives 3 with roundUp and 2 without, and the result is
        // then raised to minIndex when a range is set.
        int index = (int) (roundUp ? Math.ceil(value) : Math.floor(value));
        return minIndex != -1 ? Math.max(minIndex, index) : index;
    }

    public int getLastIndex(boolean roundDown) {
        float value = reversed ? startValue : endValue;
        int index = (int) (roundDown ? Math.floor(value) : Math.ceil(value));
        return maxIndex != -1 ? Math.min(maxIndex, index) : index;
    }

    public float getClampedStart() {
        float value = startValue;
        if( minIndex != -1 ) {
            // When reversed, start is the high end of the window, so it is clamped against
            // maxIndex instead of minIndex.
            value = reversed ? Math.min(maxIndex, value) : Math.max(minIndex, value);
        }
        return value;
    }

    public float getClampedEnd() {
        float value = endValue;
        if( minIndex != -1 ) {
            value = reversed ? Math.max(minIndex, value) : Math.min(maxIndex, value);
        }
        return value;
    }

    public int roundToIndex(float value) {
        // Uses the whole indices inside the window. Example: window 2.3..7.8 and value 9.4 round
        // to 9, which is clamped to 7.
        final int lIndex = getFirstIndex(true), rIndex = getLastIndex(true);
        int index = Math.round(value);
        return Math.min(rIndex, Math.max(lIndex, index));
    }

    public int snapToIndex(float x, float base, boolean snapAll) {
        float value = xToIndex(x);
        int result;

        if( base <= 0 ) {
            base = scaleSize(5.5f);
        }
        if( snapAll ) {
            // When half a step is narrower than base, every position lies within base of some
            // index, so it simply rounds.
            if( pixelsPerUnit / 2 < base ) {
                result = Math.round(value);
            } else {
                // diff is the pixel distance from the truncated index. Example with 40 pixels per
                // unit and base 10: 3.2 gives 8 pixels and snaps to 3, 3.8 is 8 pixels from 4 and
                // snaps to 4, and 3.5 is near neither and gives -1.
                float diff = Math.abs((value - ((int) value)) * pixelsPerUnit);

                if( diff < base ) {
                    result = (int) value;
                } else if( pixelsPerUnit - diff < base ) {
                    result = (int) value;
                    // A cast truncates toward zero, so for negative values the far neighbour is
                    // one lower.
                    if( result < 0 ) {
                        result -= 1;
                    } else if( result >= 0 && value > 0 ) {
                        result += 1;
                    }
                } else {
                    result = -1;
                }
            }
            if( result < minIndex || result > maxIndex ) {
                result = -1;
            }
        } else {
            result = (int)value;
            float diff = Math.abs((value - result) * pixelsPerUnit);

            if( pixelsPerUnit - diff < base ) {
                if( result < 0 ) {
                    result -= 1;
                } else if( result >= 0 && value > 0 ) {
                    result += 1;
                }
            }
        }
        return result;
    }

    public void setIndexRange(int lIndex, int rIndex) {
        // A negative rIndex clears both limits, so isEmpty becomes true. An empty list passes (0,
        // -1).
        if( rIndex < 0 ) {
            maxIndex = minIndex = -1;
        } else {
            minIndex = lIndex;
            maxIndex = rIndex;
        }
    }

    public float xToIndex(float x) {
        // Inverse of indexToX. Example: left 0, 20 pixels per unit, start 5: x 60 gives 8, or 2
        // when reversed.
        float value = (x - bounds.left) / pixelsPerUnit;
        return reversed ? startValue - value : value + startValue;
    }

    public float indexToX(float value) {
        value = reversed ? startValue - value : value - startValue;
        return bounds.left + pixelsPerUnit * value;
    }

    public float yToValue(float y) {
        return originValue + (offset + bottom - y) / pixelsPerValue;
    }

    public float toValue(float y) {
        return yToValue(y);
    }

    /** The width in pixels of one index step. */
    public float getWidth() {
        return getPixelsPerUnit();
    }

    public float getStartX() {
        return indexToX(startValue);
    }

    public float getEndX() {
        return indexToX(endValue);
    }

    public float getPixelsPerUnit() {
        return pixelsPerUnit;
    }

    public void layoutFromIndex(int lIndex, float fixedX, float pixelsPerUnit) {
        this.pixelsPerUnit = pixelsPerUnit;
        // Places index lIndex at pixel fixedX; the offsets count how many steps each edge lies
        // from it. Example: left 0, right 300, fixedX 30, 30 pixels per unit give offsets -1 and
        // 9, so index 0 yields the window -1..9.
        float lOffset = (bounds.left - fixedX) / this.pixelsPerUnit;
        float rOffset = (bounds.right - fixedX) / this.pixelsPerUnit;
        startValue = reversed ? lIndex - lOffset : lIndex + lOffset;
        endValue = reversed ? lIndex - rOffset : lIndex + rOffset;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

}
