/*
 * Carries a patch's version and url, both empty strings rather than null until assigned.
 */
package com.garrira.android.v2.base.common;

import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * app热修复返回json解析对象
 */

public class HotFixPatchModel extends JsonModel {
    public String version = "";
    public String url = "";
}
