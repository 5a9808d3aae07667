package com.garrira.android.util.visibility;

import java.util.List;

/**
 * Checks a page's visibility trackers together, e.g. after each scroll, so that every view that
 * has come into sight reports its exposure.
 */
public class ExposureTracker {
    private List<? extends ViewVisibilityTracker> trackers;

    public ExposureTracker(List<? extends ViewVisibilityTracker> trackers) {
        this.trackers = trackers;
    }

    public void setTrackers(List<? extends ViewVisibilityTracker> trackers) {
        this.trackers = trackers;
    }

    public void checkExposure() {
        if (trackers == null) {
            return;
        }
        for (ViewVisibilityTracker tracker : trackers) {
            if (tracker != null) {
                tracker.checkVisibility();
            }
        }
    }
}
