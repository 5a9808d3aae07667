/*
 * Pairs resultId and resultMsg with a Result holding retCode and retMessage. Check result for null
 * before reading it.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class OpenLJBDataModel extends JsonModel {
    public String resultId;
    public String resultMsg;
    public Result result;

    public static class Result{
        public String retCode;
        public String retMessage;
    }

}
