/*
 * Turns an action code sent by the older H5 pages into a native step: switching a home tab,
 * opening a native screen, going back, sharing or closing the page. handleAction compares the code
 * against fixed strings in one chain, so only the first branch that matches runs. Codes with no
 * branch are handed back to the page's JavaScript as a call to a function named after the code.
 * The activity is read from the fragment before any branch, and several branches finish that
 * activity or simulate a back press after they start the next screen.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.sharesdk.customize.ShareUtil;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.myaccount.SecurityActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedBaseH5UiPlugin;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

/**
 * 旧版 H5 页面的动作处理
 */
public class H5ActionHandler {

    /**
     * An empty code or "-1" means no action, so the method returns before it reads the activity or
     * creates any objects.
     */
    public static void handleAction(String action, DeprecatedH5Fragment f) {
        if (StringUtils.isEmpty(action) || "-1".equals(action)) {
            return;
        }
        Activity activity = f.getActivity();
        Intent intent = new Intent();
        // This shared bundle is filled only by the code "10" and "34" branches; every other branch
        // ignores it.
        Bundle bundle = new Bundle();

        if ("2".equals(action)) { // 跳转至理财首页
            HomeJumpBuilder.create(activity).setTab(NaviTab.NAVI_INVEST).jump();
        }else if ("3".equals(action)) { // 跳转到我的账户页
            HomeJumpBuilder.create(activity).setTab(NaviTab.NAVI_ACCOUNT).jump();
        } else if ("5".equals(action)) {
            RouteFacade.goInvestPrepareActivity(activity, intent.FLAG_ACTIVITY_SINGLE_TOP, null);
        } else if ("6".equals(action)) { // 跳转至充值页面
            RouteFacade.goToCharge(activity, 0.0);
        } else if ("8".equals(action)) { // 跳转至安全设置页面
            JumpRouter.with(activity)
                    .fragment(AccountSettingsFragment.class)
                    .start(SecurityActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Finishes the H5 activity once the security screen has started, so going back from
            // that screen does not return to the H5 page.
            activity.finish();
        } else if ("9".equals(action)) { // 返回到H5页面上一层
            GarriraUtils.invokeKeyBack(activity, true);
        } else if ("10".equals(action)) { // 跳转至 ACCESS_QUESTION 页面
            // RootControllerActivity is told which controller class to host, and the page JSON
            // selects the ACCESS_QUESTION page inside that controller.
            bundle.putString("fragment_instace", GarriraRootViewController.class.getName());
            bundle.putString("LAST_PAGE_DATA", PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.ACCESS_QUESTION));
            JumpRouter.with(activity)
                    .extras(bundle)
                    .start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if ("11".equalsIgnoreCase(action) || "13".equalsIgnoreCase(action)) { // 返回刷新页
            // The previous page is flagged for refresh before the back press, so it reloads when
            // it becomes visible again; other UI plugin types just go back.
            if (f != null && f.getUiPlugin() != null
                    && f.getUiPlugin() instanceof DeprecatedBaseH5UiPlugin) {
                DeprecatedBaseH5UiPlugin base = (DeprecatedBaseH5UiPlugin) f.getUiPlugin();
                base.refreshLastPage();
            }
            GarriraUtils.invokeKeyBack(activity, true);
        } else if ("12".equals(action)) { // Lumi 首页
            JumpRouter.open(activity,"example://lumihome");
        } else if ("14".equals(action)) { // 邀请好友
            ShareUtil.getInstance().showInvite(activity);
        } else if ("15".equalsIgnoreCase(action)) { // 跳转关闭加载没 url
            if (null != f) {
                f.closePage(false);
            }
        } else if ("16".equalsIgnoreCase(action)) { // 返回刷新页
            Intent rentInfoIntent = new Intent();
            rentInfoIntent.setAction("ACTION_REFRESH_PAGE");
            // The refresh request goes out as an in-process local broadcast with the action
            // "ACTION_REFRESH_PAGE", so only receivers registered with LocalBroadcastManager get
            // it. The activity is finished afterwards.
            LocalBroadcastManager.getInstance(GarriraApplication.getApp()).sendBroadcast(rentInfoIntent);
            activity.finish();
        } else if ("18".equalsIgnoreCase(action)) { // 投资、我的账户页
            RouteFacade.goMyAccountInvestList(activity, null);
        } else if ("34".equalsIgnoreCase(action)) { // 充值转让首页
            bundle.putString("LAST_PAGE_DATA", PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.ACCOUNT_RECHARGE_TRANSFER));
            // Writes the account-tab back tag into the same bundle, so going back from the
            // recharge-transfer page lands on the account tab.
            BackModel.ofTag(BackModel.naviAccountTag).toBundle(bundle);
            JumpRouter.with(activity)
                    .extras(bundle)
                    .page("accountRechargeTransfer")
                    .startController(GarriraRootViewController.class);
        } else {
            if (null != f) {
                // Any unmatched code calls a page function built from the code itself; for
                // example, code "7" runs "javascript:confirm_js_cb_7()".
                f.loadUrl("javascript:confirm_js_cb_" + action + "()");
            }
        }
    }
}
