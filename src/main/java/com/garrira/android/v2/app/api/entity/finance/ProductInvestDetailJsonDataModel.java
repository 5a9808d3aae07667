/*
 * Models one investment detail payload as a tree of public-field holders: address, trade, item
 * lists, contracts, project, product and investor info, and split orders. Trade carries the coupon
 * (coin) lists and payment identifiers, while Product.Extra carries the risk, fee, signing and
 * form configuration, including province and city lists. Every class in the tree implements
 * Serializable, which Java serialization needs for each object reachable from a serialized
 * instance, so a new nested type added here needs it too. Several nested types share simple names
 * (two Extra classes, three key/value Item-like classes), but they are distinct and cannot be
 * assigned to one another.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ProductInvestDetailJsonDataModel extends JsonModel implements Serializable {

    public AddressEntity address;
    public Trade trade;
    /**
     * item and personalItem share ItemEntity, and InvesterEntity.item reuses it too, so a change
     * to ItemEntity's fields affects all three lists.
     */
    public List<ItemEntity> item;
    public List<ItemEntity> personalItem;
    public List<Contract> contract;
    public Project project;
    public Product product;
    public InvesterEntity invester;
    /**
     * Each SplitOrder reuses Trade.CoinDetails for its coupon list, so the same type describes
     * coupons on the whole trade and on each split part.
     */
    public List<SplitOrder> splitOrderList;
    public static class ItemEntity implements Serializable {
        public String key;
        public String value;
    }

    public static class Contract implements Serializable {
        public String name;
        public String link;
        public boolean isDynamic;

    }

    public static class Trade implements Serializable {
        public String totalAmountDisplay;
        /**
         * Holds the amount as a double alongside the string totalAmountDisplay; the two are
         * separate fields that are filled independently.
         */
        public double totalAmount;
        /**
         * coinDetails and onlyCoins use the same CoinDetails type; either list reads null when
         * unset, so iterate only after a null check.
         */
        public List<CoinDetails> coinDetails;

        public static class CoinDetails implements Serializable {
            public String amount;
            public String amountPrefix; // 金额前缀，如“+”，前缀可能存在为null的情况
            public String amountDesc;//(可能为空，空的话前端自动拼接“元”)
            public String amountSubfix; // 单位后缀，如“元”
            public String name;
            public boolean isSelected; // 是否已选择
            public String issueTime; //放款时间 (满标放款时间，选择红包后，需要显示满标放款时间)
            public String expireTime; //到期时间
            public String expireTimeStr;
            public String coinType;
            /**
             * currency and coinId are ints, so they read 0 when unset, while the string fields
             * read null.
             */
            public int currency;
            public int coinId;
            public String coinNum;
            public String status; //状态
            public String coinCategory; // 51 加息券， 50现金券


            public String ruleId;

            public String ruleDescription;
            public String coinTypeDesc;
            public String rewardAmountDesc;
            public String rewardTypeDesc;

            public String rewardAmount;
            public String rewardConfigId;
            public String rewardLimitation;
            public String rewardType;

        }

        public Extra extra;

        public static class Extra implements Serializable {
            /**
             * This is Trade.Extra, distinct from Product.Extra below; maxCoinUseCount is an int
             * count, separate from the int maxCoinUseAmount on Trade.
             */
            public int maxCoinUseCount;
        }

        public String inWarningWindow;

        public UserInfo userInfo;

        public List<CoinDetails> onlyCoins;

        /**
         * coinSize, totalCoinAmount and maxCoinUseAmount are primitive ints, so a missing value
         * reads as 0, not null.
         */
        public int coinSize;
        public String coinSwitch;
        public int totalCoinAmount;//提示使用几张活动券
        public String investAmountDisplay;//需要投资的金额
        public String schemaLink;
        public String actionId;
        public String paymentMethod;
        public String orderId;
        public String productId;
        /**
         * balanceAmount is a double, while other Trade amounts are strings or the double
         * totalAmount, so comparing it with a string amount needs a conversion first.
         */
        public double balanceAmount;
        public String tradeDate;
        public String expireSeconds;
        public String expireTime;  // 倒计时结束时间
        public String planWorkId;
        public int maxCoinUseAmount; // 卡券上限
        public String trxSid;

        public static class UserInfo implements Serializable {
            public String email;
        }
    }

    public static class SplitOrder implements Serializable {
        public String amount;
        public List<Trade.CoinDetails> coinDetails;
    }

    public static class AddressEntity implements Serializable {
        public String id;
        public String mobileArea;
        public String mobileNumber;
        public String phoneArea;
        public String province;
        public String city;
        public String district;
        public String receiverName;
        public String detail;
        public String defaultDisplay;
        public String tip;
        /**
         * Flags here, such as isOpen and defaultFlag, are strings, so checks must compare string
         * values rather than booleans.
         */
        public String isOpen; // 是否开启此地址
        public String postCode;
        public String areaName; // ex:四川省成都市龙泉驿区
        public String areaCode;
        public String defaultFlag;
    }

    public static class InvesterEntity implements Serializable {
        public List<ItemEntity> item;
    }

    public static class Project implements Serializable {
        public String name;
        public List<Item> item;

        /**
         * Has the same shape as ItemEntity and Product.Item but is a separate type, so a list of
         * one cannot be assigned to a list of another.
         */
        public static class Item implements Serializable {
            public String key;
            public String value;
        }
    }

    public static class Product implements Serializable {
        public String name;
        public List<Item> item;
        public Extra extra;

        public static class Item implements Serializable {
            public String key;
            public String value;
        }

        /**
         * Product.Extra collects display text, risk-signing fields, fee fields and the nested
         * XzConfig, RiskTipContent and ProCity. RiskTipContent.Items is also used by
         * ReserveConfirmJsonDataModel's risk tip content, so changes to Items reach that model as
         * well.
         */
        public static class Extra implements Serializable {

            public String riskLevelHint;
            public String riskLevel;
            public String readSign;
            public String toSign;

            public String code;
            public String feeTypeLabel;
            public String feeTypeValue;
            public String feeTypeDesc;
            public String insuranceAmount;
            public String productId;
            public String insuranceLinkTip;
            public List<String> bottomTip;

            public String isLHBSwitch;//是否是龙惠宝

            public String name;
            public String switchName;//线上：继续使用卢币吧；线下：继续使用鹏元币吧
            /**
             * isNeedEmail and the XzConfig flags hold strings such as "1" and "2", so checks must
             * use String.equals; comparing with == tests identity, not content.
             */
            public String isNeedEmail;//1需要2不需要
            public String disclaimerContent;
            public String confirmBtnTitle;//确定按钮的名字
            public String contractText;//协议的前面文本
            public XzConfig xzConfig;
            public String riskDescription;//弹窗标题

            public String productViewBarTitle;
            public String tradeFeeAmount;//买入扣手续费名义金额
            public String feeRate;//买入扣手续费日利率
            public String productCategory;
            public String deductLabel;

            public String paymentTip;
            public String investAmountLabel;
            public String topTip;
            public String feeRateDiscount;
            public String importantTip;
            public String insuranceTip;
            public String coinViewTitle;
            public String feeRateDesc;

            public RiskTipContent riskTipContent;
            public String hadReadSign;
            public ProCity proCity;

            public static class XzConfig implements Serializable {
                public String addressIsDispaly;//1显示2不显示
                public String addressIsRequired;//1必填2不必填
                public String emailIsDispaly;
                public String emailIsRequired;
                public String autoCheck;
                public String jobIsDispaly;
                public String jobIsRequired;
                public String recommenderIsDispaly;
                public String recommenderIsRequired;
            }

            public static class ProCity implements Serializable{
                /**
                 * All three lists share Province, and each Province nests its own cityList, so a
                 * city is reached only through its province.
                 */
                public List<Province> provinceList;
                public List<Province> signProvinceList;
                public List<Province> locationProvinceList;

                public static class Province implements Serializable{
                    public String districtProvinceCode;
                    public String districtProvinceName;
                    public List<City> cityList;

                    public static class City implements Serializable{
                        public String districtCityCode;
                        public String districtCityName;
                    }
                }
            }
            public static class RiskTipContent implements Serializable {
                public String signTitle;            //签名框标题
                public String readSignBtn;          //同意阅读并签名
                public String riskTip;
                public List<Items> items;

                public static class Items implements Serializable{
                    public String type;//0 文案 1图片
                    public String title;//0 标题
                    public String content;
                    public String link;//内链
                }

            }

        }

    }

}
