/*
 * Opens the account settings screen by routing AccountSettingsFragment into CommonActivity, and
 * flags the jump as needing authentication; no URL parameters are used, so createBundle returns
 * null and open ignores its bundle.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpInfo;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.push.notification.PushNotifyData;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class AccountSettingsJump
    extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {

        JumpRouter.with(context).withFragment(AccountSettingsFragment.class).start(CommonActivity.class);
    }

    @Override
    protected void fillParams(ParsedUrl parsedUrl, PushNotifyData pData, JumpInfo jumpInfo)
    {
        super.fillParams(parsedUrl, pData, jumpInfo);
        // Set after super.fillParams so that the values filled in by the base class are kept and
        // this flag replaces whatever needsAuth it set.
        jumpInfo.needsAuth = true;
    }
}
