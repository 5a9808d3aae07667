/*
 * Holds the reservation-confirm data: tip texts, amounts and fees as strings, signing and risk
 * fields, folded key/value items, contracts and a RiskTipContent. Its RiskTipContent reuses the
 * Items type nested in ProductInvestDetailJsonDataModel's Product.Extra.RiskTipContent, so changes
 * to that type change this model too.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ReserveConfirmJsonDataModel extends JsonModel implements Serializable {

    public String topTip; // 顶部提示文本
    public String isNeedOpenPafAccount; // 是否需要开通平安父母账户：Y(是)，N(否)
    public String depositCapitalAmount; // 保证期待款数额，单位：元，例如：10.00
    public List<Item> items;//折叠文案 数组
    public String ljbFreezeTip;  // ljb 冻结金额提示
    public String middleTip; // 预约确认付款弹窗标题，CONFIRM_RESERVATION: 确认预约还是预约确认付款（默认）
    /**
     * realOrderAmount holds the amount and realOrderAmountDisplay its display text; both are
     * strings, so the amount must be parsed before any arithmetic.
     */
    public String realOrderAmount; // 名义预约金额(代表当前产品的最大预约金额)
    public String realOrderAmountDisplay; // 名义预约金额展示
    public String tailFundAmount;  // 尾单金额
    public String riskLevel;
    public String riskLevelHint;

    public String disclaimerContent; // 协议
    public String hadReadSign;
    public String riskDescription; // 风险弹层header文案
    public String productName;
    public String toSign;

    public String readSign;

    public String contractTitle;//协议标题:例如：《侬E赚房贷反担协议》
    public String contractText;//协议文案
    public List<BookingContractDTO> bookingContractDTOList;//合同

    public String feeRate;//收取的手续费日利率
    public String feeAmountDisplay;//扣除的费率
    public String feeDesc;//说明文案

    public String insuranceFeeTip;
    public String insuranceFee;
    public String bookingInvestMode;//"booking_order"或"to_order"
    public String deductFeeMethod;//扣费方式
    public RiskTipContent riskTipContent;

    public static class RiskTipContent implements Serializable{
        public String signTitle;            //签名框标题
        public String readSignBtn;          //同意阅读并签名
        public String riskTip;
        public List<ProductInvestDetailJsonDataModel.Product.Extra.RiskTipContent.Items> items;

    }

    /**
     * A plain key/value pair for items, and a separate type from the Item classes in
     * ProductInvestDetailJsonDataModel even though the shape matches.
     */
    public static class Item implements Serializable {
        public String key;
        public String value;
    }

    public static class BookingContractDTO implements Serializable{
        public String contractLink; // 合同链接
        public String contractName; // 合同名称
    }
}
