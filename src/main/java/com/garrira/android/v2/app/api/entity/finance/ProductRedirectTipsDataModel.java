/*
 * Holds the text, flags, target URL and signature for a redirect prompt.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ProductRedirectTipsDataModel extends JsonModel {

    public String title;
    public String content;
    public String isForce;  // 能否取消跳转（1禁用跳转  0可取消）
    public String needDrain;    // 1 需要流量池  0不需要
    public String directionName;     // 用户直接确认后跳转的页面名称
    /**
     * Because this is an int, 0 and any negative value fall on the no-wait side, while a value
     * such as 3 falls on the forced-wait side.
     */
    public int countDownLimit; // 如果值大于0，必现弹层，强制等待时间；如果值小于1，必现弹层，不含强制等待时间
    public String schemaUrl;    // 用户选择其他产品后跳转的URL， 如果异常，可能会出现为空状态；
    public String signature;         // 拼接于schemaUrl之后，计算出：schemaUrl+ signature 后的签名；（如果槽位不足逻辑跳转）
}
