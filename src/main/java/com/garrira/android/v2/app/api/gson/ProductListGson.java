/*
 * Holds one page of a product list reply: titles, paging counters, rows in data or blocks in
 * products, list tab titles, promotions and extra booking info. The nested classes are
 * Serializable so the whole page can be serialized. Any ProductInfo, Product or Promotion it holds
 * must be Serializable as well.
 */
package com.garrira.android.v2.app.api.gson;

import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.Promotion;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a product list. model "products" carries products; otherwise data holds plain
 * ProductInfo rows. Serializable: handed to the list fragments in their arguments.
 */
public class ProductListGson extends JsonModel implements Serializable {

    public String model;
    public String pageTitle;
    public String sortIdTitle;
    /**
     * Kept as text, not as one of the int counters below.
     */
    public String seqNum;
    public boolean rightMenuEntranceFlag;
    /**
     * The paging counters are ints, so keys missing from the reply leave them at 0 rather than
     * null.
     */
    public int prePage;
    public int currentPage;
    public int nextPage;
    public int totalPage;
    public int totalCount;
    /**
     * For a page that uses blocks, this is usually left null, and the rows sit inside products
     * instead.
     */
    public List<ProductInfo> data;
    public List<Product> products;
    public List<Title> listTitles;
    public List<Promotion> promotionData;
    public ExtInfo extInfo;
    public String lastProductCategoryTitle;

    public static class Title implements Serializable {
        public String listTitle;
        public String listType;
        /**
         * A missing key leaves this false, so no tab is marked.
         */
        public boolean selected;
    }

    public static class ExtInfo implements Serializable {
        public BookingProduct bookingProduct;
    }

    public static class BookingProduct implements Serializable {
        public String planName;
        public String extBookingPriorityTip;
        public String extBookingTip;
        public String btnLabel;
        public String schemaLink;
    }
}
