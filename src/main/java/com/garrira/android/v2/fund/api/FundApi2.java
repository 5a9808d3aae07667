/*
 * Static entry points for fund network requests. Each hands a parameter map and a ResponseCallback
 * to an interface proxy from ApiClient.requestAs with a JSON response type, and results arrive
 * only through the callback. The periodical-invest, batch-invest, assigned-amount, recommendation
 * and my-fund calls choose between FundApi and FundLegacyApi through isJsonApi. isJsonApi reads
 * FundConfig.enabled on its first call and caches the result in apiClass. Search, account,
 * currency-fund and product calls always go to FundApi regardless of that switch.
 */
package com.garrira.android.v2.fund.api;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductBatchInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestAssignedAmountJsonDataModel;
import com.garrira.android.v2.app.api.entity.fund.FundOnlineH5ConfigurationModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestCreateJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestOperateRecordModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordDetailJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestRecordListJsonModel;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.app.api.entity.fund.FundSearch;
import com.garrira.android.v2.app.api.entity.fund.MyFundJsonModel;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.about.FundConfig;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FundApi2 {

	/**
	 * Holds the chosen interface class: null until the first isJsonApi call and never reset after
	 * it. Later changes to FundConfig.enabled therefore have no effect for the rest of the
	 * process.
	 */
	private static Class apiClass;

	// The API interface is chosen once from FundConfig.enabled and then cached
	private static boolean isJsonApi() {
		if (apiClass == null) {
			if (FundConfig.enabled) {
				apiClass = FundApi.class;
			} else {
				apiClass = FundLegacyApi.class;
			}
		}
		// True means FundApi was picked, i.e. FundConfig.enabled was true at the first call.
		return apiClass == FundApi.class;
	}

    public static void queryOTInvestAssignedAmount(Map<String, String> map, ResponseCallback<ProductOTInvestAssignedAmountJsonDataModel> callback) {
        // Both interfaces declare the same method, so each branch makes the identical call on a
        // different proxy. Any endpoint added to this dispatch must be declared in both.
        if(isJsonApi()){
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryAssignedAmount(map, callback);
        }else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryAssignedAmount(map, callback);
        }
    }

    public static void submitBatchInvest(Map<String, String> map, ResponseCallback<ProductBatchInvestJsonDataModel> responseCallback) {
        // Batch invest follows the same dual dispatch, with a ProductBatchInvestJsonDataModel
        // result.
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).batchInvest(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).batchInvest(map, responseCallback);
        }
    }

    public static void queryRecommendation(ResponseCallback<FundRecommendation> callback) {
        if (isJsonApi()) {
            // Takes no caller input: the request params come from a fixed JSON body whose "params"
            // field is empty, encoded by UrlBuilder.buildParams.
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryRecommendation(UrlBuilder.buildParams("{\"params\":\"\"}"), callback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryRecommendation(UrlBuilder.buildParams("{\"params\":\"\"}"), callback);
        }
    }

    public static void queryMyFund(Map<String, String> map, ResponseCallback<MyFundJsonModel> callback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryMyFund(map, callback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryMyFund(map, callback);
        }
    }

    public static void queryPeriodicalInvest(Map<String, String> map, ResponseCallback<FundPeriodicalInvestJsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryPeriodicalInvest(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryPeriodicalInvest(map, responseCallback);
        }
    }

    /**
     * The record list, record detail and create calls follow the same dual dispatch, each with its
     * own response model.
     */
    public static void queryPeriodicalInvestRecordsJson(Map<String, String> map, ResponseCallback<FundPeriodicalInvestRecordListJsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryPeriodicalRecordList(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryPeriodicalRecordList(map, responseCallback);
        }
    }

    public static void queryPeriodicalInvestRecordDetail(Map<String, String> map, ResponseCallback<FundPeriodicalInvestRecordDetailJsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryPeriodicalRecordDetail(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryPeriodicalRecordDetail(map, responseCallback);
        }
    }

    public static void createPeriodicalInvest(Map<String, String> map, ResponseCallback<FundPeriodicalInvestCreateJsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).createPeriodicalInvest(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).createPeriodicalInvest(map, responseCallback);
        }
    }

    /**
     * Sends the cancelPeriodicalInvest request on the chosen interface; the response is read only
     * as a generic JsonModel.
     */
    public static void queryPeriodicalInvestStatus(Map<String, String> map, ResponseCallback<JsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).cancelPeriodicalInvest(map,responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).cancelPeriodicalInvest(map,responseCallback);
        }
    }

    public static void queryPeriodicalInvestOperateRecord(Map<String, String> map, ResponseCallback<FundPeriodicalInvestOperateRecordModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryPeriodicalOperateRecord(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).queryPeriodicalOperateRecord(map, responseCallback);
        }
    }

    /**
     * Sends checkInvestStatus, again with a generic JsonModel result.
     */
    public static void verifyPeriodicalInvest(Map<String, String> map, ResponseCallback<JsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).checkInvestStatus(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).checkInvestStatus(map, responseCallback);
        }
    }

    /**
     * Sends pausePeriodicalInvest with the caller's map as its only input.
     */
    public static void submitFundOperation(Map<String, String> map, ResponseCallback<JsonModel> responseCallback) {
        if (isJsonApi()) {
            ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).pausePeriodicalInvest(map, responseCallback);
        } else {
            ApiClient.requestAs(FundLegacyApi.class, ApiClient.ResponseType.Json).pausePeriodicalInvest(map, responseCallback);
        }
    }

    /**
     * From here on the calls ignore isJsonApi and always use FundApi, so they behave the same
     * whichever way FundConfig.enabled is set.
     */
    public static void searchFund(Map<String, String> map, ResponseCallback<FundSearch> responseCallback) {
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).searchFund(map, responseCallback);
    }

    public static void queryFundAccount(Map<String, String> map, ResponseCallback<JsonModel> responseCallback) {
        // Sends queryInvestAction. changeOptionalFund below reuses this exact request, so any
        // change here affects both.
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryInvestAction(map, responseCallback);
    }

    /** Adds or removes an optional fund: the same M11029 request as queryFundAccount. */
    public static void changeOptionalFund(Map<String, String> map, ResponseCallback<JsonModel> responseCallback) {
        queryFundAccount(map, responseCallback);
    }

    // currency fund
    public static void queryCurrencyFund(Map<String, String> map, ResponseCallback<MySuperCurrencyFundJsonModel> responseCallback) {
        // Currency-fund data comes back through querySuperCurrencyFund as a
        // MySuperCurrencyFundJsonModel.
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).querySuperCurrencyFund(map, responseCallback);
    }

    // product/fund api
    public static void queryProductPreCheck(Map<String, String> map, ResponseCallback<ProductInvestPreCheckJsonDataModel> responseCallback) {
        // Stays empty unless the map's "params" entry holds a JSON object with a productCategory.
        // The resulting code is passed to queryInvestPreCheck together with the whole map.
        String productCode = "";
        // A null map sends nothing and the callback is never invoked, so callers get no response
        // in that case.
        if (map != null) {
            try {
                // The "params" value is parsed as a JSON object; if it is not valid JSON, the
                // JSONException path below skips the request.
                JSONObject paramsJson = NBSJSONObjectInstrumentation.init(map.get("params"));
                productCode = paramsJson.optString("productCategory");
                String salesArea = paramsJson.optString("salesArea");
                // a usable sales area is appended to the category as "category$$area"
                if (StringUtils.isNotEmpty((CharSequence) productCode) && StringUtils.isNotEmpty((CharSequence) salesArea) && !"null".equals(salesArea)) {
                    productCode = productCode + "$$" + salesArea;
                }
                // The request sits inside the try, so it is sent only after parsing succeeds.
                ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryInvestPreCheck(productCode, map, responseCallback);
            } catch (JSONException e) {
                // A parse failure is only printed; no request goes out and the callback receives
                // nothing.
                e.printStackTrace();
            }
        }
    }

    public static void queryProductDetail(String productId, Map<String, String> map, ResponseCallback<ProductInvestDetailJsonDataModel> responseCallback) {
        // The productId travels to queryInvestDetail as its own argument, separate from the map;
        // the payment, invest and success calls below use the same shape.
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryInvestDetail(productId, map, responseCallback);
    }

    public static void queryProductPayment(String productId, Map<String, String> map, ResponseCallback<ProductInvestPaymentJsonDataModel> responseCallback) {
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryInvestPayment(productId, map, responseCallback);
    }

    public static void queryProductInvest(String productId, Map<String, String> map, ResponseCallback<ProductInvestJsonDataModel> responseCallback) {
        // Issues submitInvest with the product id and map, returning a ProductInvestJsonDataModel.
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).submitInvest(productId, map, responseCallback);
    }

    public static void queryProductInvestSuccess(String productId, Map<String, String> map, ResponseCallback<ProductInvestSuccessJsonDataModel> responseCallback) {
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryInvestSuccess(productId, map, responseCallback);
    }

    public static void queryFundStatus(Map<String, String> map, ResponseCallback<JsonModel> responseCallback) {
        // Sends confirmInvest with a generic JsonModel result.
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).confirmInvest(map, responseCallback);
    }

    public static void queryOnlineH5Config(Map<String, String> map, ResponseCallback<FundOnlineH5ConfigurationModel> responseCallback) {
        // Loads the online H5 configuration as a FundOnlineH5ConfigurationModel.
        ApiClient.requestAs(FundApi.class, ApiClient.ResponseType.Json).queryOnlineH5Configuration(map, responseCallback);
    }
}
