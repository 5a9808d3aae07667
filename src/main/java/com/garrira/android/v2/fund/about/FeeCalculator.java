/*
 * Picks a fee tier from a list of FundInfo rows and applies it to an investment, giving either a
 * gross total or a share count. Tiers come from parseFeeTiers, which deserializes the
 * productFeeGsons array with Gson. Each tier reuses FundInfo's string fields: fundName and
 * fundCode hold the amount bounds, netValue holds a fixed fee, and riskLevel and fundType hold fee
 * rates, checked in that order. calcNetShares finds its tier by amount through findFeeTier.
 * calcTotalAmount uses findFeeTierForTotal, which writes netLowerBound into each tier and sorts
 * the caller's list in place. Numbers that fail to parse become 0 through parseDoubleSafe.
 */
package com.garrira.android.v2.fund.about;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.fund.model.FundInfo;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeCalculator {

    public static final String TAG = FeeCalculator.class.getName();

    //计算总额
    public static String calcTotalAmount(double investAmount, double latestNetValue, List<FundInfo> feeInfoList){
        //处理计算总额所需要的变量
        FundInfo feeInfo = findFeeTierForTotal(investAmount, latestNetValue, feeInfoList);
        // When no tier matches, a new FundInfo replaces null so that the field checks below can
        // run on it.
        if (feeInfo == null) {
            feeInfo = new FundInfo();
        }
        // BigDecimal is built from Double.toString, so 1.25 becomes exactly 1.25 instead of its
        // binary expansion. The base is the first argument times the net value.
        BigDecimal totalAmount = new BigDecimal(Double.toString(investAmount)).multiply(new
                BigDecimal(Double.toString(latestNetValue)));
        // A fixed fee is added; otherwise a rate multiplies the base by (1 + rate). Example: 1000
        // × 1.25 = 1250; a rate of 0.015 gives 1250 × 1.015 = 1268.75, and a fixed fee of 10 gives
        // 1260.
        if (StringUtils.isNotEmpty(feeInfo.netValue)) {
            double targetValue = parseDoubleSafe(feeInfo.netValue,"固定手续费转换为double错误");
            totalAmount = totalAmount.add(new BigDecimal(Double.toString(targetValue)));
        } else if (StringUtils.isNotEmpty(feeInfo.riskLevel)) {
            double target = parseDoubleSafe(feeInfo.riskLevel,"折扣后的手续费转换为double错误");
            totalAmount = totalAmount.multiply(new BigDecimal(Double.toString(1 + target)));
        }else if (StringUtils.isNotEmpty(feeInfo.fundType)) {
            double target = parseDoubleSafe(feeInfo.fundType,"未折扣后的手续费转换为double错误");
            totalAmount = totalAmount.multiply(new BigDecimal(Double.toString(1 + target)));
        }
        // Formatting is requested with 2 decimal places.
        return DecimalUtils.formatBigDecimal(totalAmount, 2);
    }
    //计算份额
    public static String calcNetShares(double investAmount, double latestNetValue, List<FundInfo> feeInfoList){
        // Shares = (amount − fixed fee) / net value, or amount / net value / (1 + rate). Example:
        // 10000 at 1.25 with rate 0.015 gives 8000 / 1.015 ≈ 7881.7734. A net value of 0 gives
        // 0 shares.
        if (latestNetValue == 0) {
            return DecimalUtils.formatDouble(0, 4);
        }
        // The tier is chosen by the raw amount here, unlike calcTotalAmount, which compares
        // fee-adjusted lower bounds.
        FundInfo feeInfo = findFeeTier(investAmount, feeInfoList);
        if (feeInfo == null) {
            feeInfo = new FundInfo();
        }

        double netShares = 0;
        if (StringUtils.isNotEmpty(feeInfo.netValue)) {
            double targetValue = parseDoubleSafe(feeInfo.netValue,"固定手续费转换为double错误");
            double temp = investAmount - targetValue;
            netShares = temp / latestNetValue;
        } else if (StringUtils.isNotEmpty(feeInfo.riskLevel)) {
            double target = parseDoubleSafe(feeInfo.riskLevel,"折扣后的手续费转换为double错误");
            double temp = investAmount / latestNetValue;
            netShares = temp / (1 + target);
        } else if (StringUtils.isNotEmpty(feeInfo.fundType)) {
            double target = parseDoubleSafe(feeInfo.fundType,"未折扣后的手续费转换为double错误");
            double temp = investAmount / latestNetValue;
            netShares = temp / (1 + target);
        } else {
            // If there is no tier, or the tier has no fee field, shares are simply the amount
            // divided by the net value.
            netShares = investAmount / latestNetValue;
        }
        return DecimalUtils.formatDouble(netShares, 4);
    }

    /**
     * 安全转化String to double
     */
    public static double parseDoubleSafe(String target,String msg){
        // 0.0 is returned whenever parsing throws, for example NullPointerException for null or
        // NumberFormatException for "abc". msg and target are logged in that case.
        double result = 0.0;
        try {
            result=Double.parseDouble(target);
        } catch (Exception e) {
            Logger.error(TAG,msg + ";target = "+ target);
        }
        return result;
    }


    /**
     * 计算份额 查找手续费规则
     */
    public static FundInfo findFeeTier(double amount, List<FundInfo> feeInfoList) {
        // A zero amount, a null list and an empty list all yield null, which the calc methods
        // replace with an empty FundInfo.
        if (amount == 0 || feeInfoList == null || feeInfoList.size() == 0) {
            return null;
        } else {
            FundInfo temp;
            double low; // 下限
            double upper; // 上限
            for (int i = 0; i < feeInfoList.size(); i++) {
                temp = feeInfoList.get(i);
                // temp.fundName 金额下限
                // temp.fundCode 金额上限
                low = parseDoubleSafe(temp.fundName,"金额下限转换为double类型错误！");
                upper =parseDoubleSafe(temp.fundCode,"金额上限转换为double类型错误！");
                // && binds tighter than ||, so a tier matches when amount is in [low, upper), or
                // when it is the last tier and amount reaches its upper bound. Example with tiers
                // 0–1000 and 1000–5000: 500 picks the first tier, while 5000 and 7000 pick the
                // second. The first match in list order wins.
                if (i == feeInfoList.size() - 1 && amount >= upper || amount >= low && amount < upper) {
                    return temp;
                }
            }
            // This is reached when amount falls in no range and is below the last tier's upper
            // bound, for example a negative amount.
            return null;
        }
    }

    /**
     * 计算总额 查找手续费规则
     */
    public static FundInfo findFeeTierForTotal(double amount, double netValue, List<FundInfo> feeInfoList) {
        // target excludes fees, so each tier's gross lower bound is converted to the pre-fee
        // amount that would reach it before the two are compared.
        if (amount == 0 || netValue == 0 || feeInfoList == null || feeInfoList.size() == 0) {
            return null;
        } else {
            double target = amount * netValue;
            // Each lower bound (fundName) has the fixed fee subtracted or is divided by (1 +
            // rate). Example: a bound of 1000 with rate 0.015 gives about 985.22, so a target of
            // 990 already belongs to that tier. Tiers with none of the three fields keep whatever
            // netLowerBound they already had.
            for (FundInfo feeInfo : feeInfoList) {
                double temp = parseDoubleSafe(feeInfo.fundName,"金额下限转换为double类型错误");
                if (StringUtils.isNotEmpty(feeInfo.netValue)) { // 固定
                    double value = parseDoubleSafe(feeInfo.netValue,"固定手续费转换为double类型错误");
                    double result = temp - value;
                    feeInfo.netLowerBound = result;
                } else if (StringUtils.isNotEmpty(feeInfo.riskLevel)) {
                    double value = parseDoubleSafe(feeInfo.riskLevel,"折扣后的手续费转换为double错误");
                    double result = temp / (1 + value);
                    feeInfo.netLowerBound = result;
                } else if (StringUtils.isNotEmpty(feeInfo.fundType)) { // 手续费率
                    double value = parseDoubleSafe(feeInfo.fundType,"未折扣后的手续费转换为double错误");
                    double result = temp / (1 + value);
                    feeInfo.netLowerBound = result;
                }
            }
            // 按扣除手续费后的金额下限升序排列
            Collections.sort(feeInfoList, new Comparator(){
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFee((FundInfo) o1, (FundInfo) o2);
                }
                public int compareFee(FundInfo fundInfo1, FundInfo fundInfo2) {
                    // Returns 1, 0 or -1 by comparing the doubles directly. Collections.sort is
                    // stable, so tiers with equal bounds keep their relative order.
                    if (fundInfo1.netLowerBound > fundInfo2.netLowerBound) {
                        return 1;
                    } else if (fundInfo1.netLowerBound == fundInfo2.netLowerBound) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
                // The caller's list is now reordered by netLowerBound. Each tier covers [its
                // bound, next bound), the last tier also covers everything above its bound, and a
                // target below the first bound returns null.
                for (int i = 0; i < feeInfoList.size(); i++) {
                    FundInfo feeInfo = feeInfoList.get(i);
                    if (i == feeInfoList.size() - 1) {
                        if (target >= feeInfo.netLowerBound) {
                            return feeInfo;
                        }
                    } else {
                        if (target >= feeInfo.netLowerBound
                                && target < feeInfoList.get(i + 1).netLowerBound) {
                            return feeInfo;
                        }
                    }
                }
                return null;
            }
        }


    /**
     * 将json数据变成手续费信息集合
     */
    public static List<FundInfo> parseFeeTiers(JSONObject jsonObject) {
        // The list stays empty when productFeeGsons is missing, because getJSONArray then throws a
        // JSONException that is logged below.
        List<FundInfo> feeInfoList = new ArrayList<FundInfo>();
        try {
            JSONArray array = jsonObject.getJSONArray("productFeeGsons"); // 获取手续费信息公式规则

            if (array != null) {
                // Each element is turned back into a JSON string and read by Gson as a FundInfo,
                // keeping the server's order.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject fee = array.optJSONObject(i);
                    Gson gson =new Gson();
                    String json=fee instanceof JSONObject?NBSJSONObjectInstrumentation.toString(fee):fee.toString();
                    Type type=new TypeToken<FundInfo>() { }.getType();
                    FundInfo feeInfo=(FundInfo) (gson instanceof Gson?NBSGsonInstrumentation.fromJson(gson,json,type):gson.fromJson(json,type));
                    feeInfoList.add(feeInfo);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        } catch (Exception e) {
            // Any other exception, such as one from an element that is not an object, ends the
            // loop. Tiers parsed before it are still returned.
            Logger.error(TAG, e.getMessage());
        }
        return feeInfoList;
    }
}
