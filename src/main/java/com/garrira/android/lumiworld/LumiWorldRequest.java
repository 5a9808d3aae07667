/*
 * Wraps two server calls, fetching a contact notice and submitting the client type, each reporting
 * success through a StateCallback. Only one response callback is kept; starting either call
 * cancels the previous one. Results are stored on the object, a parsed ScratchNotice for the fetch
 * and a result id for the submit, so callers read them through the getters inside their
 * StateCallback.
 */
package com.garrira.android.lumiworld;

import android.app.Activity;

import com.google.analytics.tracking.android.Log;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.StateCallback;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.club.api.ClubApi;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LumiWorldRequest {

	/**
	 * Only the latest request's callback; it is cancelled before a new one replaces it.
	 */
	private ResponseCallback callback;

	private Activity activity;

	public LumiWorldRequest (Activity activity) {
		this.activity = activity;
	}

	private String clientType = "APP";

	public void fetchContactInfo(final StateCallback stateCallback) {
		if (callback != null) {
			callback.cancel();
		}
		
		callback = new ResponseCallback() {
			@Override
			public void callback(final String url, final String responseString, final NetResponse response) {
				final boolean isOk = HttpErrorHandler.handleResponseOk(activity, response, false, responseString);
				if (isOk){
					// A fresh ScratchNotice replaces the previous one only on success; after a
					// failure getResponse still returns the older result.
					LumiWorldRequest.this.response = new ScratchNotice();
					LumiWorldRequest.this.response.resolveResponse(responseString);
				}
				Log.e("ajaxcallback invoke isOk:" + isOk);
				if(stateCallback != null){
					// Called on both success and failure, with isOk telling them apart.
					stateCallback.onStateChanged(isOk);
				}
			}
		};

		Map<String, String> param = UrlBuilder.buildParams("");
		ClubApi.fetchContactNotice(param, callback);
	}

	public void submitClientType(final StateCallback stateCallback) {
		if (callback != null) {
			callback.cancel();
		}
		callback = new ResponseCallback() {
			@Override
			public void callback(final String url, final String responseString, final NetResponse response) {
				final boolean isOk = HttpErrorHandler.handleResponseOk(activity, response, false, responseString);
				if (isOk){
					parseResponse(responseString);
				}
				Log.e("ajaxcallback invoke isOk:" + isOk);
				if(stateCallback != null){
					stateCallback.onStateChanged(isOk);
				}
			}
		};

		try {
			// With the default value this produces {"clientType":"APP"}.
			String jsonParam = String.format("{\"clientType\":\"%s\"}", clientType.trim());
			URLEncoder.encode(jsonParam, "utf-8");

			// The JSON text itself is handed to buildParams.
			Map<String, String> param = UrlBuilder.buildParams(jsonParam);
			ClubApi.submitContactConfirm(param, callback);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}
	
	private ScratchNotice response;

	public ScratchNotice getResponse() {
		return response;
	}

	private String resultId;

	public String getResultId() {
		return resultId;
	}

	/**
	 * Reads result.resultId from a body such as {"result":{"resultId":"00"}}. A missing resultId
	 * key yields an empty string. A missing result object leaves the previous resultId unchanged.
	 * A non-object body or malformed JSON throws, and the exception is only logged.
	 */
	public void parseResponse(String jsonStr) {
		if (!StringUtils.isEmpty(jsonStr)){
			JSONTokener jsonTokener = new JSONTokener(jsonStr);
			try {
				JSONObject jsonBody = (JSONObject)jsonTokener.nextValue();
				if(jsonBody != null){
					JSONObject sourceElement = jsonBody.optJSONObject("result");
					if(sourceElement != null){
						resultId = sourceElement.optString("resultId");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
