/*
 * Maps each module type to one lazily created ObserverHub held in a static map; only the COMPONENT
 * hub has a public accessor.
 */
package com.garrira.android.observer;

import java.util.HashMap;

/**
 * 观察者树，以模块为节点
 */
public class ObserverHubRegistry {


    public enum ModuleType {
        COMPONENT, APP, FINANCE, FUND, INSURANCE, STOCK;
    }

    private static HashMap<ModuleType, ObserverHub> hubs = new HashMap<>();

    private static ObserverHub hubFor(ModuleType module) {
        // Checked again under the map lock so that two callers racing here create just one hub per
        // module.
        if (!hubs.containsKey(module)) {
            synchronized (hubs) {
                if (!hubs.containsKey(module)) {
                    hubs.put(module, new ObserverHub(module));
                }
            }
        }
        return hubs.get(module);
    }

    public static ObserverHub getComponentHub() { return hubFor(ModuleType.COMPONENT); }

}
