/*
 * Holds the reservation-check screen data: title and tip texts, a button name, a sid, several
 * string flags and settings, and a list of candidate products. Each ProductList entry has its own
 * copy of rate, period, risk and display fields plus property tags, separate from ProductInfo.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ReserveCheckJsonDataModel extends JsonModel implements Serializable {

    public String title;
    public String topTips;
    public String bottomTips;
    public String topSubTips;
    public String bottomSubTips;
    public String listTitle;
    public List<ProductList> productList;
    public String btnName;
    public String sid;
    public String isOpenLjb;
    public String searchMatchType;
    public String readMore;
    public String prefixTitle;
    public String suffixTitle;
    public String accountType;

    public static class ProductList implements Serializable {
        /**
         * id, numOfInstalments and extOnlineDianjinCount are ints, and the ext flags below are
         * booleans, so unset values read 0 or false rather than null.
         */
        public int id;
        public String code;
        public String interestRate;
        public String interestRateDesc;
        public String investPeriod;
        public String investPeriodUnit;
        public String price;
        public String riskLevel;
        public String displayName;
        public String productCategory;
        public String schemaLink;
        public String productType;
        public String productStatus;
        public String salesChannel;
        public int numOfInstalments;
        public String extInvestPeriodDisplay;
        public String extInterestRateDisplay;
        public String extMinInvestAmountDisplay;
        public String extMinHoldingDaysDisplay;
        public String extInvestAmoutUnitDisplay;

        public String extProductNameDisplay;
        public int extOnlineDianjinCount;

        public boolean extIsSpecialGroup;
        public boolean extForCarOwner;

        public boolean extCanWithHold;
        public boolean extIsVipGroup;

        public boolean extProductLineNewUser;

        /**
         * Tags here carry a type field that ProductInfo.TagInfo lacks, so the two types cannot be
         * swapped.
         */
        public List<ProductPropDtoList> productPropDtoList;

        public static class ProductPropDtoList implements Serializable {
            public String name;
            public String desc;
            public String type;
        }
    }
}
