/*
 * Hands the page's lumi_order_bottom call and its JSON to lumiOrderBottom on the current UI plugin
 * when that plugin is a LumiOrderH5UiPlugin; any other UI plugin, or none, leaves the call
 * unanswered.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiOrderH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LumiOrderH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public LumiOrderH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}
	
	/**
	 * 下单页底端文字
	 * @param json
	 */
	@JsMethodName(value = "lumi_order_bottom")
	public void lumiOrderBottom(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiOrderH5UiPlugin){
			((LumiOrderH5UiPlugin)getUiPlugin()).lumiOrderBottom(json);
		}
	}
	
}
