/*
 * Opens the invite page, but first checks real-name verification. If user info exists and its
 * verify status is not "1", an alert is shown, and its button leads to InvestPrepareActivity. No
 * bundle is built, and open does not read data.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.h5.uiplugin.MyInviteH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class InviteAction extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(final Context context, Bundle data) {
        // When getUserInfo() returns null the check is skipped and the invite page opens directly.
        // The status is compared as the string "1".
        if (GarriraApplication.user.getUserInfo() != null && !GarriraApplication.user.getUserInfo().getNameVerifyStatus().equals("1")) {
            //没有实名
            AlertHelper.newBuilder(context)
                    .setMessage("您未完成实名认证，无法邀请")
                    .setButtons((CharSequence) "确定")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder builder, int which) {
                            // Any action index other than 8 navigates. FLAG_ACTIVITY_SINGLE_TOP
                            // reuses InvestPrepareActivity when it is already on top of the stack.
                            if (which != 8) {
                                JumpRouter.of(context).startWithFlags(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                        }
                    })
                    .show();

        }else {
            // The invite H5 extras are handed to CommonActivity, which hosts the page.
            JumpRouter.of(context).withArgs(MyInviteH5UiPlugin.getExtras()).start(CommonActivity.class);
        }
    }
}
