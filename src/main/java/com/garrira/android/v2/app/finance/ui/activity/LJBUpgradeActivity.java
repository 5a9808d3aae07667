/*
 * An activity whose window is marked FLAG_SECURE, which blocks screenshots and display on
 * non-secure screens. It slides in from the bottom when created and out to the bottom when
 * finished.
 */
package com.garrira.android.v2.app.finance.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.garrira.android.finance.R;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public class LJBUpgradeActivity extends GarriraBaseActivityV2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fix_black_screen_anim);
    }

    @Override
    public void finish() {
        // overridePendingTransition has to come right after finish to set the exit animation. The
        // 0 means the activity being revealed gets no enter animation.
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

}
