/*
 * Holds the auto-purchase settings response: a code and message, an optional description block,
 * open and closed totals, and one options entry per auto-purchase item. The totals are Strings,
 * while each entry's amount is a BigDecimal, so it keeps decimal digits exactly.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.math.BigDecimal;
import java.util.List;

public class AutoInvestDataModel extends JsonModel {
    public String information;
    public String responseCode;
    public String responseMsg;
    public RelatedDescriptionEntity relatedDescription; // 自动购买相关描述，如果没有自动购买的情况，则不显示
    public String total;
    public String totalOpen;// 当前开启的数量
    public String totalClose;// 当前关闭的数量
    public List<OptionsEntity> options;

    public static class RelatedDescriptionEntity {
        public String header;
        public String body;
        public String footer;
    }

    public static class OptionsEntity {
        // 关于自动购买的详情，如果有的话，没有的话不需要
        public String type;// 类型，和investmentId组合起来用于去变自动购买的状态，有些类型没有id，那直接用类型就可以了
        public String productId;// product_id_type
        public String investmentId;// investment_id_type
        public String investmentRequestId;// investment_request_id_type
        /**
         * This is a primitive boolean, so a missing key reads as closed.
         */
        public boolean isOpen; // 自动购买是否开启，开启和关闭需要调用开启/关闭自动购买接口

        public ExtInfoEntity extInfo;

        public static class ExtInfoEntity {
            public String productDisplayName;//产品名称
            public String scheduleEndAt; //提示语下面的日期，需要使用当前的日期加2天，再调接口的时候也同样加这个日期，格式不用改变，例如：起息日24小时后
            public BigDecimal amount; //购买产品的金额，如果没有的话不需要展示这个
        }
    }
}
