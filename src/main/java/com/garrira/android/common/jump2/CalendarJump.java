/*
 * Opens CalendarFragment in RootControllerActivity, and forwards whatever bundle it is given,
 * which is null when the bundle came from this createBundle.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class CalendarJump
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
        JumpRouter.with(context).withFragment(CalendarFragment.class).withBundle(bundle).start(RootControllerActivity.class);
    }

}
