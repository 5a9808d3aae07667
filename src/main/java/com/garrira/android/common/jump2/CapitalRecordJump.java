/*
 * Sends an analytics event and then opens CapitalRecordActivityV2 in single-top mode. Start and
 * end date filters from the URL are passed along when they are present.
 */
package com.garrira.android.common.jump2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.v2.app.myaccount.ui.fragment.CapitalRecordActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class CapitalRecordJump
    extends JumpHandler
{

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        Bundle bundle = new Bundle();
        // A null URL or a null parameter map both lead to an empty bundle, so createBundle never
        // returns null.
        if (parsedUrl != null && parsedUrl.params != null)
        {
            Object startDate = parsedUrl.params.get("startDate");
            Object endDate = parsedUrl.params.get("endDate");
            // Each date is stored only when present, so the target can tell a missing filter from
            // a given one.
            if (startDate != null)
            {
                bundle.putString("KEY_START_DATE", String.valueOf(startDate));
            }
            if (endDate != null)
            {
                bundle.putString("KEY_END_DATE", String.valueOf(endDate));
            }
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle)
    {
        AnalyticsTracker.sendEvent("我的帐户", "可用余额", null, null);

        // FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top of the task
        // instead of stacking another copy.
        JumpRouter.with(context)
            .withBundle(bundle)
            .startWithFlags(CapitalRecordActivityV2.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

}
