/*
 * Flat record of one product's detail values, all in public fields written directly, with no
 * accessors or logic. Money amounts and remainingSeconds use BigDecimal, while similar values such
 * as reducePrice, reducePriceDays and progress stay strings and must be parsed before arithmetic.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.math.BigDecimal;

public class DJProductDetailModel extends JsonModel{

    public String sourceType;
    public String publishedAtDateTime;
    public String publishedAt;
    public String investPeriodDisplay;
    /**
     * BigDecimal keeps decimal amounts exact. With double, 0.1 + 0.2 gives 0.30000000000000004,
     * which would skew any limit comparison.
     */
    public BigDecimal maxInvestAmount;
    public BigDecimal buyerTransactionFee;
    public BigDecimal minInvestAmount;
    public BigDecimal adjustPrice;
    public String reducePrice;
    public String reducePriceDays;
    public BigDecimal increaseInvestAmount;
    public BigDecimal remainingAmount;
    public BigDecimal remainingSeconds;
    public String productStatus;
    public String lastUpdateTime;
    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    public long productId;
    public String productType;
    public String progress;
    public String code;
    public String lockPeriod;
    public String productCategory;
    public String salesChannel;
    public String salesAreaName;
    public String riskLevel;
    public String riskLevelDisplay;
    public String disclaimerName;
    public String disclaimer;
    public String isDanbao;
    public String expectedInterest;
    public String priceAdjustmentFlag;
    public String riskVerifyTitile;
    public String tradingMode;
    public boolean isSurvivalContractSizeOverThree;
    /**扩展产品线新手标识 */
    public boolean extProductLineNewUser;
    public String dianjinProjectInfo;

    public String interestRatePerSevenDay;
    /**标段分期数*/
    public String numberOfInstalments;
    public String campaignInterestRate;
    public boolean showBottom;
    public String salesArea;
}
