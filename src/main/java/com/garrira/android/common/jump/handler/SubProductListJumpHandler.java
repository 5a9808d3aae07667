/*
 * Turns a product-list link into navigation to one of several list screens chosen by the category
 * key. buildBundle removes "listtype" from the URL parameters and stores it, plus values whose
 * meaning depends on the category, under "key_zero" to "key_fourth". The remaining parameters are
 * copied as a HashMap under "extras_map". open looks the category up with ProductCategory.find,
 * branches on its key to a facade call and sends an analytics event.
 */
package com.garrira.android.common.jump.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.model.ProductCategory;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;

import java.util.HashMap;

public class SubProductListJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        return buildBundle(url.params);
    }

    @Override public void open(Context context, Bundle bundle) {
        // key_one and key_two hold fund type and month type for fund categories, and sort id and
        // flag for all others.
        String category = bundle.getString("key_zero");
        String param1 = bundle.getString("key_one");
        String param2 = bundle.getString("key_two");
        String param3 = bundle.getString("key_three");
        String param4 = bundle.getString("key_fourth");
        String popViewString = bundle.getString("popcurrentview");
        ProductCategory sortCategory = ProductCategory.find(category);
        // An unknown category makes find return null, so nothing opens and no event is sent.
        if (sortCategory != null) {
            String sortName = sortCategory.getLabel();
            String categoryKey = sortCategory.getKey();
            // The specific keys are tested before isCustom, so a category matching one of them
            // never reaches the custom branch.
            if ("bzx".equalsIgnoreCase(categoryKey) || "autoinsurance".equalsIgnoreCase(categoryKey)) {
                FinanceAppFacade.goInvestList(context, FinanceHomeFragment.ProductCategory.INSURANCE);
            } else if (FinanceAppFacade.isFundType(categoryKey)) {
                FinanceAppFacade.gotoFundList(context, param1, param2);
            } else if ("jijinmain".equalsIgnoreCase(categoryKey)) {
                FinanceAppFacade.goInvestList(context, FinanceHomeFragment.ProductCategory.FUND);
            } else if ("pe".equalsIgnoreCase(categoryKey)) {
                // The last argument is true only when "popcurrentview" is exactly "1"; param3 is
                // filled only for private equity categories.
                BusFacade.gotoPrivateEquityList(context, param1, param2, "pe_category", param3, TextUtils.equals("1", popViewString));
            } else if ("stock".equalsIgnoreCase(categoryKey)) {
                FinanceAppFacade.goInvestList(context, FinanceHomeFragment.ProductCategory.STOCK);
            } else if ("package".equalsIgnoreCase(categoryKey)) {
                FinanceAppFacade.gotoGroupInvestList(context);
            } else if (sortCategory.isCustom()) {
                // An unchecked cast; the map is the copy made in buildBundle and no longer
                // contains "listtype".
                HashMap<String, String> properties = (HashMap<String, String>) bundle.getSerializable("extras_map");
                // An "ispejump" value of "1" with an Activity context uses the replace call; a
                // non-Activity context falls through to the other branches.
                if (StringUtils.isNotEmpty(param4) && "1".equals(param4) && context instanceof Activity) {
                    FinanceAppFacade.gotoFinanceListReplace((Activity) context, categoryKey, param1, properties);
                } else if ("p2pext_v3".equals(categoryKey) || "p2p_channel".equals(categoryKey)) {
                    FinanceAppFacade.goInvestList(context, FinanceHomeFragment.ProductCategory.P2P);
                } else {
                    FinanceAppFacade.gotoSlideFinanceList(context, categoryKey, param1, param2, null, properties);
                }
            }
            // Sent for every found category, even one that matches no branch and opens nothing.
            AnalyticsTracker.sendEvent("gotoSubProductList", sortName, categoryKey, 0L);
        }


    }

    private Bundle buildBundle(HashMap<String, String> params) {
        Bundle bundle = new Bundle();


        // remove changes the ParsedUrl's own map, so "listtype" is gone from url.params as well as
        // from extras_map.
        String category = params.remove("listtype");
        bundle.putString("key_zero", category);

        if (FinanceAppFacade.isFundType(category)) {
            bundle.putString("key_one", params.get("fundType"));
            bundle.putString("key_two", params.get("monthType"));
        } else {
            bundle.putString("key_one", params.get("sortid"));
            bundle.putString("key_two", params.get("flag"));
        }

        if (FinanceAppFacade.isPrivateEquityType(category)) {
            // key_three stays unset for other categories, so open reads null for it.
            bundle.putString("key_three", params.get("selectedindex"));
        }

        bundle.putString("key_fourth", params.get("ispejump"));

        bundle.putString("popcurrentview", params.get("popcurrentview"));

        // A new HashMap copy is stored, so later changes to the URL map do not reach the Bundle.
        bundle.putSerializable("extras_map", new HashMap(params));
        return bundle;
    }
}
