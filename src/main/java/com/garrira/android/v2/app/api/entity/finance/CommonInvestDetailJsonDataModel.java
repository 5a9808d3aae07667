package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds one investment's detail as flat String fields: product codes, names and categories, the
 * investment id, dates and a transfer switch.
 */
public class CommonInvestDetailJsonDataModel extends JsonModel {
    public String product_code;
    public String product_name;
    public String productType;
    public String interestStartAt;
    public String scheduledEndAt;
    public String investmentId;
    public String startAt;
    public String endTime;
    public String transferSwitch;
    public String productId;
    public String productCategory;
    public String subProductCategory;
}
