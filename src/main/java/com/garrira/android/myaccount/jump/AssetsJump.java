/*
 * Opens AssetsActivity through JumpRouter and passes an optional starting index read from the
 * link.
 */
package com.garrira.android.myaccount.jump;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.myaccount.ui.AssetsActivity;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class AssetsJump extends JumpHandler {
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        try{
            // A missing or non-numeric selectedindex makes parseInt throw. The exception is caught
            // and logged, and the bundle is returned with no index entry.
            bundle.putInt("index", Integer.parseInt(parsedUrl.params.get("selectedindex")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }


    @Override
    public void open(Context context, Bundle bundle) {
        JumpRouter
                .from(context)
                .withBundle(bundle)
                .inContainer(AssetsActivity.class);
    }
}
