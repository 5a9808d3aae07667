/*
 * Holds a result id and message for a bank purpose request, both as strings.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class BankPurposeDataModel extends JsonModel {
    public String resultId;
    public String resultMsg;
}
