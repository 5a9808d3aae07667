/*
 * Lists the pages a cash-in check can start from, each with a code equal to its constant name and
 * a Chinese label. CashInController.trackCashIn compares fromPage against these codes.
 */
package com.garrira.android.v2.app.myaccount.security;

public enum CashInType {
    HOME("HOME", "首页"),
    INVESTMENT_FINISH("INVESTMENT_FINISH", "投资完成页"),
    RECHARGE_FINISH("RECHARGE_FINISH", "充值完成页"),
    CHANGE_INTO_FINISH("CHANGE_INTO_FINISH", "陆金宝主动转入完成页"),
    CASH_IN("CASH_IN", "取现流程页面"),
    AVAILABLE_AMOUNT("AVAILABLE_AMOUNT", "可用总金额");

    private String code;
    private String label;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return getCode();
    }

    CashInType(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
