/*
 * Cancel reply that adds one result message to what JsonModel carries.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ConsultantCancelSuccessDataModel extends JsonModel {

    private String resultMsg;

    public String getResultMsg() {
        return resultMsg;
    }
}
