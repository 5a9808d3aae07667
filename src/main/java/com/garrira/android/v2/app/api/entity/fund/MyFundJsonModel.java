/*
 * Portfolio page data: paging counters, total profit as a double, the list of held funds, and
 * separate mmf and luGold holdings. MMFContractEntry also serializes itself into a small JSON
 * string by hand.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MyFundJsonModel extends JsonModel {

    public int totalCount;
    public int currentPage;
    public int totalPage;
    public int prePage;
    public int nextPage;
    public int pageLimit;
    public double totalProfit;
    public int buyToConfirm;
    public List<SingleFundEntity> data;
    public MmfEntry mmf;
    public LuGold luGold;
    public String transferSwitch;

    public static class SingleFundEntity {
        public long productId;
        public String fundCode;
        public String productName;
        public String holdShare;
        public String unitPrice;
        public String currentValue;
        public String productCategory;
        public String floatingProfit;
        public String enable;
    }

    public static class MmfEntry {
        public String shareBalance;
        public String url;
        public String enable;
        public MMFContractEntry contract;
    }

    public static class LuGold {
        public String shareBalance;
        public String luGoldTitle;
        public String url;
        public String enable;
    }

    public static class MMFContractEntry {
        public String desc;
        public String link;
        public String name;
        public String descTop;
        public String descBottom;
        public String linkText;

        /**
         * Builds a flat JSON object with the six fields in a fixed order, each a quoted string
         * joined by ", ". Values are inserted as they are, so a null field becomes "null" inside
         * quotes, and values must not contain double quotes or backslashes if the result is to
         * stay valid JSON. For example, desc "a" with a null link gives {"desc":"a",
         * "link":"null", ...}.
         */
        public String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"desc\":\"" + desc + "\", ");
            sb.append("\"link\":\"" + link + "\", ");
            sb.append("\"name\":\"" + name + "\", ");
            sb.append("\"descTop\":\"" + descTop + "\", ");
            sb.append("\"descBottom\":\"" + descBottom + "\", ");
            sb.append("\"linkText\":\"" + linkText + "\"");
            sb.append("}");
            return sb.toString();

        }
    }

}
