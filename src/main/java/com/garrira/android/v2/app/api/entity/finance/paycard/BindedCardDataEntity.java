/*
 * Describes one bound bank card: its bank, account, string status and validity flags, purpose
 * list, a list of per-purpose change status entries and one bank-level change status. The two
 * nested status types have identical fields but are separate classes, so one cannot be assigned to
 * the other.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import java.util.List;

public class BindedCardDataEntity {
    public String bankCode;
    public String cardStatus;
    public String isValid;
    public String bankName;
    public String bankAccount;
    public String lastNumInBankAccount;
    public String id;
    public String isQuickPay;
    public String cardPurposeList;
    public List<PurposeChangeCardStatusListEntity> purposeChangeCardStatusList;
    public BankChangeCardStatusEntity bankChangeCardStatus;

    public static class PurposeChangeCardStatusListEntity {
        public String cardPurpose;
        public int requestId;
        public boolean isInAudit;
        public boolean canCancel;
        public String status;
    }

    public static class BankChangeCardStatusEntity {
        public String cardPurpose;
        public int requestId;
        public boolean isInAudit;
        public boolean canCancel;
        public String status;
    }
}
