/*
 * Singleton request for the M3019 endpoint. After the base class dispatches a reply, it checks the
 * reply's "bankCard" field, which holds a nested JSON string. When that nested resultId is "00"
 * and the stored userKey JSON has an empty or "1" cardPurposeList, the bind status is set to "0"
 * through CardBindStatusUpdater. getInstance rebinds the shared instance to the calling activity
 * on each call.
 */
package com.garrira.android.authentication;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardResultController extends AuthBase {
	/**
	 * volatile together with the double null check in getInstance ensures only one instance is
	 * created across threads.
	 */
	private static volatile BankCardResultController instance;

	public static BankCardResultController getInstance(Activity activity) {
		if (instance == null) {
			synchronized (BankCardResultController.class) {
				if (instance == null) {
					instance = new BankCardResultController();
				}
			}
		}
		instance.bindActivity(activity);
		return instance;
	}

	@Override
	public String getRequestUrl() {
		return UrlBuilder.buildScopedUrl(true, UrlBuilder.codeM3019);
	}

	@Override
	public String getFallbackKey() {
		return null;
	}

	@Override
	public String getBaseUrl() {
		return UrlBuilder.codeM3019;
	}

	@Override
	protected void dispatchPending() {
		super.dispatchPending();
		String bankCard = getMappJson().getString("bankCard");
		// A missing bankCard field skips the status update entirely.
		if (bankCard != null) {
		  try {
			JSONObject json = NBSJSONObjectInstrumentation.init(bankCard);

			if ("00".equals(json.optString("resultId"))) {
				// 卡用途为空或为"1"时更新绑卡状态
				if (StringUtils.isNotEmpty(userKey)) {
					JSONObject obj = NBSJSONObjectInstrumentation.init(userKey);
					String cardPurposeList = obj.optString("cardPurposeList");
					if (StringUtils.isEmpty(cardPurposeList) || "1".equals(cardPurposeList)) {
						CardBindStatusUpdater.saveCardBindStatus("0");
					}
				}
			}
		  } catch (JSONException e) {
			// Malformed JSON in bankCard or userKey is only logged, and the status stays as it
			// was.
			e.printStackTrace();
		  }
		}
	}
}
