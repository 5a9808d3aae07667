/*
 * Singleton request for the M3016 endpoint; the router uses it to query a card's purpose before
 * transfer authentication. After the base class dispatches a reply with a top-level resultId of
 * "00", it reads cardPurposeList from the userKey JSON. When that list is empty or "1", the bind
 * status is set to "0". Unlike BankCardResultController, it checks the top-level result id rather
 * than a nested field.
 */
package com.garrira.android.authentication;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPurposeController extends AuthBase {
	private static volatile CardPurposeController instance;

	public static CardPurposeController getInstance(Activity activity) {
		if (instance == null) {
			synchronized (CardPurposeController.class) {
				if (instance == null) {
					instance = new CardPurposeController();
				}
			}
		}
		instance.bindActivity(activity);
		return instance;
	}

	@Override
	public String getRequestUrl() {
		return UrlBuilder.buildScopedUrl(true, UrlBuilder.codeM3016);
	}

	@Override
	public String getFallbackKey() {
		return null;
	}

	@Override
	public String getBaseUrl() {
		return UrlBuilder.codeM3016;
	}

	@Override
	protected void dispatchPending() {
		super.dispatchPending();

		if ("00".equals(getMappJson().getResultId())) {
			try {
				// 卡用途为空或为"1"时更新绑卡状态
				if (StringUtils.isNotEmpty(userKey)) {
					JSONObject obj = NBSJSONObjectInstrumentation.init(userKey);
					String cardPurposeList = obj.optString("cardPurposeList");
					if (StringUtils.isEmpty(cardPurposeList) || "1".equals(cardPurposeList)) {
						CardBindStatusUpdater.saveCardBindStatus("0");
					}
				}
			} catch (JSONException e) {
				// Malformed userKey JSON is only logged, leaving the bind status unchanged.
				e.printStackTrace();
			}
		}
	}

}
