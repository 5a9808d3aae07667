/*
 * Holds a message summary: retCode "000000" with a retMsg in the sample, plus data holding a
 * count, hasNew as "N" and a time. time is a String, so its fourteen-digit value, which exceeds
 * the int range, is kept intact.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MessageCenterDataModel extends JsonModel {
    /**
     * retMsg : 操作成功
     * retCode : 000000
     * data : {"count":11,"hasNew":"N","time":20151224113222}
     */

    public String retMsg;
    public String retCode;
    public DataEntity data;

    public static class DataEntity {
        /**
         * count : 11
         * hasNew : N
         * time : 20151224113222
         */

        public int count;
        public String hasNew;
        public String time;
    }
}
