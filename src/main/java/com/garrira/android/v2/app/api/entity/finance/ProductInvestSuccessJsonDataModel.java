/*
 * Holds the response shown after an investment succeeds: order fields at the top level, and an
 * Extra object carrying tips, navigation targets, questionnaire, entrance, packet and activity
 * info, and follow-up steps. All nested types implement Serializable, so the whole object graph
 * can go through Java serialization as long as the list implementations it holds are serializable
 * too.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductInvestSuccessJsonDataModel extends JsonModel implements Serializable {
    /**
     * investPeriod and bidFee are ints and buyerFee is a double, so unset values read 0, whereas
     * the BigDecimal investAmount reads null when unset.
     */
    public int investPeriod;
    public String productType;
    public String sourceType;
    public BigDecimal investAmount;
    public String productId;
    public String date;
    public String valueDate;
    public String productCategory;
    public String tradingMode;
    public String paymentMethod;
    public String isInvestInFiveDay;
    public String displayName;
    public Extra extra;
    public double buyerFee;
    public String insuranceFee;
    public String riskVerifyStatus;
    public String planWorkId;
    public String extFeeDesc;
    public String code; //0 非七日锁  1 七日锁
    public int bidFee;
    public String isfirstbyapp; //是否首投 0非首投 1首投
    /**
     * Wildcard element types leave each element's type open, so code reading recommendProducts or
     * investRewardInfos must check and cast elements itself.
     */
    public List<?> recommendProducts;
    public List<?> investRewardInfos;// 奖励礼包
    public static class Extra implements Serializable {
        /**
         * This is a second investAmount, separate from the outer one; both are BigDecimal, and
         * nothing here ties their values together.
         */
        public BigDecimal investAmount;        //投资金额
        public String tipInfo;
        public String tipMsg;
        public String investSuccessTips;
        public String errorTips;
        public String enterProductListUrl;
        public String enterDetailUrl;
        public String title;
        public String isLJBEnable;
        public double fee;
        public String insuranceFee;
        public String investSubmit;            //投资状态
        public String bankPledgeTip;
        public boolean registerEnabled;        //标识是否可注册

        public EnterMyProductList enterMyProductList;
        public QuestionnaireInfo questionnaireInfo;
        public EntranceInfo entranceInfo;
        public BrowseProductInfo browseProductInfo;
        public boolean isRegistered;

        public List<Activity> activities;

        /**
         * toPayNumber and alreadyPaidNumber are ints that read 0 when unset.
         */
        public int toPayNumber;
        public int alreadyPaidNumber;

        //投资附加步骤
        public List<InvestFinishSteps> investFinishSteps;

        public PacketInfo packetInfo;

        public static class QuestionnaireInfo implements Serializable {
            public String questionnaireSecondIntro;
            public String schemeUrl;
            public String questionnaireFirstIntro;
        }

        public static class PacketInfo implements Serializable {
            public String packetContent;
            public String packetTitle;
            public String packetlUrl;
            public String schemeUrl;
        }

        /**
         * Each step holds a title and a list of result strings, and a List keeps its elements in
         * insertion order.
         */
        public static class InvestFinishSteps implements Serializable {
            public String title;
            public List<String> result;
        }

        public static class EnterMyProductList implements Serializable {
            public String schemeUrl;
            public String needShow; // 跳转至 '首页-Tab' 和 '投资记录' ，未登录时跳转登陆页，默认跳转至“首页-Tab”  true or false default false
            public String buttonTitle;
        }

        public static class EntranceInfo implements Serializable {
            public String buttonSecondIntro;
            public String schemeUrl;
            public String trackerTitle;
            public String buttonTitle;
            public String buttonFirstIntro;
        }

        public static class BrowseProductInfo implements Serializable{
            public String buttonTitle;
            public String schemeUrl;
            /**
             * needShow here and in EnterMyProductList is a String, so a true/false check must
             * parse or compare the text, and null means unset.
             */
            public String needShow;
        }

        public static class Activity implements Serializable {
            public String showUrl;
            public String clickUrl;
            public String title1;
            public String title2;
            public String color1;
            public String color2;
        }

        public List<String> auctionStatement;
    }
}
