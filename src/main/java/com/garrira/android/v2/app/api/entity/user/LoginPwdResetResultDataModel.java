/*
 * Adds no fields; it is a distinct reply type over JsonModel.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

public class LoginPwdResetResultDataModel extends JsonModel {
}
