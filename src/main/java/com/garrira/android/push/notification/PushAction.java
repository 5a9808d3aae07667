/*
 * Holds the URL a push opens and is Serializable so it travels inside PushNotifyData extras. copy
 * makes a shallow clone, or returns null if cloning fails.
 */
package com.garrira.android.push.notification;

import java.io.Serializable;

public class PushAction implements Serializable, Cloneable {
    public String url;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public PushAction copy() throws CloneNotSupportedException {
        PushAction obj = null;
        try {
            obj = (PushAction) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
