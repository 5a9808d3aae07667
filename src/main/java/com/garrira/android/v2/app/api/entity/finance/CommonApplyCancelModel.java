package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Holds a cancel result: retCode, whose values are listed beside it, plus message and code.
 */
public class CommonApplyCancelModel extends JsonModel{
    public String retCode; //0 成功 "2 id不存在"   "3 状态错误"   "4 过时" "5 其他错误"
    public String  message;
    public String code;

}
