/*
 * Runtime annotation on plugin methods that gives the name the method is known by.
 */
package com.garrira.android.v2.base.h5;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注插件方法对应的名字
 * 
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsMethodName {
    String value();
}
