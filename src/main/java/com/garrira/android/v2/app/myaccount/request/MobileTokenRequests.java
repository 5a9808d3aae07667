/*
 * Builds and sends mobile-token requests through MobileTokenApi, obtained from ApiClient for Json
 * responses. The status and close-options queries assemble their own parameters as JSON and
 * convert them with UrlBuilder.buildJsonParams. For the status query this means the stored device
 * id, the cached device unique key and the current user's stored token id. The open, close and
 * query-open calls forward the caller's map unchanged.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.helper.JsonHelper;
import com.garrira.android.v2.app.api.MobileTokenApi;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.CloseMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.OpenMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenCloseOptionModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDetailModel;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ApiClient.ResponseType;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileTokenRequests {

	public static void fetchMobileTokenStatus(
			ResponseCallback<TokenStatusDetailModel> responseCallback) {
		// GlobalApp.user must be non-null here, because getUserId is called on it and only
		// JSONException is caught. The "token_id" value is looked up in UserDatabase under that
		// user id.
		JSONObject params = new JSONObject();
		try {
			params.put("type", "MOBILE_TOKEN");
			params.put("deviceId", DeviceIdUtil.getStoredDeviceId());
			params.put("uniqueKey", AppStateCache.getInstance()
					.getDeviceUniqueKey());
			params.put("tokenId", UserDatabase.getInstance().getValue(
					GlobalApp.user.getUserId(), "token_id"));
		} catch (JSONException e) {
			// If a put fails, the stack trace is printed and the request is still sent with
			// whatever fields were added before the failure.
			e.printStackTrace();
		}
		ApiClient.request(MobileTokenApi.class, ResponseType.Json).getMobileTokenStatus(
				UrlBuilder.buildJsonParams(params), responseCallback);
	}

	public static void openMobileToken(Map<String, String> params,
			ResponseCallback<OpenMobileTokenResultModel> responseCallback) {
		ApiClient.request(MobileTokenApi.class, ResponseType.Json).openMobileToken(params,
				responseCallback);
	}

	public static void closeMobileToken(Map<String, String> params,
			ResponseCallback<CloseMobileTokenResultModel> responseCallback) {
		ApiClient.request(MobileTokenApi.class, ResponseType.Json).closeMobileToken(params,
				responseCallback);
	}

	public static void queryOpenMobileToken(Map<String, String> params,
			ResponseCallback<OpenMobileTokenResultModel> responseCallback) {
		ApiClient.request(MobileTokenApi.class, ResponseType.Json).queryOpenMobileToken(params,
				responseCallback);
	}

	public static void fetchTokenCloseOptions(
			ResponseCallback<TokenCloseOptionModel> responseCallback) {
		// Takes no caller input: the only parameter is the fixed type "totp", converted the same
		// way as the status query's JSON.
		Map<String, String> params = UrlBuilder.buildJsonParams(JsonHelper
				.builder().put("type", "totp")
				.build());
		ApiClient.request(MobileTokenApi.class, ResponseType.Json).getTokenCloseOptions(params,
				responseCallback);
	}
}
