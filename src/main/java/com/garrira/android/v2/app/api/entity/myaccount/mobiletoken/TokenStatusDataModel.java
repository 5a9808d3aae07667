package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Reports whether a trading password is set, the token status code (N in the sample) and its
 * description, whether an OTP is needed, and a limitNum string.
 */
public class TokenStatusDataModel extends JsonModel {
    /**
     * isSetTradingPassword : true
     * tokenStatus : N
     * tokenDesc : 未开启
     * needOtp : true
     */

    public boolean isSetTradingPassword;
    public String tokenStatus;
    public String tokenDesc;
    public boolean needOtp;
    public String limitNum;
}
