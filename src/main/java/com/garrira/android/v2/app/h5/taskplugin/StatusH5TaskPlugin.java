/*
 * Opens the native product detail screen when a deprecated H5 page calls product_detail. It builds
 * an item JSON around the page's product_id, puts it with a navigation tag into a bundle, and
 * hands the bundle to the product detail launcher.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.os.Bundle;

import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusH5TaskPlugin extends AbsDeprecatedH5TaskPlugin {

	public StatusH5TaskPlugin(DeprecatedH5Fragment h5Fragment) {
		super(h5Fragment);
	}

	/**
	 * 产品详情
	 */
	@JsMethodName(value = "product_detail")
	public void productDetail(JSONObject obj) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Only product_id comes from the page; iconTag and model_id are the same fixed values
			// on every call.
			jsonObject.put("product_id", obj.optString("product_id"));
			jsonObject.put("iconTag", "0|0");
			jsonObject.put("model_id", "1");

			Bundle bundle = new Bundle();
			bundle.putString("push_to", BackModel.naviInvestTag);
			// jsonObject is always a JSONObject here, so the instrumentation helper's toString
			// branch is the one that runs.
			bundle.putString("InvestItem", !(jsonObject instanceof JSONObject) ? jsonObject.toString()
					: NBSJSONObjectInstrumentation.toString(jsonObject));
			ProductDetailLauncher.launchFromBundle(getTaskVC().getActivity(), bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
