/*
 * Response holder with string fields only; isHistoryAct starts as "1" at construction and keeps
 * that value until something assigns another.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ActivityRecommendJsonModel extends JsonModel {

    public String resultCode;
    public String userId;
    public String display;
    public String isHistoryAct = "1";

    public String errorMsg;
}
