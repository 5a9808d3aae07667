/*
 * Sends three bank-card change requests. Each one builds a JSON string from its arguments, wraps
 * it with UrlBuilder.buildParams and hands it to the same-named request class in the
 * myaccount.request package, with a ResponseCallback bound to the calling activity.
 * submitUnbindOtp calls fetchChangeCardWay and, on result "00", hands its values back to the OTP
 * fragment. submitChangeCard (fetchUnbindCard) and queryCurrentCard (fetchCurBankCard) both, on a
 * non-null response, update the cached finance card status and open the change-success page. All
 * failure handlers are empty.
 */
package com.garrira.android.v2.app.myaccount.bankcard;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UnbindCardModel;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.ChangeCardSuccessFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UnbindBankCardOTPFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class BankCardChangeRequests {
    public void submitUnbindOtp(final UnbindBankCardOTPFragment unbindBankCardOTPFragment, String bankAccountId, String cardPurposeList, String otpType, final String phoneCheckCode, final String tradingPassword, final String guid, final String ipAddress) {
        // The indicator shown here is dismissed in this request's afterResponse, using the
        // fragment's activity at that time.
        LoadingHelper.getInstance().show(unbindBankCardOTPFragment.getActivity());

        // Each value is placed between quotes in the JSON text exactly as given, and source is
        // fixed at "3". For example, bankAccountId 12 becomes "bankAccountId":"12".
        String json = String.format("{\"bankAccountId\":\"%s\",\"cardPurposeList\":\"%s\",\"otpType\":\"%s\","
                + "\"phoneCheckCode\":\"%s\", \"tradingPassword\":\"%s\",\"guid\":\"%s\",\"ipAddress\":\"%s\",\"source\":\"3\"}",
                bankAccountId, cardPurposeList, otpType, phoneCheckCode, tradingPassword, guid, ipAddress);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(unbindBankCardOTPFragment.getActivity());

        // The fully qualified name is needed because this class has the same simple name as the
        // request class it calls.
        com.garrira.android.v2.app.myaccount.request.BankCardChangeRequests.fetchChangeCardWay(UrlBuilder.buildParams(json), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                // The response is cast to the model this request returns and passed to a failure
                // handler that does nothing.
                ChangeCardWayModel responseModel = (ChangeCardWayModel) jsonModel;
                onChangeCardWayFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                ChangeCardWayModel responseModel = (ChangeCardWayModel) jsonModel;
                handleChangeCardWay(responseModel, responseInfo);
            }

            public void handleChangeCardWay(ChangeCardWayModel responseModel, ResponseInfo responseInfo) {
                // Only result id "00" moves the flow on; any other result, or a null model, does
                // nothing here.
                if(responseModel != null && "00".equals(responseModel.resultId)) {
                    // The code, password, guid and IP address captured by this method are handed
                    // back together with the response model.
                    unbindBankCardOTPFragment.navigateAfterCheck(responseModel, phoneCheckCode, tradingPassword, guid, ipAddress);
                }
            }

            public void onChangeCardWayFailed(ChangeCardWayModel responseModel, ResponseInfo responseInfo) {}

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(unbindBankCardOTPFragment.getActivity());
            }
        });
    }

    /**
     * No LoadingHelper call is made here, and this request's afterResponse is empty.
     */
    public void submitChangeCard(final Activity activity, final String phoneCheckCode, String tradingPassword, final String guid, final String ipAddress, final String flowId, String bankAccountId, String cardPurposeList) {
        // Adds flowId to the unbind fields. tradingPassword and bankAccountId are read only here,
        // so they are not final.
        String json = String.format("{\"phoneCheckCode\":\"%s\", \"tradingPassword\":\"%s\",\"flowId\":\"%s\",\"bankAccountId\":\"%s\","
                + "\"cardPurposeList\":\"%s\",\"guid\":\"%s\", \"ipAddress\":\"%s\",\"source\":\"3\"}",
                phoneCheckCode, tradingPassword, flowId, bankAccountId, cardPurposeList, guid, ipAddress);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        com.garrira.android.v2.app.myaccount.request.BankCardChangeRequests.fetchUnbindCard(UrlBuilder.buildParams(json), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                UnbindCardModel responseModel = (UnbindCardModel) jsonModel;
                onUnbindCardFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                UnbindCardModel responseModel = (UnbindCardModel) jsonModel;
                handleUnbindCard(responseModel, responseInfo);
            }

            public void handleUnbindCard(UnbindCardModel responseModel, ResponseInfo responseInfo) {
                // A null model leaves the current page as it is.
                if(responseModel != null) {
                    // no finance card left: reset the cached finance card state
                    if("0".equals(responseModel.isFinanceCardExist)) {
                        GlobalApp.user.getUserInfo().setFinanceCardStatus("-1");
                    }
                    // The success page gets all three card-exists flags and the tips text from the
                    // response.
                    JumpRouter.from(activity)
                            .withArguments(ChangeCardSuccessFragment.newResultArguments(responseModel.isFinanceCardExist, responseModel.isSalaryCardExist, responseModel.isLoanCardExist, responseModel.successTips))
                            .showFragment(ChangeCardSuccessFragment.class);
                }
            }

            public void onUnbindCardFailed(UnbindCardModel responseModel, ResponseInfo responseInfo) { }

            @Override
            public void afterResponse() { }
        });
    }

    /**
     * Handles its response like submitChangeCard does, but queries the current card and shows a
     * loading indicator that afterResponse dismisses.
     */
    public void queryCurrentCard(final Activity activity, String bankAccountId, String cardPurposeList) {
        LoadingHelper.getInstance().show(activity);
        // Sends only the account id and the card purposes, with no source field.
        String json = String.format("{\"bankAccountId\":\"%s\",\"cardPurposeList\":\"%s\"}", bankAccountId, cardPurposeList);

        LoadingOptions requestOptions = new LoadingOptions();
        requestOptions.setActivity(activity);

        com.garrira.android.v2.app.myaccount.request.BankCardChangeRequests.fetchCurBankCard(UrlBuilder.buildParams(json), new ResponseCallback(requestOptions) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                CurBankCardModel responseModel = (CurBankCardModel) jsonModel;
                onCurBankCardFailed(responseModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                CurBankCardModel responseModel = (CurBankCardModel) jsonModel;
                handleCurBankCard(responseModel, responseInfo);
            }

            // Same steps as the unbind response: update the cached finance card status when no
            // finance card is left, then open the success page.
            public void handleCurBankCard(CurBankCardModel responseModel, ResponseInfo responseInfo) {
                if(responseModel != null) {
                    // no finance card left: reset the cached finance card state
                    if("0".equals(responseModel.isFinanceCardExist)) {
                        GlobalApp.user.getUserInfo().setFinanceCardStatus("-1");
                    }
                    JumpRouter.from(activity)
                            .withArguments(ChangeCardSuccessFragment.newResultArguments(responseModel.isFinanceCardExist, responseModel.isSalaryCardExist, responseModel.isLoanCardExist, responseModel.successTips))
                            .showFragment(ChangeCardSuccessFragment.class);
                }
            }

            public void onCurBankCardFailed(CurBankCardModel responseModel, ResponseInfo responseInfo) { }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }
}
