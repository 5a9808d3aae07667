/*
 * Runs the card-change upload requests, each of which shows a loading indicator on an activity and
 * dismisses it in afterResponse. uploadDocData sends an empty JSON object and hands a non-null
 * UploadDocDataModel to the UploadCallback. fetchUploadResult shows ChangeCardSuccessFragment only
 * when the result id is "00". updateLimit moves to the account tab's bank-card list on success,
 * whatever the response holds. Callers of the last two supply the JSON body themselves, and
 * nothing is done on failure.
 */
package com.garrira.android.v2.app.myaccount.bankcard;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitApplyModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadDocDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadResultModel;
import com.garrira.android.v2.app.myaccount.request.BankCardChangeRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.ChangeCardSuccessFragment;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class BankCardUploadRequests {

    /**
     * callback must be non-null, because its getHostActivity supplies the activity for loading and
     * for the request options.
     */
    public void uploadDocData(final UploadCallback callback) {
        final Activity activity = callback.getHostActivity();
        LoadingHelper.getInstance().show(activity);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        // The body is the empty object "{}", so the request carries no parameters.
        BankCardChangeRequests.uploadDocData(UrlBuilder.buildParams("{}"), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                // The cast assumes BankCardChangeRequests.uploadDocData delivers an
                // UploadDocDataModel, or null.
                UploadDocDataModel responseModel = (UploadDocDataModel) jsonModel;
                onUploadDocDataFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                UploadDocDataModel responseModel = (UploadDocDataModel) jsonModel;
                handleUploadDocData(responseModel, responseInfo);
            }

            public void handleUploadDocData(UploadDocDataModel responseModel, ResponseInfo responseInfo) {
                // Only a non-null model reaches onDocDataUploaded, so the caller is not told when
                // the model is null or the request fails.
                if(responseModel != null) {
                    callback.onDocDataUploaded(responseModel);
                }
            }

            public void onUploadDocDataFailed(UploadDocDataModel responseModel, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    /**
     * json is passed to UrlBuilder.buildParams as given, so it must already be the complete
     * request body.
     */
    public void fetchUploadResult(final Activity activity, String json) {
        LoadingHelper.getInstance().show(activity);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        BankCardChangeRequests.fetchUploadResult(UrlBuilder.buildParams(json), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                UploadResultModel responseModel = (UploadResultModel) jsonModel;
                onUploadResultFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                UploadResultModel responseModel = (UploadResultModel) jsonModel;
                handleUploadResult(responseModel, responseInfo);
            }

            public void handleUploadResult(UploadResultModel responseModel, ResponseInfo responseInfo) {
                // The constant is compared first, so a null resultId gives false rather than
                // throwing. Any value other than "00", such as "01", leaves the user on the
                // current screen.
                if(responseModel != null && "00".equals(responseModel.resultId)) {
                    // The whole response model is handed to newTimeLineArguments, and the fragment
                    // is shown from the current activity.
                    JumpRouter.from(activity)
                            .withArguments(ChangeCardSuccessFragment.newTimeLineArguments(responseModel))
                            .showFragment(ChangeCardSuccessFragment.class);
                }
            }

            public void onUploadResultFailed(UploadResultModel responseModel, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    public void updateLimit(final Activity activity, String json) {
        LoadingHelper.getInstance().show(activity);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        // Unlike the other requests here, this one goes through BankCardApi.
        BankCardApi.applyUpdateLimit(UrlBuilder.buildParams(json), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                UpdateLimitApplyModel responseModel = (UpdateLimitApplyModel) jsonModel;
                onUpdateLimitApplyFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                UpdateLimitApplyModel responseModel = (UpdateLimitApplyModel) jsonModel;
                handleUpdateLimitApply(responseModel, responseInfo);
            }

            // The response model is not inspected, so even a null model leads to navigation.
            public void handleUpdateLimitApply(UpdateLimitApplyModel responseModel, ResponseInfo responseInfo) {
                // Selects the account tab, then starts the bank-card list deep link, which carries
                // needlogin=1.
                JumpRouter.from(activity)
                        .navi(NaviTab.NAVI_ACCOUNT)
                        .url("garrira://mybankcardlist?needlogin=1").start();
            }

            public void onUpdateLimitApplyFailed(UpdateLimitApplyModel responseModel, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    /**
     * T is bounded by Activity so that getHostActivity can supply the activity uploadDocData shows
     * loading on and passes to LoadingOptions.
     */
    public interface UploadCallback<T extends Activity> {
        T getHostActivity();
        void onDocDataUploaded(UploadDocDataModel responseModel);
    }
}
