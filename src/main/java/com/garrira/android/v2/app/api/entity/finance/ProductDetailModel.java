/*
 * Flat record of one product's detail values, all in public fields with no accessors or logic.
 * Amounts, limits, seconds and investPeriod are BigDecimal for exact decimals. intrestRateDisplay
 * is a double, and many numeric-looking values such as progress and reducePrice stay strings. The
 * product's files are listed as name/link pairs.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.math.BigDecimal;
import java.util.List;

public class ProductDetailModel extends JsonModel{

    public BigDecimal investPeriod;
    public String riskVerifyTitile;
    /**
     * A double, unlike the BigDecimal amounts. A rate like 4.35 has no exact binary form, so
     * format it for display rather than comparing it with ==.
     */
    public double intrestRateDisplay;
    public String productCategoryAlias;
    public String sourceType;
    public String valueDate;
    public String investPeriodUnit;
    public String shortPublishedAt;
    public String publishedAt;
    public String investPeriodDisplay;
    public BigDecimal maxInvestAmount;
    public BigDecimal minInvestAmount;
    public BigDecimal amount;
    public BigDecimal adjustPrice;
    public String reducePrice;
    public BigDecimal publishAtSecond;
    public String reducePriceDays;
    public BigDecimal increaseInvestAmount;
    public BigDecimal remainingAmount;
    public BigDecimal remainingSeconds;
    public String productStatus;
    public String lastUpdateTime;
    public String benefitPerTenThousand;
    public long productId;
    public String productNameDisplay;
    public String productType;
    public String progress;
    public String code;
    public String lockPeriod;
    public String lockTip;
    public String productCategory;
    public String isForNewUsers;
    public String salesChannel;
    public String riskLevel;
    public String riskLevelDisplay;
    public String disclaimerName;
    public String disclaimer;
    public String guaranteeType;
    public String hidden;
    public String collectionMode;
    public String lastCollectionDate;
    public List<ProductFileListEntity> productFileList;
    public String availableFund;
    public String buyerUserName;
    public String interestRatePerSevenDay;
    public String updatedAt;
    /**
     * The only field here with an initializer, so it is non-null on a new instance while every
     * other String field starts as null.
     */
    public String subProductCategory="";
    public String newIntrestRateDisplay;
    public String wsqpProjectInfoMap;
    public String priceAdjustmentFlag;
    public String tradingMode;
    public boolean showBottom;
    public boolean isSurvivalContractSizeOverThree;

    /**扩展产品线新手标识*/
    public boolean extProductLineNewUser;
    public String salesArea;

    /**新币流程开关*/
    public String newCoinProcessSwitch;
    public BigDecimal minInterestRate;
    /**转让手续费*/
    public BigDecimal buyerTransactionFee;


    /**
     * Each entry pairs a file name with a link. productFileList itself may be null when unset.
     */
    public static class ProductFileListEntity {
        public String fileName;
        public String fileLink;

    }
}
