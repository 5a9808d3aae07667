/*
 * Builds a tree of public-field classes. specialData holds a title and a list of entries, and each
 * entry holds range and period strings plus a RateEntity of value strings, a unit and extra text.
 * Every nested type also implements Serializable, which Java serialization requires of each object
 * it reaches in the tree.
 */
package com.garrira.android.v2.app.api.entity.finance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;
import java.util.List;

public class FastInvestDataModel extends JsonModel implements Serializable{
    public SpecialDataEntity specialData;

    public static class SpecialDataEntity implements Serializable {
        public String title;
        public List<SpecialEntity> special;
    }

    public static class SpecialEntity implements Serializable {
        public String link;
        public String type;
        public int address;
        public String listType;
        public String investRateDesc;
        public String minRate;
        public String maxRate;
        public String investPeriod;
        public String investPeriodDesc;
        public RateEntity rate;
    }

    public static class RateEntity implements Serializable {
        public String frontInfo;
        public List<String> value;
        public String unit;
        public String additionInfo;
    }
}
