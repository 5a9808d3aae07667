/*
 * Wraps a single account DTO field whose type is nested in AccountBusinessModel.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PABankAccountJsonModel extends JsonModel {
    public AccountBusinessModel.PingAnAccDTO pingAnAccDTO;

}
