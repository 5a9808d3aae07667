/*
 * Reply listing third-party insurance orders. Its public fields are read and written directly.
 */
package com.garrira.android.v2.app.api.entity.thirdpay;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ThirdPayListGson extends JsonModel {

    public List<BzxOrderListEntity> bzxOrderList;

    public static class BzxOrderListEntity {
        /**
         * Numeric fields default to 0 when absent; isPayed is a string, not a boolean.
         */
        public long productId;
        public String productName;
        public String orderId;
        public String proposalNo;
        public String insuranceType;
        public String status;
        public String isPayed;
        public double totalPremium;
        public String currentDateDisplay;
        public String beginDateDisplay;
    }
}
