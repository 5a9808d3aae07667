/*
 * Gathers what a periodic-investment setup needs. The bank account detail, contracts, pay-date
 * info and recharge info reuse nested types of ReservedPlanInfoJsonModel, while
 * ProductDetailEntity is declared here.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.app.api.entity.finance.ReservedPlanInfoJsonModel;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundPeriodicalInvestJsonModel extends JsonModel {

    public ReservedPlanInfoJsonModel.DataEntity.BankAccountDetailDTOEntity bankAccountDetailDTO;
    public String contractInfo;
    public List<ReservedPlanInfoJsonModel.DataEntity.ContractsEntity> contracts;
    public ReservedPlanInfoJsonModel.PlanPayDateInfoEntity planPayDateInfo;
    public ProductDetailEntity productDetail;
    public ReservedPlanInfoJsonModel.DataEntity.RechargeInfoEntity rechargeInfo;

    public static class ProductDetailEntity {

        public String displayName;
        public String productId;
        public String riskLevel;
        public String riskLevelDisplay;
        public String riskLevelName;
        public String fundCode;
        /**
         * The three amount limits are longs that default to 0 when not set, while the fee and the
         * status flag stay strings.
         */
        public long minInvestAmount;
        public long maxInvestAmount;
        public long increaseInvestAmount;
        public String buyerTransactionFee;
        public String onlineStatusFlag;

    }

}
