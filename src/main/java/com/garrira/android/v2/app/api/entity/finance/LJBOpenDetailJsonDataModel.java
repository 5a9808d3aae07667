/*
 * Groups a result id, contract text, a Result holding a UserInfo and a FundInfo, and a list of
 * contract name/link pairs. UserInfo keeps all of its values as plain strings. It has both
 * mobileNo and mobile fields, and nothing here relates the two.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class LJBOpenDetailJsonDataModel extends JsonModel{

    public String resultId;
    public String contractText;
    public Result result;
    public List<Contract> contract;

    public static class Result{
        public UserInfo userInfo;
        public FundInfo fundInfo;

        public static class UserInfo{
            public String idNo;
            public String mobileNo;
            public String result;
            public String mobile;
            public String name;
            public String sex;
            public String authId;
            public String cnName;
            public String idType;
        }

        public static class FundInfo{
            public String displayName;
        }
    }

    public static class Contract{
        public String link;
        public String name;
    }
}
