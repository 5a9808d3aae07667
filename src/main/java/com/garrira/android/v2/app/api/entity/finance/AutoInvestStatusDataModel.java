package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds only a response code and message, both as Strings.
 */
public class AutoInvestStatusDataModel extends JsonModel{
    public String responseCode;
    public String responseMsg;
}
