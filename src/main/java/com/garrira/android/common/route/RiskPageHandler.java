/*
 * Opens the risk questionnaire page. It fills the given bundle with RiskFragment's class name and
 * with page JSON built for the ACCESS_QUESTION page type, then starts RootControllerActivity with
 * it.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.PageJsonBuilder;

public class RiskPageHandler extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // Requires a non-null bundle from the caller, since it is written into directly and
        // createBundle supplies none.
        bundle.putString("fragment_instace", RiskFragment.class.getName());
        String pageData = PageJsonBuilder
                .buildPageJson(PageJsonBuilder.PageType.ACCESS_QUESTION);
        bundle.putString("LAST_PAGE_DATA", pageData);
        JumpRouter.from(context).setExtras(bundle).startActivity(RootControllerActivity.class);
    }
}
