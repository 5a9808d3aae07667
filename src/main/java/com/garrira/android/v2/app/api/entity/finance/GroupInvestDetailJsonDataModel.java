/*
 * Bundles several parts: per-product coin lists, a trade block with a total and per-method payable
 * amounts, page labels, product entries with key/value rows and region lists, and per-product
 * contract links. Every type is a public-field holder with no logic. Several names repeat at
 * different levels, and Java resolves each simple name to the innermost enclosing declaration, so
 * Extra means different types in different places.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class GroupInvestDetailJsonDataModel extends JsonModel{

    public List<CoinList> coinList;
    public Trade trade;
    /**
     * This is the top-level Extra, made of page labels and texts. It is a separate type from the
     * ProductList.Extra declared further down.
     */
    public Extra extra;
    public List<ProductList> productList;
    public List<ContractList> contractList;
    public static class Extra{
        public String coinViewTitle;
        public String name;
        public String contractText;
        public String disclaimerContent;
        public String productViewBarTitle;
        public String deductLabel;
        public String investAmountLabel;
        public String topTip;
        public String confirmBtnTitle;
        public String contractLinkText;
    }
    
    public static class Trade{
        public List<PaymentMethodInfoGsonList> paymentMethodInfoGsonList;
        /**
         * Held as a double, so an amount like 0.1 is approximated in binary. Convert before doing
         * exact money arithmetic or equality checks.
         */
        public double totalPaymentAmount;
        public String coinSwitch;
        
        public static class PaymentMethodInfoGsonList{
            public String paymentMethod;
            public double maxPayableAmount;
        }
    }
    
    /**
     * CoinList and its element type CoinDetails implement Serializable. The other nested types
     * here do not declare it, so only coin data can go through Java serialization on its own.
     */
    public static class CoinList implements Serializable{
        public List<CoinDetails> onlyCoins;
        public String coinViewTitle;
        public String productId;
        public String coinSwitch;
        public String productCoinSwitch;
        public List<CoinDetails> coinDetailList;
        public int totalAmount;
        public double investAmount;
        public int maxCoinUseAmount;
        public double coinUseRate;
        public int maxCoinUseCount;
        public String productName;

        public static class CoinDetails implements Serializable {
            public String name;
            public String amount;
            public String expireTime;
            public String rewardConfigId;
            public String coinType;
            public String isEnable;
            public String coinCategory;
            public int currency;
            public String expireTimeStr;
            public String issueTime;
            public String amountPrefix;
            public String amountSubfix;
            public String rewardAmount;
            public String coinNum;
            public String status;
            public String amountDesc;
            public String rewardLimitation;
            public String rewardType;
            public String rewardTypeDesc;
            public String coinTypeDesc;
            public String rewardAmountDesc;
            public String ruleDescription;
            /**
             * The one boolean in CoinDetails. When unset it reads false, so each coin starts
             * unselected until code sets the flag.
             */
            public boolean isSelected;
        }

    }

    public static class ContractList{
        public String productId;

        public String displayName;

        public int investPeriod;

        public String category;

        public int sid;

        public String investPeriodDisplay;

        public String investPeriodUnit;

        public static class Contract{
            public String link;
            public String name;
        }

        public List<Contract> contracts;
    }

    /**
     * Each product entry pairs key/value Item rows with its own Extra. Inside this class the
     * simple name Extra means ProductList.Extra, not the top-level Extra.
     */
    public static class ProductList{
        public String name;

        public Extra extra;

        public List<Item> item;

        public static class Item{
            public String key;
            public String value;
        }

        public static class Extra{
            public String productCategory;
            public String switchName;
            public String productId;
            public String name;
            public String coinViewTitle;
            public String riskDescription;

             /**
              * isOpen is a boolean, but isLHBSwitch and the XzConfig flags are strings. sid here
              * is a String while ContractList.sid is an int, so matching 5 against "5" needs a
              * conversion such as Integer.parseInt.
              */
             public boolean isOpen;
             public String sid;

             public String isLHBSwitch;

             public String insuranceTip;
             public String productViewBarTitle;
             public String riskLevel;
             public String investAmountLabel;
             public String deductLabel;

             public XzConfig xzConfig;

             /**
              * Holds eight string flags, one required flag and one display flag for each of four
              * fields. Because they are text, compare them as "true".equals(flag), which also
              * copes with a null flag where calling equals on the flag would throw.
              */
             public static class XzConfig{
                 public String addressIsRequired;//地址是否必填:true-必填，false-非必填
                 public String emailIsRequired;
                 public String jobIsRequired;
                 public String recommenderIsRequired;
                 public String addressIsDispaly;//地址是否显示:true-显示，false-不显示
                 public String emailIsDispaly;
                 public String jobIsDispaly;
                 public String recommenderIsDispaly;
             }

             public String riskLevelHint;

            public String paymentTip;

            public ProCity proCity;

            public String contractText;
            public String confirmBtnTitle;
            public String disclaimerContent;
            public String code;

            /**
             * Town is declared at the Extra level but serves as the element type of
             * City.districtRegionList. The name resolves by walking outward through Province and
             * ProCity to Extra.
             */
            public static class Town{
                public String districtRegionCode;
                public String districtRegionName;
            }

            /**
             * The three province lists share one Province type. Each province nests cities and
             * each city nests towns, so a full walk goes province, then cityList, then
             * districtRegionList, and any level may be null if unset.
             */
            public static class ProCity{
                public List<Province> provinceList;
                public List<Province> signProvinceList;
                public List<Province> locationProvinceList;

                public static class Province{
                    public List<City> cityList;
                    public String districtProvinceCode;
                    public String districtProvinceName;

                    public static class City{
                        public String districtCityCode;
                        public String districtCityName;
                        public List<Town> districtRegionList;
                    }
                }
            }
        }
    }
}
