/*
 * Holds income display entries, a yesIncomeDesc description and a list of recent daily incomes.
 */
package com.garrira.android.v2.app.api.entity.myaccount;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class IncomesAnalyticsDataModel extends JsonModel {

    public Entity deadDate;
    public Entity yesIncomeAmount;
    public Entity receivedIncome;
    public YesIncomeDescEntity yesIncomeDesc;
    public RecentIncomeEntity recentIncome;

    public static class RecentIncomeEntity {

        public String title;
        public List<IncomeDateListEntity> incomeDateList;
    }

    /**
     * Both yesIncome and incomeDate are strings, so sorting or summing them needs parsing first.
     */
    public static class IncomeDateListEntity {

        public String yesIncome;
        public String incomeDate;

    }
    public static class YesIncomeDescEntity {
        public String title;
        public List<String> desc;
    }

    /**
     * Has the same fields as AssetsAnalyticsModel.Entity but is a separate type, so the two are
     * not assignable to each other.
     */
    public static class Entity {

        public String text;
        public String remark;
        public String textType;
        public String schema;
        public String unit;

    }

}
