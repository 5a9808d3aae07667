/*
 * Pairs a scanned handler method with its BusInterface annotation, whose value gives the bus key.
 */
package com.garrira.android.v2.base.component.bus;

import java.lang.reflect.Method;

public class SubscriberMethod {
    public BusInterface annotation;
    public Method method;
}
