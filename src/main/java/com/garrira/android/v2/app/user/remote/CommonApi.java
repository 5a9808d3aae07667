/*
 * Bank authorization and support-bank requests. queryDefaultInfo calls getBankAuthQuestion,
 * queryInfo calls resendBankAuth and queryExtraInfo calls submitBankAuth, each with a
 * RequestCallback.
 */
package com.garrira.android.v2.app.user.remote;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.BankAuthApi;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RequestCallback;

import java.util.Map;

public class CommonApi {

    public static void queryDefaultInfo(RequestCallback callback) {
        // requestAt binds this to UrlBuilder.apiBase, as it does for queryInfo. queryExtraInfo
        // uses ApiClient.request without that base.
        ApiClient.requestAt(UrlBuilder.apiBase, BankAuthApi.class).getBankAuthQuestion(callback);
    }

    public static void queryInfo(Map<String, String> params, RequestCallback callback) {
        ApiClient.requestAt(UrlBuilder.apiBase, BankAuthApi.class).resendBankAuth(params, callback);
    }

    public static void getSupportBankList(ResponseCallback<SupportBankDataModel> callback){
        // Same request as BankCardApi.getSupportBanks.
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.Json).loadSupportBanks("", callback);
    }

    public static void queryExtraInfo(Map<String, String> params, RequestCallback callback) {
        ApiClient.request(BankAuthApi.class).submitBankAuth(params, callback);
    }
}
