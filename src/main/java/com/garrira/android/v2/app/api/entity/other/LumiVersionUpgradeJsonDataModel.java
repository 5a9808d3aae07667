/*
 * Holds a single url string.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LumiVersionUpgradeJsonDataModel extends JsonModel {
     public String url;
}
