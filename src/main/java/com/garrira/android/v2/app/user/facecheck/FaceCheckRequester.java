/*
 * Sends the face-check requests through FaceCheckApi and routes the replies back to a
 * FaceCheckFragment. startCheck posts the start request for a flow and, on success, calls
 * fragment.startPreview; verifyLogin, verifyBankCard and verifySettings each fetch the data for
 * one flow and pass the model and type to fragment.onFaceResult. Every callback follows one order:
 * beforeOnMappCallback catches result code 9999 and shows the error dialog for its flow,
 * beforeOnFailure lets FaceCheckBaseHelper.handleErrorCode decide before the base class, and
 * afterResponse dismisses the loading indicator. The class keeps no state; each callback captures
 * what it needs from the method arguments.
 */
package com.garrira.android.v2.app.user.facecheck;

import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.facecheck.FaceCheckOpenModel;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.app.user.remote.FaceCheckApi;
import com.garrira.android.v2.app.user.ui.fragment.facecheck.FaceCheckFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;

public class FaceCheckRequester {

    /**
     * Fetches the login data for type; every error dialog here uses the login flow code, so
     * confirming it goes down the login branch of FaceCheckBaseHelper.showErrorDialog.
     */
    public void verifyLogin(final FaceCheckFragment fragment, PALivenessDetectionFrame bitMap, final String type) {

        // The options carry the fragment's activity at call time; the callbacks below read
        // fragment.getActivity() again when the reply arrives.
        final LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        FaceCheckApi.getLoginData(UrlBuilder.buildParams(type), new ResponseCallback<LoginJsonDataModel>(options) {
            @Override
            protected boolean beforeOnMappCallback(LoginJsonDataModel jsonModel, ResponseInfo responseInfo) {
                return handleBeforeCallback(jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(LoginJsonDataModel jsonModel, ResponseInfo responseInfo) {
                handleFailure(jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(LoginJsonDataModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess(jsonModel, responseInfo);
            }

            public void handleSuccess(LoginJsonDataModel jsonModel, ResponseInfo responseInfo) {
                // The mapped model and the original type go back to the fragment unchanged.
                fragment.onFaceResult(jsonModel, type);
            }


            public void handleFailure(LoginJsonDataModel jsonModel, ResponseInfo responseInfo) {
            }

            protected boolean handleBeforeCallback(LoginJsonDataModel jsonModel, ResponseInfo responseInfo) {
                boolean handled;
                // Result code 9999 is taken over here with a null message, so the dialog shows the
                // default text, and true reports the reply as handled.
                if ("9999".equals(responseInfo.getResultCode())) {
                    FaceCheckBaseHelper.showErrorDialog(fragment.getActivity(), fragment, FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode(), null);
                    handled = true;
                } else {
                    // Any other result code keeps the base callback's own decision.
                    handled = super.beforeOnMappCallback(jsonModel, responseInfo);
                }
                return handled;
            }

            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                boolean handled;
                // handleErrorCode has already shown a dialog when it returns true; only status
                // 200, 401 or 555 reaches super.beforeOnFailure.
                if (FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode(), netResponse.getStatusCode())) {
                    handled = true;
                } else {
                    handled = super.beforeOnFailure(netResponse);
                }

                return handled;
            }

            @Override
            public void afterResponse() {
                // The loading indicator is closed here for this request, using the fragment's
                // current activity.
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * Same callback pattern as verifyLogin for the bank-card flow; every error dialog uses the
     * exchange flow code, so confirming it finishes the activity.
     */
    public void verifyBankCard(final FaceCheckFragment fragment, PALivenessDetectionFrame previewInfo, final String type, final String url) {
        final LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        FaceCheckApi.getCurBankCard(UrlBuilder.buildParams(type), new ResponseCallback<CurBankCardModel>(options) {

            @Override
            protected boolean beforeOnMappCallback(CurBankCardModel jsonModel, ResponseInfo responseInfo) {
                return handleBeforeCallback(jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(CurBankCardModel jsonModel, ResponseInfo responseInfo) {
                handleFailure(jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(CurBankCardModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess(jsonModel, responseInfo);
            }

            public void handleSuccess(CurBankCardModel jsonModel, ResponseInfo responseInfo) {
                // 0代表用户没有金融卡
                if ("0".equals(jsonModel.isFinanceCardExist)) {
                    // The global user's account info is updated before the fragment sees the
                    // model, so later reads of the finance card status get -1.
                    GlobalApp.user.getAccountInfo().setFinanceCardStatus("-1");
                }

                // The fragment gets the model whether or not the card exists.
                fragment.onFaceResult(jsonModel, type);
            }

            public void handleFailure(CurBankCardModel jsonModel, ResponseInfo responseInfo) {
            }

            protected boolean handleBeforeCallback(CurBankCardModel jsonModel, ResponseInfo responseInfo) {
                boolean handled;
                if ("9999".equals(responseInfo.getResultCode())) {
                    // Uses the same exchange code as beforeOnFailure below, so both error routes
                    // end the same way.
                    FaceCheckBaseHelper.showErrorDialog(fragment.getActivity(), fragment, FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode(), null);
                    handled = true;
                } else {
                    handled = super.beforeOnMappCallback(jsonModel, responseInfo);
                }
                return handled;
            }

            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                boolean handled;
                // For example status -101 shows the network message and returns true; status 401
                // gives false and the base class handles it.
                if (FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode(), netResponse.getStatusCode())) {
                    handled = true;
                } else {
                    handled = super.beforeOnFailure(netResponse);
                }
                return handled;
            }

            @Override
            public void afterResponse() {
                // Closes the loading indicator for this reply.
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * Settings flow: errors use the setting code, whose confirm also finishes the activity;
     * success passes the FaceCheckOpenModel and type to the fragment.
     */
    public void verifySettings(final FaceCheckFragment fragment, PALivenessDetectionFrame previewInfo, final String type) {

        final LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        FaceCheckApi.getFaceCheckOpen(UrlBuilder.buildParams(type), new ResponseCallback<FaceCheckOpenModel>(options) {

            @Override
            protected boolean beforeOnMappCallback(FaceCheckOpenModel jsonModel, ResponseInfo responseInfo) {
                return handleBeforeCallback(jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(FaceCheckOpenModel jsonModel, ResponseInfo responseInfo) {
                handleFailure(jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(FaceCheckOpenModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess(jsonModel, responseInfo);
            }

            public void handleSuccess(FaceCheckOpenModel jsonModel, ResponseInfo responseInfo) {
                fragment.onFaceResult(jsonModel, type);
            }


            public void handleFailure(FaceCheckOpenModel jsonModel, ResponseInfo responseInfo) {
            }

            protected boolean handleBeforeCallback(FaceCheckOpenModel jsonModel, ResponseInfo responseInfo) {
                boolean handled;
                if ("9999".equals(responseInfo.getResultCode())) {
                    // Matches the setting code used in beforeOnFailure below, so both error routes
                    // end alike.
                    FaceCheckBaseHelper.showErrorDialog(fragment.getActivity(), fragment, FaceCheckType.FACE_CHECK_FOR_SETTING.getCode(), null);
                    handled = true;
                } else {
                    handled = super.beforeOnMappCallback(jsonModel, responseInfo);
                }
                return handled;
            }

            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                boolean handled;
                if (FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, FaceCheckType.FACE_CHECK_FOR_SETTING.getCode(), netResponse.getStatusCode())) {
                    handled = true;
                } else {
                    handled = super.beforeOnFailure(netResponse);
                }
                return handled;
            }

            @Override
            public void afterResponse() {
                // Closes the loading indicator for this reply.
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * start face check
     *
     */
    public void startCheck(final FaceCheckFragment fragment, final String flowName) {

        // Unlike the verify methods, this one shows the loading indicator itself; the
        // afterResponse of whichever callback below is used dismisses it.
        LoadingHelper.getInstance().show(fragment.getActivity());

        String param = "";
        final LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());

        // The global user's name is preferred; a null or empty one falls back to the name saved in
        // login preferences.
        String userName = GlobalApp.user.getUserName();
        if(TextUtils.isEmpty(userName)) {
            userName = LoginPrefs.getUserName() ;
        }

        // Login posts to postFaceCheckStatus; every other flow name posts to postFaceCheckResult
        // in the else branch.
        if (FaceCheckType.FACE_CHECK_FOR_LOGIN.getCode().equals(flowName)) {
            // For user abc the body is
            // {"source":"3","version":"1","type":"LOGIN","userName":"abc"}.
            param = String.format("{\"source\":\"3\",\"version\":\"1\",\"type\":\"LOGIN\",\"userName\":\"%s\"}", userName);

            FaceCheckApi.postFaceCheckStatus(UrlBuilder.buildParams(param), new ResponseCallback<JsonModel>(loadingOptions) {

                @Override
                public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                    // Within this class the camera preview starts only here and in the matching
                    // result callback below, after the start request succeeds.
                    fragment.startPreview();
                }

                @Override
                public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                }

                @Override
                public void afterResponse() {
                    // Closes the indicator opened at the top of startCheck.
                    LoadingHelper.getInstance().dismiss(fragment.getActivity());
                }

                @Override
                protected boolean beforeOnMappCallback(JsonModel jsonModel, ResponseInfo responseInfo) {
                    boolean handled;
                    if ("9999".equals(responseInfo.getResultCode())) {
                        // The dialog uses the caller's flowName, so confirming it follows the
                        // route of that flow.
                        FaceCheckBaseHelper.showErrorDialog(fragment.getActivity(), fragment, flowName, null);
                        handled = true;
                    } else {
                        handled = super.beforeOnMappCallback(jsonModel, responseInfo);
                    }
                    return handled;
                }

                @Override
                protected boolean beforeOnFailure(NetResponse netResponse) {
                    boolean handled;
                    // Statuses other than 200, 401 and 555 are fully handled by the dialog; those
                    // three go to the base class.
                    if (FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, flowName, netResponse.getStatusCode())) {
                        handled = true;
                    } else {
                        handled = super.beforeOnFailure(netResponse);
                    }
                    return handled;
                }
            });
        } else {
            if (FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode().equals(flowName)) {
                // Exchange sends type CHANGE_CARD with the same source, version and user fields.
                param = String.format("{\"source\":\"3\",\"version\":\"1\",\"type\":\"CHANGE_CARD\",\"userName\":\"%s\"}", userName);
            } else if (FaceCheckType.FACE_CHECK_FOR_SETTING.getCode().equals(flowName)) {
                // Setting reuses type LOGIN and adds step 2: for user abc the body is
                // {"source":"3","version":"1","type":"LOGIN","userName":"abc","step":"2"}.
                param = String.format("{\"source\":\"3\",\"version\":\"1\",\"type\":\"LOGIN\",\"userName\":\"%s\",\"step\":\"2\"}", userName);
            }

            // A flow name matching none of the three codes reaches here with param still empty,
            // and that empty string is what is sent.
            FaceCheckApi.postFaceCheckResult(UrlBuilder.buildParams(param), new ResponseCallback<JsonModel>(loadingOptions){

                @Override
                public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                    // Success starts the preview just as in the login branch.
                    fragment.startPreview();
                }

                @Override
                public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                }

                @Override
                public void afterResponse() {
                    // Closes the loading indicator opened at the top of startCheck.
                    LoadingHelper.getInstance().dismiss(fragment.getActivity());
                }

                @Override
                protected boolean beforeOnMappCallback(JsonModel jsonModel, ResponseInfo responseInfo) {
                    boolean handled;
                    if ("9999".equals(responseInfo.getResultCode())) {
                        // Same 9999 handling as in the login branch, with the caller's flowName
                        // deciding where the dialog's confirm leads.
                        FaceCheckBaseHelper.showErrorDialog(fragment.getActivity(), fragment, flowName, null);
                        handled = true;
                    } else {
                        handled = super.beforeOnMappCallback(jsonModel, responseInfo);
                    }
                    return handled;
                }

                @Override
                protected boolean beforeOnFailure(NetResponse netResponse) {
                    boolean handled;
                    if (FaceCheckBaseHelper.handleErrorCode(fragment.getActivity(), fragment, flowName, netResponse.getStatusCode())) {
                        handled = true;
                    } else {
                        // Reached only for 200, 401 and 555, which handleErrorCode leaves to the
                        // base class.
                        handled = super.beforeOnFailure(netResponse);
                    }
                    return handled;
                }
            });
        }
    }

}
