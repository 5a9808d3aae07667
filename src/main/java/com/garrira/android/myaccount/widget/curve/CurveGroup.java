/*
 * Holds the series list through DataAdapter and joins the per-series results. notifyChanged marks
 * the group dirty, clears the caches and resets each series template's index range to that series'
 * item count. draw reads and clears the dirty flag, takes the visible whole-index window from the
 * selection axis, lets each template apply the axis and settings, and lends the shared paints and
 * bounds only to series that fit inside that window. getItemsAt, findItemAt and indexOfKey resolve
 * positions by asking each series for getPointAt and matching series names against selectedName.
 */
package com.garrira.android.myaccount.widget.curve;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.garrira.android.common.widget.curve.CurveDataType;
import com.garrira.android.common.widget.curve.CurveItemBase;
import com.garrira.android.common.widget.curve.CurvePoint;
import com.garrira.android.common.widget.curve.DataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merges a list of CurveDrawer series: combined y extremes, points under an x position, and
 * drawing inside the selection axis window. Merged extremes stay cached in cachedValues until
 * notifyChanged.
 */
public class CurveGroup<T extends CurveDrawer> extends DataAdapter<T> {

    /**
     * Set by notifyChanged and cleared by the next draw, which then resets the stroke width.
     */
    private boolean dirty;
    /**
     * NaN means no cached lookup; because NaN never equals any x, the next snap lookup always
     * recomputes.
     */
    private float lastX = Float.NaN;

    /**
     * Fallback name for indexOfKey and findItemAt when they are passed a null lastName.
     */
    protected String selectedName = null;

    private List<CurveDataType<CurveDrawer, CurveItemBase>> cachedItems = new ArrayList<CurveDataType<CurveDrawer, CurveItemBase>>(4);
    protected final RectF bounds = new RectF();
    protected final Paint fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    protected final Paint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    protected final float[] cachedValues = new float[] {Float.NaN, Float.NaN, Float.NaN, Float.NaN};

    public CurveGroup(List<T> itemList) {
        super(itemList);

        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextAlign(Paint.Align.CENTER);
    }

    public boolean needGroupRepaint(boolean clearFlag) {
        // The value is read before clearing, so even a clearing caller sees true once after each
        // change.
        final boolean dirty = this.dirty;
        if( clearFlag && dirty ) {
            this.dirty = false;
        }
        return dirty;
    }

    public void setSelectedName(String seriesName) {
        selectedName = seriesName;
    }

    public void addCurve(T curve, boolean append) {
        addItem(curve, append);
    }

    @Override
    public void notifyChanged() {
        this.dirty = true;
        // Refilling with NaN makes getExtremes recompute, and resetting lastX stops getItemsAt
        // from returning points for the old data.
        Arrays.fill(cachedValues, Float.NaN);
        lastX = Float.NaN;

        for( int i = 0, cnt = getCount(); i < cnt; i++ ) {
            CurveDrawer item = getItem(i);
            // An empty series passes -1 as rIndex here.
            item.getItemTemplate().setIndexRange(0, item.getCount() - 1);
            item.notifyDataSetChanged();
        }

        super.notifyChanged();
    }

    /**
     * With snap true and the same x as the last non-empty lookup, the previous list is returned as
     * is. The same list object is reused on every call, so callers must copy it to keep it. An
     * empty result resets lastX, so the next lookup is always recomputed.
     */
    public List<CurveDataType<CurveDrawer, CurveItemBase>> getItemsAt(float x, boolean snap) {
        // With snap false the points are rebuilt on every call.
        if( !snap || lastX != x ) {
            cachedItems.clear();

            for( int i = 0, cnt = getCount(); i < cnt; i++ ) {
                final CurveDrawer item = getItem(i);

                CurveDataType<CurveDrawer, CurveItemBase> point = item.getPointAt(x);

                if( point != null ) {
                    cachedItems.add(point);
                }
            }
            lastX = cachedItems.size() > 0 ? x : Float.NaN;
        }
        return cachedItems;
    }

