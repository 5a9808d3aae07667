/*
 * Carries the message and code strings returned for a compliance upload.
 */
package com.garrira.android.v2.app.api.entity.privateequity;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PEComplianceUploadResultDataModel extends JsonModel{

    public String message;
    public String code;
}
