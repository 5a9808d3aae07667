/*
 * Static wrappers over ChangeBankCardApi, each obtained from ApiClient with ResponseType.Json and
 * handed the caller's map and callback unchanged. The class adds no parameters and keeps no state,
 * so any order between the unbind, upload, cancel and result calls is left to the caller.
 */
package com.garrira.android.v2.app.myaccount.request;

import com.garrira.android.v2.app.api.ChangeBankCardApi;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.LoginPwdModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UnbindCardModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadDocDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadResultModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ApiClient.ResponseType;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class BankCardChangeRequests {

	/**
	 * Answers with a bare JsonModel, whereas each of the other methods here uses its own dedicated
	 * model type.
	 */
	public static void fetchCardChangeResult(Map<String, String> params,
			ResponseCallback<JsonModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).getCardChangeResult(params,
				responseCallback);
	}

	public static void fetchChangeCardWay(Map<String, String> params,
			ResponseCallback<ChangeCardWayModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).getChangeCardWay(params,
				responseCallback);
	}

	public static void fetchUnbindCard(Map<String, String> params,
			ResponseCallback<UnbindCardModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).getUnbindCard(params,
				responseCallback);
	}

	/**
	 * The upload travels as a String map like every other call here. Nothing in this method
	 * encodes or streams file data, so any document content must already be inside params.
	 */
	public static void uploadDocData(Map<String, String> params,
			ResponseCallback<UploadDocDataModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).uploadDocData(params,
				responseCallback);
	}

	public static void fetchUploadResult(Map<String, String> params,
			ResponseCallback<UploadResultModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).getUploadResult(params,
				responseCallback);
	}

	/**
	 * Does not refer to any earlier fetchUnbindCard call; whatever identifies the unbinding has to
	 * come in params.
	 */
	public static void cancelUnbinding(Map<String, String> params,
			ResponseCallback<CancelUnbindingModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).cancelUnbinding(params,
				responseCallback);
	}

	public static void fetchCurBankCard(Map<String, String> params,
			ResponseCallback<CurBankCardModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).getCurBankCard(params,
				responseCallback);
	}

	public static void fetchLoginPwd(Map<String, String> params,
			ResponseCallback<LoginPwdModel> responseCallback) {
		ApiClient.request(ChangeBankCardApi.class, ResponseType.Json).getLoginPwd(params,
				responseCallback);
	}

}
