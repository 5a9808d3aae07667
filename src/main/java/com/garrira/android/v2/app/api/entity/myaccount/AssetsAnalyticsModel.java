/*
 * Data holder for asset and income figures. incomeStatistic and asset group display entries,
 * mostly Entity records of text, remark, type, schema and unit strings. It has no behavior, and
 * accountInsuranceSwitch is false unless assigned.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AssetsAnalyticsModel extends JsonModel {

    public IncomeStatisticEntity incomeStatistic;
    public AssetEntity asset;
    public boolean accountInsuranceSwitch;

    public static class IncomeStatisticEntity {
        public Entity receivedIncome;
        public Entity yesIncome;
        public Entity deadDate;
        public Entity investTicketIncome;
        public Entity giftIncome;
        public Entity investProductIncome;
        public Entity inviteIncome;
    }

    public static class AssetEntity {
        public Entity allAmount;
        public Entity fundAmount;
        public BankStatusEntity bankStatus;
        public Entity demand;
        public Entity regular;
        public Entity highEnd;
        public Entity OnEntrustAmounts;
        public Entity balanceAmount;
        public Entity frozenAmount;
        public Entity vspArea;
        public Entity peer2peer;

        /**
         * This type is the top-level nested yesIncomeDescEntity, not a class inside AssetEntity,
         * so refer to it as AssetsAnalyticsModel.yesIncomeDescEntity.
         */
        public yesIncomeDescEntity yesIncomeDesc;

        public static class BankStatusEntity {
            public String text;
            public String remark;
        }

    }

    public static class yesIncomeDescEntity {
        public String title;
        public List<String> desc;
    }

    /**
     * Shared by both IncomeStatisticEntity and AssetEntity; every figure is kept as a string, so
     * parse text before any arithmetic.
     */
    public static class Entity {
        public String text;
        public String remark;
        public String textType;
        public String schema;
        public String unit;
    }

}
