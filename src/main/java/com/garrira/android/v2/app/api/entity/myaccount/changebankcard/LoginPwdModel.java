/*
 * Carries a single flowId inside data, next to the result id and message. The sample flowId starts
 * with a letter, which is why it is a String.
 */
package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LoginPwdModel extends JsonModel {

    /**
     * data : {"flowId":"x9100657247623"}
     * resultId :
     * resultMsg :
     */

    public DataEntity data;
    public String resultId;
    public String resultMsg;

    public static class DataEntity {
        public String flowId;
    }
}
