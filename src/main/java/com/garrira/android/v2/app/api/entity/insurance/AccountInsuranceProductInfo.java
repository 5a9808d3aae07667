/*
 * Plain data holder for the product part of an account insurance status response; every field is a
 * public String, so amounts and statuses arrive as text.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 *AccountInsurance 产品
 *
 */
public class AccountInsuranceProductInfo extends JsonModel{
    public String displayName;
    public String entranceDesc;
    public String investAmount;
    public String longStatusBar;
    public String productCategory;
    public String productId;
    public String productStatus;
    public String skuCode;
    public String statusBar;
    public String productUrl;
    public String investDetailUrl;
}
