/*
 * Route handler that creates no target. It converts the argument with toResult(null, false), hands
 * it back through request.dispatchResult, and returns whatever that call reports.
 */
package com.garrira.android.router2;

import com.garrira.android.router.RegularHandler;
import com.garrira.android.router.RouteArgument;
import com.garrira.android.router.RouteRequest;
import com.garrira.android.router.RouteTarget;

/**
 * 委派处理
 * 通过 request.dispatchResult() 拿到 result并返回
 */
public class DelegatingHandler extends RegularHandler {

    @Override
    protected RouteTarget createTarget() {
        return null;
    }

    @Override
    public boolean handle(RouteRequest request, RouteTarget target, RouteArgument argument) {
        // Neither request nor argument is null-checked here.
        return request.dispatchResult(this, argument.toResult(null, false));
    }
}
