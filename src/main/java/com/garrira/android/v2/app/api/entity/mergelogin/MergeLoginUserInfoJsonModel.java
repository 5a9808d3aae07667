/*
 * A user-profile response: a result message and id, plus a data object with name, alias, identity
 * document number and type, authentication flag, mobile number and user name. All of these are
 * strings.
 */
package com.garrira.android.v2.app.api.entity.mergelogin;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MergeLoginUserInfoJsonModel extends JsonModel {

    public String resultMsg;
    public String resultId;

    public MergeLoginUserInfoEntity data;          //  返回的数据，参见MergeLoginUserInfoEntity

    public static class MergeLoginUserInfoEntity{
        public String name;
        public String alias;
        public String idNo;
        public String idType;
        public String nameAuthentication;
        public String mobileNo;
        public String userName;
        public String recommendAlias;//介绍人别名
    }
}
