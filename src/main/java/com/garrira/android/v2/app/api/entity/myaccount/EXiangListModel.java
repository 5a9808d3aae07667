/*
 * Holds one page of buy-back entries with paging counters, ongoing and settled totals, sort
 * settings and filters, with no behavior.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class EXiangListModel extends JsonModel {
    public int currentPage;
    /**
     * Money totals here are doubles, while counts and page numbers are ints; all of them read 0
     * when never assigned.
     */
    public double ongoingRecentBuyBackAmount;
    public int nextPage;
    public int settledTotalCount;
    public FiltersEntity filters;
    public String discription;
    public int totalPage;
    public String sortItem;
    public String sortType;
    public int ongoingTotalCount;
    public double ongoingTotalBuyBackAmount;
    public int ongoingRecentCount;
    public int prePage;
    public int totalCount;
    public double takeupAmount;
    public List<MappListEntity> mappList;

    public static class MappListEntity {
        public String productCode;
        public String applySuccessDate;
        public int term;
        /**
         * productId is a string in this entry, whereas ids such as p2pInvestmentId and R030Id are
         * ints.
         */
        public String productId;
        public double buyBackAmount;
        public String rate;
        public int p2pInvestmentId;
        public String systemBuyBackDate;

        public int R030Id;

        public List<ProductEntity> product;
        public int overDueTerm;
        public String productName;
        public String status;
        public String statusDisplayInfo;
        public double transferAmount;

        public static class ProductEntity {

            public String value;
            public String title;
        }
    }

    public static class FiltersEntity {

        /**
         * The element type comes from FilterSortsGson, so this list's shape follows that class
         * rather than anything declared in this file.
         */
        public List<FilterSortsGson.FilterSorts> filterSorts;



    }

}
