/*
 * Combines limits, a notification wrapping an xjyTip, an account type and upgrade block, and the
 * contracts list, whose entries lose name and link when parceled.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PayCardContractDataModel extends JsonModel {
    public PCLimitInfoEntity limitInfo;
    public PCNotificationEntity notification;
    public LboInfoEntity lboInfo;
    public List<PCContractsEntity> contracts;

    public static class PCNotificationEntity {
        public XjyTipEntity xjyTip;

    }

    public static class LboInfoEntity {
        public String ljbAccountType;
        public boolean extLJBupGrade;
        public String extLJBupGradeSchema;
    }
}
