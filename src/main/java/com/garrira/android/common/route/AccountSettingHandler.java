/*
 * Turns a parsed jump URL into a bundle holding its backtoaccountsetting parameter. When opened
 * from a FragmentActivity, it records a page view and starts the mobile token screen with that
 * value.
 */
package com.garrira.android.common.route;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.AnalyticsUtil;
import com.garrira.android.v2.app.myaccount.service.MobileTokenLauncher;

public class AccountSettingHandler extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        bundle.putString("backtoaccountsetting", url.params.get("backtoaccountsetting"));
        return bundle;
    }

    @Override
    public void open(final Context context, final Bundle bundle) {
        // Contexts that are not a FragmentActivity are ignored silently, and the cast to Activity
        // below depends on this check.
        if (context instanceof FragmentActivity) {
            AnalyticsUtil.trackPage(context, "手机令牌");
            MobileTokenLauncher.openMobileTokenWithFlag((Activity) context, bundle.getString("backtoaccountsetting"));
        }
    }
}
