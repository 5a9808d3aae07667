/*
 * Structures a page with a header (a rate and an image), a default and a similar product list of
 * QingTouGuProductInfo, and a MoreRcmdBean list of recommendation links.
 */
package com.garrira.android.v2.app.api.entity.finance.qingtougu;

import com.google.gson.annotations.SerializedName;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class QingTouGuModelV2 extends JsonModel {


    public ProductList defaultProduct;
    public ProductList similarProduct;
    public HeaderBean header;
    public MoreRcmdBean moreRcmd;

    public static class MoreRcmdBean {
        public String title;
        public List<RcmdListBean> rcmdList;


    }

    public static class RcmdListBean {

        /**
         * Gson fills this field from the "schema" key, but the field itself is spelled schma, so
         * code must use that name.
         */
        @SerializedName("schema")
        public String schma;

        public String title;
        public String icon;

        @SerializedName("subTitle")
        public String subtitle;
    }

    public static class ProductList {
        public String title;
        public List<QingTouGuProductInfo> productList;
    }

    public static class HeaderBean {

        public String rate;
        public String imgUrl;
    }

}
