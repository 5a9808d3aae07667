/*
 * User id and policy status; unlike sibling models, it does not extend JsonModel.
 */
package com.garrira.android.v2.app.api.entity.insurance;

/**
 *AccountInsurance 用户保单信息
 *
 */
public class AccountInsuranceUserPolicyInfo {
    public String userId;
    public String policyStatus;
}
