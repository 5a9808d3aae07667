/*
 * Maps each bus key to one static method. Each method either starts a screen through JumpRouter,
 * HomeJumpModel or DeprecatedH5Launcher, or hands its work to ActionDispatcher, MessageCenterApi
 * or the HomeFragment on display. The only shared state is the TARGET_CLASSES table. It is filled
 * once in the static block, which runs before any method of the class can run. The screen methods
 * differ mostly in their host: CommonActivity, RootControllerActivity with a target fragment or
 * controller, or a named activity with intent flags.
 */
package com.garrira.android.v2.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrira.android.activity.HomeActivity;
import com.garrira.android.activity.OperationMaintenanceActivity;
import com.garrira.android.activity.WelcomeActivity;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ActionDispatcher;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.push.PushNotifySettingFragment;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Launcher;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedInvestDetailH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.GameUiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.TransferInfoH5UiPlugin;
import com.garrira.android.v2.app.messagecenter.MessageCenterApi;
import com.garrira.android.v2.app.myaccount.ui.fragment.CalendarFragment;
import com.garrira.android.v2.app.other.ui.fragment.HomeFragment;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * The app module's bus keys (AppFacade/...), posted by RouteFacade, BusFacade, MyAccountRouter
 * and NavigationFacade: home, splash and maintenance screens, common H5 pages, server popups and
 * action codes, push message state, and page classes looked up by name. Request keys answer
 * Boolean.
 */
public class AppFacade extends Facade {

    /**
     * Log tag for the errors logged by getTargetClass and updatePushMsgStatus.
     */
    private static final String TAG = "AppFacade";

    /** Page classes other modules ask for by simple name, without linking to them. */
    private static final Map<String, String> TARGET_CLASSES = new HashMap<String, String>();

    static {
        // Keys are simple names and values are full class names that getTargetClass resolves by
        // reflection. A renamed or moved class therefore gives null at run time instead of a
        // compile error.
        TARGET_CLASSES.put("FundProductChannelController", "com.garrira.android.v2.fund.FundProductChannelController");
        TARGET_CLASSES.put("FundProductHomeController", "com.garrira.android.v2.fund.FundProductHomeController");
        TARGET_CLASSES.put("InsuranceListFragment", "com.garrira.android.v2.app.finance.ui.fragment.insurance.InsuranceListFragment");
        TARGET_CLASSES.put("StockHomeFragment", "com.garrira.android.stock.page.StockHomeFragment");
        TARGET_CLASSES.put("SlideFinanceListFragment", "com.garrira.android.v2.app.finance.ui.fragment.SlideFinanceListFragment");
        TARGET_CLASSES.put("InvestPrepareActivity", "com.garrira.android.activity.InvestPrepareActivity");
        TARGET_CLASSES.put("AccountInvestActivityForH5", "com.garrira.android.myaccount.AccountInvestActivityForH5");
    }

    @BusInterface("AppFacade/goHomeActivity")
    public static void goHomeActivity(Context context, NaviTab tab) {
        // The tab travels in the HomeJumpModel, and launch starts the jump.
        new HomeJumpModel(context).setTab(tab).launch();
    }

