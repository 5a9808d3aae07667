/*
 * Holds a code and message pair plus a data block of order, product and plan identifiers, all as
 * strings except one flag.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReserveMsgSchemaJumpModel extends JsonModel {

    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public String orderId;
        public String trdSid;
        public String amount;
        public String productId;
        public String productCode;
        public String type;
        /**
         * Boxed Boolean, so it can be null as well as true or false. Unboxing a null value in a
         * condition throws NullPointerException.
         */
        public Boolean isUseCoin;
        public String planWorkId;
        public String sid;
        public String bookingPlanType;
    }
}
