/*
 * Route handler that closes the requesting Activity, then may open another screen chosen by the
 * route argument's hash. A hash of redeem_list2 opens the list route unless the request argument,
 * read as the from-page string, equals current_page_invest_detail. A hash of pro_list opens the
 * tab route. Any other hash only closes the screen. The result is true in every case.
 */
package com.garrira.android.router2;

import android.app.Activity;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.router.RegularHandler;
import com.garrira.android.router.RouteArgument;
import com.garrira.android.router.RouteRequest;
import com.garrira.android.router.RouteTarget;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 关闭当前界面，并根据 hash 跳转保险列表或主页面
 */
public class HomeRouteHandler extends RegularHandler {
    @Override
    protected RouteTarget createTarget() {
        return null;
    }

    @Override
    protected boolean handle(RouteRequest request, RouteTarget target, RouteArgument argument) {
        //1.如果 Activity 则可以直接关闭
        if (request != null && request.getContext() != null && request.getContext() instanceof Activity) {
            ((Activity)request.getContext()).finish();
        }

        //2.处理 From page
        String fromPage = "";
        // A missing or non-String argument leaves fromPage empty, so the redeem_list2 jump is not
        // suppressed.
        if (request != null && request.getArgument() != null && request.getArgument() instanceof String) {
            fromPage = (String) request.getArgument();
        }

        // errorMsg holds the route's hash and selects the jump below.
        String errorMsg = argument.getHash();
        //赎回Activity2 --- 赎回列表Activity2
        if (StringUtils.isNotEmpty((CharSequence) errorMsg) && errorMsg.equals("redeem_list2")) {
            // Coming from current_page_invest_detail skips the jump, so only the close above takes
            // effect.
            if (!"current_page_invest_detail".equals(fromPage)) {
                // finish() only schedules the close, so the same context can still be used to find
                // an Activity for the jump.
                JumpRouter.jump(GarriraUtils.findActivityContext(request.getContext(),20), "garrira://myinsurancelist?needlogin=1&status=1");
            }
            //跳转 Garrira 的主页面
        } else if (StringUtils.isNotEmpty((CharSequence) errorMsg) && errorMsg.equals("pro_list")) {
            JumpRouter.jump(GarriraUtils.findActivityContext(request.getContext(),20), "garrira://hometabchange?tabindex=1");
        }


        // Always true, whether or not a jump ran.
        return true;
    }
}
