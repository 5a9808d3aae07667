/*
 * Pairs a result id and message with a Result of four strings. isRegistered and registerEnabled
 * are text flags, not booleans.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class OpenLJBAvailableDataModel extends JsonModel {
    public String resultId;
    public String resultMsg;
    public Result result;

    public static class Result {
        public String failReason;
        public String isRegistered;
        public String registerEnabled;
        public String registerChannel;
    }
}
