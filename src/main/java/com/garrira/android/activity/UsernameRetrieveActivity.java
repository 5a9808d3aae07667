/*
 * Hosts UsernameRetrieveFragment, opened through JumpRouter after the base activity is created,
 * and sets FLAG_SECURE on the window before that so Android blocks screenshots and display of its
 * content on non-secure screens.
 */
package com.garrira.android.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.garrira.android.fragment.inforetrieve.UsernameRetrieveFragment;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

/**
 * 找回用户名
 */
public class UsernameRetrieveActivity extends GarriraBaseActivityV2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        JumpRouter.with(this).startFragment(UsernameRetrieveFragment.class);
    }
}
