/*
 * Turns three server card entities into one display model: an overall status plus, for each card
 * purpose (code "1" finance, "2" work, "3" repay), a label, a BindStatus and, while an unbind
 * request is pending, its request id and cancel flag. fromBankAccount reads a plan's card detail,
 * fromBinded reads a bound card with any pending change or unbind requests, and fromBinding reads
 * a card still awaiting verification. A purpose label left null means the card does not serve that
 * purpose, which hasWorkLabel and hasRepayLabel test.
 */
package com.garrira.android.v2.app.finance.model.paycard;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.BindedCardDataEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.BindingCardDataEntity;
import com.garrira.android.v2.app.api.entity.finance.paycard.PayCardSettingDataModel;

import java.util.List;

public class BankCardInfo implements Cloneable {
    public String cardId;
    public String bankCode;
    public String bankName;
    public String bankAccount;
    public String lastDigits;
    public String financeLabel;
    public BindStatus financeStatus;
    public String workLabel;
    public String repayLabel;
    public BindStatus workStatus;
    public BindStatus repayStatus;
    /**
     * Overall state of the card, separate from the per-purpose statuses above; the factories set
     * it from the validity flag, the pending requests or the binding stage.
     */
    public BindStatus status;
    /**
     * Raw comma-separated purpose codes as received, for example "1,3".
     */
    public String cardPurposes;
    // 绑定中
    public String authChannel;
    // 正在申请解绑的理财卡
    public int financeRequestId;
    // 正在申请解绑的工资卡
    public int workRequestId;
    // 正在申请解绑的还款卡
    public int repayRequestId;
    // 正在申请换卡
    public int changeRequestId;
    // 是否可以取消理财卡绑解
    public int financeCanCancel;
    // 是否可以取消工资卡绑解
    public int workCanCancel;
    // 是否可以取消还款卡绑解
    public int repayCanCancel;
    // 是否可以取消换卡
    public int changeCanCancel;

    /**
     * Delegates to copy; every field is a String, an enum or an int, so the shallow copy shares
     * nothing that can be changed.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
    
    public boolean hasWorkLabel() {
        return StringUtils.isNotEmpty(workLabel);
    }

    public boolean hasRepayLabel() {
        return StringUtils.isNotEmpty(repayLabel);
    }

    /**
     * A null argument yields an info with every field null or zero. status is HAS_BIND only when
     * isValid is exactly "1"; null, empty, "0" or any other value gives IS_BINDING.
     */
    public static BankCardInfo fromBankAccount(PayCardSettingDataModel.InvestPlanEntity.BankAccountDetailGsonEntity data) {
        BankCardInfo info = new BankCardInfo();
        if(data != null) {
            info.cardId = data.id;
            info.bankCode = data.bankCode;
            info.bankName = data.bankName;
            info.bankAccount = data.bankAccount;
            if(StringUtils.isNotEmpty(data.isValid) &&
                    "1".equals(data.isValid)) {
                info.status = BindStatus.HAS_BIND;
            }else {
                info.status = BindStatus.IS_BINDING;
            }
        }
        return info;
    }

