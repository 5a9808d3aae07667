/*
 * Maps short channel keys to the value string paired with each constant. valueForKey scans the
 * constants in declaration order and returns the first match; for example "xinke" gives
 * "new_area", while an unknown "foo" is returned unchanged.
 */
package com.garrira.android.v2.app.finance.util;

public enum FinanceListChannel {
    XINKE("xinke", "new_area"),
    VIP("vip", "vip"),
    ANE("ane", "an_e"),
    WSQB("wsqb", "linghuobao"),
    ZJRS("zjrs", "zhujiang_age"),
    PIAOJU("piaoju", "an_ying_bill"),
    MIXED("mixed", "quick_invest"),
    ALL("all", "financial_list"),
    YLX("ylx", "fuying_life"),
    ZHUANXIANG("zhuanxiang", "zhuangxiang_area"),
    /**
     * P2P_TRANSFER and B2C_TRANSFER share the value "transfer_area".
     */
    P2P_TRANSFER("p2p_transfer", "transfer_area"),
    B2C_TRANSFER("b2c_transfer", "transfer_area"),
    DIANJIN("dianjin", "gold_plan"),
    BIANXIANTONG("bianxiantong", "bxt_list"),
    YUEGUJIAO("yuegujiao", "yuegujiao");

    private String key;
    private String value;

    FinanceListChannel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null key matches no constant, because String.equals(null) is false, so null is returned.
     */
    public static String valueForKey(String key) {
        for (FinanceListChannel channel : values()) {
            if (channel.key.equals(key)) {
                return channel.value;
            }
        }

        return key;
    }
}
