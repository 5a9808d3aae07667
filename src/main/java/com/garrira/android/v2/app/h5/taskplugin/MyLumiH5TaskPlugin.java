/*
 * Forwards the page's myLumigouList and push_point_detail calls, with the JSON as received, to
 * myLumigouList and pushPointDetail on the current UI plugin, but only when that plugin is a
 * MyLumiH5UiPlugin; with any other UI plugin, or none, the calls are ignored.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.MyLumiH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyLumiH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public MyLumiH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}
	
	/**
	 * 全部卢米购列表页
	 * @param json
	 */
	@JsMethodName(value = "myLumigouList")
	public void myLumigouList(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof MyLumiH5UiPlugin){
			((MyLumiH5UiPlugin)getUiPlugin()).myLumigouList(json);
		}
	}

	@JsMethodName(value = "push_point_detail")
	public void pushPointDetail(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof MyLumiH5UiPlugin){
			((MyLumiH5UiPlugin)getUiPlugin()).pushPointDetail(json);
		}
	}

}
