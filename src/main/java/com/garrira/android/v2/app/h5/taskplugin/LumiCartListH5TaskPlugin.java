/*
 * Forwards the page's setMyLumigouFilter call, with its JSON unchanged, to the current UI plugin
 * when that plugin is a LumiCartListH5UiPlugin; with any other UI plugin, or none, the call is
 * dropped without effect.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiCartListH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LumiCartListH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public LumiCartListH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}

	@JsMethodName(value = "setMyLumigouFilter")
	public void setMyLumigouFilter(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiCartListH5UiPlugin){
			((LumiCartListH5UiPlugin)getUiPlugin()).setMyLumigouFilter(json);
		}
	}
}
