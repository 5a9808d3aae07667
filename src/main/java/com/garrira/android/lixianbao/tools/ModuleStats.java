/*
 * Sends one analytics event in the lixianbao category, labelled with the given action and carrying
 * the module's domain name, module name, version and retry count.
 */
package com.garrira.android.lixianbao.tools;

import com.garrira.android.lixianbao.local.Module;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class ModuleStats {

    private static final String CATEGORY = "lixianbao";

    public static void reportModule(String action, Module module){
        // A new map is built on each call, so no parameters are shared between events.
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("domain_name",module.domain_name);
        eventParams.put("module_name",module.module_name);
        eventParams.put("version",module.version);
        eventParams.put("retry_num",module.retry_num);
        EventTracker.trackEvent(CATEGORY, action, eventParams);
    }
}
