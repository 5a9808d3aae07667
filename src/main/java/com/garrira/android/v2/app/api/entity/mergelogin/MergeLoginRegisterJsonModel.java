/*
 * A registration response: a result message and id, plus a data object with the user id, party
 * number, session strings and a name-authentication flag that the bind data lacks. Every field is
 * a string.
 */
package com.garrira.android.v2.app.api.entity.mergelogin;

import com.garrira.android.v2.base.net.model.JsonModel;

public class MergeLoginRegisterJsonModel extends JsonModel {

    public String resultMsg;
    public String resultId;

    public MergeLoginRegisterEntity data;            //  返回的数据，参见MergeLoginRegisterEntity

    public static class MergeLoginRegisterEntity{
        public String userId;           //  用户id
        public String partyNo;          //  partyNo
        public String sessionId;        //  用户id加后缀（16进制）
        public String sessionToken;     //  加密串 加（1&16进制）
        public String nameAuthentication;   //“yes” / “no”（认证/未认证）
    }
}
