/*
 * Handles two JS calls from a deprecated H5 trade password page: recordBusinessSuccess writes the
 * page's productId to the user operation log, and bottom_view forwards its arguments to a
 * TradePwdH5UiPlugin when that is the current UI plugin, then writes the same log entry.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.util.UserOpLogger;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.TradePwdH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

public class TradePwdH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public TradePwdH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}

	@JsMethodName(value = "recordBusinessSuccess")
	public void recordBusinessSuccess(JSONObject obj) {
		UserOpLogger.getInstance().writeLog(obj.optString("productId"));
	}

	/**
	 * 底部布局的变化
	 */
	@JsMethodName(value = "bottom_view")
	public void bottomView(JSONObject obj) {
		if(getUiPlugin() != null && getUiPlugin() instanceof TradePwdH5UiPlugin){
			((TradePwdH5UiPlugin)getUiPlugin()).bottomView(obj);
		}
		
		// The log write runs whether or not the UI plugin matched.
		UserOpLogger.getInstance().writeLog(obj.optString("productId"));
        
	}
	
}
