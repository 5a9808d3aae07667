/*
 * Declares no fields of its own; everything it holds comes from JsonModel.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ChargeApplyJsonModel extends JsonModel {
}
