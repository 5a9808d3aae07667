/*
 * Opens InvestPrepareActivity in single-top mode and flags the jump as needing authentication. URL
 * parameters are not used, so createBundle returns null.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpInfo;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class InvestPrepareJump extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        return null;
    }

    @Override
    public void open(final Context context, final Bundle bundle)
    {
        // The incoming bundle is not forwarded, so nothing from the caller reaches the activity.
        JumpRouter.with(context).startWithFlags(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void fillParams(ParsedUrl parsedUrl, PushNotifyData pData, JumpInfo jumpInfo) {
        super.fillParams(parsedUrl, pData, jumpInfo);
        // Set after super.fillParams so that this flag replaces whatever the base class filled in.
        jumpInfo.needsAuth = true;
    }
}
