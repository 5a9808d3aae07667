/*
 * Result of a salary-card password check: a result id and message, plus a DataEntity with one
 * boolean, isNeedChinapayCheck, which defaults to false when not set.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class SalaryCardPwdCheckDataModel extends JsonModel {

    public DataEntity data;
    public String resultId;
    public String resultMsg;


    public static class DataEntity {

        public boolean isNeedChinapayCheck;
    }
}
