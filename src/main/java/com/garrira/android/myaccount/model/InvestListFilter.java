/*
 * Holds the invest list's filter and paging settings and maps them to request values. tabIndex
 * picks the status string and the search type, and productType picks a display label. A non-empty
 * keyword other than ALL overrides the search type.
 */
package com.garrira.android.myaccount.model;

import android.text.TextUtils;

import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;

import java.util.ArrayList;
import java.util.List;

public class InvestListFilter {
    public int tabIndex;
    public List<InvestListState> investItems = new ArrayList<>();
    public List<AccountInvestListBusinessModel.TypeNameEntity> typeNames;
    public String productType = "FINANCE";
    public List<AccountInvestListBusinessModel.FilterNameEntity> filterNames;
    public int sortType;
    public int pageNum = 1;
    public String keyword = "";
    public AccountInvestListBusinessModel.AssetIncome assetIncome;
    public AccountInvestListBusinessModel.AssetEntity asset;

    /**
     * Tab 0 gives ONGOING, tab 2 gives FINISH, and tab 1 or any other value gives APPLY. For
     * example, a tabIndex of 5 is sent as APPLY.
     */
    public String getStatusParam() {
        String status;
        switch (tabIndex) {
            case 0:
                status = "ONGOING";
                break;
            case 1:
                status = "APPLY";
                break;
            case 2:
                status = "FINISH";
                break;
            default:
                status = "APPLY";
                break;
        }

        return status;
    }

    /**
     * productType must not be null, because a switch on a null String throws NullPointerException.
     * The default FINANCE, like any unlisted value, falls to 我的理财.
     */
    public String getTypeLabel() {
        String label;
        switch (productType) {
            case "DEMAND":
                label = "活期";
                break;
            case "REGULAR":
                label = "定期";
                break;
            case "PEER2PEER":
                label = "网贷";
                break;
            case "HIGH_END":
                label = "高端理财";
                break;
            case "VSP_AREA":
                label = "会员交易区";
                break;
            default:
                label = "我的理财";
                break;
        }
        return label;
    }

    /**
     * A keyword that is non-empty and not ALL in any letter case yields 4, whatever the tab.
     * Otherwise tabs 0, 1 and 2 map to 1, 2 and 3, and any other tab maps to -1. For example,
     * keyword "all" with tab 2 gives 3, and keyword "bond" with tab 0 gives 4.
     */
    public int getSearchType() {
        int type = -1;
        if (!TextUtils.isEmpty(keyword) && !"ALL".equalsIgnoreCase(keyword)) {
            type = 4;
        } else if (tabIndex == 0) {
            type = 1;
        } else if (tabIndex == 1) {
            type = 2;
        } else if (tabIndex == 2) {
            type = 3;
        }

        return type;
    }
}
