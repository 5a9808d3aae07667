/*
 * Opens AccountBillContainerFragment in CommonActivity and forwards the link's month parameter,
 * when present, under key_bill_date.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.ui.AccountBillContainerFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class BillContainerJump  extends JumpHandler{
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // A null link or parameter map still yields an empty bundle, so the page opens with no
        // preset month instead of failing.
        if (parsedUrl != null && parsedUrl.params != null) {
            Object object = parsedUrl.params.get("month");
            if (object != null) {
                // No format check is made, so the month text is passed through exactly as it
                // appears in the link.
                bundle.putString("key_bill_date", String.valueOf(object));
            }
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter
                .from(context)
                .page(AccountBillContainerFragment.class)
                .withBundle(bundle)
                .inContainer(CommonActivity.class);
    }
}
