/*
 * One month's income list delivered as a page: the page counters and total count come as strings,
 * and each entry carries a type, time, amount, unit and remark. Callers must parse the counters,
 * such as currentPage or nextPage, before doing any paging arithmetic.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AccountIncomeModel extends JsonModel{
    public AccountIncomeModel.AccountIncomeDetails incomeDetails;
    public String month;

    public static class AccountIncomeDetails{
        public String currentPage;
        public String nextPage;
        public String totalPage;
        public String totalCount;
        public String prePage;
        public List<AccountIncomeModel.TextPair> data;
    }

    public static class TextPair{
        public String type;
        public String time;
        public String amount;
        public String unit;
        public String remark;
    }
}
