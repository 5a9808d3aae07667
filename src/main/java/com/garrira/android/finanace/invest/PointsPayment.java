/*
 * Holds one points-deduction rule and applies it to an invest request and to the payment screen.
 * parseRule must run first: it fills the rule id, the first item id, the points amount and their
 * cash value, which every other method reads, and on a fresh instance without it they are all
 * zero. applyPoints and buildPaymentDetails write request fields, showDeduction updates the header
 * views, and applyDeduction rebuilds the payment sources, taking the points value first from the
 * points entry and then from cash. Caught exceptions are printed and otherwise ignored.
 */
package com.garrira.android.finanace.invest;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsPayment {

    private int ruleId;
    private int itemId;
    private int pointsAmount;
    /**
     * Cash value of the user's pointsAmount, derived in parseRule from the first item's exchange
     * ratio.
     */
    private double exchangeRate;

    public void parseRule(String rule) {
        try {
            JSONObject couponJson = NBSJSONObjectInstrumentation.init(rule);
            // A missing key throws and stops parsing, so fields assigned before the failure hold
            // new values and later fields keep their old ones.
            this.pointsAmount = couponJson.getInt("pointsAmount");
            JSONObject pointsRule = couponJson.getJSONObject("rule");
            JSONObject pointsPer = pointsRule.getJSONObject("pointsPer");
            this.ruleId = pointsPer.getInt("id");
            JSONArray pointsItemArray = pointsPer.getJSONArray("pointsItemList");
            // Only the first entry of pointsItemList is used; an empty list throws and leaves
            // itemId and exchangeRate unchanged.
            pointsPer = pointsItemArray.getJSONObject(0);
            this.itemId = pointsPer.getInt("id");
            int pPointsAmount = pointsPer.getInt("pointsAmount");
            int eAmount = pointsPer.getInt("exchangeAmount");
            // Example: pointsAmount 500 and an item of exchangeAmount 1 per pointsAmount 100 give
            // 1 * 500 * 1.0f / 100 = 5.0; the int product is formed before the float conversion,
            // and an item pointsAmount of 0 yields Infinity or NaN rather than an exception.
            this.exchangeRate = eAmount * this.pointsAmount * 1.0f / pPointsAmount;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing coins in param with an empty array.
     */
    public void applyPoints(JSONObject param) {
        try {
            param.put("pointsAmount", this.pointsAmount);
            param.put("coins", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the details as a JSON string, not as a nested object, holding one entry with ruleId
     * and itemId written as strings; it also drops any coinString and returns the same param it
     * was given, modified in place.
     */
    public JSONObject buildPaymentDetails(JSONObject param) {
        try {
            JSONArray paramNest = new JSONArray();
            JSONObject paramDetail = new JSONObject();
            paramDetail.put("ruleId", String.valueOf(this.ruleId));
            paramDetail.put("itemId", String.valueOf(this.itemId));
            paramDetail.put("paymentMethod", "LU_POINTS_TUNNL");
            paramNest.put(0, paramDetail);

            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("mktPaymentDetailsList", paramNest);
            param.put("trdPaymentDetails", !(paymentDetails instanceof JSONObject) ? paymentDetails.toString() : NBSJSONObjectInstrumentation.toString(paymentDetails));
            if(param.has("coinString")) {
                param.remove("coinString");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    public void showDeduction(View head) {
        try {
            TextView investViewPlus = (TextView)head.findViewById(R.id.invest_value1);
            // Strips thousands commas and the 元 suffix, so "1,000.00元" becomes 1000.0; any other
            // text throws, and nothing below runs.
            Double investAmountTxtWithoutCent = Double.parseDouble(investViewPlus.getText().toString().replace(",", "").replace("元", ""));
            View coupons_layout = head.findViewById(R.id.bonus_choose_layout);
            coupons_layout.setVisibility(View.VISIBLE);
            // The coupon row is reused to show the deduction, so its click handler is cleared and
            // its arrow is collapsed to zero width and hidden.
            coupons_layout.setOnClickListener(null);


            TextView couponTitle = (TextView) head.findViewById(R.id.invest_label2);
            TextView couponNumberX = (TextView) head.findViewById(R.id.invest_value2);

            RelativeLayout.LayoutParams couponNumberXReset = (RelativeLayout.LayoutParams) couponNumberX.getLayoutParams();
            couponNumberXReset.rightMargin = DensityUtil.dpToPxGlobal(15.0f);
            TextView rightArrowReset = (TextView) head.findViewById(R.id.tip_arrow);
            RelativeLayout.LayoutParams rightArrowResetParams = (RelativeLayout.LayoutParams) rightArrowReset.getLayoutParams();
            rightArrowResetParams.rightMargin = 0;
            rightArrowReset.setWidth(0);
            rightArrowReset.setVisibility(View.INVISIBLE);

            couponTitle.setText(CouponTextUtils.getPointsName() + "抵扣");
            couponNumberX.setText(String.format("%d" + CouponTextUtils.getPointsName() + "抵扣%s元", this.pointsAmount, NumberUtils.getFormatter(2, true).format(this.exchangeRate)));

            TextView actuallyPayView = (TextView)head.findViewById(R.id.invest_value3);
            // Example: 1000.0 with exchangeRate 5.0 sets the pay view to 995.0 passed through the
            // two-decimal formatter.
            double payAmount = investAmountTxtWithoutCent - this.exchangeRate;
            actuallyPayView.setText(NumberUtils.getFormatter(2, true).format(payAmount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyDeduction(ProductInvestPaymentJsonDataModel paymentDetailsModel) {
        ProductInvestPaymentJsonDataModel.Payment cashPayment = null;
        ProductInvestPaymentJsonDataModel.Payment pointsPayment = null;

        // Method "1" is cash and "2" is points; if several entries share a method the last one
        // wins, and entries with other methods are left out of the rebuilt list.
        for(int i=0; i < paymentDetailsModel.payment.size(); i++) {
            if("1".equals(paymentDetailsModel.payment.get(i).paymentMethod)) {
                cashPayment = paymentDetailsModel.payment.get(i);
            } else if("2".equals(paymentDetailsModel.payment.get(i).paymentMethod)) {
                pointsPayment = paymentDetailsModel.payment.get(i);
            }
        }
        double leftDeduction = 0.0;
        if(pointsPayment != null) {
            try {
                // An unparsable amount is printed and counts as 0, so the whole exchange value
                // becomes a shortfall.
                leftDeduction = Double.parseDouble(pointsPayment.amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Example: a points entry of "3" with exchangeRate 5.0 leaves -2.0; cash covers the
            // 2.0 shortfall below, and this entry is left out of the new list.
            leftDeduction -= this.exchangeRate;
            pointsPayment.amount = String.valueOf(leftDeduction);
            pointsPayment.amountDisplay = NumberUtils.getFormatter(2, true).format(pointsPayment.amount) + "元";
        }
        double cashSufficient = 0.0;
        if(cashPayment != null) {
            try {
                cashSufficient = Double.parseDouble(cashPayment.amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            double cashLeft = cashSufficient;
            if(pointsPayment != null) {
                // With a points entry, cash pays only the part the points could not cover; without
                // one, cash pays the full value, e.g. 10 - 5.0 = 5.0.
                if(leftDeduction < 0) {
                    cashLeft = cashSufficient + leftDeduction;
                }
            } else {
                cashLeft = cashSufficient - this.exchangeRate;
            }
            // A negative remainder is stored as "0"; the display then reads 余额不足 only if cash
            // started non-zero, and otherwise keeps its previous text.
            cashPayment.amount = cashLeft < 0 ? "0" : String.valueOf(cashLeft);
            if(!"0".equals(cashPayment.amount)) {
                cashPayment.amountDisplay = NumberUtils.getFormatter(2, true).format(cashPayment.amount) + "元";
            } else {
                if(cashSufficient != 0){
                    cashPayment.amountDisplay="余额不足";
                }
            }
        }
        List<ProductInvestPaymentJsonDataModel.Payment> newPayment = new ArrayList<ProductInvestPaymentJsonDataModel.Payment>();
        if(cashPayment != null) {
            newPayment.add(cashPayment);
        }
        // The points entry is kept only while some balance remains, so a remainder of exactly 0
        // also removes it; cash is placed first.
        if(pointsPayment != null && leftDeduction > 0) {
            newPayment.add(pointsPayment);
        }
        paymentDetailsModel.payment = newPayment;
    }
}
