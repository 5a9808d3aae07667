/*
 * Holds a resultId and resultMsg pair with a data block of record, merchant, order, sign and key
 * strings.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class UpdateLimitApplyModel extends JsonModel {

    public DataEntity data;
    public String resultMsg;
    public String resultId;

    public static class DataEntity {

        public String recordId;
        public String merchantId;
        public String merchantOrderId;
        public String merchantOrderTime;
        public String sign;
        public String orderKey;
    }
}
