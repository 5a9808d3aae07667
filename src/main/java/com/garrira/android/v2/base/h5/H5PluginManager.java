package com.garrira.android.v2.base.h5;

/**
 * Registers plugins that pages load by module name; they are kept in {@link H5PluginRegistry}.
 */
public class H5PluginManager {
    public static void register(Class<? extends AbstractH5PluginV2> clazz) {
        H5PluginRegistry.register(clazz);
    }
}
