/*
 * Holds a single device id string returned by the server.
 */
package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

public class GetMobileTokenDeviceIDResultModel extends JsonModel {
    public String deviceId;
}
