/*
 * Holds a single result code string with no other state.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PrivateEquityCancelModel extends JsonModel {

    public String code;
}
