/*
 * Describes the document upload page: the holder's nationality and id type, a notice, a list of
 * tip lines and a list of example images.
 */
package com.garrira.android.v2.app.api.entity.myaccount.changebankcard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class UploadDocDataModel extends JsonModel {
    /**
     * nationality：V，表示非中国地区的居民；N，表示中国大陆地区的居民；C，表示香港居民；T，表示台湾居民
     */
    public String nationality;
    public String idType;
    public String notificationTips;
    public List<String> uploadTips;
    public List<ExampleImagesEntity> exampleImages;

    /**
     * Each example image carries a type, a key, a title, an isInHand string, an image url and an
     * array of description lines in content.
     */
    public static class ExampleImagesEntity {
        public String type;
        public String key;
        public String title;
        public String isInHand;
        public String url;
        public String[] content;
    }
}
