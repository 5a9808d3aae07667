/*
 * Opens GATNameAuthentication in CommonActivity unconditionally. The link carries no data, so
 * createBundle returns null and open never reads its bundle.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.ui.GATNameAuthentication;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class NameAuthenticationJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Unlike AvailableAmountJump there is no login check here, so navigation starts straight
        // away.
        JumpRouter
                .from(context)
                .page(GATNameAuthentication.class)
                .inContainer(CommonActivity.class);
    }
}
