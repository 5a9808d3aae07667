/*
 * Pairs a result id and message with a DataEntity of six strings, among them sign and order
 * fields. Check data for null before reading them.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PayUnionJsonModel extends JsonModel {

    public DataEntity data;
    public String resultId;
    public String resultMsg;

    public static class DataEntity {

        public String merchantId;
        public String sign;
        public String orderKey;
        public String merchantOrderId;
        public String recordId;
        public String merchantOrderTime;
    }
}
