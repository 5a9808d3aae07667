/*
 * Lays out, zooms and scrolls the horizontal index window of a chart and tracks up to two
 * selection handles. configure copies settings and flags, sets the index range to totalCount items
 * and records the cursor; setBounds and setScaleRange follow. updateLayout then fixes
 * pixelsPerUnit and the window once, while pixelsPerUnit is still NaN, and derives minBound and
 * maxBound, the limits for scrolling and zooming. zoomAt, scrollBy, shiftHandles and dragHandles
 * move the window or the handle pixels inside those limits, and updateHandleValues turns handle
 * pixels into index values in handleValues. stateFlags holds bit states; SECOND_RANGE is raised
 * when the whole-index window changes and is what updateLayout returns.
 */
package com.garrira.android.myaccount.widget.curve;

import android.graphics.PointF;
import android.graphics.RectF;

import com.garrira.android.common.component.BitFlags;

public class CurveSelectionAxis extends CurveAxis {

    /**
     * FIRST_RANGE and SECOND_RANGE are also used as slots 1 and 2 of handleValues. Each constant
     * is a separate bit in stateFlags.
     */
    private static final int FIRST_RANGE = 1;
    private static final int SECOND_RANGE = 2;
    private static final int TOUCH_STATE = 4;
    private static final int MOVED_STATE = 8;
    private static final int PADDING_STATE = 16;
    private static final int BOTH_SIDE = 32;
    private static final int ANCHOR_END = 64;

    /**
     * Width of one item in index units: updateBounds pads each end by half of it, and itemWidth *
     * pixelsPerUnit gives the margin in pixels.
     */
    protected float itemWidth;
    BitFlags stateFlags = BitFlags.obtain(0);
    private float cursorX = Float.NaN, cursorY = Float.NaN;
    private float anchorX = Float.NaN, anchorY = Float.NaN;
    protected float pendingValue = Float.NaN;
    private float autoScrollStep = 0;
    /**
     * baseScale starts as the settings' max value and is replaced by the laid-out pixelsPerUnit; a
     * NaN limit is not applied.
     */
    private float baseScale, minLimit, maxLimit; // pixelsPerUnit bounds.

    /**
     * lowerBound/upperBound record the first laid-out window when all data fit, and
     * minBound/maxBound are the resulting scroll limits.
     */
    private float lowerBound = Float.NaN, upperBound = Float.NaN, minBound = Float.NaN, maxBound = Float.NaN;

    /**
     * Slot 0 is not used; slots 1 and 2 hold the two handle index values, NaN when a handle is
     * absent.
     */
    private float[] handleValues = new float[] {Float.NaN, Float.NaN, Float.NaN};

    public CurveSelectionAxis(float fScaleFactor) {
        scaleFactor = fScaleFactor;
        bounds = new RectF();
    }

    public void setPendingValue(float index) {
        pendingValue = index;
    }

    private void updateBounds() {

        // Example: indices 0..9 with itemWidth 1 give limits -0.5 and 9.5, so the end items show
        // whole. When reversed, the names swap because the value falls to the right. In both cases
        // the first layout window can only widen the limits.
        float itemWidthHalf = itemWidth / 2;

        if( reversed ) {
            maxBound = minIndex - itemWidthHalf;
            minBound = itemWidthHalf + maxIndex;
            if( !isInvalid(upperBound) ) {
                maxBound = Math.min(maxBound, upperBound);
            }
            if( !isInvalid(lowerBound) ) {
                minBound = Math.max(minBound, lowerBound);
            }
        } else {
            minBound = (minIndex - itemWidthHalf);
            maxBound = (maxIndex + itemWidthHalf);
            if( !isInvalid(lowerBound) ) {
                minBound = Math.min(minBound, lowerBound);
            }
            if( !isInvalid(upperBound) ) {
                maxBound = Math.max(maxBound, upperBound);
            }
        }
    }

    private float clampToLimits(float value) {
        if( !isInvalid(minLimit) ) {
            value = Math.max(minLimit, value);
        }
        return isInvalid(maxLimit) ? value : Math.min(maxLimit, value);
    }

