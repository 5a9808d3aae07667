/*
 * Holds a compliance status reply as strings: an asset limit, a recharge amount description and a
 * list of audit entries, each with type description, audit status and media type.
 */
package com.garrira.android.v2.app.api.entity.privateequity;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PEComplianceStatusDataModel extends JsonModel{

    public String assetLimit;
    public String needRechargeAmountDesc;
    public List<AuditStatusEntity> auditStatus;

    public static class AuditStatusEntity {
        public String typeDesc;
        public String auditStatus;
        public String mediaType;
    }

}
