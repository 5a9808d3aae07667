/*
 * Route handler that finishes the requesting screen when its context is an Activity, then reports
 * the route as handled. It creates no target. It returns true whether or not anything was
 * finished.
 */
package com.garrira.android.router2;

import android.app.Activity;

import com.garrira.android.router.RegularHandler;
import com.garrira.android.router.RouteArgument;
import com.garrira.android.router.RouteRequest;
import com.garrira.android.router.RouteTarget;

/**
 * 带参数的 退出界面(All)
 * finish指定界面
 */
public class CloseActivityHandler extends RegularHandler {

    @Override
    protected RouteTarget createTarget() {
        return null;
    }

    @Override
    protected boolean handle(RouteRequest request, RouteTarget target, RouteArgument argument) {

        //1.关闭当前界面
        if (request != null && request.getContext() != null
                && request.getContext() instanceof Activity) {
            ((Activity) request.getContext()).finish();
        }

        // True even when the context was not an Activity and nothing was closed.
        return true;
    }
}
