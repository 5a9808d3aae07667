/*
 * Holds a return code and message as plain strings.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class PhoneConfirmJsonData extends JsonModel{
    public String retCode;
    public String retMessage;
}