    public void configure(CurveSettings settings, float primaryAnchor, float secondaryAnchor, int totalCount) {
        minLimit = settings.getMinRange();
        maxLimit = settings.getMaxRange();
        baseScale = settings.getMaxValue();
        offset = settings.getOffsetY();
        autoScrollStep = settings.getOffsetX();
        itemWidth = settings.getOuterMargin();

        // These settings bits are copied on each call, so a later configure can also clear them.
        reversed = settings.hasFlag(2097152);


        if( settings.hasFlag(1048576) ) {
            stateFlags.add(PADDING_STATE);
        } else {
            stateFlags.remove(PADDING_STATE);
        }
        if( settings.hasFlag(524288) ) {
            stateFlags.add(ANCHOR_END);
        } else {
            stateFlags.remove(ANCHOR_END);
        }
        if( settings.hasFlag(262144) ) {
            stateFlags.add(BOTH_SIDE);
        } else {
            stateFlags.remove(BOTH_SIDE);
        }
        // Marks a change so that the next updateLayout reports it.
        stateFlags.add(SECOND_RANGE);
        setCursor(primaryAnchor, secondaryAnchor, false);

        // Set range
        if( getMaxIndex() + 1 != totalCount ) {
            // The range is reset only when the item count changed: maxIndex 9 with totalCount 10
            // keeps it. The limits are recomputed only once a layout exists.
            setIndexRange(0, totalCount - 1);
            if( !isInvalid(pixelsPerUnit) ) {
                updateBounds();
            }
        }
    }

    public float getRelativeScale() {
        // Because updateLayout stores its pixelsPerUnit in baseScale, 1 means the layout zoom, and
        // 60 over 30 means twice as wide.
        return pixelsPerUnit / baseScale;
    }

    public float getLeftInset() {
        // Pixel distance between a window edge and its scroll limit. Example: start 2, minBound
        // -0.5 and 20 pixels per unit give 50.
        return (startValue - minBound) * pixelsPerUnit;
    }

    public float getRightInset() {
        return (endValue - maxBound) * pixelsPerUnit;
    }

    public float[] getHandleValues() {
        return handleValues;
    }

    public int toIndex(float x, boolean strict) {
        // The snap distance is half an item width, in pixels.
        return snapToIndex(x, itemWidth * pixelsPerUnit / 2, strict);
    }

    /**
     * Fills the point with the anchor or the cursor position.
     *
     * @param pt
     * @return false if there is none
     */
    public boolean fillPointFromHandle(PointF pt) {
        boolean result = false;
        if( stateFlags.contains(TOUCH_STATE) ) {
            // MOVED_STATE means the last change came from setCursor with backCompat set, so the
            // anchor is newer than the cursor.
            boolean backCompat = stateFlags.contains(MOVED_STATE);
            pt.set((backCompat ? anchorX : cursorX), (backCompat ? anchorY : cursorY));
            result = true;
        } else {
            stateFlags.remove(SECOND_RANGE);
        }
        return result;
    }

    @Override
    public boolean setScaleRange(float scaleO, float scaleE) {
        boolean repaint = super.setScaleRange(scaleO, scaleE);
        if( repaint ) {
            // A real scale change clears both the window-changed and touch states.
            stateFlags.remove(SECOND_RANGE | TOUCH_STATE);
        }
        return repaint;
    }

    /**
     * Compute the best matrix(pixelsPerUnit and startValue/endValue) for children
     */
    public boolean updateLayout() {
        // The layout runs only while pixelsPerUnit is NaN; otherwise only SECOND_RANGE is
        // returned.
        if( !bounds.isEmpty() && !isEmpty() && isInvalid(pixelsPerUnit) ) {

            final boolean bothSide = stateFlags.contains(BOTH_SIDE);
            final boolean isBar = stateFlags.contains(PADDING_STATE);
            final boolean rightMargin = stateFlags.contains(ANCHOR_END);
            // The anchored index is the right end when exactly one of reversed and PADDING_STATE
            // holds; PADDING_STATE also fixes it at the right edge.
            final boolean rightAnchor = reversed != isBar;

            int lIndex = rightAnchor ? maxIndex : minIndex;
            float fixedX = isBar ? bounds.right : bounds.left;
            float pixelsPerUnit = clampToLimits(baseScale);
            float usedMargin = itemWidth > 0 ? itemWidth * pixelsPerUnit : 0;
            float remainSpace = bounds.width() - usedMargin;
            float usedSpace = (maxIndex - minIndex) * pixelsPerUnit;
            float shift;
            // Example: width 300, indices 0..4, itemWidth 1, 30 pixels per unit: margin 30,
            // remaining 270, used 120, so the data fit. With ANCHOR_END the scale becomes 300 / (4
            // + 1) = 60 within the limits, making margin 60, remaining 240 and used 240.
            if( (bothSide || stateFlags.contains(ANCHOR_END)) && usedSpace < remainSpace ) {
                if( rightMargin ) {
                    pixelsPerUnit = clampToLimits(bounds.width() / (maxIndex - minIndex + itemWidth));
                    if( itemWidth != 0 ) {
                        usedMargin = itemWidth * pixelsPerUnit;
                        remainSpace = bounds.width() - usedMargin;
                    }
                    usedSpace = (maxIndex - minIndex) * pixelsPerUnit;
                }
                shift = (isBar ? -usedMargin : usedMargin) / 2;
                if( bothSide ) {
                    // Centres the data: with remaining 270 and used 120, the first index sits 75
                    // pixels in instead of 15.
                    float paddingHalf = (remainSpace - usedSpace) / 2;
                    shift = isBar ? Math.min(-paddingHalf, shift) : Math.max(paddingHalf, shift);
                }
            } else {
                shift = (isBar ? -usedMargin : usedMargin) / 2;
            }
            layoutFromIndex(lIndex, fixedX + shift, pixelsPerUnit);
            // When the data fit, the window is recorded so that updateBounds keeps the scroll
            // limits at least that wide.
            if( usedSpace < remainSpace ) {
                lowerBound = startValue;
                upperBound = endValue;
            }
            updateBounds();
            if( autoScrollStep != 0 ) {
                // The initial scroll is negated for the right-anchored padding layout.
                scrollBy(isBar ? -autoScrollStep : autoScrollStep);
            }
            baseScale = this.pixelsPerUnit;
        }
        return stateFlags.contains(SECOND_RANGE);
    }

