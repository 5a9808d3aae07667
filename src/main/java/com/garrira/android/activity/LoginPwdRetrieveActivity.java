/*
 * Opens the first step of login password reset by showing LoginPwdResetFirStepFragment through
 * JumpRouter as soon as the activity is created.
 */
package com.garrira.android.activity;

import android.os.Bundle;

import com.garrira.android.fragment.inforetrieve.LoginPwdResetFirStepFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class LoginPwdRetrieveActivity extends RootControllerActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JumpRouter.with(this).showFragment(LoginPwdResetFirStepFragment.class);
    }
}
