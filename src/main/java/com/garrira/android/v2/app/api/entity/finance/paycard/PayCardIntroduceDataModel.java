/*
 * Holds an introduction's data: a question url, a notification with title, subtitle, steps and sub
 * modules, existence and permission flags, plan count maximums and the product's ids, categories
 * and rate displays. Existence flags such as isInvestListExist are strings, while hasInvestProduct
 * and the allowTo flags are booleans.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PayCardIntroduceDataModel extends JsonModel {
    public String generalQuestionUrl;
    public NotificationEntity notification;
    public boolean hasInvestProduct;
    public String isInvestListExist;
    public String isRepayListExist;
    public boolean allowToAddInvestPlan;
    public boolean allowToAddRepayPlan;

    public String isLoanCardExist;
    public String isFinanceCardExist;
    public String isSalaryCardExist;
    /**
     * These counts are int here but String in PayCardPlanListDataModel, so moving values between
     * the two needs conversion.
     */
    public int maxInvestPlanCount;
    public int maxRepayPlanCount;
    public String productId;
    public String shareProductCategory;
    public String productName;
    public String productCategory;
    public String subProductCategory;
    public String InterestRateDisplay;
    public String minInterestRateDisplay;
    public String maxInterestRateDisplay;
    public String investPlanId;
    public boolean planSwitch;

    public static class NotificationEntity {
        public String title;
        public List<String> steps;
        public List<SubModuleEntity> subModule;
        public String subTitle;

        public static class SubModuleEntity {
            public String id;
            /**
             * title and desc start as empty strings, while id and icon start as null.
             */
            public String title = "";
            public String desc = "";
            public String icon;
        }
    }
}
