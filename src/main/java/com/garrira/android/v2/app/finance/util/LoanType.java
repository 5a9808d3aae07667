/*
 * Enumerates loan and transfer types, each pairing an uppercase code string, exposed through
 * getCode, with a display name held by the constant.
 */
package com.garrira.android.v2.app.finance.util;

public enum LoanType {

	B2C("TRANSEFER_B2C", "B2C转让"),
	P2P("LOAN_P2P", "P2P"),
	LC("LOAN_LC", "LC"),
	BXT("TRANSFER_BXT", "BXT转让"),
	ZG("LOAN_ZG", "资管"),
	PE("LOAN_PE", "私募");

    private String name;
    private String code;

    private LoanType(String code, String name) {
        this.code = code;
        this.name = name;
    }

	public String getCode() {
		return code;
	}

}
