/*
 * Details one periodic-investment plan, keeping its bank, amounts, dates, counts and status all as
 * strings, plus a Page of its individual invest records. Counts such as totalSuccTimes and
 * continueFailTimes are strings, so callers must parse them before doing arithmetic and must
 * handle text that won't parse.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundPeriodicalInvestRecordDetailJsonModel extends JsonModel {


    public String retCode;
    public String retMessage;
    public String buyPlanNo;
    public String fundCode;
    public String productId;
    public String fundName;
    public String operateType;
    public String bankName;
    public String bankAccount;
    public String firstInvestAmount;
    public String endDate;
    public String investPeriods;
    public String savePlanFlag;
    public String continueFailTimes;
    public String nextInvestDate;
    public String status;
    public String totalSuccTimes;
    public String totalSuccAmount;
    public String totalFailTimes;


    public String investPeriodsValue;
    public Page data;

    /**
     * The page counters are ints that default to 0, and each Item holds a status, a date and an
     * amount.
     */
    public static class Page {
        public int currentPage;
        public int totalPage;
        public int nextPage;
        public int prePage;
        public int totalCount;
        public int pageResultSize;
        public List<Item> records;

        public static class Item {
            public String status;
            public String investDate;
            public String investAmount;
        }
    }

}
