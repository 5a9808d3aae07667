/*
 * Holds a return code, a message and success text as plain strings.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LJBUpgradeJsonDataModel extends JsonModel{
    public String retCode;
    public String retMessage;
    public String successText;
}
