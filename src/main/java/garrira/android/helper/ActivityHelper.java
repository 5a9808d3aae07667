package garrira.android.helper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Marks whether an activity is active, that is, free for the user to act on; the login page marks
 * itself inactive while its error dialog is up. Entries go with their activities.
 */
public class ActivityHelper {
    private static final Map<Activity, Boolean> ACTIVE = new WeakHashMap<Activity, Boolean>();

    public static synchronized void setActive(Activity activity, boolean active) {
        if (activity != null) {
            ACTIVE.put(activity, active);
        }
    }
}
