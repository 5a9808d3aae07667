/*
 * Carries an authorization reply made of a result id, a result message and a data block with
 * request, merchant, signature, return and jump URL, authorization and serial fields.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PingAnAuthModel extends JsonModel {

    /**
     * data : {"RequestTime":"","PartyNo":"","MerchantNo":"","Signature":"","ReturnURL":"","JumpURL":"","AuthNo":"","AuthDate":"","SerialNo":""}
     * resultId :
     * resultMsg :
     */

    public DataEntity data;
    public String resultId;
    public String resultMsg;

    /**
     * Field names keep the capitalized keys from the sample above. pabUrl is not in that sample,
     * so it stays null unless a reply supplies it.
     */
    public static class DataEntity {
        public String pabUrl;
        public String RequestTime;
        public String PartyNo;
        public String MerchantNo;
        public String Signature;
        public String ReturnURL;
        public String JumpURL;
        public String AuthNo;
        public String AuthDate;
        public String SerialNo;
    }
}
