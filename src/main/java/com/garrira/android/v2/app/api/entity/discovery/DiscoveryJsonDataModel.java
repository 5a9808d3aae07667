/*
 * Holds the discovery page's JSON response as public fields, with one nested bean type per
 * section. The sections are a first-level menu nested four component levels deep, a second section
 * of titled sub-components, a third section read from the "consultant" key, and a config block
 * with a result code and one data item. Nested types are static, so Gson can create them without
 * an enclosing instance. @SerializedName maps differently named JSON keys onto these field names,
 * so renaming an annotated field keeps its key, while renaming an unannotated one changes which
 * key it reads. No method here checks values.
 */
package com.garrira.android.v2.app.api.entity.discovery;

import com.google.gson.annotations.SerializedName;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class DiscoveryJsonDataModel extends JsonModel {

    /**
     * Each level carries its own componentType and a typed subComponents list. The innermost
     * level's list is List<?>, so its entries arrive as generic parsed objects rather than beans.
     */
    public static class FirstLevelMenuBean {
        public String componentType;
        public List<SubComponentsBean1> subComponents;
        public String code;

        public static class SubComponentsBean1 {
            public String componentType;
            public List<SubComponentsBean2> subComponents;
            public static class SubComponentsBean2 {
                public String componentType;
                public List<SubComponentsBean3> subComponents;
                public static class SubComponentsBean3 {
                    public String componentType;
                    public String layoutTemplate;
                    public String title;
                    public String code;
                    /**
                     * visible is a String, so callers compare its text instead of testing a
                     * boolean.
                     */
                    public String visible;
                    public List<SubComponentsBean> subComponents;
                    public static class SubComponentsBean {
                        public String redirectUrl;
                        public String title;
                        public String code;
                        public String componentType;
                        public String subTitle;
                        public String pictureUrl;
                        public List<?> subComponents;

                    }
                }
            }
        }
    }

    public static class SessionTwoBean {
        public String title;
        public List<SubComponentsBean> subComponents;

        public static class SubComponentsBean {
            public String redirectUrl;
            public String title;
            public String code;
            public String subTitle;
            public String pictureUrl;
            public String status;
            public String componentType;
            public List<?> subComponents;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class SessionThreeBean {
        public String title;
        public String bannerType;
        /**
         * The JSON key imageLinks fills this list, so the server's name differs from the field
         * name used in code.
         */
        @SerializedName("imageLinks")
        public List<SubComponentsBean> subComponents;

        public static class SubComponentsBean {
            /**
             * schemaLink and smallProductImage are read into the same names that SessionTwoBean's
             * items use, so items of both sections expose redirectUrl and pictureUrl.
             */
            @SerializedName("schemaLink")
            public String redirectUrl;
            @SerializedName("smallProductImage")
            public String pictureUrl;
        }
    }

    public static class LuTouSheConfigBean {
        /**
         * res_code keeps its underscore, so the field name itself matches the JSON key.
         */
        public String res_code;
        public DataBean data;

        public static class DataBean {
            public String title;
            public String name;
            public String url;
            public String pictureUrl;
        }
    }

    public FirstLevelMenuBean firstLevelMenu;
    public SessionTwoBean sessionTwo;
    /**
     * Only the consultant key fills this field; a key named sessionThree would not be read into
     * it.
     */
    @SerializedName("consultant")
    public SessionThreeBean sessionThree;
    public LuTouSheConfigBean luTouSheConfig;
}
