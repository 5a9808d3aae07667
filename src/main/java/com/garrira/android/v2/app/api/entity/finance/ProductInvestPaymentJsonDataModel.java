/*
 * Holds the payment-options response: flags for OTP, recharge and password state, the list of
 * Payment options, and one LjbPayment entry. Its nested Payment, Tips and LjbPayment types do not
 * implement Serializable.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ProductInvestPaymentJsonDataModel extends JsonModel {

    public String          warmPrompt;
    public String sid;      // 请求号 (格式:20160105100552000302090000014083)
    public String isNeedOtp; // 是否需要持卡人验证，1（需要）  2（不需要）

    public String isRecharge;   // 是否还需要充值操作，1（需要）  2（不需要） 线下产品才有

    public String isSetPassword; // 交易密码是否存在，1（存在）  2（不存在）

    public String otpChannel; // isNeedOtp 为1时才有

    public String supportedMethods; // paymentMethod的集合

    public LjbPayment ljbPayment;

    public List<Payment> payment;

    public String extraTips; // 适合于线上产品

    public static class Payment {
        public String amount;                   // 需要投资金额
        /**
         * availableAmount is a double while amount and paymentAmount are strings, so comparing
         * them needs parsing first; an unset availableAmount reads 0.
         */
        public double         availableAmount;     // 可用余额(如果可用余额只包含活期宝金额，则含还款期限列表(term)才有值)
        public String         paymentAmount;       // 支付金额
        public String paymentMethod;
        public String paymentTypeOption; // options 表示可选

        /**
         * Flags in this class use "1" and "2" strings, so a check must test the string value; a
         * null flag matches neither.
         */
        public String isPaymentTypeValid; // 支付是否合法 1 是  2 否

        public Tips           tips;                // 错误信息说明

        public String availableAmountDisplay;

        public String interestPerSevenDayDisplay;
        public String minusPaymentDisplay;
        public String amountMinusDisplay;

        public String amountDisplay;
        public String paymentDisplay;
        public String payMmfProductId;
        public String bankName;
        public String bankAccountNo;

        public static class Tips {
            public String title;
            public List<String> content;
        }
    }

    public static class LjbPayment {
        public String paymentTips;
        public String paymentAmount;
        public String paymentMethod;
    }
}
