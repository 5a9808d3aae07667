/*
 * Carries a paged list of portfolios. The paging ints are stored as given. Each Data entry has a
 * name, apply time, status and amount plus a list of its products, and each product has its own
 * status, earnings strings and amount.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MyGroupInvestListJsonDataModel extends JsonModel {

    public int totalCount;
    public int totalPage;
    public int prePage;
    public int nextPage;
    public int pageLimit;
    public int currentPage;

    public List<Data> data;

    public static class Data {
        public String portfolioId;
        public String portfolioName;
        public String applyTime;
        public String failProduct;
        /**
         * The portfolio amount is a double but each product amount is an int, so a value such as
         * 150.75 can only be held at portfolio level. Keep this in mind when comparing sums.
         */
        public double investmentAmount;
        public String status;

        public List<PortfolioProductList> portfolioProductList;

        public static class PortfolioProductList {
            public String productCategory;
            public String productCode;
            public String productId;
            public String productName;
            public String status;
            public String income;
            public String interest;
            public String interestRateDesc;
            public String investmentId;
            public String productSourceType;
            public String displayStatusName;
            public int investmentAmount;
        }
    }
}
