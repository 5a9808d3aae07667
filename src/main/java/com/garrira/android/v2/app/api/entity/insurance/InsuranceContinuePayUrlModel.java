/*
 * Holds the policy number, path, tbsn value and URL for continuing an insurance payment.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class InsuranceContinuePayUrlModel extends JsonModel {

    public String applyPolicyNo;
    public String path;
    public String tbsn;
    public String url;
}
