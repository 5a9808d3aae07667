/*
 * Tracks live activities as a last-in stack of weak references, so the stack does not keep
 * finished activities in memory. Callers push an activity on creation and remove it on teardown.
 * getTopActivity reads the newest entry, which can be null once its activity has been collected.
 */
package com.pingan.anydoor.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {
    /**
     * Order is push order, and the last element is the top. Entries whose activity has been
     * collected stay in the list until they are removed or cleared.
     */
    private static List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static final void push(Activity activity) {
        WeakReference<Activity> wr = new WeakReference<Activity>(activity);
        if (activities == null) {
            activities = new ArrayList<WeakReference<Activity>>();
        }
        activities.add(wr);
    }

    public static final void remove(Activity activity) {
        if (activities != null) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakRef = activities.get(i);

                // Scanning from the end removes only the most recently pushed entry for this
                // activity. The match uses identity, not equals.
                if (weakRef.get() == activity) {

                    activities.remove(i);
                    break;
                }
            }
        }
    }

    private static List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public static final Activity getTopActivity() {
        if (activities != null) {
            int lastIndex = activities.size() - 1;
            if (lastIndex >= 0) {
                WeakReference<Activity> wr = activities.get(lastIndex);
                return wr.get();
            }
        }
        return null;
    }

    private static void removeAll() {
        if (activities != null) {
            activities.clear();
        }
    }
}
