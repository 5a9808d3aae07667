/*
 * Holds one bus entry: the method to invoke and the object to invoke it on. The object stays null
 * for class registrations, so only static methods can run.
 */
package com.garrira.android.v2.base.component.bus;

import java.lang.reflect.Method;

public class Subscription {

    private Object target;

    private Method method;

    public Subscription() {
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
