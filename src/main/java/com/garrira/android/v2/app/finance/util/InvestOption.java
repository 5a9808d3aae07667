/*
 * Enumerates four investment options, each tied to a short numeric code string returned by getCode
 * and to a display name set in the constructor.
 */
package com.garrira.android.v2.app.finance.util;

public enum InvestOption {
	BUY_INSURANCE("0", "购买信用险"),
	USE_BONUS("1", "投资券抵扣"),
	AUTO_INVEST("2", "自动成交"),
	CASH_AVAILABLE("3", "仅预约可变现项目");
    private String name;
    private String code;

    private InvestOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

	public String getCode() {
		return code;
	}

}
