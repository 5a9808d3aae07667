/*
 * Fetches the bank account record with a fixed request body, showing a loading indicator while the
 * request runs. The parsed PABankAccountJsonModel goes to ActivityCallback.onResult with true on
 * success and false on failure.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;

import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModel;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;

/**
 * 查询银行账户
 */
public class BankAccountRequester {

    public void requestBankAccount(final ActivityCallback<PABankAccountJsonModel,
            Activity> callback) {
        // Without a callback there is no Activity to show the loader or receive the result, so
        // nothing is requested.
        if (callback != null) {
            LoadingHelper.getInstance().show(callback.getActivity());

            // The body is constant: type "2" is the only query this class sends.
            final String json = String.format("{\"type\":\"2\"}");
            AccountRequests.fetchPABankAccount(json, new ResponseCallback<PABankAccountJsonModel>(callback.getActivity()) {

                @Override
                public void onMappFailure(PABankAccountJsonModel stJsonModel, ResponseInfo responseInfo) {
                    handleFailure(stJsonModel, responseInfo);
                }

                @Override
                public void onMappSuccess(PABankAccountJsonModel stJsonModel, ResponseInfo responseInfo) {
                    handleSuccess(stJsonModel, responseInfo);
                }

                public void handleSuccess(PABankAccountJsonModel stJsonModel, ResponseInfo responseInfo) {
                    if (callback != null) {
                        callback.onResult(stJsonModel, true);
                    }
                }

                public void handleFailure(PABankAccountJsonModel stJsonModel, ResponseInfo responseInfo) {
                    if (callback != null) {
                        callback.onResult(stJsonModel, false);
                    }
                }

                // Dismisses the loader against the same callback Activity that showed it, after
                // either outcome.
                @Override
                public void afterResponse() {
                    if (callback != null) {
                        LoadingHelper.getInstance().dismiss(callback.getActivity());
                    }
                }
            });
        }
    }
}
