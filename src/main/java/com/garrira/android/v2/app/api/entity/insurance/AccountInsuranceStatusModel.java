/*
 * Pairs product and user policy data with a result code string; unset fields stay null.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 *获取保险帐户状态模型
 *
 */
public class AccountInsuranceStatusModel extends JsonModel{
    public AccountInsuranceProductInfo productInfo;
    public AccountInsuranceUserPolicyInfo userPolicyInfo;
    public String res_code;
}
