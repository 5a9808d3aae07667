/*
 * Opens LimitAmountFragment in CommonActivity and passes the link's type parameter as limitType
 * when it is present.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.ui.LimitAmountFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class LimitAmountJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        // A null link, a null parameter map or a missing type yields an empty bundle rather than
        // an error. In that case the fragment receives no limitType entry.
        if (parsedUrl != null && parsedUrl.params != null) {
            Object object = parsedUrl.params.get("type");
            if (object != null) {
                bundle.putString("limitType", String.valueOf(object));
            }
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter
                .from(context)
                .page(LimitAmountFragment.class)
                .withBundle(bundle)
                .inContainer(CommonActivity.class);
    }
}
