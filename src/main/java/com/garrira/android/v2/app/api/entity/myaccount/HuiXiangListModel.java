/*
 * Holds one page of buy-back records with paging counters and totals, with no behavior. Each Data
 * entry carries its products and an OriginProjectInfo record.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.math.BigDecimal;
import java.util.List;

public class HuiXiangListModel extends JsonModel {
    /**
     * totalAmount and takeupAmount are BigDecimal, exact decimal values that stay null until
     * assigned, unlike the int paging fields, which default to 0.
     */
    public BigDecimal totalAmount;
    public int currentPage;
    public int nextPage;
    public int prePage;
    public int totalPage;
    public String discription;

    public List<Data> dataList;
    public BigDecimal takeupAmount;
    public int totalCount;
    /**
     * Boxed Long, so it may be null; unboxing a null into a long throws NullPointerException.
     */
    public Long recentDaysCount;
    public Long recentDaysAmount;

    public static class Data {
        public String status;
        /**
         * Amounts and ids in Data are strings.
         */
        public String transferAmount;
        public String statusDisplayInfo;
        public String buyBackAmount;
        public String applySuccessDateFormat;
        public String productName;
        public String overDueTerm;

        public String repurchaseRequestId;
        public String term;
        public String productId;
        public String productCode;
        public String systemBuyBackDateFormat;
        public String schemaLink;
        public List<Product> product;
        public String rate;

        public String originInvestmentId;
        public String underInvestmentId;
        public String buybackInvestmentId;
        public String reId;
        public OriginProjectInfo originProjectInfo;

    }

    public static class OriginProjectInfo {
        public String productId;
        public String productCategory;
        public String productCode;
        public long remainPrincipal;
        public String productName;

    }

    /**
     * Declaring a two-argument constructor means Java generates no no-argument one, so every
     * Product must be built with both a title and a value.
     */
    public static class Product {
        public String title;
        public String value;

        public Product(String title, String value) {
            super();
            this.title = title;
            this.value = value;
        }
    }
}