    /**
     * Starts from HAS_BIND and labels each listed purpose, treating an empty purpose list as a
     * finance card alone. Pending requests are applied afterwards and overwrite those labels, so a
     * card listed as "1,2" with a pending unbind for "2" ends with a bound finance label, an
     * unbinding work label and overall RELIEVE_BIND.
     */
    public static BankCardInfo fromBinded(BindedCardDataEntity data) {
        BankCardInfo info = new BankCardInfo();
        if(data != null) {
            info.status = BindStatus.HAS_BIND;
            info.cardId = data.id;
            info.bankCode = data.bankCode;
            info.bankAccount = data.bankAccount;
            info.bankName = data.bankName;
            info.lastDigits = data.lastNumInBankAccount;
            info.cardPurposes = data.cardPurposeList;
            if(StringUtils.isNotEmpty(data.cardPurposeList)) {
                String[] purposes = data.cardPurposeList.split(",");
                if(purposes != null) {
                    // Unknown codes are skipped, and a repeated code just sets the same values
                    // again.
                    for(String p : purposes) {
                        if("1".equals(p)) {
                            info.financeLabel = "理财卡";
                            info.financeStatus = BindStatus.HAS_BIND;
                        }else if("2".equals(p)) {
                            info.workLabel = "工资卡";
                            info.workStatus = BindStatus.HAS_BIND;
                        }else if("3".equals(p)) {
                            info.repayLabel = "还款卡";
                            info.repayStatus = BindStatus.HAS_BIND;
                        }
                    }
                }
            }else {
                info.financeLabel = "理财卡";
                info.financeStatus = BindStatus.HAS_BIND;
            }
            
            
            // A card change under audit takes precedence: the per-purpose unbind list is not read
            // at all, and the purpose labels stay as set above.
            if(data.bankChangeCardStatus != null && data.bankChangeCardStatus.isInAudit) {
                info.status = BindStatus.RELIEVE_BIND;
                info.changeRequestId = data.bankChangeCardStatus.requestId;
                info.changeCanCancel = data.bankChangeCardStatus.canCancel ? 1 : 0;
            }else {
                List<BindedCardDataEntity.PurposeChangeCardStatusListEntity> list = data.purposeChangeCardStatusList;
                if(list != null) {
                    int size = list.size();
                    // Any entry marks the whole card as being unbound, even one whose purpose code
                    // matches none of the three below.
                    if(size > 0) {
                        info.status = BindStatus.RELIEVE_BIND;
                    }
                    for(int i=0; i<size; i++) {
                        BindedCardDataEntity.PurposeChangeCardStatusListEntity item = list.get(i);
                        // An entry may name a purpose missing from cardPurposeList; its label,
                        // status and request fields are set all the same, with canCancel stored as
                        // 1 or 0.
                        if("1".equals(item.cardPurpose)) {
                            info.financeLabel = "理财卡解绑中";
                            info.financeStatus = BindStatus.RELIEVE_BIND;
                            info.financeRequestId = item.requestId;
                            info.financeCanCancel = item.canCancel ? 1 : 0;
                        }else if("2".equals(item.cardPurpose)) {
                            info.workLabel = "工资卡解绑中";
                            info.workStatus = BindStatus.RELIEVE_BIND;
                            info.workRequestId = item.requestId;
                            info.workCanCancel = item.canCancel ? 1 : 0;
                        }else if("3".equals(item.cardPurpose)) {
                            info.repayLabel = "还款卡解绑中";
                            info.repayStatus = BindStatus.RELIEVE_BIND;
                            info.repayRequestId = item.requestId;
                            info.repayCanCancel = item.canCancel ? 1 : 0;
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * The card and every listed purpose start as IS_BINDING, and an empty purpose list again means
     * finance only. Unlike the other two factories, this one dereferences data without a null
     * check, so data must not be null.
     */
    public static BankCardInfo fromBinding(BindingCardDataEntity data) {
        BankCardInfo info = new BankCardInfo();
        info.status = BindStatus.IS_BINDING;

        info.cardId = data.id;
        info.bankCode = data.bankCode;
        info.bankAccount = data.bankAccount;
        info.bankName = data.bankName;
        info.lastDigits = data.lastNumInBankAccount;
        info.cardPurposes = data.cardPurposeList;
        info.authChannel = data.authChannel;
        
        if(StringUtils.isNotEmpty(data.cardPurposeList)) {
            String[] purposes = data.cardPurposeList.split(",");
            if(purposes != null) {
                for(String p : purposes) {
                    if("1".equals(p)) {
                        info.financeLabel = "理财卡待认证";
                        info.financeStatus = BindStatus.IS_BINDING;
                    }else if("2".equals(p)) {
                        info.workLabel = "工资卡待认证";
                        info.workStatus = BindStatus.IS_BINDING;
                    }else if("3".equals(p)) {
                        info.repayLabel = "还款卡认证中";
                        info.repayStatus = BindStatus.IS_BINDING;
                    }
                }
            }
        }else {
            info.financeLabel = "理财卡待认证";
            info.financeStatus = BindStatus.IS_BINDING;
        }
        
        return info;
    }
    
    /**
     * Object.clone copies the fields one by one and, since the class implements Cloneable, does
     * not throw here; any caught exception has its trace printed and leads to a null return.
     */
    public BankCardInfo copy() throws CloneNotSupportedException {
        BankCardInfo obj = null;
        try {
            obj = (BankCardInfo)super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return obj; 
    }

    public enum BindStatus {
        HAS_BIND(1, "绑定成功"),
        RELIEVE_BIND(2, "解绑中|换卡中"),
        IS_BINDING(3, "绑定中|未认证");

        private int code;
        private String label;

        private BindStatus(int code, String label) {
            this.code = code;
            this.label = label;
        }
    };
}
