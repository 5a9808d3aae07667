package com.garrira.android.v2.base.h5;

import java.lang.annotation.Annotation;
import java.util.HashMap;

/**
 * 根据注解，注册插件
 * 
 *
 */
public class H5PluginRegistry {

    /* 插件 plugin name 和实体插件的 mapping 关系
     */
    private static HashMap<String, Class<? extends AbstractH5PluginV2>> nameToPlugin = new HashMap<>();

    /**
     * Reverse of nameToPlugin. register writes both maps together under the same lock.
     */
    private static HashMap<Class<? extends AbstractH5PluginV2>, String> pluginToName = new HashMap<>();

    /**
     * 注册 plugin name 和实体插件的 mapping 关系
     * 
     * @param clazz 继承自AbstractH5PluginV2 且有 H5PluginKey 注解的插件
     */
    public static void register(Class<? extends AbstractH5PluginV2> clazz) {
        // A class already registered is skipped, and classes without H5PluginKey are ignored. A
        // second class with an existing key replaces the name mapping, while the first class keeps
        // its entry in pluginToName.
        if (!nameToPlugin.values().contains(clazz)) {
            Annotation pluginKey = clazz.getAnnotation(H5PluginKey.class);
            if (pluginKey != null) {
                String key = ((H5PluginKey) pluginKey).value();
                if (key != null) {
                    synchronized (nameToPlugin) {
                        nameToPlugin.put(key, clazz);
                        pluginToName.put(clazz, key);
                    }
                }
            }
        }
    }

    /**
     * 获取 plugin name 对应的插件
     * 
     * @param pluginName 目标 plugin name
     * @return plugin name 对应的插件
     */
    public static Class<? extends AbstractH5PluginV2> getPluginClass(String pluginName) {
        // Null when no plugin is registered under pluginName.
        return nameToPlugin.get(pluginName);
    }

    public static String getPluginName(Class<? extends AbstractH5PluginV2> clazz) {
        return pluginToName.get(clazz);
    }

}
