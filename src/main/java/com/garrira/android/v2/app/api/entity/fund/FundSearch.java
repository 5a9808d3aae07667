/*
 * One page of fund search results. The paging counters and selectType are strings, unlike the int
 * counters in the other list models. Each ProductDetail carries a buy status and a
 * HighLightFieldMap with separate name and code versions.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundSearch extends JsonModel {

    public String totalCount;
    public String currentPage;
    public String totalPage;
    public String prePage;
    public String nextPage;
    public String selectType;
    public List<ProductDetail> data;

    public static class ProductDetail {
        public String fundName;
        public String id;
        public String fundCode;
        public String isFavorite;
        public HighLightFieldMap highLightFieldMap;
        public String buyStatus;
        public String buyStatusContent;

        public static class HighLightFieldMap {
            public String fundName;
            public String fundCode;
        }
    }
}
