/*
 * Forwards the direct_to_mylumi_order and show_share_btn calls from a deprecated H5 page to its UI
 * plugin, but only when that plugin is a PushResultH5UiPlugin; with any other plugin, or none,
 * each call does nothing.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.PushResultH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

public class PushResultH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public PushResultH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}

	/**
	 * 跳转到我的陆米
	 */
	@JsMethodName(value = "direct_to_mylumi_order")
	public void directToMylumiOrder(JSONObject obj) {
		// A null plugin already fails instanceof, so the null test only makes the guard plain.
		if(getUiPlugin() != null && getUiPlugin() instanceof PushResultH5UiPlugin){
			((PushResultH5UiPlugin)getUiPlugin()).directToMylumiOrder(obj);
		}
	}
	
	
	/**
	 * 分享
	 */
	@JsMethodName(value = "show_share_btn")
	public void showShareBtn(JSONObject obj) {
		if(getUiPlugin() != null && getUiPlugin() instanceof PushResultH5UiPlugin){
			((PushResultH5UiPlugin)getUiPlugin()).showShareBtn(obj);
		}
	}
}
