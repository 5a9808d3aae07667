/*
 * Activity that slides in from the bottom, shows the first registration step fragment through the
 * jump router, and slides out downward when finished.
 */
package com.garrira.android.activity;

import android.os.Bundle;

import com.garrira.android.activity.fragments.FastRegisterFragmentStep1;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class FastRegisterActivity extends GarriraBaseActivityV2 {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.fix_black_screen_anim);
		JumpRouter.with(this).showFragment(FastRegisterFragmentStep1.class);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called right after super.finish() so this exit animation replaces the default; 0 gives
		// the revealed screen no enter animation.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
}
