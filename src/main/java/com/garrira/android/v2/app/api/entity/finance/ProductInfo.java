/*
 * Holds one product's data as public fields, plus a few boolean checks derived from two of them.
 * The checks on extForceOrder compare it against fixed sentinel values, and isAnE compares
 * sourceType against the string "9"; nothing is computed beyond these comparisons. The class and
 * its two nested list element types implement Serializable, which Java serialization requires of
 * every object reachable through non-transient fields.
 */
package com.garrira.android.v2.app.api.entity.finance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductInfo implements Serializable {

    public List<TagInfo> productPropDtoList;
    public String id;
    public String code;
    public String sourceType;
    public String displayName;
    public String interestRatePerSevenDay;
    public String price;
    public String productStatus;
    public String initProductStatus;
    public String productType;
    public String collectionMode;
    public String investPeriod;
    public String investPeriodUnit;
    public String interestRateDisplay;
    public String extInterestRateDisplay;
    public String extInvestAmoutUnitDisplay;
    public String extInvestPeriodDisplay;
    public String extMinInvestAmountDisplay;
    public List<Feature> features;
    public String guaranteeDesc;
    public String insuranceContent;
    public String extRiskLevelStarCountDisplay;
    public String riskLevel;
    public String extMinHoldingDaysDisplay;
    /**
     * Amounts are BigDecimal, so they keep exact decimal values; arithmetic on them must go
     * through BigDecimal methods, and any of these four reads null when unset.
     */
    public BigDecimal minInvestAmount;
    public BigDecimal maxInvestAmount;
    public BigDecimal remainingAmount;
    public BigDecimal increaseInvestAmount;
    public String principal;
    public String tradingMode;
    public String smallProductImage;
    public String extDianjinDisplay;
    public String ruleId;
    /**
     * Primitive fields such as ratio, extProgress, extForceOrder, extIsVipGroup and
     * extSameAnyiProductCounts default to 0 or false, so an unset value cannot be told apart from
     * a real zero or false.
     */
    public float ratio;
    public String salesChannel;
    public String district;
    public String version;
    public String productCategory;
    public String productFeature;
    public String subType;
    public String subProductCategory;
    public float extProgress;
    public String listType;
    public String listTypeName;
    public String itemStyle;
    public String itemType;
    public String bannerType;
    public String extProductNameDisplay;
    public String currentFundPriceDesc;
    public String userSpecialRcmdReason;
    public String salesArea;
    public String insuranceInvestUnitDisplay;
    public String creditServiceInstitution;
    public String commonRcmdReason;
    public String canRealized;
    public String productName;
    public String interestRateDesc;
    public String interestRate;
    public String extReducePriceDisplay;
    public String extPromotionDisplay;
    public String schemaLink;
    /**
     * Drives every is...Product check and isRMCB below; with the default 0, all of them return
     * false.
     */
    public long extForceOrder;
    public String extAnyiRemainInvestAmount;
    public boolean extIsVipGroup;
    public int extSameAnyiProductCounts;
    public String extTransferPriceDisplay;
    public String extNextCollectionDate;
    public String extProductNameDisplayTip;
    public String extBookingTip;
    public String discountTagDisplay;
    public String extProductStatusDesc;

    public String extBottomInfo;
    public String extIsShowProgress;
    public String skuCode;

    /**
     * True for exactly the three values matched by isGroupProduct, isOtherProduct and
     * isMobileProduct, so -999999998 gives true both here and in isOtherProduct; the values
     * checked by isSelectTwoProduct and isRMCB are not included.
     */
    public boolean isTopProduct() {
        return extForceOrder == -999999999 || extForceOrder == -999999998 || extForceOrder == -999999997;
    }

    public boolean isGroupProduct() {
        return extForceOrder == -999999999;
    }

    public boolean isOtherProduct() {
        return extForceOrder == -999999998;
    }

    public boolean isMobileProduct() {
        return extForceOrder == -999999997;
    }

    public boolean isSelectTwoProduct() {
        return extForceOrder == -9999999;
    }

    public boolean isRMCB() {
        return extForceOrder == -9999990;
    }

    /**
     * Calling equalsIgnoreCase on the literal makes a null sourceType return false rather than
     * throw; since "9" has no case, only "9" matches.
     */
    public boolean isAnE() {
        return "9".equalsIgnoreCase(sourceType);
    }

    public static class Feature implements Serializable {
        public String name;
    }

    public static class TagInfo implements Serializable {
        public String name;
        public String desc;
    }
}
