/*
 * Face-check, current-card, limit and asset-control requests. Each is made on a JSON-typed proxy
 * of the endpoint FaceCheckApi interface and answered through the caller's ResponseCallback. Most
 * take a params map. commitAssetControl alone takes a JSON string and encodes it with
 * UrlBuilder.buildParams itself. The endpoint interface carries its full package because its
 * simple name matches this class.
 */
package com.garrira.android.v2.app.user.remote;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecCommitModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckOpenModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckTaskModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class FaceCheckApi {
    /**
     * Loads the login result through the face-check endpoint set.
     */
    public static void getLoginData(Map<String, String> params, ResponseCallback<LoginJsonDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).loadLoginResult(params, callback);
    }

    public static void getCurBankCard(Map<String, String> params, ResponseCallback<CurBankCardModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).loadCurrentCard(params, callback);
    }

    /**
     * Posts to submitFaceCheckPrivate, while postFaceCheckStatus posts to submitFaceCheckPublic,
     * so the two are easy to swap by mistake.
     */
    public static void postFaceCheckResult(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).submitFaceCheckPrivate(params, callback);
    }

    /** Starts a face check of a logged-in user, as postFaceCheckResult posts it. */
    public static void applyFaceCheck(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        postFaceCheckResult(params, callback);
    }

    public static void postFaceCheckStatus(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).submitFaceCheckPublic(params, callback);
    }

    public static void getFaceCheckTask(Map<String, String> params, ResponseCallback<FaceCheckTaskModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).loadFaceCheckTask(params, callback);
    }

    /**
     * Despite the submit name, this calls loadFaceCheckExtra.
     */
    public static void submitFaceCheckTask(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).loadFaceCheckExtra(params, callback);
    }

    public static void getFaceCheckOpen(Map<String, String> params, ResponseCallback<FaceCheckOpenModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).loadFaceCheckOpen(params, callback);
    }

    /**
     * Calls updateLimitApply on the face-check endpoints. This is separate from
     * BankCardApi.applyUpdateLimit, which uses the bank-card endpoints but returns the same model
     * type.
     */
    public static void submitLimitApply(Map<String, String> params, ResponseCallback<UpdateLimitApplyModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).updateLimitApply(params, callback);
    }

    /**
     * The caller passes the body as a JSON string, and it is wrapped by UrlBuilder.buildParams
     * here, as RegisterHelper does with its params.
     */
    public static void commitAssetControl(String jsonBody, ResponseCallback<AssetControlSecCommitModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.FaceCheckApi.class, ApiClient.ResponseType.Json).verifyFaceSecurity(UrlBuilder.buildParams(jsonBody), callback);
    }
}
