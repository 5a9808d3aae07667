/*
 * Passes the page's select_province_city and save_address_data calls, with the JSON as received,
 * to the same-named methods of the current UI plugin when it is a LumiEditAddressH5UiPlugin.
 * Otherwise each call does nothing.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.LumiEditAddressH5UiPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LumiEditAddressH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public LumiEditAddressH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}
	
	@JsMethodName(value = "select_province_city")
	public void selectProvinceCity(JSONObject json){
		
		// instanceof is false for a null plugin as well, so a missing UI plugin is ignored just
		// like one of another type.
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiEditAddressH5UiPlugin){
			((LumiEditAddressH5UiPlugin)getUiPlugin()).selectProvinceCity(json);
		}
	}
	
	@JsMethodName(value = "save_address_data")
	public void saveAddressData(JSONObject json){
		if(getUiPlugin() != null && getUiPlugin() instanceof LumiEditAddressH5UiPlugin){
			((LumiEditAddressH5UiPlugin)getUiPlugin()).saveAddressData(json);
		}
	}
	
}
