/*
 * Implements both the result interceptor and the path/route listener by forwarding each callback
 * to an optional delegate held in package-visible fields. With no delegate set, every callback
 * answers false, so routing carries on uninterrupted.
 */
package com.garrira.android.router;

/**
 * 将回调转发给设置的拦截器和监听器，未设置时返回false
 *
 */
public class DelegatingInterceptor implements RouteInterceptor, RouteInterceptor.RouteListener {
    RouteInterceptor interceptor = null;
    RouteListener routeListener = null;

    //=================================================================================
    //  PUBLIC_OVERRIDE
    //=================================================================================
    @Override
    public boolean onPath(String path) {
        // False here means the path is not consumed, so Router goes on to match rules.
        return routeListener != null ? routeListener.onPath(path) : false;
    }

    @Override
    public boolean onRoute(RegularHandler handler, RouteArgument argument) {
        return routeListener != null ? routeListener.onRoute(handler, argument) : false;
    }

    @Override
    public boolean intercept(RegularHandler handler, RouteResult result) {
        return interceptor != null ? interceptor.intercept(handler, result) : false;
    }
}
