package com.garrira.android.v2.app.action;

/**
 * The product fields an action chain works on, as the product-info answer gives them.
 */
public class ProductDetail {
    public String name;
    public String productStatus;
    public String subProductStatus;
    public String tradingMode;
    public String productCategory;
    public String productType;
    public String salesArea;
    public String requestTypeCode;
    public String subProductCategory;
    public String skuCode;
    public String popCurrentView;
    public String h5Params;
}
