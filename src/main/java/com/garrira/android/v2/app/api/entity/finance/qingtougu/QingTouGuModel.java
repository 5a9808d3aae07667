/*
 * Lists product panels. Gson maps the response keys consultantList, panelName, panelId and
 * productList onto fields with different names, so the Java names can change without touching the
 * wire format. Each panel also carries an empty message and banner fields.
 */
package com.garrira.android.v2.app.api.entity.finance.qingtougu;

import com.google.gson.annotations.SerializedName;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class QingTouGuModel extends JsonModel {

    @SerializedName("consultantList")
    public List<QingTouGuProduct> productlists;

    public static class QingTouGuProduct {
        @SerializedName("panelName")
        public String header;

        @SerializedName("panelId")
        public int sectionid;

        @SerializedName("productList")
        public List<ProductInfo> commonProducts;
        public String emptyMessage;

        public String bannerType;
        public String imgUrl;
        public String schema;

    }

}
