/*
 * Wraps one nested object whose name field holds a display name. The field keeps the capitalized
 * key Lujinbao, exactly as it appears in the sample.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LuGlobalDataModel extends JsonModel {

    /**
     * Lujinbao : {"name":"金钻计划"}
     */

    public Lujinbao Lujinbao;

    public static class Lujinbao {
        /**
         * name : 金钻计划
         */

        public String name;
    }
}
