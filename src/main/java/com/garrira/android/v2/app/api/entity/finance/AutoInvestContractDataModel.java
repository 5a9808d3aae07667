/*
 * Holds the auto-purchase agreement screen data: a list of agreements with name, link and content,
 * plus the confirm button label and an optional line of text for the page bottom.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AutoInvestContractDataModel extends JsonModel {
    public List<ContractListEntity> contractList; // 协议链接
    public String confirmTxt; // 底部的确定按钮字样，例如‘同意以上协议’
    public String openTxt; // 底部还有一行文字，如果有的话，请在页面底部单独展现，例如‘开通后，将自动使用51.17元购买1个月的信托产品，起息日24小时后。’

    public static class ContractListEntity {
        public String contractName; // 协议的内容，例如“《自动购买服务条款》”
        public String link; // 协议对应的h5链接
        public String contractContent;
    }
}
