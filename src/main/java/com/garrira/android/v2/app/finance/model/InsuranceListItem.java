package com.garrira.android.v2.app.finance.model;

import com.garrira.android.v2.app.api.entity.insurance.InsuranceProductTagModel;

import java.util.List;

/**
 * One row of the insurance tab list (InsuranceAdapter): a group title, a product, or the closing
 * category note, told apart by itemType (InsuranceAdapter.TYPE_*). Product rows carry what the
 * row shows and what opening the product needs.
 */
public class InsuranceListItem {
    public int itemType;
    public String name;
    public String logoUrl;
    public String displayName;
    public String minAmountText;
    public String investUnitText;
    public String productCategory;
    public String smallImage;
    public String insuranceContent;
    public String skuCode;
    public String productId;
    public String productNo;
    public String channel;
    public List<InsuranceProductTagModel> productTags;
}
