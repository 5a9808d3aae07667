/*
 * Two static wrappers over PartnerAuthApi, obtained from ApiClient for Json responses, that
 * forward the caller's map and callback unchanged. The fetch yields its own auth model type, and
 * the submit yields a plain JsonModel.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.v2.app.api.PartnerAuthApi;
import com.garrira.android.v2.app.api.entity.myaccount.PingAnAuthModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ApiClient.ResponseType;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class PartnerAuthRequests {

	public static void fetchPartnerAuth(Map<String, String> params,
			ResponseCallback<PingAnAuthModel> responseCallback) {
		ApiClient.request(PartnerAuthApi.class, ResponseType.Json).getPartnerAuth(params,
				responseCallback);
	}

	/**
	 * Reads nothing from an earlier fetchPartnerAuth call; everything sent is in params.
	 */
	public static void submitPartnerAuth(Map<String, String> params,
			ResponseCallback<JsonModel> responseCallback) {
		ApiClient.request(PartnerAuthApi.class, ResponseType.Json).submitPartnerAuth(params,
				responseCallback);
	}
}
