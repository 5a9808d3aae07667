package com.brirovo.trade.entity;

/**
 * A broker the user has signed with: the broker's company id and the user's trading account there.
 */
public class SignInfoEntity {

    private final int companyId;
    private final String cuacctCode;

    public SignInfoEntity(int companyId, String cuacctCode) {
        this.companyId = companyId;
        this.cuacctCode = cuacctCode;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCuacctCode() {
        return cuacctCode;
    }
}
