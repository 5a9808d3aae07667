package com.garrira.android.v2.base.h5;

/**
 * A plugin that runs the tasks an H5 page sends for its module: each public method
 * {@code void name(JSONObject)} marked with {@link JsMethodName} runs the task of that name.
 */
public interface H5TaskPlugin {
    /** The module name under which the page addresses this plugin. */
    String getModuleKey();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    boolean onNetChanged(int netType, int state);

    boolean onKeyBack(boolean fromKeyBack);
}
