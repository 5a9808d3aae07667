/*
 * Opens BonusRulesFragment from the current task fragment when the page calls bonus_rules, passing
 * the page's webUrl value under the same key in the fragment arguments.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.os.Bundle;

import com.garrira.android.fragment.BonusRulesFragment;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyInviteH5TaskPlugin extends AbsDeprecatedH5TaskPlugin{
	public MyInviteH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}
	
	@JsMethodName(value = "bonus_rules")
	public void bonusRules(JSONObject json){
		Bundle bundle = new Bundle();
		// A missing webUrl key is passed on as an empty string, since optString returns "" for
		// absent keys.
		bundle.putString("webUrl",json.optString("webUrl"));
		JumpRouter.fromFragment(getTaskVC()).setArguments(bundle).startFragment(BonusRulesFragment.class);
	}
}
