package garrira.android.global;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Values that a legacy page sets for the whole app run (set_global_var): each key of the task
 * replaces the stored one.
 */
public class GlobalVars {

    private static final JSONObject VARS = new JSONObject();

    public static synchronized void set(JSONObject values) {
        if (values == null) {
            return;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                VARS.put(key, values.opt(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
