/*
 * Translates an action name, usually sent with a JSON parameter object from a web page, into a
 * native screen jump through JumpRouter, and returns whether the action was recognised so the
 * caller can handle anything else itself. Each branch picks a target activity, builds its extras
 * where needed, and often finishes the current activity first so the new screen replaces it.
 * Several branches add an account-tab back tag through BackModel before starting the jump, and one
 * branch records an analytics event through the private helper.
 */
package service.garrira.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.finanace.InvestTradeActivity;
import com.garrira.android.myaccount.AccountInvestActivityForH5;
import com.garrira.android.myaccount.AccountInvestFragmentForH5;
import com.garrira.android.myaccount.ui.AccountInvestListActivity;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.myaccount.security.AccountRechargeHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

/**
 * 处理需要由native完成的跳转动作。
 *
 */
public class NativeActionDispatcher {
    /**
     * 按action执行对应的原生跳转，已处理时返回true。
     */
    public static boolean dispatchAction(Activity topvc ,String action,final JSONObject params) {
        // Stays false for any unrecognised action; action must be non-null because the first
        // comparison calls action.equals.
        boolean result = false;
        if(action.equals("account_finance_detail")){
            // finish() only schedules the close, so topvc can still serve as the context for the
            // jump that follows.
            topvc.finish();
            JumpRouter.with(topvc).start(AccountInvestListActivity.class);
            result = true;
        } else if(action.equals("direct_LingHuoBao")) {
            topvc.finish();
            // The whole params object is passed on as text together with its productCategory;
            // optString yields an empty string if that key is absent.
            Bundle extras = AccountInvestDetailController.getExtraNew(params.optString("productCategory"), "", NBSJSONObjectInstrumentation.toString(params), null);
            JumpRouter.with(topvc).putExtras(extras).start(RootControllerActivity.class);
            result = true;

        } else if(action.equals("tradePwdPage")) {
            // CLEAR_TOP with SINGLE_TOP reuses an InvestTradeActivity already in the task and
            // drops the screens above it instead of stacking a second copy.
            JumpRouter.with(topvc).putExtras(InvestTradeActivity.buildExtras(params)).startWithFlags(InvestTradeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result = true;

        } else if(action.equals("garrira_login")) {
            LoginNavigator.openLoginPage((Context) topvc);
            result = true;

        } else if(action.equals("garrira_register")) {

        } else if(action.equals("garrira_name_authentication")){
            JumpRouter.with(topvc).startWithFlags(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result = true;

        } else if("goto_product_list".equals(action)){
            HomeActivity.goHome(NaviTab.NAVI_INVEST);
            result = true;
        } else if("direct_account_investlist_request".equals(action)){
            topvc.finish();
            Bundle bundle = new Bundle();
            // Writes the account-tab back tag into the bundle before the bundle is attached to the
            // jump.
            BackModel.ofTag(BackModel.naviAccountTag).toBundle(bundle);
            JumpRouter.with(topvc).putExtras(bundle).start(AccountInvestListActivity.class);
            result = true;

        } else if(action.equals("directToLJBMain")){
            topvc.finish();
            Bundle extras = LuJinBaoUiPlugin.getExtra();
            // The back tag is added to the plugin's extras, so this step must come after getExtra
            // and before putExtras.
            BackModel.ofTag(BackModel.naviAccountTag).toBundle(extras);
            JumpRouter.with(topvc).putExtras(extras).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result = true;

        } else if(action.equals("directToMyFund")){
            topvc.finish();
            Bundle bundle = AccountInvestFragmentForH5.createArgments(1, null, "FUND");
            JumpRouter.with(topvc).putExtras(bundle).startWithFlags(AccountInvestActivityForH5.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result = true;

        } else if(action.equals("enableLJBService")){
            topvc.finish();
            // Builds the page description as JSON text by concatenation: every field except
            // lastPageData is wrapped in quotes, so lastPageData must already be JSON text.
            String data = "{\"webUrl\":\"" + params.optString("webUrl")
                    + "\",\"alias\":\"enableLJBService\",\"naviBarTitle\":\"" + params.optString("naviBarTitle")
                    + "\",\"naviBarBackBtn\":\"" + params.optString("naviBarBackBtn") + "\",\"bottomTabBarStatus\":\""
                    + params.optString("bottomTabBarStatus") + "\",\"refreshType\":\"" + params.optString("refreshType")
                    + "\" ,\"lastPageData\":" + params.optString("lastPageData") + "}";

            Bundle extras = GarriraRootViewController.getExtras(data);
            BackModel.ofTag(BackModel.naviAccountTag).toBundle(extras);
            JumpRouter.with(topvc).putExtras(extras).startWithFlags(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            result = true;

        } else if("return_fast_recharge".equals(action)) {
            topvc.finish();
            AccountRechargeHelper.openFastRecharge(topvc);
            result = true;
        } else if("bxtReocrdTask".equals(action)){
            // Handled by URL routing rather than a class jump; the query parameters travel to the
            // routed page.
            JumpRouter.openUrl(topvc, "garrira://selloffrecord?index=2");
            result = true;
        } else if("pledgeable_list".equals(action)){
            // The analytics event is sent before the URL jump is opened.
            trackCategoryEvent("my_account", "pledgeable");
            JumpRouter.openUrl(topvc, "garrira://myinvestlist?status=pledgeable");
            result = true;
        }
        return result;
    }

    /**
     * Sends one analytics event whose attribute map carries the given category and title under the
     * keys category and title.
     */
    private static void trackCategoryEvent(String category, String title) {
        Map<String, Object> atts = new HashMap<String, Object>();
        atts.put("category", category);
        atts.put("title", title);
        EventTracker.trackEvent("category", "title", null, null, atts);
    }
}
