/*
 * Holds the outcome of a dream finance calculation: a success flag with result code and message,
 * expected and recommended amounts and rates each as a float plus a display string, a yearly
 * collection plan and a product list. The yearly plan pairs year labels with up to three series of
 * collected amounts.
 */
package com.garrira.android.v2.app.api.entity.finance.dreamfinance;

import com.google.gson.annotations.SerializedName;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

public class DreamFinanceResultModel extends JsonModel {

    public String model;
    public String responseId;
    public boolean isSuccess;
    /**
     * res_code is an int here, while several paycard models keep res_code as a String.
     */
    public int res_code;
    public String res_msg;
    public float expectAmount;
    public float expectInterestRate;
    public String expectInterestRateDisplay;
    public String dreamsDifficultDisplay;
    public float originInvestmentAmount;
    public String originInvestmentAmountDisplay;
    public String amountUnit;
    public DreamFinanceYear yearlyCollectionPlanDTO;
    public float rcmdInvestmentAmount;
    public String rcmdInvestmentAmountDisplay;
    public float rcmdInterestRate;
    public String rcmdInterestRateDisplay;
    public String investPlansTypeName;
    public String userRiskLevel;
    public String pipeTitle;

    public List<DreamFinanceProduct> products;

    public static class DreamFinanceYear {

        public DreamFinanceCollection collectionAmounts;
        /**
         * Elements here are Integer while the three series below hold Float, and unboxing a null
         * element throws NullPointerException.
         */
        public ArrayList<Integer> collectionAmountsDisplay;
        public ArrayList<String> investYears;
        public ArrayList<String> investYearsFormat;
    }

    public static class DreamFinanceCollection {
        /**
         * Gson maps the JSON keys "0", "1" and "2" to these three lists; any other key in that
         * object is dropped.
         */
        @SerializedName("0")
        public ArrayList<Float> index0;
        @SerializedName("1")
        public ArrayList<Float> index1;
        @SerializedName("2")
        public ArrayList<Float> index2;
    }
}
