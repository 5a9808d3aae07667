/*
 * Holds a data block with a next fire date description and a period description, both plain
 * strings.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ReservedNextFireDate extends JsonModel{

    public DataEntity data;

    public static class DataEntity {

        public String nextFireDateDesc;
        public String periodDesc;
    }
}
