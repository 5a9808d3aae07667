/*
 * Holds the pre-check result for an investment, including the risk match, a session id, and an
 * optional list of split orders, each with its own amount and sid.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ProductInvestPreCheckJsonDataModel extends JsonModel implements Serializable {
    public String code;
    public String message;

    /**
     * This is a boxed Boolean, so it reads null when unset; unboxing it in a condition then throws
     * NullPointerException.
     */
    public Boolean isRiskLevelMatch;
    public String riskLevel;
    public String riskLevelDesc;
    public String productRiskLevelDesc;

    public String fundInvestMethod;
    public String sid;
    public String paymentMethod; // 该字段只有在闪电转认购时才返回(指定paymentMethod)
    public boolean isABTest;// 是否闪电转认购visible评级AB测试

    public List<SplitOrder> splitOrderList;//活动抽检的时候拆单的列表

    public String productId;

    public String bridgeProductId;//桥梁业务管控桥梁产品id

    public static class SplitOrder implements Serializable {
        public String amount;
        public String sid;
    }
}
