/*
 * Passes the floatview call from a deprecated H5 page to its UI plugin only when that plugin is a
 * TransferInfoH5UiPlugin; with any other plugin, or none, the call is ignored.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.TransferInfoH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

public class TransferInfoH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {
	
	public TransferInfoH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}

	@JsMethodName(value = "floatview")
	public void floatView(JSONObject obj) {
		if(getUiPlugin() != null && getUiPlugin() instanceof TransferInfoH5UiPlugin){
			((TransferInfoH5UiPlugin)getUiPlugin()).floatView(obj);
		}
		
	}

}
