/*
 * Navigates to the MYLUMI target when the context is an Activity, and always sends an analytics
 * event. No bundle is built.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.helper.CouponTextUtils;
import service.garrira.controller.PageJumpRouter;

public class MyAccountAction extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle data) {
        if (context instanceof Activity) {
            PageJumpRouter.navigate((Activity) context, PageJumpRouter.JumpTarget.MYLUMI, null);
        }
        // The event is sent even when no navigation occurred, and its label is "可用" followed by
        // the current points name.
        AnalyticsTracker.sendEvent("我的帐户", "可用" + CouponTextUtils.getPointsName(), null, null);
    }
}
