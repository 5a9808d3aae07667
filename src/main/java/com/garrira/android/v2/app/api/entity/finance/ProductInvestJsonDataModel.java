package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * code is a String, so the values listed below are matched as text, for example "102010", not as
 * numbers.
 */
public class ProductInvestJsonDataModel extends JsonModel {

    // 0：全融云业务完成；1：余额支付成功；2：余额不足，跳转补充支付页面；3：余额不足，弹层选择卢币支付；4：还需持卡人验证；5：还需短信验证; 6：当前交易密码未设置, 9：密钥已过期，请刷新之后重新投资;
    // 101:您的风险承受评级为2星，该产品为3星及以上产品，无法进行投资。
    // 102:您的风险承受评级为2星，该产品为3星及以上产品，无法进行投资。
    // 100:您的风险承受评级为0星，仅可投资1星及以下产品。请您重新进行风险评级测试。
    // 103:您的风险承受评级为0星，仅可投资1星及以下产品。请您重新进行风险评级测试。
    // 104:将达到最大应答次数，不允许再评测
    // 105:您的风险承受评级为3星，该产品为3星及以上产品，可以投资。
    // 110:未完成维权确认，不可继续维权测评
    // 120:购买时间校验
    // 121：合格投资人资格校验失败，需去申请
    // 102010:您投资的产品风险等级超出您的风险测评等级，请充值绑卡后投资。
    // 102012:风险承受能力评级已过期，仅可投资静享型与进取型产品。需重新评测

    public String code;
    /**
     * Primitive, so a response without this field reads as no match.
     */
    public boolean isRiskLevelMatch;
    public boolean needWithholding;

    public String message;
    public String locked;

    public String investmentRequestId; // 请求号
    public String trxId;          // 交易请求号（28位日期+28位phone+9位数字组成的）sid值
    public String paymentMethod;  // 支付方式标读  （线上：03 线下：04 回款：06）
    public String sourceType;     // 业务来源（17 app 15 WX 安易投标识为9）
    public String productType;    // 产品渠道（invest标准 invest_integration外部渠道）
    public String salesArea;      // 我要理财 【sales_area 取 finance_online 去Invest】
    public String tradingMode;    // line（线上）offline（线下）
    public String productCategory;
    /**
     * Kept as text in the form shown, e.g. 20150403; parse it before any date arithmetic.
     */
    public String valueDate;  // 请求发起时间（最近的产品放款时间 格式20150403)
}
