/*
 * Lists the reasons a user can pick when closing the token. Alongside the list it holds a reason
 * title, the result id and message, and an isSuccess flag.
 */
package com.garrira.android.v2.app.api.entity.myaccount.mobiletoken;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class TokenCloseOptionModel extends JsonModel {

    /**
     * reasonTitle :
     * data : [{"updatedAt":1544075584000,"updatedBy":"admin","id":2,"createdAt":1539764097000,"type":"öÕöÕöÕ","createdBy":"admin","content":"664μ¥#gdgd"}]
     * resultId :
     * resultMsg :
     * isSuccess :
     */

    public String reasonTitle;
    public String resultId;
    public String resultMsg;
    public boolean isSuccess;
    public List<OptionModel> data;

    /**
     * updatedAt and createdAt are strings, though the sample holds millisecond epoch numbers such
     * as 1544075584000. id is an int, and content holds the option text.
     */
    public static class OptionModel {
        public String updatedAt;
        public String updatedBy;
        public int id;
        public String createdAt;
        public String type;
        public String createdBy;
        public String content;
    }
}
