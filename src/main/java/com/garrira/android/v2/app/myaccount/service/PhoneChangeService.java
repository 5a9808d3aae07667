/*
 * Submits a phone-number change confirmed by a verification code and a flow id, showing a loading
 * indicator on the callback's Activity until the response arrives. Only a mapped success reaches
 * the caller, with success true; on a mapped failure the callback is not invoked.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;

import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class PhoneChangeService {

    public interface PhoneChangeCallback<T, F extends Activity> {
        public F getActivity();
        public void onResult(T result, boolean success);
    }

    public void updatePhone(String checkCode, String flowId, String newPhone, final PhoneChangeCallback<JsonModel, Activity> callback) {
        // Without a callback or its Activity there is nowhere to show loading or report a result,
        // so nothing is sent.
        if(callback == null || callback.getActivity() == null) {
            return;
        }
        Activity activity = callback.getActivity();
        LoadingHelper.getInstance().show(activity);
        LoadingOptions option = new LoadingOptions();
        option.setActivity(activity);
        // The body is built by formatting, so code 1234 and flow id f1 give
        // {"phoneCheckCode":"1234", "flowId":"f1", "newPhoneNum":...} with the new number inserted
        // as it is.
        AccountRequests.fetchOperationResult(String.format("{\"phoneCheckCode\":\"%s\", \"flowId\":\"%s\", \"newPhoneNum\":\"%s\"}", checkCode, flowId, newPhone), new ResponseCallback<JsonModel>(option) {

            @Override
            public void afterResponse() {
                // Reads the Activity from the callback again rather than reusing the local taken
                // earlier.
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                if(callback != null) {
                    callback.onResult(jsonModel, true);
                }
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {

            }
        });
    }
}
