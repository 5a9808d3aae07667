/*
 * Holds a single plan reply: a res_code, a nowDateDesc string and a data block with the plan's
 * fields.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReservedSingleProductResultJsonModel extends JsonModel {

    public DataEntity data;
    public String res_code;
    public String nowDateDesc;

    /**
     * Carries the plan fields of the Parcelable entities but has no effectiveStartDate and does
     * not implement Parcelable, so it cannot be written to a Parcel directly.
     */
    public static class DataEntity {

        public String planType;
        public int planId;
        public String productId;
        public int specificDay;
        public String productCategory;
        public int investAmount;
        public String firstEffectiveDate;
        public String nextEffectiveDate;
        public String productDisplayName;
        public String periodDesc;
        public int execRounds;
        public String nextFireDateDesc;
    }
}