    /** Brings the home page to the front; HomeActivity reads the jump under "KEY_JUMP". */
    @BusInterface("AppFacade/goHomeActivityWithArgs")
    public static void goHomeActivityWithArgs(Context context, Bundle bundle) {
        // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity and closes the activities above
        // it instead of stacking a new one. The reused instance then gets the bundle through
        // onNewIntent.
        JumpRouter.with(context).withBundle(bundle)
                .start(HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @BusInterface("AppFacade/goOperationMaintenanceActivity")
    public static void goOperationMaintenanceActivity(Context context, String message) {
        Bundle bundle = new Bundle();
        // The message is stored under notice_content, and a null message is stored as null.
        bundle.putString("notice_content", message);
        JumpRouter.with(context).withBundle(bundle).start(OperationMaintenanceActivity.class);
    }

    @BusInterface("AppFacade/goWelcomeActivity")
    public static void goWelcomeActivity(Context context, int flags) {
        // The caller's flags go to the start call unchanged.
        JumpRouter.with(context).start(WelcomeActivity.class, flags);
    }

    @BusInterface("AppFacade/goH5CommonFragment")
    public static void goH5CommonFragment(Context context, H5PageData pageData) {
        // Sets the page to open inside the common activity rather than a host of its own.
        DeprecatedH5Launcher.create(context).setPageData(pageData).setUseCommonActivity(true).launch();
    }

    /** A root-controller H5 page described by pageData (webUrl, naviBarTitle ...). */
    @BusInterface("AppFacade/goH5CommonFragmentWithPageData")
    public static void goH5CommonFragmentWithPageData(Context context, JSONObject pageData) {
        Bundle bundle = new Bundle();
        // A null pageData becomes the text {}, so LAST_PAGE_DATA always holds a JSON object
        // string.
        bundle.putString("LAST_PAGE_DATA", pageData == null ? "{}" : pageData.toString());
        // setTarget names the controller to show, and startIn names the activity that hosts it.
        JumpRouter.with(context).setTarget(GarriraRootViewController.class).setExtras(bundle)
                .startIn(RootControllerActivity.class);
    }

    @BusInterface("AppFacade/goPushNotifySettingFragment")
    public static void goPushNotifySettingFragment(Context context) {
        JumpRouter.with(context).setTarget(PushNotifySettingFragment.class).startIn(RootControllerActivity.class);
    }

    @BusInterface("AppFacade/goCalendarActivity")
    public static void goCalendarActivity(Context context, Bundle bundle, int requestCode) {
        // Passing requestCode lets the starting activity receive the page's result.
        JumpRouter.with(context).withFragment(CalendarFragment.class).withBundle(bundle)
                .withRequestCode(requestCode).start(RootControllerActivity.class);
    }

    /** InvestPrepareActivityV2 finishes on this broadcast. */
    @BusInterface("AppFacade/FinishInvestPrepareActivity")
    public static void finishInvestPrepareActivity(Activity activity) {
        // Only the action text is set, so the receiver's filter must match this exact string.
        activity.sendBroadcast(new Intent("InvestPrepareActivityV2.finishself"));
    }

    @BusInterface("AppFacade/goGamePage")
    public static void goGamePage(Context context, String title, String url, Class hostClass) {
        // The title, the url and the host class all go in as extras built by GameUiPlugin.
        JumpRouter.with(context).withExtras(GameUiPlugin.getExtra(title, url, hostClass))
                .start(RootControllerActivity.class);
    }

    @BusInterface("AppFacade/getTargetClass")
    public static Class getTargetClass(String name) {
        // A name that is not in the table returns null before any reflection.
        String className = TARGET_CLASSES.get(name);
        if (className == null) {
            return null;
        }
        try {
            // Class.forName loads the class and runs its static initializers on first use.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "no page class " + className);
            return null;
        }
    }

    @BusInterface("AppFacade/goToTransferView")
    public static void goToTransferView(Activity activity, JSONObject transferInfo) {
        // TransferInfoH5UiPlugin turns the JSON into extras for the common activity.
        JumpRouter.with(activity).withExtras(TransferInfoH5UiPlugin.getExtrasFromJson(transferInfo))
                .toCommonActivity(CommonActivity.class);
    }

    /** The legacy invest detail page; bundle carries its LAST_PAGE_DATA. */
    @BusInterface("AppFacade/goToDeprecatedInvestDetail")
    public static void goToDeprecatedInvestDetail(Activity activity, Bundle bundle) {
        // Copies the bundle so the two puts below leave the caller's Bundle unchanged. A null
        // bundle starts from an empty one.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        // The host activity gets the fragment as a class name and the UI plugin as a Class, which
        // is Serializable.
        args.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        args.putSerializable("key_ui_plugin", DeprecatedInvestDetailH5UiPlugin.class);
        JumpRouter.with(activity).extras(args).start(RootControllerActivity.class);
    }

    /** Marks opened push messages (items of clientId, taskId, taskType) read on the server (M1002). */
    @BusInterface("AppFacade/updatePushMsgStatus")
    public static void updatePushMsgStatus(JSONArray messages) {
        // The array is wrapped under messageId, and buildJsonParams then turns the outer object
        // into request params.
        JSONObject params = new JSONObject();
        try {
            params.put("messageId", messages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing is done on success and a failure is only logged, so the caller never learns the
        // outcome.
        MessageCenterApi.postMessageAction(UrlBuilder.buildJsonParams(params), new ResponseCallback<JsonModel>() {
            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(JsonModel data, ResponseInfo info) {
                Logger.error(TAG, "push message status not updated");
            }
        });
    }

    /** The home page, when it is showing, asks for its unread message count again. */
    @BusInterface("AppFacade/updateMessageCenterData")
    public static void updateMessageCenterData() {
        // Reads the global top activity. If any other screen is on top, nothing is refreshed and
        // nothing is saved for later.
        if (GlobalApp.topActivity instanceof HomeActivity) {
            // Only refreshes when the current fragment is a HomeFragment, so other home tabs are
            // skipped.
            Fragment current = ((HomeActivity) GlobalApp.topActivity).getCurrentFragment();
            if (current instanceof HomeFragment) {
                ((HomeFragment) current).requestUnReadMessages();
            }
        }
    }

    /** Controllers pushed from the home page open in their own host activity. */
    @BusInterface("AppFacade/isPushControllerInHome")
    public static Boolean isPushControllerInHome(Activity activity, Fragment fragment) {
        // The answer is true only for a HomeActivity or a subclass of it. A null activity gives
        // false.
        return activity instanceof HomeActivity;
    }

    @BusInterface("AppFacade/showHttpAlert")
    public static Boolean showHttpAlert(ResponseContext context, String[] matchResult) {
        // Returns whatever ActionDispatcher answers for the popup described by matchResult.
        return ActionDispatcher.runPopupAction(context, matchResult);
    }

    @BusInterface("AppFacade/handleHttpJumpCode")
    public static Boolean handleHttpJumpCode(int code, ResponseContext context) {
        // The code picks the navigation action, and the answer comes straight from
        // ActionDispatcher.
        return ActionDispatcher.runNavigationAction(code, context);
    }

    @BusInterface("AppFacade/handleCallbackCode")
    public static Boolean handleCallbackCode(int code, Activity activity) {
        // The code picks the alert callback, and the answer comes straight from ActionDispatcher.
        return ActionDispatcher.callAlertCallback(code, activity);
    }
}
