/*
 * Pairs a resultId with a nested Result of retCode and retMessage. Check result for null before
 * reading it.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LJBOpenJsonDataModel extends JsonModel{

    public Result result;
    public String resultId;

    public static class Result{
        public String retCode;
        public String retMessage;
    }

}
