/*
 * Opens BestOptionalInvestListFragment inside CommonActivity; this jump uses no URL parameters.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.ui.fragment.BestOptionalInvestListFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 精选投资列表跳转
 */
public class BestOptionalInvestJumpHandler extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl uri)
    {
        // prepare turns this null into an empty Bundle, and open does not read the Bundle either
        // way.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {
        // The passed Context is used only to start the route.
        JumpRouter.with(context)
                .fragment(BestOptionalInvestListFragment.class)
                .start(CommonActivity.class);
    }
}
