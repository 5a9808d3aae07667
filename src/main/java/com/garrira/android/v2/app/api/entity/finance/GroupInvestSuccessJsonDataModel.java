/*
 * Holds an invest result: a name and amount, two button blocks each with a title, show flag and
 * scheme URL, a list of per-product results, and page text. A nested class named List shadows
 * java.util.List throughout this file, so every real list has to be written as java.util.List.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class GroupInvestSuccessJsonDataModel extends JsonModel{
    public String displayName;
    public double investAmount;
    public BrowseProductInfo browseProductInfo;
    public EnterMyProductList enterMyProductList;
    /**
     * The element type here is the nested List record class, so this field is a list of
     * per-product result records.
     */
    public java.util.List<List> resultInfoList;
    public Extra extra;

    public static class Extra{
        public String title;
        public String enterDetailUrl;
        public String errorTips;
    }

    public static class List{
        public String isInvestInFiveDay;
        public String code;
        public String productId;
        public int bidFee;
        public String displayName;
        /**
         * Inside List the simple name Extra resolves to List.Extra, which holds finish steps and
         * tip text, not the outer Extra of title, URL and error tips.
         */
        public Extra extra;
        public int rechargeAmount;
        public double investAmount;
        public int investPeriod;
        public String productCategory;
        public String isfirstbyapp;
        public java.util.List<String> paymentTunnelList;
        public String tradingMode;
        public String riskVerifyStatus;
        public String productType;
        public String paymentMethod;
        public String sourceType;

        public static class Extra{
            public java.util.List<InvestFinishSteps> investFinishSteps;
            public String investSuccessTips;

            public static class InvestFinishSteps{
                public java.util.List<String> result;
                public String title;
            }
        }
    }

    public static class BrowseProductInfo{
        public String buttonTitle;
        public String needShow;
        public String schemeUrl;
    }

    public static class EnterMyProductList{
        public String buttonTitle;
        public String needShow;
        public String schemeUrl;
    }
}
