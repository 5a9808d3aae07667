/*
 * Holds just the result id and message returned when the mobile token is closed.
 */
package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

public class CloseMobileTokenResultModel extends JsonModel {
    public String resultId;
    public String resultMsg;
}
