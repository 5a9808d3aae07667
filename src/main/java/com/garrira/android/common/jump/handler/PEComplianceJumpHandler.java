/*
 * Opens PEComplianceFragment inside RootControllerActivity, with the broker channel source code
 * passed as its COMPLIANCE_TYPE argument.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.privateequity.fragment.PEComplianceFragment;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter;

import service.garrira.common.RootControllerActivity;

/**
 * 私募合规页面跳转
 */
public class PEComplianceJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // prepare turns this null into an empty Bundle, which open then fills.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Writes into the Bundle it is given, so bundle must not be null, and the caller's Bundle
        // keeps the added COMPLIANCE_TYPE entry.
        bundle.putString("COMPLIANCE_TYPE", PECompliancePresenter.ChannelSource.BROKER.getSourceCode());
        JumpRouter.with(context)
                .fragment(PEComplianceFragment.class)
                .arguments(bundle)
                .start(RootControllerActivity.class);
    }

}
