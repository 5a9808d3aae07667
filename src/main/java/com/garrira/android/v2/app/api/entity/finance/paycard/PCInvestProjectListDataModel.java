/*
 * Holds a list of investable products plus an account type, a detail url and a tip. Each product
 * gives rate bounds and minimum, maximum, increment and first-time amounts, mostly as a raw string
 * with a display string, along with promotion, risk and promise fields and a confirm block made of
 * a title, description and name and value items. The product, confirm and item classes implement
 * Serializable, as does PCVersionControlEntity, so a product's whole object graph can be
 * serialized.
 */
package com.garrira.android.v2.app.api.entity.finance.paycard;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class PCInvestProjectListDataModel extends JsonModel {
    public String ljbAccountType;
    public String detailUrl;
    public String tip;
    public List<PCProductListEntity> productList;

    /**
     * Numeric values such as interestRate and maxInvestAmount are strings, so any arithmetic needs
     * parsing and a null or blank value must be handled first.
     */
    public static class PCProductListEntity implements Serializable {
        public String subProductCategory;
        public String productCategory;
        public String productName;
        public String maxFixInvestAmountDisplay;
        public String increaseFixInvestAmount;
        public String minInterestRate;
        public String firstIncreaseInvAmount;
        public String minInvestAmountDisplay;
        public String code;
        public String firstMaxInvestAmountDisplay;
        public String increaseInvestAmount;
        public String extLJBupGradeSchema;
        public String increaseInvestAmountDisplay;
        public String maxInvestAmount;
        public String firstMaxInvestAmount;
        public String id;
        public String interestRate;
        public boolean extLJBupGrade;
        public ConfirmInfoEntity confirmInfo;
        public String firstMinInvestAmount;
        public String interestRatePerSevenDay;
        public String maxFixInvestAmount;
        public String extDetailUrl;
        /**
         * These four start as empty strings, so a new instance reads "" for them while the other
         * string fields read null.
         */
        public String interestRateDisplay = "";
        public String minFixInvestAmountDisplay = "";
        public String increaseFixInvestAmountDisplay = "";
        public String firstMinInvestAmountDisplay = "";
        public String maxInvestAmountDisplay;
        public String minFixInvestAmount;
        public String interestRateDisplayName;
        public String displayName;
        public String firstIncreaseInvAmountDisplay;
        public String maxInterestRate;
        public String extPromotionDisplay;
        public String minInvestAmount;
        public String riskLevel;
        public boolean isNeedProductPromise;
        public String productPromiseUrl;

        public PCVersionControlEntity versionControl;

        /**
         * The confirm block and its items must stay Serializable, or serializing a product that
         * holds them fails with NotSerializableException.
         */
        public static class ConfirmInfoEntity implements Serializable {
            public String description;
            public String title;
            public List<ItemsEntity> items;

            public static class ItemsEntity implements Serializable {
                public String name;
                public String value;
            }
        }
    }
}
