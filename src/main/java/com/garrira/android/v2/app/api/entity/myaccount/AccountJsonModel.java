/*
 * The full account response: a result code and message, two flags as strings, the user profile,
 * asset totals with detail rows, two risk results of one shared shape, the investment summary and
 * the bound bank cards. The investment summary groups repayment, new-customer and recommended
 * promotions, daily-interest products, and a map from a string key to lists of detail rows. Nearly
 * every value is a string, so callers must parse numbers and compare flag texts themselves.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;
import java.util.Map;

public class AccountJsonModel extends JsonModel {

    public String res_code;
    public String res_msg;

    public String showBalanceInfoLJBBtn;
    public String showLJBNewGuideFlag;

    public UserInfoEntity userInfo;

    public AssetEntity asset;
    /**
     * riskVerifyInfo and peRiskVerifyInfo share RiskEntity, so the same reading code serves both;
     * each wraps its values in a data field under a result message and id.
     */
    public RiskEntity riskVerifyInfo;//风险评测
    public RiskEntity peRiskVerifyInfo;
    public MyInvestmentEntity myInvestment;
    /**
     * Each bank card keeps every field, including isValid and isQuickPay, as a string.
     */
    public List<BankInfoEntity> bankInfo;
    
    public static class BankInfoEntity{
 		public String bankAccount;
 		public String bankName;
 		public String bankId;
 		public String id;
 		public String isValid;
 		public String tenpayBranchName;
 		public String isSecondSign;
 		public String icbcChannel;
 		public String createdAt;
 		public String tenpayCityId;
 		public String source;
 		public String payNo;
 		public String bankCode;
 		public String isQuickPay;
 	}

    public static class MyInvestmentEntity {
        public String promotionIconText;
        public String promotionContent;
        public String numOfApplyingRequest;
        public String showPromotionIcon;

        public String totalOngoingCounts;
        public String totalPledgeableCounts;
        public String totalTransferableCounts;

        public RemainingRepayEntity remainingRepay;

        public NewCustomerPromotionEntity newCustomerPromotion;
        public RecCustomerPromotionEntity recCustomerPromotion;

        public List<DailyInterestProductsEntity> dailyInterestProducts;

        /**
         * Maps a string key to a list of detail rows. Asking a standard Map for a key the response
         * did not send returns null, not an empty list.
         */
        public Map<String, List<DetailItemEntity>> detailItems;

        public static class NewCustomerPromotionEntity {
            public String promotionTitle;
            public List<PromotionsEntity> promotions;

            public static class PromotionsEntity {
                public String promotionName;
                public String promotionDescription;
                public String promotionUrl;
            }
        }

        public static class DailyInterestProductsEntity {
            public String productName;
            public String displayType;
            public String displayUnit;
            public String yesterdayProfit;
            public String isNewInvestor;
            public String productUrl;
            public String productDescription;
        }

        public static class RemainingRepayEntity {
            public String hasRemainingRepay;
            public String collectionAmount;
            public String collectionDay;
            public String remainingRepayUrl;
            public String commendIconText;
            public String commendDescription;
        }

        public static class DetailItemEntity {
            public String itemName;
            public String detailValue;
            public String itemDetailUrl;
            public String promotionIconText;
            public String promotionContent;
        }

        public static class RecCustomerPromotionEntity {
            public String recGuideSwitch;//开关
            public List<RecPromotionsEntity> recPromotionList;//推荐列表

            public static class RecPromotionsEntity {

                public String productDisplayName;//产品显示名称
                public String productDetailUrl;//产品详情
                public String productCategory;//产品大类 100001网贷；100004股权（可转），100005股权（定向），100006股权（定向私），100027杂货铺，100021流金宝，100002信用融资，100007货币基金，100036基础资产, 100037黄金都在这里
                public String subType;//产品小类 SEC_FUND_PERFORMANCE（业绩基金），更多参考产品小类列表
                public String investAmount;//起投金额
                public String investAmountUnit;//起投金额的单位
                public String termOrFeeValue;//期限或者手续费
                public String termOrFeeValueUnit;//期限或者手续费的单位
                public String ratioLabel; //利率或者固定金额或者净值，之类似"*预期年化*%"的模板
                public String ratioValue; //但当产品小类为“业绩基金”时，对应实例值位“净值”
                public List<String> highlightFields;//指定字段文案加亮显示，eg.1.“筹款中”和“募资进度”中间那段文字，当用户投资该标的后，该字段会变成实时投资人数，但是加亮的字符串不会变。2.年化利率&期限字段加亮。
                public String promoWords; //产品自定义字段
                public List<Tag> tags;//上升或者下降标签
                /**
                 * id is a long, unlike the string fields around it, so it reads 0 on a fresh
                 * instance that never had it set.
                 */
                public long id;

                public static class Tag {
                    public String name;
                    public String desc;
                }
            }
        }
    }


    /**
     * RiskData sits beside RiskEntity as its own nested class and holds the status, dates, counts
     * and flags.
     */
    public static class RiskEntity {
        public String resultMsg;
        public String resultId;

        public RiskData data;

    }
    public static class RiskData {
        public String riskVerifyStatus;
        public String riskVerifyDate;
        public String riskVerifyExpiryDate;
        /**
         * Both counts are ints, so a fresh instance reads 0 for each.
         */
        public int riskVerifyLeftCount;
        public int riskVerifyTotalCount;
        public String riskVerifyResetDate;

        /**
         * These four flags are primitive booleans and read false on a fresh instance that never
         * had them set.
         */
        public boolean isCanResetRiskVerify;
        public boolean isRiskVerifyExpiried;
        public boolean isRiskVerifyStatusRaw;
        public boolean isShowExpiriedDate;
    }

    /**
     * Repeats RiskData's status, date, count and flag fields, so risk state can be read here as
     * well as from the two RiskEntity blocks.
     */
    public static class UserInfoEntity {
        public String mobileNo;
        public String maskMobileNo;
        public String avatarUrl;
        public String nameAuthentication;//yes/no
        public int status;
        public String partyNo;
        public String cardBindStatus;//yes/no
        /**
         * userId and status are ints, while most of the other fields here are strings.
         */
        public int userId;
        public String name;
        public String riskVerifyStatus;
        public String riskVerifyDate;
        public String riskVerifyExpiryDate;
        public int riskVerifyLeftCount;
        public int riskVerifyTotalCount;
        public String riskVerifyResetDate;


        public boolean isCanResetRiskVerify;
        public boolean isShowExpiriedDate;
        public boolean isRiskVerifyExpiried;

        public String idNo;
        public String idType;
        public String v8RiskStatus;

        public String emailVerifyStatus;
        public String securityQuestionStatus;
        public String idNoSecret;
        public String tradingPasswordStatus;
        public String passwordStatus;
        public String userRole;
        public String avatarStatus;
        public String enterpriseFlag;
        public String userType;

        public String alias;

        public String sex;
        public String age;

        public String birthday;

        public String email;

        public String fullName;
        public String surname;

        public String otpType;

        public String nationality;

        public String idTypeDesc;
        public String regTime;
        public String idValidEndDate;
        public String employeeNo;

    }
    /**
     * The amounts here are strings, so any sum or comparison needs parsing first. detailAssets
     * lists further assets, each with a name, description, link and value.
     */
    public static class AssetEntity {
        public String availableFund;
        public String frozenFund;
        public String allOngoingAmount;
        public String totalOngoingWSQBAmount;

        public String pointsAmount;

        public String coinCurrency;
        public List<DetailAssetsEntity> detailAssets;

        public static class DetailAssetsEntity {
            public String assetName;
            public String assetDescription;
            public String assetUrl;
            public String assetValue;
        }

    }
}
