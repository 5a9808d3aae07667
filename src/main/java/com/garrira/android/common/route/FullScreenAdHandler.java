/*
 * Opens the full-screen ad activity. createBundle ignores the URL and stores only a theme style
 * resource under KEY_ATY_STYLE, and open passes that bundle as extras.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.R;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fullscreanad.FullScreanAdActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class FullScreenAdHandler extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ATY_STYLE", R.style.Shanpin_Activity_Theme);
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and finishes the
        // activities above it, instead of stacking another.
        JumpRouter.from(context).setExtras(bundle).startActivityWithFlags(FullScreanAdActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
