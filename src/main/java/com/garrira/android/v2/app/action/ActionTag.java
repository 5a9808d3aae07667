package com.garrira.android.v2.app.action;

import android.app.Activity;

/**
 * One step of a product's action chain (LaunchConfig.tags, linked with setNext). A step is
 * entered through execute, which runs handle; a step that does not take the product itself in
 * handle passes it on to navigate, and a step that does not navigate hands it to the next step.
 */
public abstract class ActionTag {

    private ActionTag next;
    private ActionTag delegate;

    public void execute(Activity activity, ProductDetail productDetail, ProductParams productParams, Object params) {
        handle(activity, productDetail, productParams, params);
    }

    public void handle(Activity activity, ProductDetail productDetail, ProductParams productParams, Object params) {
        navigate(activity, productDetail, productParams, params);
    }

    public void navigate(Activity activity, ProductDetail productDetail, ProductParams productParams, Object params) {
        if (next != null) {
            next.execute(activity, productDetail, productParams, params);
        }
    }

    public ActionTag getNext() {
        return next;
    }

    public void setNext(ActionTag next) {
        this.next = next;
    }

    /** A step that takes over navigation from this one; none unless a subclass sets it. */
    public ActionTag getDelegate() {
        return delegate;
    }
}
