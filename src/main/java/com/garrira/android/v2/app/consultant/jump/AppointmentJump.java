/*
 * Routes a jump to the appointment screen by opening ConsultantAppointmentFragment through
 * JumpRouter; nothing from the URL is read or passed on.
 */
package com.garrira.android.v2.app.consultant.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.consultant.ui.ConsultantAppointmentFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class AppointmentJump extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        // Returns null because no URL parameter is used, and open ignores its bundle argument.
        return null;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter.from(context).openFragment(ConsultantAppointmentFragment.class);
    }
}
