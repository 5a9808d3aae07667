/*
 * Holds a res_code and res_msg pair plus data with an int sid, which reads 0 when unset, and a
 * string authId.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReservedCrudSidJsonModel extends JsonModel {
    public String res_code;
    public String res_msg;
    public DataEntity data;

    public static class DataEntity {
        public int sid;
        public String authId;
    }
}