    public int indexOfKey(List<CurveDataType<CurveDrawer, CurveItemBase>> items, String lastName, boolean originalLogic) {
        final int iCurrentCnt = items.size();
        // With originalLogic, a single point is index 0 whatever its name.
        if( iCurrentCnt == 1 && originalLogic ) {
            return 0;
        }
        if( lastName == null ) {
            lastName = selectedName;
        }
        // A name that is still null or empty after the fallback yields -1.
        if( !TextUtils.isEmpty(lastName) ) {
            for( int i = 0; i < iCurrentCnt; i++ ) {
                CurveDataType<CurveDrawer, CurveItemBase> item = items.get(i);
                if( lastName.equals(item.series.getName()) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CurvePoint<CurveDrawer, CurveItemBase> findItemAt(float x, String lastName, boolean originalLogic) {
        CurvePoint<CurveDrawer, CurveItemBase> result = null;
        final int iAllCnt = getCount();

        if( iAllCnt > 0 ) {
            int iCurrentCnt = 0;
            CurveDrawer item = null;

            if( lastName == null ) {
                lastName = selectedName;
            }
            for( int i = 0; i < iAllCnt; i++ ) {
                CurveDrawer current = getItem(i);
                boolean hasName = lastName != null && lastName.equals(current.getName());
                // Without originalLogic, only the named series is tested. x is rounded to the
                // nearest index: 3.6 becomes 4, which counts only for a series with at least 5
                // items.
                int iPos = (originalLogic || hasName) ? Math.round(x) : -1;
                if( iPos >= 0 && iPos < current.getCount() ) {
                    iCurrentCnt++;
                    item = current;
                    // The named series wins at once, even when other series already matched.
                    if( hasName ) {
                        break;
                    }
                    // more than one series covers this position: no unique match
                    if( iCurrentCnt > 1 ) {
                        item = null;
                    }
                }
            }

            // Example: two unnamed series both covering index 4 leave item null, so null is
            // returned unless a named series matches later.
            if( item != null ) {
                result = item.getPointAt(x);
            }
        }

        return result;
    }

    /**
     * @return an array of (min, max, yPad, minRange)
     */
    public float[] getExtremes() {
        // NaN, NaN, 0, 0
        if( Float.isNaN(cachedValues[3]) ) {
            // Runs only while cachedValues[3] is NaN. A finished pass stores at least 0 there, so
            // the result holds until notifyChanged.
            int cnt = getCount();
            float minValue = cachedValues[0], maxValue = cachedValues[1];
            float yPadding = 0, minRange = 0;
            for( int i = 0; i < cnt; i++ ) {
                float[] result = getItem(i).getExtremes();
                // Series without data are skipped. If all are skipped, min and max stay NaN while
                // index 3 becomes 0, so the empty result is also cached.
                if( result == null || Float.isNaN(result[0]) ) {
                    continue;
                }
                // The NaN checks are needed because Math.min and Math.max return NaN if either
                // argument is NaN, which would spoil the merge.
                if( Float.isNaN(minValue) ) {
                    minValue = result[0];
                } else {
                    minValue = Math.min(minValue, result[0]);
                }
                if( Float.isNaN(maxValue) ) {
                    maxValue = result[1];
                } else {
                    maxValue = Math.max(maxValue, result[1]);
                }
                // Padding and minimum range take the largest value of any series; paddings 2 and 5
                // give 5.
                yPadding = Math.max(yPadding, result[2]);
                minRange = Math.max(minRange, result[3]);
            }
            cachedValues[0] = minValue;
            cachedValues[1] = maxValue;
            cachedValues[2] = yPadding;
            cachedValues[3] = minRange;
        }
        return cachedValues;
    }

    public float[] getExtremesInRange(int lIndex, int rIndex, float[] result) {
        // result is both scratch space for each series and the output; a null or short array is
        // replaced, so callers must use the returned array.
        if( result == null || result.length < 4 ) {
            result = new float[] {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        } else {
            Arrays.fill(result, Float.NaN);
        }

        float minValue = Float.NaN, maxValue = Float.NaN;
        float yPadding = 0, minRange = 0;
        for( int i = 0, cnt = getCount(); i < cnt; i++ ) {
            // A NaN in slot 0 after this call is treated as no data in the range for that series.
            getItem(i).getExtreme(lIndex, rIndex, result);
            if( Float.isNaN(result[0]) ) {
                continue;
            }
            if( Float.isNaN(minValue) ) {
                minValue = result[0];
            } else {
                minValue = Math.min(result[0], minValue);
            }
            if( Float.isNaN(maxValue) ) {
                maxValue = result[1];
            } else {
                maxValue = Math.max(result[1], maxValue);
            }
            yPadding = Math.max(result[2], yPadding);
            minRange = Math.max(result[3], minRange);
        }
        result[0] = minValue;
        result[1] = maxValue;
        result[2] = yPadding;
        result[3] = minRange;
        return result;
    }

    public void draw(Canvas canvas, CurveSelectionAxis axis, CurveSettings settings) {
        boolean clearFlag = true;
        boolean repaint = needGroupRepaint(clearFlag);
        if( repaint ) {
            strokePaint.setStrokeWidth(settings.getDotRadius());
        }

        CurveSeries itemT;
        CurveDrawer item;
        // Passing false floors the first index and ceils the last, so the window is rounded
        // outward.
        int lKeyIndex = axis.getFirstIndex(false);
        int rKeyIndex = axis.getLastIndex(false);

        for( int i = 0, cnt = getCount(); i < cnt; i++ ) {
            item = getItem(i);

            itemT = item.getItemTemplate();

            // A change in either the series or the group makes the template reapply the axis and
            // settings.
            boolean tRepaint = item.onAttachedChanged(clearFlag);

            itemT.applyFrom(axis, settings, tRepaint | repaint);

            if( itemT.isEmpty() ) {
                continue;
            }
            int lValuIndex = itemT.getFirstIndex(false);
            int rValueIndex = itemT.getLastIndex(false);

            // Only a series whose visible range lies wholly inside the axis window is drawn. With
            // axis 2..9, a series at 3..7 is drawn and one at 1..7 is skipped.
            if( lValuIndex <= rValueIndex && lValuIndex >= lKeyIndex && rValueIndex <= rKeyIndex ) {
                // Paints and bounds are shared by all series, so each draw is wrapped in init and
                // release.
                item.init(strokePaint, fillPaint, bounds, itemT.getStyle());
                item.draw(canvas, itemT, lValuIndex, rValueIndex);
                item.release();
            }
        }
    }
}
