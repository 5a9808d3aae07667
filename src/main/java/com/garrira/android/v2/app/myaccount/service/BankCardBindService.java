/*
 * Wraps two bank-card network calls that report back through an ActivityCallback, whose
 * getActivity supplies the context for the response handler. bindBankCard posts the bank code,
 * card number and card purpose to look up the card's channels. validateQuickBind sends the phone
 * verification code for a quick-bind card and shows a loading indicator while it runs. On success
 * it writes the verified mobile number into the global user before notifying the caller. Both
 * methods return at once, sending no request, when the callback is null.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.QuickBindValidateModel;
import com.garrira.android.v2.app.api.entity.user.BankCardChannelModel;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardBindService {


    /**
     * 关联卡号查询银行渠道
     * @param bankCode 银行代码
     * @param bankAccount 银行卡号
     * @param usageString 卡用途，为空时使用 "1"
     * @param callback 回调
     */
    public void bindBankCard(String bankCode, String bankAccount, String usageString, final ActivityCallback<BankCardChannelModel, Activity> callback) {
        // A null callback leaves no receiver for the result and no Activity for the response
        // handler, so no request is sent.
        if(callback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("terminal", "2");
            jsonObject.put("bankCode", bankCode);
            jsonObject.put("bankAccount", bankAccount);
            // Only null is replaced; an empty string is sent as it is.
            if (usageString == null) {
                usageString = "1";
            }
            jsonObject.put("cardPurposeList", usageString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both server-mapped outcomes reach the caller as the model plus a success flag; the
        // ResponseInfo is not passed on.
        ResponseCallback<BankCardChannelModel> callbackImpl = new ResponseCallback<BankCardChannelModel>(callback.getActivity()) {
            @Override
            public void onMappFailure(BankCardChannelModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(BankCardChannelModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel,info);
            }

            public void handleSuccess(BankCardChannelModel model, ResponseInfo info) {
                if(callback != null) {
                    callback.onResult(model, true);
                }
            }

            public void handleFailure(BankCardChannelModel entity, ResponseInfo info) {
                if(callback != null) {
                    callback.onResult(entity, false);
                }
            }

        };
        BankCardApi.getBankCardChannels(
                UrlBuilder.buildJsonParams(jsonObject),
                callbackImpl);
    }

    /**
     * 验证手机验证码是否正确
     * @param phoneValidateCode 手机验证码
     * @param bankCardId 银行卡 ID
     * @param mobileNo 收到验证码的手机号，验证成功后存为用户手机号
     * @param callback 回调
     */
    public void validateQuickBind(String phoneValidateCode, String bankCardId, final String mobileNo, final ActivityCallback<QuickBindValidateModel, Activity> callback) {
        if(callback == null) {
            return;
        }
        // The indicator opened here is closed in afterResponse below.
        LoadingHelper.getInstance().show(callback.getActivity());
        // The body is built by string formatting, and a null card id becomes an empty string: code
        // 123456 with a null id gives
        // {"phoneCheckCode":"123456","bankAccountId":"","bankName":"quick"}.
        String params = String.format("{\"phoneCheckCode\":\"%s\",\"bankAccountId\":\"%s\",\"bankName\":\"quick\"}", phoneValidateCode, bankCardId == null ? "" : bankCardId);

        BankCardApi.validateQuickBind(
                UrlBuilder.buildParams(params),
                new ResponseCallback<QuickBindValidateModel>(callback.getActivity()) {

                    @Override
                    public void onMappFailure(QuickBindValidateModel jsonModel, ResponseInfo info) {
                        handleFailure(jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(QuickBindValidateModel jsonModel, ResponseInfo info) {
                        handleSuccess(jsonModel,info);
                    }

                    // The number is saved before the caller hears of success, so the callback
                    // already sees the updated user.
                    public void handleSuccess(QuickBindValidateModel entity, ResponseInfo response) {
                        saveMobileNumber(mobileNo);
                        if(callback != null) {
                            callback.onResult(entity, true);
                        }
                    }

                    public void handleFailure(QuickBindValidateModel entity, ResponseInfo response) {
                        if(callback != null) {
                            callback.onResult(entity, false);
                        }
                    }

                    // Network-level failures carry no mapped model, so they are reported as a null
                    // result with success false.
                    @Override
                    public void onFailure(NetResponse response) {
                        if(callback != null) {
                            callback.onResult(null, false);
                        }
                    }

                    // Closes the indicator shown at the start of validateQuickBind.
                    @Override
                    public void afterResponse() {
                        if(callback != null) {
                            LoadingHelper.getInstance().dismiss(callback.getActivity());
                        }
                    }
                });
    }

    /**
     * Overwrites the global user's mobile number only when StringUtils reports the new value as
     * non-empty and it differs from the stored one; otherwise the user is left untouched.
     */
    public static void saveMobileNumber(String mMobileNumber) {
        if(StringUtils.isNotEmpty(mMobileNumber)&&!mMobileNumber.equals(GlobalApp.user.getMobileNo())){
            GlobalApp.user.setMobileNo(mMobileNumber);
        }
    }

}
