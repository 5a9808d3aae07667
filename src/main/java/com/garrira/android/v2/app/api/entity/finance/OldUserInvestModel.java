/*
 * Holds a list of entries, each with a listType, an image URL and product info. The product info
 * carries type, name, status text, a link and four sections that share one SectionEntity type.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class OldUserInvestModel extends JsonModel{

    public List<ProductListEntity> productList;

    public static class ProductListEntity {

        public ProductInfoEntity productInfo;
        public String listType;
        public String imageUrl;

        public static class ProductInfoEntity {
            public String productType;
            public SectionEntity sectionA;
            public SectionEntity sectionB;
            public SectionEntity sectionC;
            public SectionEntity sectionD;
            public String statusDesc;
            public String productName;
            public String schemaLink;

            /**
             * This one type serves sectionA through sectionD, so any change to it affects all four
             * sections alike.
             */
            public static class SectionEntity {

                public String type;
                public String value;
                public String prefix;
                public String subfix;
            }
        }
    }
}
