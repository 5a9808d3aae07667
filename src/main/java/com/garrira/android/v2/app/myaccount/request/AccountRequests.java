/*
 * Static entry points for the account screens, each asking ApiClient for an AccountApi handle and
 * passing the caller's callback straight to one of its methods, so results reach the caller only
 * through that callback. Parameters arrive in one of three forms. Some methods take a ready Map
 * that is passed through unchanged. Others take a String that most of them first run through
 * UrlBuilder.buildParams. A few take single values, such as a month or an income filter map, from
 * which the request map is assembled here. No state is kept between calls, and no method here
 * depends on another having run first.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.AccountApi;
import com.garrira.android.v2.app.api.entity.finance.PayUnionJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountAssetSingleModuleModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillStatus;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountIncomeModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountRecommendBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.ActivityRecommendJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetsAnalyticsModel;
import com.garrira.android.v2.app.api.entity.myaccount.AvailableAmountInfoModel;
import com.garrira.android.v2.app.api.entity.myaccount.BXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.BuyBackNamesModel;
import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.EXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.GATRealNameAuthJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.HuiXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.IncomesAnalyticsDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.api.entity.myaccount.MyAccountInvestListFilterModel;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.TokenJsonModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ApiClient.ResponseType;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.callback.RawResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; every method is static and asks ApiClient for a fresh AccountApi handle on each
 * call rather than caching one.
 */
public class AccountRequests {

    /**
     * Sends no caller parameters. fetchBuyBackNames, fetchAvailableAmount, fetchLjbPromotion,
     * fetchLimitAmount, the four asset-module fetches and fetchAccountBillStatus follow the same
     * no-argument pattern.
     */
    public static void fetchAccountBusiness(ResponseCallback<AccountBusinessModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAccountBusiness(responseCallback);
    }

    /**
     * The caller's map is handed over as is, with none of the blank filtering that
     * fetchAccountIncome applies.
     */
    public static void fetchAccountRecommend(Map<String, String> params,
            ResponseCallback<AccountRecommendBusinessModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAccountRecommend(params, responseCallback);
    }

    public static void fetchActivityRecommend(Map<String, String> params,
            ResponseCallback<ActivityRecommendJsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getActivityRecommend(params, responseCallback);
    }

    public static void fetchToken(Map<String, String> params, ResponseCallback<TokenJsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getToken(params, responseCallback);
    }

    /**
     * The only method here that names a base explicitly, through ApiClient.requestAt with
     * UrlBuilder.apiBase. It is also the only one that takes a RawResponseCallback instead of a
     * ResponseType.Json request with a typed ResponseCallback.
     */
    public static void fetchAccountWithCallback(Map<String, String> params, RawResponseCallback responseCallback) {
        ApiClient.requestAt(UrlBuilder.apiBase, AccountApi.class).getAccountWithCallback(params, responseCallback);
    }

    /**
     * Shares its name with the String overload below, but this one calls getAccountInvestList and
     * delivers an AccountInvestListBusinessModel. Java picks the overload by argument type, so
     * passing a Map rather than a String changes both the endpoint and the result type.
     */
    public static void fetchStatusResult(Map<String, String> params,
            ResponseCallback<AccountInvestListBusinessModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAccountInvestList(params, responseCallback);
    }

    public static void fetchAssetsAnalytics(Map<String, String> params,
            ResponseCallback<AssetsAnalyticsModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAssetsAnalytics(params, responseCallback);
    }

    public static void fetchInvestListFilter(Map<String, String> params,
            ResponseCallback<MyAccountInvestListFilterModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getInvestListFilter(params, responseCallback);
    }

