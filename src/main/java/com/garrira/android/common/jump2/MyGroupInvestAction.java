/*
 * Starts CommonActivity hosting MyGroupInvestFragment, without reading any URL parameters or the
 * data bundle.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.ui.fragment.MyGroupInvestFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 我的团队投资
 */
public class MyGroupInvestAction extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle data) {
        JumpRouter.of(context).withFragment(MyGroupInvestFragment.class).start(CommonActivity.class);
    }
}
