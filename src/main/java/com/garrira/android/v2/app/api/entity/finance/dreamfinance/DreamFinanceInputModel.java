/*
 * Describes the inputs for a dream finance plan: a show type, the plan type code and name,
 * question items and a list of detail entries. Each DreamPlansDetail gives lower and upper bounds,
 * a unit, a list of choices and a default, given both as an index and as a string. The
 * DREAM_PLAN_DETAIL_TYPE constants are the string codes "1" to "5".
 */
package com.garrira.android.v2.app.api.entity.finance.dreamfinance;

import com.garrira.android.v2.app.api.entity.other.QuestionItem;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

public class DreamFinanceInputModel extends JsonModel {

    public String showType;
    public String investPlansType;
    public String investPlansTypeName;
    public ArrayList<QuestionItem> questionItemList;
    public ArrayList<DreamPlansDetail> dreamPlansDetailDTOList;

    public static class DreamPlansDetail {
        public String plansLower;
        public String plansName;
        public String plansUpper;
        public String plansUnit;
        public ArrayList<String> plansList;
        public String planAttribute;
        public String planType;
        /**
         * defaultIndex reads 0 when unset, which selects the first entry of plansList; that lookup
         * fails on an empty or null list.
         */
        public int defaultIndex;
        public String planDefault;
    }

    // planDetailType
    public final static String DREAM_PLAN_DETAIL_TYPE_AGE = "1";
    /**
     * These codes are strings, so compare them with equals rather than ==.
     */
    public final static String DREAM_PLAN_DETAIL_TYPE_INVEST = "2";
    public final static String DREAM_PLAN_DETAIL_TYPE_RATE = "3";
    public final static String DREAM_PLAN_DETAIL_TYPE_INVEST_YEAR = "4";
    public final static String DREAM_PLAN_DETAIL_TYPE_EXPECT_AMONT = "5";


}
