/*
 * Gathers the home page reply: advertisements, a recommendation section, a collection calendar
 * marker, a feature list and a special section. The special items and recommended product info
 * reuse types from the finance package. Each section is a separate nested type, and any of them is
 * null when the reply leaves it out.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class HomeJsonDataModel extends JsonModel {
    public List<AdvertisementEntity> advertisementList;
    public RecommendDataEntity recommendData;
    public CollectionCalendar collectionCalendar;
    public FeatureListEntity featureList;
    public SpecialDataEntity specialData;

    /**
     * title and position describe the section. Its items reuse FastInvestDataModel.SpecialEntity.
     */
    public static class SpecialDataEntity {
        public String title;
        public int position;
        public List<FastInvestDataModel.SpecialEntity> special;
    }

    /**
     * Each advertisement pairs an id and a type with one URL to display and one to open on click.
     */
    public static class AdvertisementEntity {
        public String adNo;
        public String type;
        public String showUrl;
        public String clickUrl;

    }

    /**
     * hasCollection is a string flag, not a boolean.
     */
    public static class CollectionCalendar {
        public String hasCollection;
    }

    public static class RecommendDataEntity {
        public String title;

        /**
         * The three constants give the contentType values new_customer, IMAGE and RCMD. Each entry
         * can carry productInfoGson, content, or both, alongside extRcmdFrom.
         */
        public static class RecommendEntity {
            public String contentType;
            public static final String TYPE_NEWCUSTOM = "new_customer";
            public static final String TYPE_IMG = "IMAGE";
            public static final String TYPE_RCMD = "RCMD";
            public ProductInfo productInfoGson;
            public ContentEntity content;
            public String extRcmdFrom;
            public String needCache; //"N"不缓存，"Y"缓存

            /**
             * width and height are floats, so their ratio keeps fractions; for example, 750 by 300
             * gives 2.5.
             */
            public static class ContentEntity {
                public String imagePath;
                public String link;
                public float width;
                public float height;
            }
        }

        public List<RecommendEntity> recommend;
    }

    /**
     * templateType is a string next to the data list. Each item has a title, a subtitle, a picture
     * URL and a redirect URL.
     */
    public static class FeatureListEntity {
        public String templateType;
        public List<DataEntity> data;

        public static class DataEntity {
            public String title;
            public String subTitle;
            public String pictureUrl;
            public String redirectUrl;
        }
    }

}
