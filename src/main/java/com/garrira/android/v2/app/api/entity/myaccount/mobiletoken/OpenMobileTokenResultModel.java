/*
 * Holds the token id and token key returned when the token is opened.
 */
package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

public class OpenMobileTokenResultModel extends JsonModel {
    public String tokenId;
    public String tokenKey;
}
