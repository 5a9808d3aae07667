/*
 * Routes a manual-service jump URL to the manual service selection screen. createBundle copies the
 * requestfrom URL parameter into a bundle. open maps that code to a pair of service identifiers
 * and starts ManualServiceActivity hosting ManualServiceSelectFragment, passing the current user's
 * name as the phone number. A code outside 0 to 4 starts nothing.
 */
package com.garrira.android.common.jump.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.HashMap;

public class ManualServiceJump extends JumpHandler {
    @Override
    public Bundle createBundle(final ParsedUrl url) {
        final HashMap<String, String> params = url.params;
        Bundle bundle = new Bundle();
        String requestFrom = params.get("requestfrom");
        bundle.putString("requestfrom", requestFrom);
        return bundle;
    }

    @Override
    public void open(final Context context, final Bundle params) {
        String phoneNo = GlobalApp.user.getUserName();
        String requestFrom = params.getString("requestfrom");

        if (StringUtils.isNotEmpty(requestFrom)) {
           Bundle bundle = null;
            // Each code picks a fixed pair; for example code 3 gives resetTradePwd with the
            // pipe-joined changePhoneNum|findSecQuestion as its second argument.
            if ("0".equals(requestFrom)) {
                bundle = ManualServiceSelectFragment.createArguments("resetLoginPwd", "findLoginPassword", phoneNo);
            } else if ("1".equals(requestFrom)) {
                bundle = ManualServiceSelectFragment.createArguments("resetLoginPwd", "changePhoneNum", phoneNo);
            } else if ("2".equals(requestFrom)) {
                bundle = ManualServiceSelectFragment.createArguments("findUserName", "changePhoneNum", phoneNo);
            } else if ("3".equals(requestFrom)) {
                bundle = ManualServiceSelectFragment.createArguments("resetTradePwd", "changePhoneNum|findSecQuestion", phoneNo);
            } else if ("4".equals(requestFrom)) {
                bundle = ManualServiceSelectFragment.createArguments("modifySecQuestion", "findSecQuestion", phoneNo);
            }
            // bundle is still null for any code other than 0 to 4, so an unknown code leads to no
            // navigation.
            if (bundle != null) {
                // FLAG_ACTIVITY_SINGLE_TOP reuses ManualServiceActivity when it is already at the
                // top of the stack instead of stacking a second copy.
                JumpRouter.from(context).withBundle(bundle).withFragment(ManualServiceSelectFragment.class).startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
    }
}
