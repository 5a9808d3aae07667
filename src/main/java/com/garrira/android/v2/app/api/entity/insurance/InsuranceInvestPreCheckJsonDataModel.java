/*
 * Pre-check result for an insurance purchase: risk levels and texts, a match flag, payment method
 * and split orders.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class InsuranceInvestPreCheckJsonDataModel extends JsonModel implements Serializable{
    public String message;
    public String productId;
    public String sid;
    public String code;
    public String riskLevelDesc;
    /**
     * Boxed Boolean, so it is null when unset, while the primitive isABTest defaults to false.
     */
    public Boolean isRiskLevelMatch;
    public String paymentMethod;
    public boolean isABTest;
    public String riskLevel;
    public String productRiskLevelDesc;
    public List<SplitOrder> splitOrderList;

    public static class SplitOrder implements Serializable{
        public String amount;
        public String sid;
    }
}
