/*
 * Holds the fields of a registration reply: a result id and message, a type, a time, the user id,
 * and a nested overview of the account. Every field is public text with no logic, and a key
 * missing from the reply leaves its field null.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

public class RegisterDataModel extends JsonModel {

    public String resultId;
    public String resultMsg;
    public String type;
    public String time;
    public String userId;
    public UserOverviewEntity userOverview;

    public static class UserOverviewEntity {
        public String username;
        public String vipGroup;
        public String v8RiskStatus;
        public String expiredTime;
        public String isNewUser;
        public String nationality;
        public String mobileNo;
    }
}
