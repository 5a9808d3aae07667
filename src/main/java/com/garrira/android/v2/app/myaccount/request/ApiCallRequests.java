/*
 * Four static wrappers that obtain FormSubmitApi through ApiClient.requestRaw and pass the
 * caller's map and RawResponseCallback unchanged to one interface method each.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.v2.app.api.FormSubmitApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;

import java.util.Map;

public class ApiCallRequests {
	/**
	 * requestRaw takes no ResponseType, unlike the Json requests elsewhere in this package. The
	 * Ak-named methods map to getFormList, submitForm and cancelForm respectively.
	 */
	public static void fetchAkList(Map<String, String> params,
			RawResponseCallback responseCallback) {
		ApiClient.requestRaw(FormSubmitApi.class).getFormList(params,
				responseCallback);
	}

	public static void submitAk(Map<String, String> params,
			RawResponseCallback responseCallback) {
		ApiClient.requestRaw(FormSubmitApi.class).submitForm(params,
				responseCallback);
	}

	public static void cancelAk(Map<String, String> params,
			RawResponseCallback responseCallback) {
		ApiClient.requestRaw(FormSubmitApi.class).cancelForm(params,
				responseCallback);
	}

	public static void modifyTradePassword(Map<String, String> params,
			RawResponseCallback responseCallback) {
		ApiClient.requestRaw(FormSubmitApi.class).getFormDetail(params,
				responseCallback);
	}
}
