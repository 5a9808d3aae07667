package garrira.android.startup;

import com.garrira.android.analytics.EventReporter;

/**
 * Start-up state of the home page: the first init with a callback enables it and reports success;
 * later calls, and init(null), change nothing.
 */
public class StartupState {

    private static final StartupState INSTANCE = new StartupState();

    public boolean enabled;

    public static StartupState getInstance() {
        return INSTANCE;
    }

    public void init(EventReporter.ResultCallback callback) {
        if (callback == null || enabled) {
            return;
        }
        enabled = true;
        callback.onResult(true);
    }
}
