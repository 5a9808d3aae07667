package com.garrira.android.v2.app.action;

/**
 * What the caller of a product action passed: the product id, where it came from, its promotion
 * type and sales channel.
 */
public class ProductParams {
    public String productId;
    public String from;
    public String promoType;
    public String channel;
}
