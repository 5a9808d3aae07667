/*
 * Holds a list of categories from a reply. Each category has a display name, an icon id, a display
 * flag and its own entries. Each entry carries a name, a count, a list type, a link, display texts
 * and an optional promotion.
 */
package com.garrira.android.v2.app.api.gson;

import com.garrira.android.v2.app.api.entity.finance.Promotion;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class CategorySetGson extends JsonModel {

    public List<Category> data;

    public static class Category {
        public String displayName;
        public String iconId;
        /**
         * A missing key leaves this false.
         */
        public boolean needDisplay;
        public List<Data> data;

        public static class Data {
            public String name;
            /**
             * An int, so a missing key reads as 0 rather than null.
             */
            public int countsInfo;
            public String listType;
            public String schemaLink;
            public String displayType;
            public String introduce;
            public String interestRateDisplay;
            public String investPeriodDisplay;
            public String minInvestAmountDisplay;
            public Promotion promotion;
        }
    }
}
