/*
 * Holds a return code and message as plain strings, with no logic.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LHBCancelModel extends JsonModel {

    public String retCode;
    public String retMessage;
}
