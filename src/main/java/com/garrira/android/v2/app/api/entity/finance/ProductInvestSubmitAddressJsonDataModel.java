/*
 * Holds the address-submit response: a result id and message, a hint text, and a list of contract
 * entries that each carry only a link.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ProductInvestSubmitAddressJsonDataModel extends JsonModel{
    public String resultId;  // 响应代码
    public String resultMsg; // 响应文案
    public String information; // 提示
    public List<Cantract> cantract; // 合同

    public static class Cantract {
        public String link; // 链接
    }
}
