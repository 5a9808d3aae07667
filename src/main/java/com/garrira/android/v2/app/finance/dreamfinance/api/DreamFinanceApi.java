/*
 * Thin static wrappers that send the three DreamFinanceService requests (cover, input and result)
 * through ApiClient with JSON responses. Each method wraps its single string argument with
 * UrlBuilder.buildParams and hands the caller's ResponseCallback straight to the service, so model
 * parsing and all success or failure handling happen in that callback.
 */
package com.garrira.android.v2.app.finance.dreamfinance.api;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceCoverModel;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceInputModel;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceResultModel;
import com.garrira.android.v2.app.finance.dreamfinance.service.DreamFinanceService;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

public class DreamFinanceApi {
    public static void fetchCover(String investPlanType, ResponseCallback<DreamFinanceCoverModel> callback) {
        ApiClient.requestAs(DreamFinanceService.class, ApiClient.ResponseType.Json)
                .getCover(UrlBuilder.buildParams(investPlanType), callback);
    }

    public static void fetchInput(String investPlanType, ResponseCallback<DreamFinanceInputModel> callback) {
        ApiClient.requestAs(DreamFinanceService.class, ApiClient.ResponseType.Json)
                .getInput(UrlBuilder.buildParams(investPlanType), callback);
    }

    /**
     * Unlike the other two, this request takes an amount rather than a plan type.
     */
    public static void fetchResult(String amount, ResponseCallback<DreamFinanceResultModel> callback) {
        ApiClient.requestAs(DreamFinanceService.class, ApiClient.ResponseType.Json)
                .getResult(UrlBuilder.buildParams(amount), callback);
    }
}
