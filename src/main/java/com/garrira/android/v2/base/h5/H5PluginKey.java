/*
 * Runtime annotation on plugin classes that gives the plugin name H5PluginRegistry registers each
 * class under.
 */
package com.garrira.android.v2.base.h5;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 插件 key, 用于注册对应的 plugin name
 * 
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface H5PluginKey {
    String value();
}