    public void setBounds(RectF bounds) {
        if( !isEmpty() && bounds.height() != this.bounds.height() ) {
            stateFlags.add(TOUCH_STATE);
        }
        this.bounds.set(bounds);
    }

    /**
     * The anchor or cursor changes, and the flags are set, only when the point differs.
     * MOVED_STATE tracks which was set last, and fillPointFromHandle returns that one.
     */
    public void setCursor(float x, float y, boolean backCompat) {
        if( backCompat ) {
            if( anchorX != x || anchorY != y ) {
                anchorX = x;
                anchorY = y;
                stateFlags.add(TOUCH_STATE | MOVED_STATE);
            }
        } else {
            if( cursorX != x || cursorY != y ) {
                cursorX = x;
                cursorY = y;
                stateFlags.remove(MOVED_STATE);
                stateFlags.add(TOUCH_STATE);
            }
        }
    }

    private boolean updateValueRange(float lValue, float rValue) {
        boolean result = false;
        if( lValue != startValue || rValue != endValue ) {
            // Any change returns true, but SECOND_RANGE is raised only when a whole index moves: a
            // start going from 2.3 to 2.6 still floors to 2.
            int previousIndex1 = getFirstIndex(false);
            int prevousIndex2 = getLastIndex(false);
            setValueRange(lValue, rValue);
            if( previousIndex1 != getFirstIndex(false) || prevousIndex2 != getLastIndex(false) ) {
                stateFlags.add(SECOND_RANGE);
            }
            result = true;
        }
        return result;
    }

    /**
     * Zoom at the x coordinate with the fixed pixelsPerUnit
     *
     * @param pixelsPerUnit pixels per unit
     * @param fXInPixel     fixed x
     * @return true if changed
     */
    public boolean zoomAt(float pixelsPerUnit, float fXInPixel) {
        // The index under fXInPixel is read before zooming so that it stays under the same pixel.
        float fXInValue = xToIndex(fXInPixel);

        pixelsPerUnit = clampToLimits(pixelsPerUnit);
        if( pixelsPerUnit != this.pixelsPerUnit ) {

            float value1 = (bounds.left - fXInPixel) / pixelsPerUnit;
            float value2 = (bounds.right - fXInPixel) / pixelsPerUnit;

            float zI1, zI2;
            if( reversed ) {
                zI1 = fXInValue - value1;
                zI2 = fXInValue - value2;

                if( zI2 < maxBound ) {
                    zI1 = zI1 + maxBound - zI2;
                    zI2 = maxBound;
                }
                if( zI1 > minBound ) {
                    zI2 = zI2 + minBound - zI1;
                    zI1 = minBound;
                }
            } else {
                zI1 = fXInValue + value1;
                zI2 = fXInValue + value2;

                // Shifts the window back inside the limits while keeping its width. Example: limit
                // -0.5 and window -2..8 become -0.5..9.5; if the window is wider than the limits,
                // the second check wins.
                if( zI1 < minBound ) {
                    zI2 = zI2 + minBound - zI1;
                    zI1 = minBound;
                }
                if( zI2 > maxBound ) {
                    zI1 = zI1 + maxBound - zI2;
                    zI2 = maxBound;
                }
            }

            if( updateValueRange(zI1, zI2) ) {
                // The new pixelsPerUnit is stored only when the window actually moved.
                this.pixelsPerUnit = pixelsPerUnit;
                return true;
            }
        }

        return false;
    }

