/*
 * Holds an array of fund-group members, each with ids, a weight, amounts and descriptive text.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

public class ProductOTInvestAssignedAmountJsonDataModel extends JsonModel {

    public AssignedAmountItem[] fundGroupMembersList;

    public static class AssignedAmountItem {
        public long id;
        public long fundGroupId;
        /**
         * Weights and amounts are float, which keeps only about seven significant digits, so sums
         * of them are not exact decimal values.
         */
        public float fundWeight;
        public float investAmount;

        public long productId;
        public String fundCode; // 产品code
        public String fundName;
        public String fundType;
        public float twelveMonIncrease; // 近12月增长幅度
        public float minInvestAmount;
        public float increaseInvestAmount;

        public String investComment;
        public String shortInvestComment;
        public String orderNum;
    }
}
