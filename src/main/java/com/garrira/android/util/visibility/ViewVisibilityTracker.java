/*
 * Checks which views are visible inside a parent and reports each one once through onVisible. A
 * single target is checked first, then a list of targets, and otherwise every child of the parent.
 * A view counts as shown when getLocalVisibleRect finds part of it visible and its visible-area
 * ratio meets the threshold. dispatchVisible records each reported index in shownItems, so the
 * same index is not reported again until reset clears the record.
 */
package com.garrira.android.util.visibility;

import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

abstract public class ViewVisibilityTracker<T extends View> {
    private ViewGroup parent = null;          //parent container
    private T target = null;                  //target view
    private List<T> targets = null;           //target views
    private float threshold = 0.5f;           //visible ratio threshold
    /**
     * Keyed by the reported index; in single-target mode the index is always 0.
     */
    private SparseBooleanArray shownItems = new SparseBooleanArray(); //shown item index

    /**
     * listen change of the single target view
     */
    public ViewVisibilityTracker(ViewGroup parent, T target, float threshold) {
        this.parent = parent;
        this.target = target;
        this.threshold = threshold;
    }

    /**
     * listen change of the multiple target view
     */
    public ViewVisibilityTracker(ViewGroup parent, List<T> targets, float threshold) {
        this.parent = parent;
        this.targets = targets;
        this.threshold = threshold;
    }

    /**
     * Clears the record so that indices already reported can be reported again on the next check.
     */
    public void reset() {
        shownItems.clear();
    }

    public void checkVisibility() {
        if (parent != null) {
            //Parent view rectangle
            Rect parentRect = new Rect();
            parent.getHitRect(parentRect);
            // The single target takes priority over the list, and the list takes priority over the
            // parent's children.
            if (target != null) {
                //Target view rectangle, maybe visible
                Rect rect = new Rect();
                target.getHitRect(rect);
                // getLocalVisibleRect writes the view's visible area into parentRect; only its
                // boolean result is used here.
                if ((target.getLocalVisibleRect(parentRect)) && (computeVisibleRatio(target) >= threshold)) {
                    dispatchVisible(0, target);
                }
            } else if (targets != null && targets.size() > 0) {
                // The index reported is the view's position in the list.
                for (int i = 0; i < targets.size(); i++) {
                    Rect rect = new Rect();
                    targets.get(i).getHitRect(rect);
                    if ((targets.get(i).getLocalVisibleRect(parentRect)) && (computeVisibleRatio(targets.get(i)) >= threshold)) {
                        dispatchVisible(i, targets.get(i));
                    }
                }
            } else {
                // The index reported is the child's position within the parent.
                for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);

                    if (view != null) {
                        Rect rect = new Rect();
                        view.getHitRect(rect);
                        if ((view.getLocalVisibleRect(parentRect)) && (computeVisibleRatio(view) >= threshold)) {
                            dispatchVisible(i, view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: a 100x200 view with 100x100 visible on screen gives 0.5, which meets the default
     * threshold of 0.5.
     */
    protected float computeVisibleRatio(View item) {
        if (item != null) {
            Rect rect = new Rect();
            item.getGlobalVisibleRect(rect);
            float visibleArea = rect.height() * rect.width();
            // A view with zero width or height gets a ratio of 0, so it is reported only when the
            // threshold is 0 or less.
            float itemArea = item.getHeight() * item.getWidth();

            //avoid division by zero
            return itemArea > 1E-3 ? visibleArea / itemArea : 0.0f;
        } else {
            return 0.0f;
        }
    }

    protected void dispatchVisible(int index, View view) {
        // SparseBooleanArray returns false for indices it does not hold, so the first sighting of
        // an index passes this test.
        if (!shownItems.get(index)) {
            shownItems.put(index, true);
            onVisible(index, view);
        }
    }

    public ViewGroup getParent() {
        return parent;
    }

    public View getTarget() {
        return target;
    }

    public float getThreshold() {
        return threshold;
    }

    /**
     * Called at most once for each index between resets.
     */
    abstract public void onVisible(int index, View view);
}
