/*
 * A response whose data carries a single token string next to the usual result message and id.
 */
package com.garrira.android.v2.app.api.entity.mergelogin;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MergeLoginTokenJsonModel extends JsonModel {

    public String resultMsg;
    public String resultId;

    public TokenEntity data; //  返回的数据，参见TokenEntity

    public static class TokenEntity{
        public String token;
    }
}
