/*
 * Mirrors a nested investment detail response for an insurance purchase: product text and
 * settings, project and investor key/value rows, the trade with its coins, contracts, address,
 * user info, split orders and coverage entries. Every type is a passive holder with public fields
 * and no methods, so nothing is checked or computed here. Several nested classes share simple
 * names such as UserInfo and Extra, and inside a class a simple name resolves to its own nested
 * member first. Object and String fields stay null when unset; primitive numbers and booleans
 * default to zero and false.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class InsuranceInvestDetailJsonDataModel extends JsonModel{
    /**
     * item, personalItem and the investor item list all use ItemEntity rather than Item.
     */
    public List<ItemEntity> item;
    public AddressEntity address;
    public Product product;
    public List<ItemEntity> personalItem;
    public Project project;
    public InvesterEntity invester;
    public Trade trade;
    public List<Contract> contract;
    /**
     * Uses the outer UserInfo with name, value, extra and item, not the email-only Trade.UserInfo;
     * the field is spelled userinfo with a lower-case i.
     */
    public UserInfo userinfo;
    public List<SplitOrder> splitOrderList;
    public List<InsuranceCoverage> insuranceCoverage;

    public static class InsuranceCoverage {
        public String title;
        public String content;
    }

    public static class SplitOrder {
        public String amount;
        /**
         * Typed as Trade.CoinDetails by full name because SplitOrder sits outside Trade, so split
         * orders reuse the trade's coin shape.
         */
        public List<Trade.CoinDetails> coinDetails;
    }

    public static class Trade {
        public String actionId;
        /**
         * Numeric amounts sit beside text ones: totalAmount and balanceAmount are doubles
         * defaulting to 0.0, while totalAmountDisplay and expireSeconds stay strings.
         */
        public double totalAmount;
        public String totalAmountDisplay;
        /**
         * coinDetails and onlyCoins share the CoinDetails type; nothing here ties coinSize to
         * either list's size.
         */
        public List<CoinDetails> coinDetails;
        public int coinSize;
        public String coinSwitch;
        public String expireTime;
        public double balanceAmount;
        public String expireSeconds;
        public String inWarningWindow;
        /**
         * Within Trade, Extra and UserInfo resolve to Trade's own nested classes, so extra carries
         * only maxCoinUseCount and userInfo only an email.
         */
        public Extra extra;
        public String paymentMethod;
        public String orderId;
        public String tradeDate;
        public List<CoinDetails> onlyCoins;
        public String trxSid;
        public String schemaLink;
        public UserInfo userInfo;
        /**
         * Coin totals and limits are ints and default to 0 when unset, which reads the same as an
         * explicit zero.
         */
        public int totalCoinAmount;
        public int maxCoinUseAmount;
        public String planWorkId;

        public static class Extra {
            public int maxCoinUseCount;
        }

        public static class UserInfo {
            public String email;
        }

        public static class CoinDetails {
            public String expireTime;
            public String amountDesc;
            public String issueTime;
            public String coinCategory;
            public String ruleId;
            public String status;
            public String rewardType;
            public String amountSubfix;
            public String rewardAmount;
            public int coinId;
            public String coinTypeDesc;
            public String amountPrefix;
            public String rewardConfigId;
            public String rewardAmountDesc;
            public String ruleDescription;
            public String rewardTypeDesc;
            public String amount;
            public String coinNum;
            public String name;
            public String coinType;
            /**
             * isSelected starts false on each new instance unless set; amount and rewardAmount are
             * strings, while coinId and currency are ints.
             */
            public boolean isSelected;
            public String expireTimeStr;
            public int currency;
            public String rewardLimitation;
        }
    }

    public static class InvesterEntity {
        public List<ItemEntity> item;
    }

    public static class Project {
        public String name;
        public List<Item> item;
    }

    /**
     * Key/value row used by Project, UserInfo and Product; it is a distinct type from ItemEntity
     * despite matching fields.
     */
    public static class Item {
        public String key;
        public String value;
    }

    /**
     * Outer user record; its Extra is its own nested class holding memo and userName, separate
     * from the Extra classes in Trade and Product.
     */
    public static class UserInfo {
        public String name;
        public String value;
        public Extra extra;

        public static class Extra {
            public String memo;
            public String userName;
        }

        public List<Item> item;
    }

    public static class Product {
        public String name;
        public List<Item> item;
        /**
         * Resolves to Product.Extra, which holds product text, labels, switches and settings such
         * as province lists, field display rules and risk tips.
         */
        public Extra extra;

        public static class Extra {
            public ProCity proCity;
            public XzConfig xzConfig;
            public RiskTipContent riskTipContent;
            public String productDesc;
            public String disclaimerContent;
            public String topTip;
            public String importantTip;
            public String paymentTip;
            public String contractText;
            public String confirmBtnTitle;
            public String productLabel;
            public String investAmountLabel;//投资金额标题
            public String feeTypeLabel;//投资手续费/期限标题
            public String feeRate;//投资费率
            public String feeRateDiscount;
            public String readSign;
            public String toSign;
            public String insuranceTip;
            /**
             * Flags such as isNeedEmail, readSign, hadReadSign and isLHBSwitch are strings, so
             * callers compare text rather than read booleans.
             */
            public String isNeedEmail;
            public String tradeFeeAmount;
            public String productName;
            public String coinViewTitle;
            public String productViewBarTitle;
            public String switchName;
            public String hadReadSign;
            public String code;
            public String name;
            public String riskLevel;
            public String productCategory;
            public String riskLevelHint;
            public String productId;
            public String deductLabel;
            public String riskDescription;
            public String isLHBSwitch;
            public List<String> bottomTip;
            public String feeTypeValue;//特权/期限值
            public String feeTypeDesc;
            public String insuranceAmount;
            public String productUrl;

            public static class ProCity{
                public List<Province> locationProvinceList;
                public List<Province> provinceList;
                public List<Province> signProvinceList;

                public static class Province {
                    public String districtProvinceCode;
                    public List<City> cityList;
                    public String districtProvinceName;

                    public static class City {
                        public String districtCityCode;
                        public String districtCityName;
                    }
                }
            }

            /**
             * Paired display and required flags for job, email, recommender and address fields,
             * all as strings, plus an autoCheck value.
             */
            public static class XzConfig{
                public String jobIsDispaly;
                public String jobIsRequired;
                public String emailIsDispaly;
                public String emailIsRequired;
                public String recommenderIsDispaly;
                public String recommenderIsRequired;
                public String addressIsRequired;
                public String addressIsDispaly;
                public String autoCheck;
            }
            public static class RiskTipContent{
                public String riskTip;
                public String signTitle;
                public String readSignBtn;
                public List<Items> items;

                public static class Items{
                    public String content;
                    public String type;
                    public String title;
                    public String link;
                }
            }
        }
    }

    /**
     * Delivery address fields; even flags such as isOpen and defaultFlag are strings.
     */
    public static class AddressEntity {
        public String id;
        public String province;
        public String tip;
        public String city;
        public String areaName;
        public String areaCode;
        public String postCode;
        public String receiverName;
        public String district;
        public String isOpen;
        public String mobileNumber;
        public String mobileArea;
        public String defaultDisplay;
        public String detail;
        public String phoneArea;
        public String defaultFlag;
    }

    public static class ItemEntity {
        public String key;
        public String value;
    }

    public static class Contract {
        public String link;
        public String name;
        /**
         * isDynamic defaults to false when unset, unlike the null link and name strings.
         */
        public boolean isDynamic;
    }
}
