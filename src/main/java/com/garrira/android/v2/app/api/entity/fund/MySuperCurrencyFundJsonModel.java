/*
 * Holds totals, a URL and a list of funds, each with its own profits and button actions.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class MySuperCurrencyFundJsonModel extends JsonModel {

    public String preProfit;
    public List<ItemData> data;
    public String totalProfit;
    public String url;
    public String marketValue;

    /**
     * This class is an inner class, not a static one, so each ItemData belongs to an enclosing
     * MySuperCurrencyFundJsonModel and can only be created through one, as outer.new ItemData().
     * The same holds for ButtonAction.
     */
    public class ItemData {

        public String productId;
        public String productName;
        public String fundCode;
        public String fundName;
        public String enable;
        public String hasBought;
        public String productCategory;
        public String holdAmount;
        public String preProfit;
        public String totalProfit;
        public List<ButtonAction> buttonAction;
        public String interestPerSevenDayDisplay;

    }

    public class ButtonAction {
        public String id;
        public String name;
        public String enable;
        public String fromProductId;
        public String toProductId;
    }

}
