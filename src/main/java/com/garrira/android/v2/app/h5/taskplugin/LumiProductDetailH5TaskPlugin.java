/*
 * Routes six page calls for the product detail view to same-named methods of the current UI
 * plugin: the bottom button, remind me, clearing and setting an interval, refresh, and showing the
 * share button. Each handler forwards the JSON untouched, and only when the UI plugin is a
 * LumiProductDetailH5UiPlugin; otherwise the call has no effect.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiProductDetailH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LumiProductDetailH5TaskPlugin extends AbsDeprecatedH5TaskPlugin{


	public LumiProductDetailH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}
	
	/**
	 * 底端按钮
	 * @param json
	 */
	@JsMethodName(value = "lumi_product_bottom")
	public void lumiProductBottom(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiProductDetailH5UiPlugin){
			((LumiProductDetailH5UiPlugin)getUiPlugin()).lumiProductBottom(json);
		}
	}
	
	@JsMethodName(value = "remind_me")
	public void remindMe(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiProductDetailH5UiPlugin){
			((LumiProductDetailH5UiPlugin)getUiPlugin()).remindMe(json);
		}
	}
	
	@JsMethodName(value = "clear_interval")
	public void clearInterval(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiProductDetailH5UiPlugin){
			((LumiProductDetailH5UiPlugin)getUiPlugin()).clearInterval(json);
		}
	}
	
	/**
	 * Only forwards; this class keeps no interval state of its own, so set_interval and
	 * clear_interval pass straight through to the UI plugin.
	 */
	@JsMethodName(value = "set_interval")
	public void setInterval(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiProductDetailH5UiPlugin){
			((LumiProductDetailH5UiPlugin)getUiPlugin()).setInterval(json);
		}
	}
	
	@JsMethodName(value = "lumi_product_refresh")
	public void lumiProductRefresh(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiProductDetailH5UiPlugin){
			((LumiProductDetailH5UiPlugin)getUiPlugin()).lumiProductRefresh(json);
		}
	}
	
	/**
	 * 显示分享按钮
	 * @param json
	 */
	@JsMethodName(value = "show_share_btn")
	public void showShareBtn(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiProductDetailH5UiPlugin){
			((LumiProductDetailH5UiPlugin)getUiPlugin()).showShareBtn(json);
		}
	}
}