    public boolean zoomAndUpdateHandles(PointF[] pts, float offsetX, float pixelsPerUnit, float fXInPixel) {
        if( zoomAt(pixelsPerUnit, fXInPixel) ) {
            // Handles are placed again from their index values so that they stay on the same items
            // after the zoom.
            if( !Float.isNaN(handleValues[FIRST_RANGE]) && pts[0] != null ) {
                pts[0].x = indexToX(handleValues[FIRST_RANGE]) - offsetX;
            }
            if( !Float.isNaN(handleValues[SECOND_RANGE]) && pts[1] != null ) {
                pts[1].x = indexToX(handleValues[SECOND_RANGE]) - offsetX;
            }
            return true;
        }
        return false;
    }

    public boolean scrollBy(float offset) {
        // A positive offset moves the content right, so the window moves to lower indices: offset
        // 40 at 20 pixels per unit shifts it down by 2.
        float firstX = indexToX(startValue) + offset;
        float value1 = (bounds.left - firstX) / pixelsPerUnit;
        float value2 = (bounds.right - firstX) / pixelsPerUnit;

        float zI1, zI2;
        if( reversed ) {
            zI1 = startValue - value1;
            zI2 = startValue - value2;

            if( zI2 < maxBound ) {
                zI2 = maxBound;
                zI1 = startValue + zI2 - endValue;
            }
            if( zI1 > minBound ) {
                zI1 = minBound;
                zI2 = endValue + zI1 - startValue;
            }
        } else {
            zI1 = startValue + value1;
            zI2 = startValue + value2;

            if( zI1 < minBound ) {
                zI1 = minBound;
                zI2 = endValue + zI1 - startValue;
            }
            if( zI2 > maxBound ) {
                zI2 = maxBound;
                zI1 = startValue + zI2 - endValue;
            }
        }

        return updateValueRange(zI1, zI2);
    }

    public boolean dragHandles(PointF[] pts, float delta, float offsetX, boolean strict, float singleFix) {
        if( delta > 0 ) {
            // Limits delta so pts[1] stops at the pixel of the last whole index, or pts[0] at the
            // first when moving the other way.
            delta = Math.min(delta, indexToX(reversed ? getFirstIndex(true) : getLastIndex(true)) - (pts[1].x + offsetX));
        } else {
            delta = Math.max(delta, indexToX(reversed ? getLastIndex(true) : getFirstIndex(true)) - (pts[0].x + offsetX));
        }
        if( delta != 0 ) {
            // Move left/right handle
            pts[0].x += delta;
            pts[1].x += delta;
            return updateHandleValues(pts, offsetX, strict, singleFix);
        }
        return false;
    }

    public boolean shiftHandles(PointF[] pts, float scrollOffset) {
        boolean result = true;
        float firstIndex = getStartValue();
        if( scrollBy(scrollOffset) ) {
            if( pts[0] != null ) {
                // Handles move opposite to the window shift so that they stay on their indices: a
                // start going from 5 to 3 at 20 pixels per unit moves them 40 pixels.
                float adj = (reversed ? getStartValue() - firstIndex : firstIndex - getStartValue()) * getPixelsPerUnit();
                pts[0].x += adj;
                if( pts[1] != null ) {
                    pts[1].x += adj;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean updateHandleValues(PointF[] pts, float offsetX, boolean strict, float singleFix) {
        boolean result;
        float values1 = Float.NaN, values2 = Float.NaN;
        if( pts == null || pts[0] == null ) {
            result = true;
            handleValues[1] = handleValues[2] = Float.NaN;
        } else {
            result = false; // first check if changed
            float fMax = indexToX(getClampedEnd());
            float fMin = indexToX(getClampedStart());
            // Handle pixels are clamped to the clamped window before conversion.
            float fOffset = Math.min(fMax, Math.max(fMin, pts[0].x + offsetX));
            if( strict ) {
                values1 = xToIndex(fOffset);
            } else {
                values1 = toIndex(fOffset, false);
            }
            if( pts[1] != null ) {
                float fOffset2 = Math.min(fMax, Math.max(fMin, pts[1].x + offsetX));
                if( strict ) {
                    values2 = xToIndex(fOffset2);
                } else {
                    values2 = toIndex(fOffset2, false);
                }
                // With singleFix above 0, the handle spacing must equal singleFix within 0.05
                // pixels, or the update is rejected and handleValues are left unchanged.
                if( singleFix > 0 && Math.abs(Math.abs(strict ? fOffset2 - fOffset : indexToX(values1) - indexToX(values2)) - singleFix) > 0.05f ) {
                    return false;
                }
            }
            // NaN never equals NaN, so the second test keeps a NaN-to-NaN update from counting as
            // a change.
            if( values1 != handleValues[1] && (!isInvalid(values1) || !isInvalid(handleValues[1])) ) {
                handleValues[1] = values1;
                result = true;
            }
            if( values2 != handleValues[2] && (!isInvalid(values2) || !isInvalid(handleValues[2])) ) {
                handleValues[2] = values2;
                result = true;
            }
        }

        return result;
    }
}
