/*
 * Holds a comment, user-info name-value pairs and a list of contract name and link entries, with
 * no behavior. Each list is null until assigned.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class LjbContactJsonModel extends JsonModel {
    public String comment;
    public List<UserInfoEntity> userInfo;
    public String contractDesc;
    public List<ContractListEntity> contractList;

    public static class UserInfoEntity {
        public String name;
        public String value;

    }

    public static class ContractListEntity {
        public String link;
        public String name;
    }

}
