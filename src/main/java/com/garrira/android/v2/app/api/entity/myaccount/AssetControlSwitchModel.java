/*
 * Holds a result id and a message, both as strings, with no behavior.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class AssetControlSwitchModel extends JsonModel {
    public String resultId;
    public String resultMsg;
}
