package com.garrira.android.v2.privateequity;

import com.garrira.android.v2.fund.FundProductBaseController;

import org.json.JSONObject;

/**
 * Page of one private-fund tab, and of the fixed-income page embedded in the private-equity list.
 * While intercepting, the page's tasks stay with the page and do not reach the hidden list.
 */
public class PrivateEquityProductController extends FundProductBaseController {

    private boolean interceptAllTaskParser;

    public void setInterceptAllTaskParser(boolean intercept) {
        this.interceptAllTaskParser = intercept;
    }

    /** Puts the sort tabs back to their defaults, with no grid filter chosen. */
    public void resetFixIncomePageTab() {
        if (sortContainer != null) {
            sortContainer.clearGridFilter();
            sortContainer.applyDefaultSort();
        }
    }

    @Override
    protected void subControllerJsCallBack(JSONObject jsonObject) {
        if (!interceptAllTaskParser) {
            super.subControllerJsCallBack(jsonObject);
        }
    }
}
