/*
 * Checks a single target view and reports it under an index and child view that subclasses supply
 * through getIndex and getChildView. The visibility test and the once-per-index reporting come
 * from ViewVisibilityTracker.
 */
package com.garrira.android.util.visibility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

abstract public class IndexedVisibilityTracker<T extends View> extends ViewVisibilityTracker {
    public IndexedVisibilityTracker(ViewGroup parent, View target, float threshold) {
        super(parent, target, threshold);
    }

    @Override
    public void checkVisibility() {
        if (getParent() != null && getTarget() != null) {
            //Parent view rectangle
            Rect parentRect = new Rect();
            getParent().getHitRect(parentRect);
            if (getTarget() != null) {
                //Target view rectangle, maybe visible
                Rect rect = new Rect();
                getTarget().getHitRect(rect);
                // getLocalVisibleRect returns false when the target is fully clipped;
                // dispatchVisible then passes on only the first report for each index until reset.
                if ((getTarget().getLocalVisibleRect(parentRect)) && (computeVisibleRatio(getTarget()) >= getThreshold())) {
                    dispatchVisible(getIndex(getTarget()), getChildView(getTarget()));
                }
            }
        }
    }

    public abstract int getIndex(View view);

    public abstract View getChildView(View view);
}
