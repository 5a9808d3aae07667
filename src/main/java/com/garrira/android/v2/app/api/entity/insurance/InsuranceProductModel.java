/*
 * Product summary with tags, image and display text; Serializable, like its tag model.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 保险产品
 *
 */
public class InsuranceProductModel extends JsonModel implements Serializable{
    /**
     * minInvestAmount is the only numeric field, a BigDecimal that keeps exact decimal values; it
     * is null when unset.
     */
    public BigDecimal minInvestAmount;
    public String extInvestAmoutUnitDisplay;
    public String displayName;
    public String productCategory;
    public String insuranceInvestUnitDisplay;
    public String id;
    public String insuranceContent;
    public String smallProductImage;
    public List<InsuranceProductTagModel> productTags;
    public String skuCode;
}
