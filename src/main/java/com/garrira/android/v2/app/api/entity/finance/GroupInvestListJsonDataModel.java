/*
 * Carries one page of product entries plus a special block. The paging ints are stored as given,
 * and nothing here derives totalPage from totalCount and pageSize. Each Data entry holds its rate
 * bounds as double and its investment limits as int. SpecialData holds a title and a list of
 * items, each with show and click URLs.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class GroupInvestListJsonDataModel extends JsonModel {

    /**
     * Unset ints read as 0, so a missing prePage or nextPage cannot be told apart from a real 0.
     */
    public int pageIndex;
    public int pageSize;
    public int totalCount;
    public int prePage;
    public int nextPage;
    public int totalPage;
    public String respCode;
    public String respMsg;

    public List<Data> data;

    public SpecialData specialData;

    public static class Data {
        public String code;
        public String id;
        public String displayName;
        public int minInvestmentNum;
        public int maxInvestmentNum;
        public String interestRateType;
        public String interestRateDesc;
        /**
         * The three rates are separate doubles with interestRateType as a string beside them. No
         * code here chooses which rate applies.
         */
        public double minInterestRate;
        public double maxInterestRate;
        public String status;
        public String statusDesc;
        public int increaseInvestmentNum;
        public String effectiveStartAt;
        public String effectiveEndAt;
        public String link;
        public double fixInterestRate;
        public String isCuxiao;
        public String recommendReason;
        public String interestRateDisplayPrefix;
        public String interestRateDisplay;
        public String packageDesc;
        public List<String> userGroupList;
    }

    public static class SpecialData {
        public String title;

        public List<Special> special;

        public static class Special {
            public String adNo;
            public String dataSk;
            public String showUrl;
            public String clickUrl;
            public String type;
            public String altContent;
        }
    }
}
