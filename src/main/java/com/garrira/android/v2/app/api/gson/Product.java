/*
 * Holds one block of a product list as a flat set of public fields. Which fields are filled
 * depends on type, so for any one block most fields stay null, zero or false. The nested logo,
 * about, link and image classes are Serializable. The ProductInfo items in productList must also
 * be Serializable, or serializing a filled block throws NotSerializableException.
 */
package com.garrira.android.v2.app.api.gson;

import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * One block of a product list page: a category title, an entry, a banner, links or a list of
 * products, as its type says. Serializable: it travels inside ProductListGson.
 */
public class Product extends JsonModel implements Serializable {

    public String type;
    public String productType;
    public String productName;
    public String productDesc;
    /**
     * An int, so a missing count reads as 0. productCountDesc holds the count as display text.
     */
    public int productCount;
    public String productCountDesc;
    public String listType;
    public String userGroup;
    public String schemaLink;
    public String iconUrl;
    public String line1;
    public String line2;
    public String btnTitle;
    /**
     * A missing key leaves both of these flags false.
     */
    public boolean fullScreen;
    public boolean clickable;
    public String titleStyle;
    public String bannerType;
    public LogoStyle logoStyle;
    public List<ProductInfo> productList;
    public List<AboutInfo> aboutList;
    public List<HttpLink> httpLinks;
    public List<ImageLink> imageLinks;

    public static class LogoStyle implements Serializable {
        public String pictureUrl;
        public String bgColor;
        /**
         * padding, height and width are plain ints, and no unit is recorded here.
         */
        public int padding;
        public int height;
        public int width;
    }

    public static class AboutInfo implements Serializable {
        public String name;
        public String iconUrl;
        public String schemaLink;
    }

    public static class HttpLink implements Serializable {
        public String title;
        public String content;
        public String link;
    }

    public static class ImageLink implements Serializable {
        /**
         * A long, unlike the int ids in the other list models.
         */
        public long id;
        public String schemaLink;
        public String smallProductImage;
        public int margin;
        /**
         * A missing key leaves ratio at 0.0f.
         */
        public float ratio;
    }
}
