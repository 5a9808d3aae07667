/*
 * Turns a JSON string response into a FaceTokenData envelope, runs login-expiry and result-code
 * handling on it, then parses the envelope's nested result into a TokenDataModel for
 * onRequestSuccess. Every parse failure, null envelope or negative result code goes to
 * onRequestFailed instead. Transport failures also end in onRequestFailed, after the base class's
 * onFailure has run. Subclasses supply only the two abstract callbacks and receive exactly one of
 * them per onSuccess call.
 */
package com.android.pa.pavideosign.model;

import android.app.Activity;

import com.android.pa.pavideosign.data.FaceTokenData;
import com.android.pa.pavideosign.data.TokenDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.v2.base.net.ContextAwareCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.response.ResponseHelper;

public abstract class FaceTokenJsonCallBack extends ContextAwareCallback<String> {

    public FaceTokenJsonCallBack(Activity activitiy) {
        super(activitiy);
    }

    @Override
    public void onSuccess(String data, NetResponse netResponse) {
        Gson gson = new Gson();
        FaceTokenData faceTokenData;
        try {
            // Gson returns null rather than throwing for null or empty input, which the null
            // branch below catches.
            faceTokenData = gson.fromJson(data, FaceTokenData.class);
        } catch (JsonSyntaxException e) {
            onRequestFailed("1111", "数据异常!");
            return;
        }
        if (faceTokenData == null) {
            onRequestFailed("1111", "数据异常!");
            return;
        } else {
            // Login expiry is handed to ResponseHelper but does not stop processing, so the
            // result-code handling below still runs and one of the two callbacks still fires.
            if (netResponse != null && ResponseHelper.isLoginExpired(faceTokenData.code)) {
                ResponseHelper.handleLoginExpired(netResponse.getRequest(),
                        mRequestCode,
                        faceTokenData.subcode,
                        faceTokenData.message);
            }
        }

        // activity stays null when the reference is missing or cleared, and that null is passed
        // straight on to HttpErrorHandler.
        Activity activity = null;
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            activity = activityWeakReference.get();
        }
        int result = HttpErrorHandler.handleResultCode(activity,
                faceTokenData.code,
                faceTokenData.message,
                isShowTip);
        setBusinessCodeForCat(faceTokenData.code, faceTokenData.subcode);
        // A non-negative value from handleResultCode counts as success. The inner result is parsed
        // on its own with the same Gson, so a malformed inner payload still ends in
        // onRequestFailed.
        if (result >= 0) {
            try {
                TokenDataModel tmp = gson.fromJson(faceTokenData.result, TokenDataModel.class);
                onRequestSuccess(tmp);
            } catch (JsonSyntaxException e) {
                onRequestFailed("1111", "数据异常!");
            }
        } else {
            onRequestFailed(faceTokenData.code, faceTokenData.message);
        }
    }

    @Override
    public void onFailure(NetResponse netResponse) {
        super.onFailure(netResponse);
        // The numeric transport error code is turned into a string so that both paths report codes
        // in the same form.
        onRequestFailed(String.valueOf(netResponse.getErrorCode()), netResponse.getErrorMessage());
    }

    public abstract void onRequestSuccess(TokenDataModel result);

    public abstract void onRequestFailed(String code, String message);
}
