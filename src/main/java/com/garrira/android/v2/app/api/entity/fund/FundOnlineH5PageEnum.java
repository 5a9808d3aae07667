/*
 * Names the online pages by lowercase sign strings, and getMatchValue turns a sign back into its
 * constant.
 */
package com.garrira.android.v2.app.api.entity.fund;

public enum FundOnlineH5PageEnum {

    TradeInfo("tradeinfo"),
    ReserveRedeem("reserveredeem"),
    FundShare("fundshare"),
    TradeToConfirm("tradetoconfirm"),
    YouxuanList("youxuanlist"),
    FundInvestSuccess("fundinvestsuccess"),
    AccountAmountDealSuccess("accountamountdealsuccess"),
    FundList("fundlist"),
    InvestDetail("investdetail"),
    ProductDetail("productdetail"),
    MyFund("myfund"),
    InvestConfirm("investconfirm"),
    FundChannel("fundchannel"),
    PeriodicalInvest("periodicalinvest");

    private String value;

    public String getValue() {
        return value;
    }

    FundOnlineH5PageEnum(String value) {
        this.value = value;
    }

    /**
     * Compares the input against each constant's value ignoring case, so "FundList" or "FUNDLIST"
     * returns FundList. Null or an unknown sign returns null instead of throwing, unlike valueOf,
     * which matches constant names and throws on a miss.
     */
    public static FundOnlineH5PageEnum getMatchValue(String value) {
        for (FundOnlineH5PageEnum A: FundOnlineH5PageEnum.values()) {
            if (A.getValue().equalsIgnoreCase(value)) {
                return A;
            }
        }
        return null;
    }

}
