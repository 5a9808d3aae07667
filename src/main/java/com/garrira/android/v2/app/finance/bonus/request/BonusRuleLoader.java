/*
 * Fetches a bonus rule by passing the caller's string (SingleBonusCheckView sends a JSON object
 * holding configId) through UrlBuilder into form parameters and sending them via BonusRuleApi,
 * with the reply delivered to the callback.
 */
package com.garrira.android.v2.app.finance.bonus.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.bonus.BonusRuleModel;
import com.garrira.android.v2.app.finance.bonus.api.BonusRuleApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

public class BonusRuleLoader {
    public static void load(String configId, ResponseCallback<BonusRuleModel> callback) {
        Map<String, String> params = UrlBuilder.buildParams(configId);
        ApiClient.requestAs(BonusRuleApi.class, ApiClient.ResponseType.Json).requestBonusRule(params, callback);
    }
}
