/*
 * Extends ProductInfo with one extra field, rcmdTitle, which Gson fills from the "rcmdReason" key.
 */
package com.garrira.android.v2.app.api.entity.finance.qingtougu;

import com.google.gson.annotations.SerializedName;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;

public class QingTouGuProductInfo extends ProductInfo {


    @SerializedName("rcmdReason")
    public String rcmdTitle;
}
