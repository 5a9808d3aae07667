/*
 * Holds a single return code string and nothing else.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class OtpValidateJsonDataModel extends JsonModel {

    public String retCode;

}
