/*
 * Static bank-card request helpers. Each asks ApiClient.requestAs for a JSON-typed proxy of the
 * endpoint interface and calls one endpoint with the caller's params and ResponseCallback. Results
 * arrive asynchronously in that callback, and nothing is returned. The endpoint interface is
 * written with its full package because it shares the simple name BankCardApi with this class, so
 * an import would clash. Several wrapper names differ from the endpoint they call; the pairings
 * that are easy to misread are noted below.
 */
package com.garrira.android.v2.app.user.remote;

import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.finance.QuickBindValidateModel;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitWayModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.SalaryCardPwdCheckDataModel;
import com.garrira.android.v2.app.api.entity.finance.paycard.TransferBindDataModel;
import com.garrira.android.v2.app.api.entity.user.BankCardChannelModel;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class BankCardApi {
    public static void getBankCardChannels(Map<String, String> params, ResponseCallback<BankCardChannelModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getBankCardChannels(params, callback);
    }

    public static void getPayUnionInfo(Map<String, String> params, ResponseCallback<PayUnionJsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getPayUnionInfo(params, callback);
    }

    /**
     * Calls getBankCardBindInfo and yields a plain JsonModel.
     */
    public static void getBankCardResult(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getBankCardBindInfo(params, callback);
    }

    /**
     * Despite the get prefix, this calls bindTransferCard.
     */
    public static void getTransferBind(Map<String, String> params, ResponseCallback<TransferBindDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).bindTransferCard(params, callback);
    }

    /**
     * Takes no params: the endpoint receives an empty string. This is the same call that
     * CommonApi.getSupportBankList makes.
     */
    public static void getSupportBanks(ResponseCallback<SupportBankDataModel> callback) {
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.Json).loadSupportBanks("", callback);
    }

    /**
     * getBankCardListData calls the endpoint getBankCardList, while getBankCardList below calls
     * getBankCardSummary. The two also yield different model types.
     */
    public static void getBankCardListData(Map<String, String> params, ResponseCallback<BankCardListDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getBankCardList(params, callback);
    }

    public static void getBankCardList(Map<String, String> params, ResponseCallback<BankCardListModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getBankCardSummary(params, callback);
    }

    public static void getSalaryCardPwdCheck(Map<String, String> params, ResponseCallback<SalaryCardPwdCheckDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).checkSalaryCardPwd(params, callback);
    }

    public static void validateQuickBind(Map<String, String> params, ResponseCallback<QuickBindValidateModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).validateQuickBind(params, callback);
    }

    public static void getUpdateLimitWay(Map<String, String> params, ResponseCallback<UpdateLimitWayModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getUpdateLimitWay(params, callback);
    }

    public static void applyUpdateLimit(Map<String, String> params, ResponseCallback<UpdateLimitApplyModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).applyUpdateLimit(params, callback);
    }

    /**
     * Upgrades the account type; the answer comes from getUpdateLimitResult.
     */
    public static void upgradeAccount(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.BankCardApi.class, ApiClient.ResponseType.Json).getUpdateLimitResult(params, callback);
    }
}
