/*
 * Result of a create-or-modify pre-check: a return code, plus a DataEntity with an int amount, a
 * display name for the product and a period text.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PreCheckCreateOrModifyDataModel extends JsonModel {

    public String retCode;
    public DataEntity data;

    public static class DataEntity {

        public int amount;
        public String productDisplayName;
        public String periodDesc;
    }
}
