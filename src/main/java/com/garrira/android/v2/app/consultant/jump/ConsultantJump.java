/*
 * Starts ConsultantActivity with no extras. Because isFromScheme is absent and defaults to false
 * there, the activity shows its list fragment.
 */
package com.garrira.android.v2.app.consultant.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.consultant.ui.ConsultantActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class ConsultantJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.from(context).startActivity(ConsultantActivity.class);
    }
}
