/*
 * Sends one product-invest result query through FundApi2 and reports the typed response to a
 * LoadCallback. investProduct calls onFinished(false, "") first, then builds an order prefix and a
 * JSON parameter string. The callback forwards success to onSuccess, failure to onFailure, and
 * calls onComplete in afterResponse; the two handlers add only debug logging.
 */
package com.garrira.android.v2.fund.biz;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.fund.api.FundApi2;

public class ProductInvestRequest {
	private LoadCallback view;
	private Activity activity;

	public ProductInvestRequest(LoadCallback view, Activity activity) {
		this.view = view;
		this.activity = activity;
	}

	public void investProduct(String trxId, String salesArea, String investmentRequestId, String fundType, String fundInvestMethod, String productId) {

		view.onFinished(false, "");
		// The loading options are disabled and given to the callback in place of the activity.
		LoadingOptions options = new LoadingOptions();
		options.setActivity(activity);
		options.setEnabled(false);
		// For example, fundType "A" with salesArea "B" gives "A$$B"; if either is empty the prefix
		// stays fundType, which may itself be empty or null.
		String orderPrefix = fundType;
		if( StringUtils.isNotEmpty(fundType) && StringUtils.isNotEmpty(salesArea) )
		{
			orderPrefix = fundType + "$$" + salesArea;
		}
		// ver and source are fixed at "1.0" and "2", and the other values are filled in by
		// String.format.
		FundApi2.queryProductInvestSuccess(orderPrefix, UrlBuilder.buildParams(

				String.format("{\"ver\":\"%s\" , \"source\":\"%s\", \"trxId\":\"%s\",\"salesArea\":\"%s\",\"investmentRequestId\":\"%s\",\"fundInvestMethod\":\"%s\",\"productId\":\"%s\"}", "1.0", "2", trxId, salesArea,

				investmentRequestId, fundInvestMethod, productId)),

				new ResponseCallback(options) {

					@Override
					public void onMappFailure(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
						handleFailure((ProductInvestSuccessJsonDataModel) jsonModel, info);
					}

					@Override
					public void onMappSuccess(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
						handleSuccess((ProductInvestSuccessJsonDataModel) jsonModel, info);
					}

					public void handleSuccess(ProductInvestSuccessJsonDataModel jsonModel, ResponseInfo responseInfo) {
						if (jsonModel != null) {
							Logger.debug("LuJsonV2", "getInvestSuccessInfo=========");
						}
						view.onSuccess(jsonModel);
					}

					public void handleFailure(ProductInvestSuccessJsonDataModel jsonModel, ResponseInfo responseInfo) {
						// Code and message are logged only when responseInfo is present; the
						// failure is passed on either way.
						if (responseInfo != null) {
							Logger.debug("LuJsonV2", responseInfo.getCode() + "==========" + responseInfo.getMessage());
						}
						view.onFailure(jsonModel);
					}

					@Override
					public void afterResponse() {
						view.onComplete();
					}
				});
	}

}
