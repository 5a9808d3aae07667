/*
 * Carries one routing call's caller (a support Fragment or an Activity), an arbitrary argument and
 * the DelegatingInterceptor through which Router and handlers send listener and result callbacks.
 */
package com.garrira.android.router;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class RouteRequest {
    Activity activity;
    Fragment fragment;
    Object argument;
    DelegatingInterceptor interceptor;

    public RouteRequest(Fragment fragment, Object argument, DelegatingInterceptor interceptor) {
        this.fragment = fragment;
        this.argument = argument;
        // A null interceptor is replaced by an empty delegate, so the dispatch methods below never
        // dereference null and answer false when nothing is set.
        this.interceptor = interceptor == null ? new DelegatingInterceptor() : interceptor;
    }

    public Object getArgument() {
        return argument;
    }

    /**
     * Prefers the activity. Otherwise it returns the fragment's host activity, which is null while
     * the fragment is detached, or null when there is no fragment.
     */
    public Context getContext() {
        if (activity != null) {
            return activity;
        }
        return fragment == null ? null : fragment.getActivity();
    }


    public boolean dispatchResult(RegularHandler handler, RouteInterceptor.RouteResult result) {
        return interceptor.intercept(handler, result);
    }

    boolean interceptPath(String path) {
        return interceptor.onPath(path);
    }

    boolean dispatchRoute(RegularHandler handler, RouteArgument argument) {
        return interceptor.onRoute(handler, argument);
    }
}
