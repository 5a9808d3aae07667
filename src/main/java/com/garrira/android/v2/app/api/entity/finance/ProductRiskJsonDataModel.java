/*
 * Holds a risk-check response with two levels of status: retCode and retMessage on the outer
 * object, and a separate code inside data. DataEntity carries the product's risk level, tip texts,
 * a secondInfo block with an entry link, and contract entries; the nested classes do not implement
 * Serializable.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class ProductRiskJsonDataModel extends JsonModel {
    public String retCode;
    /**
     * code : 100
     * sid : 20160308132006180e58c29d00000
     * productId : 1015762
     * productRiskLevel : 0星
     * tips : 您的风险承受评级为0星，仅可投资1星及以下产品。
     * riskDesc : 该产品风险程度高，适合风险承受能力评级高的合格投资人。
     * contracText : 勾选同意，确认勾选，表示本人已阅读上述"风险揭示"及附件后，接受《淘金贷借款协议》
     * secondInfo : {"title":"风险评估（测试）","secondTips":"您的风险承受评级为2星，该产品为3星及以上产品，无法进行投资。<p><br/></p><p style='text-align:left;margin-bottom:0px;margin-top:0px;'>您的评级仅可投资2星及以下产品。如需投资，你可以","entryInfo":{"title":"重新测试","schemaUrl":"lu://App/ProductRatingViewControllerV2"}}
     */

    public DataEntity data;
    /**
     * retCode : R0000
     * retMessage : 成功
     */
    public String retMessage;
    /**
     * Per the sample above, code and productId arrive as strings even when numeric, and secondInfo
     * arrives as a nested object whose keys match the fields of SecondInfoEntity and
     * EntryInfoEntity.
     */
    public static class DataEntity {
        public String code;
        public String sid;
        public String productId;
        public String productRiskLevel;
        public String tips;
        public String riskDesc;
        public String contracText;
        public String riskLevelHint;//风险测试
        public SecondInfoEntity secondInfo;
        public String contactTips;//风险提示投资称述栏提示
        /**
         * contract holds name and link pairs, separate from the single contracText string.
         */
        public List<ContractEntity> contract;
        public static class SecondInfoEntity {
            public String title;
            public String secondTips;
            public EntryInfoEntity entryInfo;

            public static class EntryInfoEntity {
                public String title;
                public String schemaUrl;
            }
        }
        public static class ContractEntity {
            public String name;
            public String link;
        }
    }
}
