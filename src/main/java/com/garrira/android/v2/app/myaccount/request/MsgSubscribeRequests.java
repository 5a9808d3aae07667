/*
 * Two static wrappers over MsgSubscribeApi, obtained from ApiClient for Json responses, that pass
 * the caller's map and callback through unchanged. One fetches a MsgSubscribeJsonModel; the other
 * sends an update answered with a plain JsonModel.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.v2.app.api.MsgSubscribeApi;
import com.garrira.android.v2.app.api.entity.myaccount.MsgSubscribeJsonModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ApiClient.ResponseType;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class MsgSubscribeRequests {

	public static void fetchMsgSubscribe(Map<String, String> params,
			ResponseCallback<MsgSubscribeJsonModel> responseCallback) {
		ApiClient.request(MsgSubscribeApi.class, ResponseType.Json).getMsgSubscribe(params,
				responseCallback);
	}

	/**
	 * Nothing from fetchMsgSubscribe is kept here; the update sends only what params holds.
	 */
	public static void updateMsgSubscribe(Map<String, String> params,
			ResponseCallback<JsonModel> responseCallback) {
		ApiClient.request(MsgSubscribeApi.class, ResponseType.Json).updateMsgSubscribe(params,
				responseCallback);
	}
}