    /**
     * The String is run through UrlBuilder.buildParams before the call. Every String-taking method
     * in this class uses that conversion except fetchFilterSorts.
     */
    public static void fetchRealNameAuth(String params, ResponseCallback<GATRealNameAuthJsonDataModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getRealNameAuth(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchBXiangList(String params, ResponseCallback<BXiangListModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getBXiangList(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchEXiangList(String params, ResponseCallback<EXiangListModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getEXiangList(UrlBuilder.buildParams(params), responseCallback);
    }

    /**
     * Called with a String, this overload reaches getStatusResult and yields a plain JsonModel, a
     * different endpoint from the Map overload above.
     */
    public static void fetchStatusResult(String params, ResponseCallback<JsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getStatusResult(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchPABankAccount(String params, ResponseCallback<PABankAccountJsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getBankAccount(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchBuyBackNames(ResponseCallback<BuyBackNamesModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getBuyBackNames(responseCallback);
    }

    /**
     * Unlike the other String-taking methods, the String goes to getFilterSorts without
     * UrlBuilder.buildParams. fetchFilterSortsByMonth reaches a separate method,
     * getFilterSortsByMonth, with a month map instead.
     */
    public static void fetchFilterSorts(String params, ResponseCallback<FilterSortsGson> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getFilterSorts(params, responseCallback);
    }

    public static void fetchHuiXiangList(String params, ResponseCallback<HuiXiangListModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getHuiXiangList(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchIncomesAnalytics(String params, ResponseCallback<IncomesAnalyticsDataModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getIncomesAnalytics(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchAssetControlChannel(String params,
            ResponseCallback<AssetControlSecChannelModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAssetControlChannel(UrlBuilder.buildParams(params), responseCallback);
    }

    /**
     * Keeps nothing from an earlier fetchAssetControlChannel call, so whatever the commit needs
     * must be inside params.
     */
    public static void commitAssetControl(String params, ResponseCallback<AssetControlSecCommitModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).commitAssetControl(UrlBuilder.buildParams(params), responseCallback);
    }

    /**
     * fetchOperationResult and submitOperation both answer with a bare JsonModel, and neither
     * reads the other's result.
     */
    public static void fetchOperationResult(String params, ResponseCallback<JsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getOperationResult(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchPayUnion(String params, ResponseCallback<PayUnionJsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getPayUnion(UrlBuilder.buildParams(params), responseCallback);
    }

    /**
     * Same call shape as fetchPABankAccount, but it calls getBankAccountV2 and is typed to
     * PABankAccountJsonModelV2. Neither method falls back to the other.
     */
    public static void fetchPABankAccountV2(String params, ResponseCallback<PABankAccountJsonModelV2> bankAccountModelV2ResponseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getBankAccountV2(UrlBuilder.buildParams(params), bankAccountModelV2ResponseCallback);
    }

    public static void submitOperation(String params, ResponseCallback<JsonModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).submitOperation(UrlBuilder.buildParams(params), responseCallback);
    }

    public static void fetchAvailableAmount(ResponseCallback<AvailableAmountInfoModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAvailableAmount(responseCallback);
    }

    public static void fetchLjbPromotion(ResponseCallback<CheckLjbPromotionJsonDataModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getLjbPromotion(responseCallback);
    }

    public static void fetchLimitAmount(ResponseCallback<LimitAmountModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getLimitAmount(responseCallback);
    }

    /**
     * The summary, detail, risk and status fetches share the AccountAssetSingleModuleModel type
     * and differ only in the AccountApi method called, so one handler type fits all four.
     */
    public static void fetchAssetSummaryModule(ResponseCallback<AccountAssetSingleModuleModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAssetSummaryModule(responseCallback);
    }

    public static void fetchAssetDetailModule(ResponseCallback<AccountAssetSingleModuleModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAssetDetailModule(responseCallback);
    }

    public static void fetchAssetRiskModule(ResponseCallback<AccountAssetSingleModuleModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAssetRiskModule(responseCallback);
    }

    public static void fetchAssetStatusModule(ResponseCallback<AccountAssetSingleModuleModel> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAssetStatusModule(responseCallback);
    }

    public static void fetchAccountBillStatus(ResponseCallback<AccountBillStatus> responseCallback) {
        ApiClient.request(AccountApi.class, ResponseType.Json).getAccountBillStatus(responseCallback);
    }

    public static void fetchAccountBill(String month, ResponseCallback<AccountBillModel> responseCallback) {
        Map<String, String> params = new HashMap<String, String>();
        // A month that StringUtils.isBlank rejects leaves the map empty, so no month key goes out
        // at all. A non-blank month is sent under "month" exactly as given, with no format check
        // here.
        if(!StringUtils.isBlank(month)) {
            params.put("month", month);
        }
        // The map passed here is never null; it is an empty HashMap when the month was blank.
        ApiClient.request(AccountApi.class, ResponseType.Json).getAccountBill(params, responseCallback);
    }

    /**
     * Copies into a fresh map instead of editing the caller's, so the caller's map stays
     * untouched. A null or empty argument still yields an empty, non-null map.
     */
    public static void fetchAccountIncome(Map<String, String> params, ResponseCallback<AccountIncomeModel> responseCallback) {
        // Only entries whose key and value are both non-blank are sent
        Map<String, String> reParams = new HashMap<String, String>();
        if(params != null && params.size() > 0) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                // Skips any null entry before reading its key and value, so such an entry cannot
                // throw here.
                if(entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // For example, {"type":"1","page":"2","sort":<blank>} is sent as
                    // {"type":"1","page":"2"}.
                    if(!StringUtils.isBlank(key) && !StringUtils.isBlank(value)) {
                        reParams.put(key, value);
                    }
                }
            }
        }
        // reParams, not params, is sent; passing params here would bypass the filtering above.
        ApiClient.request(AccountApi.class, ResponseType.Json).getAccountIncome(reParams, responseCallback);
    }

    /**
     * Follows the same month rule as fetchAccountBill: a blank month gives an empty map, otherwise
     * the map holds one "month" entry.
     */
    public static void fetchFilterSortsByMonth(String month, ResponseCallback<FilterSortsGson> responseCallback) {
        Map<String, String> params = new HashMap<String, String>();
        if(!StringUtils.isBlank(month)) {
            params.put("month", month);
        }
        ApiClient.request(AccountApi.class, ResponseType.Json).getFilterSortsByMonth(params, responseCallback);
    }

}
