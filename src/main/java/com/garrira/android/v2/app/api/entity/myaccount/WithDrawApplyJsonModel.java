package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * 提现
 */
public class WithDrawApplyJsonModel extends JsonModel {

}
