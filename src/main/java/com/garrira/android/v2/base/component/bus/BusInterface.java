/*
 * Marks a method as a bus handler at runtime. Its value is the key under which EventBus2 files the
 * method, which SubscriberScanner finds by reflection.
 */
package com.garrira.android.v2.base.component.bus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface BusInterface {

    /**
     * The interface key tag.
     */
    public String value();

}
