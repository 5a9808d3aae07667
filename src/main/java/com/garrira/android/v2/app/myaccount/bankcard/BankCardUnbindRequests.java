/*
 * Sends the bank-card requests for the unbind flow, each of which shows a loading indicator on an
 * activity before the call and dismisses it in afterResponse. Request bodies are JSON strings
 * built with String.format and then passed through UrlBuilder.buildParams. queryBankCards and
 * cancelUnbinding cast the response to their expected model and pass non-null models to the
 * caller's ActivityCallback. openUnbindOtp uses its response only as a gate: on success it opens
 * UnbindBankCardOTPFragment inside RootControllerActivity. On failure none of the three methods
 * calls back or navigates.
 */
package com.garrira.android.v2.app.myaccount.bankcard;

import android.app.Activity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.finance.callback.ActivityCallback;
import com.garrira.android.v2.app.myaccount.request.BankCardChangeRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UnbindBankCardOTPFragment;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import service.garrira.common.RootControllerActivity;

public class BankCardUnbindRequests {

    /**
     * Takes its activity from callback.getActivity(), so callback must be non-null. The same
     * activity is used for both the loading indicator and the request's LoadingOptions.
     */
    public void queryBankCards(final GarriraMaskView garriraMaskView, final ActivityCallback<Activity, BankCardListModel> callback, final String bizType) {
        final Activity activity = callback.getActivity();
        LoadingHelper.getInstance().show(activity);

        // bizType is placed into the "bankAccount" field without escaping, so for example "A1"
        // becomes {"bankAccount":"A1"}.
        String json = String.format("{\"bankAccount\":\"%s\"}", bizType);

        LoadingHelper.getInstance().show(activity);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        // The mask view is optional. When it is given, tapping the mask runs queryBankCards again
        // with the same three arguments. That sends a new request and registers a fresh listener,
        // and the view is also handed to the request options.
        if (garriraMaskView != null) {
            garriraMaskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
                    queryBankCards(garriraMaskView, callback, bizType);
                }
            });
            loadingOptions.setMaskView(garriraMaskView);
        }
        BankCardApi.getBankCardList(UrlBuilder.buildParams(json), new ResponseCallback(loadingOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                // The cast assumes BankCardApi.getBankCardList delivers a BankCardListModel, or
                // null, even on failure.
                BankCardListModel responseModel = (BankCardListModel) jsonModel;
                onBankCardListFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                BankCardListModel responseModel = (BankCardListModel) jsonModel;
                handleBankCardList(responseModel, responseInfo);
            }

            public void handleBankCardList(BankCardListModel responseModel, ResponseInfo responseInfo) {
                // A null model on success is dropped, so the callback is not invoked and only the
                // loading dismissal in afterResponse follows.
                if (responseModel != null) {
                    callback.handleResponse(responseModel);
                }
            }

            public void onBankCardListFailed(BankCardListModel responseModel, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    /**
     * Like queryBankCards, this needs a non-null callback for its activity, but it registers no
     * mask view, so there is no tap-to-retry path.
     */
    public void cancelUnbinding(final ActivityCallback<Activity, CancelUnbindingModel> callback, String requestId) {
        final Activity activity = callback.getActivity();
        LoadingHelper.getInstance().show(activity);

        // source is fixed at "3" and only requestId varies, so "r9" gives {"source":"3",
        // "requestId":"r9"}.
        String json = String.format("{\"source\":\"3\", \"requestId\":\"%s\"}", requestId);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        BankCardChangeRequests.cancelUnbinding(UrlBuilder.buildParams(json), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                // The cast assumes BankCardChangeRequests.cancelUnbinding delivers a
                // CancelUnbindingModel, or null.
                CancelUnbindingModel responseModel = (CancelUnbindingModel) jsonModel;
                onCancelUnbindingFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                CancelUnbindingModel responseModel = (CancelUnbindingModel) jsonModel;
                handleCancelUnbinding(responseModel, responseInfo);
            }

            public void handleCancelUnbinding(CancelUnbindingModel responseModel, ResponseInfo responseInfo) {
                if (responseModel != null) {
                    callback.handleResponse(responseModel);
                }
            }

            public void onCancelUnbindingFailed(CancelUnbindingModel responseModel, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    /**
     * The activity is passed in directly rather than taken from a callback. bizId and cardType are
     * both sent in the request and forwarded unchanged to the OTP screen.
     */
    public void openUnbindOtp(final Activity activity, final String bizId, final String cardType) {

        LoadingHelper.getInstance().show(activity);

        // bizId fills "bankAccountId" and cardType fills "cardPurposeList", each as a quoted
        // string.
        String json = String.format("{\"bankAccountId\":\"%s\", \"cardPurposeList\":\"%s\"}", bizId, cardType);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        BankCardChangeRequests.fetchCardChangeResult(UrlBuilder.buildParams(json), new ResponseCallback<JsonModel> (requestOptions) {
            @Override
            public void onMappSuccess(JsonModel responseModel, ResponseInfo responseInfo) {
                // The response body is not read. Success alone opens UnbindBankCardOTPFragment,
                // hosted in RootControllerActivity, with arguments built from the same bizId and
                // cardType.
                JumpRouter.from(activity)
                        .withArguments(UnbindBankCardOTPFragment.createArguments(bizId, cardType))
                        .toFragment(UnbindBankCardOTPFragment.class).toActivity(RootControllerActivity.class);

            }

            @Override
            public void onMappFailure(JsonModel responseModel, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }
}
