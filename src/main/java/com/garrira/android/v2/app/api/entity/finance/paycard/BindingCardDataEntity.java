/*
 * Describes a card in the binding stage: bank, account, status, purposes, auth channel and a
 * string isAuthPass flag.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

public class BindingCardDataEntity {
    public String isAuthPass;
    public String bankCode;
    public String cardStatus;
    public String bankAccount;
    public String lastNumInBankAccount;
    public String id;
    public String bankName;
    public String cardPurposeList;
    public String authChannel;
}
