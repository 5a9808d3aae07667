/*
 * Gives callers five static methods, each of which obtains the request interface of
 * com.garrira.android.v2.app.api.LjbApi from ApiClient.requestAs with a JSON response type and
 * passes it the caller's parameter map and callback unchanged. Nothing is stored between calls, so
 * each method stands alone, and results arrive only through the callback.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbContactJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

/**
 * Static wrappers that forward to com.garrira.android.v2.app.api.LjbApi with a JSON response type.
 * It shares this class's simple name, hence the full qualification.
 */
public class LjbApi {

	public static void queryContact(Map<String, String> params, ResponseCallback<LjbContactJsonModel> callback) {
		// The params map is passed through as given, so any keys it must hold are decided by the
		// interface method and not here.
		ApiClient.requestAs(com.garrira.android.v2.app.api.LjbApi.class, ApiClient.ResponseType.Json).requestLjbContact(params, callback);
	}

	public static void openAccount(Map<String, String> params, ResponseCallback<LjbOpenModel> callback) {
		ApiClient.requestAs(com.garrira.android.v2.app.api.LjbApi.class, ApiClient.ResponseType.Json).requestLjbOpen(params, callback);
	}
	
	public static void queryOpenData(Map<String, String> params, ResponseCallback<LjbOpenJsonDataModel> callback) {
		ApiClient.requestAs(com.garrira.android.v2.app.api.LjbApi.class, ApiClient.ResponseType.Json).requestLjbOpenData(params, callback);
	}

	public static void checkPromotion(Map<String, String> params, ResponseCallback<CheckLjbPromotionJsonDataModel> callback) {
		ApiClient.requestAs(com.garrira.android.v2.app.api.LjbApi.class, ApiClient.ResponseType.Json).requestLjbPromotionCheck(params, callback);
	}

	public static void queryStatus(Map<String, String> params, ResponseCallback<JsonModel> callback) {
		// queryStatus is routed to requestLjbRegister, and its callback is typed with the generic
		// JsonModel rather than a dedicated model.
		ApiClient.requestAs(com.garrira.android.v2.app.api.LjbApi.class, ApiClient.ResponseType.Json).requestLjbRegister(params, callback);
	}

}
