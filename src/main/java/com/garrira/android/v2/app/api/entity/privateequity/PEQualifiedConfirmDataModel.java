/*
 * Holds a qualified-confirm reply: a code, a message and a nested data entry with a risk-verify
 * status and show type, all strings.
 */
package com.garrira.android.v2.app.api.entity.privateequity;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PEQualifiedConfirmDataModel extends JsonModel {

    public String code;
    public String message;
    public DataEntity data;

    public static class DataEntity {
        public String isPeRiskVerifyStatus;
        public String showType;
    }

}
