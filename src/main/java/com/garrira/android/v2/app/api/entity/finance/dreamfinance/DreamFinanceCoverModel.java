/*
 * Holds two lists, ads each with a name and url, and plans each with a name, an investPlansType
 * code and a description. The two string constants are static, so they belong to the class and are
 * not part of any instance's data.
 */
package com.garrira.android.v2.app.api.entity.finance.dreamfinance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;

public class DreamFinanceCoverModel extends JsonModel {

    public ArrayList<DreamFinanceCoverAds> ads;
    public ArrayList<DreamFinanceCoverPlans> plans;

    public static class DreamFinanceCoverAds {
        public String name;
        public String url;
    }

    public final static String DREAM_FINANCE_PLANS_NAME = "plans_name";
    public final static String DREAM_FINANCE_PLANS_TYPE = "plans_type";

    /**
     * investPlansType is a string code, the same field name and type that DreamFinanceInputModel
     * uses.
     */
    public static class DreamFinanceCoverPlans {
        public String name;
        public String investPlansType;
        public String desc;
    }
}
