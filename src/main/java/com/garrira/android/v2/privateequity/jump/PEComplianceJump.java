/*
 * Opens the compliance upload fragment inside RootControllerActivity, always as the PE source.
 */
package com.garrira.android.v2.privateequity.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.privateequity.fragment.PEComplianceFragment;
import com.garrira.android.v2.privateequity.presenter.PECompliancePresenter;

import service.garrira.common.RootControllerActivity;

/** Route pecompliance: the compliance upload page for a private-equity investor. */
public class PEComplianceJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // URL parameters are ignored, so a link cannot choose the source.
        return new Bundle();
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // A null bundle is replaced so that the source can still be set.
        Bundle args = bundle == null ? new Bundle() : bundle;
        // Overwrites any COMPLIANCE_TYPE the bundle already held.
        args.putString(PEComplianceFragment.COMPLIANCE_TYPE, PECompliancePresenter.ChannelSource.PE.getSourceCode());
        JumpRouter.with(context)
                .fragment(PEComplianceFragment.class)
                .arguments(args)
                .start(RootControllerActivity.class);
    }
}
