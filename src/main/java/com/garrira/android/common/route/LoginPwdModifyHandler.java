/*
 * Opens the screen for changing the login password. createBundle copies the hidebackbutton URL
 * parameter, which may be null, into the bundle, and open hosts LoginPwdModifyWithOldPwdFragment
 * in RootControllerActivity with that bundle as extras.
 */
package com.garrira.android.common.route;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.fragment.inforetrieve.LoginPwdModifyWithOldPwdFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class LoginPwdModifyHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        Bundle bundle = new Bundle();
        bundle.putString("hidebackbutton", url.params.get("hidebackbutton"));
        return bundle;
    }

    @Override
    public void open(Context context, Bundle bundle) {
        // The bundle is handed over unchanged, so hidebackbutton arrives as a string and not as a
        // boolean.
        JumpRouter.from(context)
                .setExtras(bundle)
                .setFragment(LoginPwdModifyWithOldPwdFragment.class)
                .startActivity(RootControllerActivity.class);
    }
}
