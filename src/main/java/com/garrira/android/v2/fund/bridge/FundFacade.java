/*
 * Static navigation entry points for the fund screens, several of them reachable by string key
 * through @BusInterface. Most of them build a Bundle of extras and hand it to JumpRouter, which
 * starts a controller or fragment. The hybrid-page routes put a JSON string under
 * "LAST_PAGE_DATA", and that JSON carries its own stringified "lastPageData" object. Two bus
 * handlers do no navigation: one copies the "fundAPISwitch" flag from stored config into
 * FundConfig.enabled, and the other returns the fund channel page data. JSON errors are printed
 * and swallowed, so callers never see a JSONException.
 */
package com.garrira.android.v2.fund.bridge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrira.android.config.ConfigStorage;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestManagerFragment;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.fund.FundProductListController;
import com.garrira.android.v2.fund.FundSearchControllerV2;
import com.garrira.android.v2.fund.about.FundConfig;
import com.garrira.android.v2.fund.fragment.FundPeriodicalInvestRecordListContainerFragment;
import com.garrira.android.v2.fund.fragment.FundRedeemSuccessFragment;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class FundFacade extends Facade {

    /**
     * A type of "jijinmain" in any letter case delegates to the finance app's invest list on the
     * FUND category, and key is ignored. Any other type, including null, opens
     * FundProductListController inside RootControllerActivity. Calling equalsIgnoreCase on the
     * literal keeps a null type from throwing.
     */
    @BusInterface("FundFacade/gotoFundList")
    public static void gotoFundList(Context activity, String type, String key) {
        Bundle bundle = new Bundle();
        if ("jijinmain".equalsIgnoreCase(type)){
            FinanceAppFacade.goInvestList(activity, FinanceHomeFragment.ProductCategory.FUND);
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("webUrl",
                        "http://jv.com:8080/hybrid/finance/fundlist/finance_fundlist.html");
                params.put("refreshType", "3");
                params.put("naviBarTitle", "基金");

                params.put("pullDownCallBack",
                        "pullDown");
                // The product descriptor is stored as a string, not as a nested object, so the
                // page receives JSON inside a JSON string. For example, type "A" and empty key
                // give lastPageData with fundType "A" and no monthType.
                JSONObject lastPageJSON = new JSONObject();
                lastPageJSON.put("productType", "1010");
                lastPageJSON.put("productName", "基金");
                lastPageJSON.put("needLogin", "0");
                lastPageJSON.put("needAuthentication", "0");

                if (StringUtils.isNotEmpty(type)) {
                    lastPageJSON.put("fundType", type);
                }

                if (StringUtils.isNotEmpty(key)) {
                    lastPageJSON.put("monthType", key);
                }

                params.put("lastPageData", lastPageJSON.toString());

            } catch (JSONException e) {
                // The jump below still happens after a failure, with whatever keys were put before
                // it.
                e.printStackTrace();
            }

            bundle.putString("LAST_PAGE_DATA", params.toString());

            JumpRouter.with(activity).setTarget(FundProductListController.class).setExtras(bundle).startIn(RootControllerActivity.class);
        }
    }

    /**
     * Returns true only when titleSearchData is non-null and the jump was issued. A null argument
     * or any exception gives false. The search data goes into lastPageData with isSearchResult
     * "1", and the "fragment_instace" extra names FinanceProductDetailControllerV2.
     */
    @Deprecated
    public static boolean gotoFundSearch(Context activity, JSONObject titleSearchData) {

        try {
            if (titleSearchData != null) {
                JSONObject parameter = new JSONObject();
                parameter.put("webUrl",
                        "http://jv.com:8080/hybrid/finance/fundlist/finance_fundlist.html");
                parameter.put("refreshType", "3");
                parameter.put("task", "push_view_toNew");

                JSONObject json = new JSONObject();
                json.put("productType", "1010");
                json.put("titleSearch", titleSearchData);
                json.put("isSearchResult", "1");
                parameter.put("lastPageData", json.toString());
                parameter.put("naviBarStyle", "0");

                Bundle bundle = new Bundle();
                bundle.putString("fragment_instace", FinanceProductDetailControllerV2.class.getName());
                bundle.putString("LAST_PAGE_DATA", parameter.toString());

                JumpRouter.with(activity).setTarget(FundSearchControllerV2.class).setExtras(bundle).startIn(RootControllerActivity.class);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Opens the search controller with no extras, so it starts without page data.
     */
    public static void gotoFundSearch(Context activity) {
        JumpRouter.with(activity).setTarget(FundSearchControllerV2.class).startIn(RootControllerActivity.class);
    }

    /**
     * The bus key says "goFund…" while the method says "gotoFund…", so bus callers must use the
     * key string. The fragment must be attached, because its activity is the JumpRouter context.
     * status is passed as the "status" extra, and backModel is set on the jump.
     */
    @BusInterface("FundFacade/goFundPeriodicalInvestRecordList")
    public static void gotoFundPeriodicalInvestRecordList(Fragment fragment, BackModel backModel, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        JumpRouter.with(fragment.getActivity())
                .setExtras(bundle)
                .setTarget(FundPeriodicalInvestRecordListContainerFragment.class)
                .setBackModel(backModel)
                .startIn(CommonActivity.class);
    }
    /**
     * This one is not bus-exposed and starts the fragment directly. planNo becomes "buyPlanNo" and
     * jumpType becomes "savePlanFlag".
     */
    public static void gotoReservedManager(Fragment fragment, String planNo, String jumpType) {
        Bundle bundle = new Bundle();
        bundle.putString("buyPlanNo", planNo);
        bundle.putString("savePlanFlag", jumpType);

        JumpRouter.with(fragment.getActivity())
                .setExtras(bundle)
                .startFragment(ReservedInvestManagerFragment.class);
    }

    @BusInterface("FundFacade/gotoFundRedeemSuccess")
    public static void gotoFundRedeemSuccess(Context context, JSONObject json) {
        // json must be non-null; it is passed on as the string extra "taskJson".
        Bundle bundle = new Bundle();
        bundle.putString("taskJson", json.toString());
        JumpRouter.with(context)
                .setExtras(bundle)
                .startFragment(FundRedeemSuccessFragment.class);
    }

    @BusInterface("Facade/garrira_config_complete")
    public static void garriraConfigComplete(AppConfigModel configModel) {
        try {
            JSONObject switchJson = new JSONObject(ConfigStorage.getString("flowSwitch"));
            FundConfig.enabled = switchJson.getBoolean("fundAPISwitch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @BusInterface("FundFacade/buildFundChannelLastPageData")
    public static String buildFundChannelLastPageData() {
        String dataJson =
                "{"
                        + "\"webUrl\":\"####/FundChannel/index.html\","
                        + "\"refreshType\":\"1\","
                        + "\"localParams\":\"userInfo\","
                        + "\"naviBarTitle\":\"基金\","
                        + "\"pullDownCallBack\":\"LuHooks.FundChannel.pullDownHook\","
                        + "\"naviBarStyle\":\"0\""
                        + "}";
        // The "####" placeholder is replaced by the hybrid resource base. If getMresUrl() returns
        // "B", webUrl becomes "B/FundChannel/index.html".
        dataJson = dataJson.replace("####", HybridUpdateManager.getMresUrl());
        return dataJson;
    }

}
