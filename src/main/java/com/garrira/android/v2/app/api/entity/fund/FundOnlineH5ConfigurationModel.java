/*
 * Holds the configured online pages and finds one by its sign through getOnlinePage.
 */
package com.garrira.android.v2.app.api.entity.fund;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FundOnlineH5ConfigurationModel extends JsonModel {

    public List<OnlinePage> onlinePageList;

    /**
     * Returns the first page whose sign matches pageSign ignoring case, so "TradeInfo" finds
     * "tradeinfo". With duplicates the earlier entry wins, and a null list, a null sign or no
     * match gives null.
     */
    public OnlinePage getOnlinePage(String pageSign) {
        if(onlinePageList != null && pageSign != null) {
            for (OnlinePage op : onlinePageList) {
                if (pageSign.equalsIgnoreCase(op.pageSign)) {
                    return op;
                }
            }
        }
        return null;
    }

    public static class OnlinePage {
        public String pageSign;
        public String pageUrl;
        public String needLogin;
    }

}
