/*
 * Fills a bind-info record from a JSON object. The JSON names differ from the field names, for
 * example "mappCardBindStatus" to bindStatus and "isQuickPay" to quickPayFlag. Missing keys become
 * 0 or an empty string, and a null object leaves the current values untouched.
 */
package com.garrira.android.authentication;

import org.json.JSONObject;

import com.garrira.android.entity.BaseEntity;

public class BankBindInfo extends BaseEntity {

    public int bindStatus;
    public String bankAccount;
    public String bankCode;
    public String bankName;
    public String authChannel;
    public String quickPayFlag;

    @Override
    protected void getResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            bindStatus = jsonObject.optInt("mappCardBindStatus");
            bankAccount = jsonObject.optString("bankAccount");
            bankCode = jsonObject.optString("bankCode");
            bankName = jsonObject.optString("bankName");
            authChannel = jsonObject.optString("authChannel");
            quickPayFlag = jsonObject.optString("isQuickPay");
        }
    }

}
