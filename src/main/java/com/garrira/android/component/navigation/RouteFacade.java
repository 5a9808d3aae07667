/*
 * A stateless static facade that turns navigation and cross-module calls into EventBus2 messages.
 * Callers depend only on a string key such as "AppFacade/goH5CommonFragment" and an argument list,
 * not on the module that handles it. Void methods use post and ignore any outcome. Methods that
 * return a value use request and convert the reply: either anything other than Boolean.TRUE
 * becomes false, or the reply is cast to the expected type. Arguments are sent in the order
 * listed, which the receiving handler must accept.
 */
package com.garrira.android.component.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.v2.app.api.entity.finance.AppConfigModel;
import com.garrira.android.v2.app.club.callback.ClubCallback;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import org.json.JSONArray;
import org.json.JSONObject;

import garrira.android.fragment.H5PageData;
import service.garrira.controller.GarriraRootViewController;

/**
 * 通过EventBus2方式处理跳转
 */

public class RouteFacade {

    /**
     * 通知登录观察者登录状态已变化
     */
    public static void notifyLoginStateChanged(boolean isLogin) {
        // Broadcast on the "onLoginStateChanged" key, with the new state as the only argument.
        EventBus2.getInstance().post("onLoginStateChanged", isLogin);
    }

    /**
     * 登录成功后通知登录会话有效
     */
    public static void setValid(boolean valid) {
        // Posted under its own UserFacade key, separate from the login-state broadcast.
        EventBus2.getInstance().post("UserFacade/setValid", valid);
    }

    //********************************************************************************
    // App 相关
    //********************************************************************************

    /**
     * 跳转回HomeActiviy
     *
     * @param bundle           绑定参数
     */
    public static void goHomeWithArgs(Context mCurrentActivity, Bundle bundle) {
        // The context and bundle are passed through unchanged, in that order.
        EventBus2.getInstance().post("AppFacade/goHomeActivityWithArgs", mCurrentActivity, bundle);
    }

    /**
     * 退出登录
     */
    public static void logOut() {
        // Sends no arguments; the key alone is the whole message.
        EventBus2.getInstance().post("UserFacade/logOut");
    }

    public static void goOperationMaintenance(Context context, String message) {
        // The message string is the second argument, after the context.
        EventBus2.getInstance().post("AppFacade/goOperationMaintenanceActivity", context, message);
    }

    /**
     * H5返回值统一处理
     */
    public static boolean handleCallbackCode(int requestCode, Activity activity) {
        // A null or non-Boolean reply gives false, because Boolean.TRUE.equals only matches a
        // Boolean true.
        return Boolean.TRUE.equals(EventBus2.getInstance().request("AppFacade/handleCallbackCode", requestCode, activity));
    }

    /**
     * 统一处理http返回
     */
    public static boolean showHttpAlert(ResponseContext context, String[] matchResult) {
        // Uses the same conversion: only a Boolean true reply returns true.
        return Boolean.TRUE.equals(EventBus2.getInstance().request("AppFacade/showHttpAlert", context, matchResult));
    }

    /**
     * HTTP返回中，跳转代码解析
     */
    public static boolean handleHttpJumpCode(int responseStatusCode, ResponseContext responseContext) {
        // responseStatusCode is autoboxed to an Integer before it is sent.
        return Boolean.TRUE.equals(EventBus2.getInstance().request("AppFacade/handleHttpJumpCode", responseStatusCode, responseContext));
    }

    /**
     * 跳转至流米
     *
     * @param lumiId  流米id
     */
    public static void goMyLumiFragment(Context context, String lumiId) {
        // Posted under a ClubFacade key, unlike the AppFacade keys in this group.
        EventBus2.getInstance().post("ClubFacade/goMyLumiFragment", context, lumiId);
    }

    /**
     * 导航到H5地址
     */
    public static void goH5CommonFragment(Context context, H5PageData h5Data) {
        // The context and the H5PageData object are posted together.
        EventBus2.getInstance().post("AppFacade/goH5CommonFragment", context, h5Data);
    }

    /**
     * 根据pageData数据导航到H5页面
     */
    public static void goH5CommonFragmentWithPageData(Context context, JSONObject pageData) {
        EventBus2.getInstance().post("AppFacade/goH5CommonFragmentWithPageData", context, pageData);
    }

    /**
     * 跳转至理财详情页
     */
    public static void goInvestDetailFragment(Context context, Bundle bundle) {
        // Posted under a FinanceAppFacade key with the bundle as given.
        EventBus2.getInstance().post("FinanceAppFacade/goInvestDetailFragment", context, bundle);
    }

    public static void goWelcomeActivity(Context context, int launchType) {
        // launchType is autoboxed to an Integer before it is sent.
        EventBus2.getInstance().post("AppFacade/goWelcomeActivity", context, launchType);
    }

    /**
     * 更新推送消息状态
     *
     * @param messageId jsonArray
     */
    public static void updatePushMsgStatus(JSONArray messageId) {
        // The whole JSONArray is sent as a single argument.
        EventBus2.getInstance().post("AppFacade/updatePushMsgStatus", messageId);
    }

    /**
     * 更新消息中心缓存数据
     */
    public static void updateMessageCenterData() {
        EventBus2.getInstance().post("AppFacade/updateMessageCenterData");
    }

    /**
     * 流米等级变化后处理
     */
    public static void tackleLumiUpgradeEvent(final Activity activity, final ClubCallback callback) {
        // The ClubCallback is sent as an argument for the handler to use.
        EventBus2.getInstance().post("ClubFacade/tackleLumiUpgradeEvent", activity, callback);
    }

    /**
     * 开启手势锁屏
     */
    public static void launchLockActivity(Context context, String directToWithUserId, int directToWithType, boolean isNewUser) {
        // Four arguments, in order: context, target user id, boxed target type, and boxed new-user
        // flag.
        EventBus2.getInstance().post("UserFacade/launchLockActivity", context, directToWithUserId, directToWithType, isNewUser);
    }

    public static void goLogin(Context context, Bundle backbundle, LoginStateListener listener) {
        // The listener object is sent along with the back bundle.
        EventBus2.getInstance().post("UserFacade/goLogin", context, backbundle, listener);
    }

    public static void guideUserLogin(Activity activity) {
        EventBus2.getInstance().post("UserFacade/guideUserLogin", activity);
    }

    /**
     * 调用接口的方式被调用
     */
    public static boolean taskParse(Activity activity, String taskId, JSONObject data) {
        // Returns true only when the reply for this task id is Boolean.TRUE.
        return Boolean.TRUE.equals(EventBus2.getInstance().request("AppFacade/taskParse", activity, taskId, data));
    }

    /**
     * gotoInvestPrepare
     */
    public static void goInvestPrepareActivity(Context activity, int productType, Bundle extraData) {
        // productType is autoboxed before it is sent.
        EventBus2.getInstance().post("MyAccountFacade/goInvestPrepareActivity", activity, productType, extraData);
    }

    /**
     * 判断推送控制是否在首页处理
     */
    public static Boolean isPushControllerInHome(Activity activity, Fragment fragment) {
        // The return type is the boxed Boolean, but the value is always TRUE or FALSE and never
        // null, because the equals result is autoboxed.
        return Boolean.TRUE.equals(EventBus2.getInstance().request("AppFacade/isPushControllerInHome", activity, fragment));
    }

    public static void goInvestDetail(Activity activity, Bundle bundle) {
        // Uses the "AppFacade/goToDeprecatedInvestDetail" key, not the FinanceAppFacade key that
        // goInvestDetailFragment uses.
        EventBus2.getInstance().post("AppFacade/goToDeprecatedInvestDetail", activity, bundle);
    }

    //********************************************************************************
    // App 相关 End
    //********************************************************************************

    //********************************************************************************
    // MyAccount 相关
    //********************************************************************************

    /**
     * 跳转至我的邀请页
     */
    public static void goMyInviteFragment(Fragment fragment) {
        // The fragment itself, not a Context, is the message argument.
        EventBus2.getInstance().post("MyAccountFacade/goMyInviteFragment", fragment);
    }

    /**
     * 跳转至充值页
     */
    public static void goToCharge(Activity activity, double minChargeAmount) {
        // Delegates with an empty appointedBankCode, so both charge methods share the single
        // "MyAccountFacade/goToCharge" key.
        goToChargeWithSource(activity, minChargeAmount, "");
    }

    /**
     * 跳转至充值页
     */
    public static void goToChargeWithSource(Activity activity, double minChargeAmount, String appointedBankCode) {
        // minChargeAmount is sent as a boxed Double.
        EventBus2.getInstance().post("MyAccountFacade/goToCharge", activity, minChargeAmount, appointedBankCode);
    }

    /**
     * 调用本地地址管理，与H5对接
     */
    public static void goAddressManagerPage(Activity activity, String h5CallBack, String errorCallBack) {
        // The two callback strings are sent after the activity, in this order.
        EventBus2.getInstance().post("MyAccountFacade/goAddressManagerPage", activity, h5CallBack, errorCallBack);
    }

    /**
     * 跳转至用户投资记录列表页面
     */
    public static void goAccountInvestActivityForH5(Context context, int productType, String jsCallBack, String failSelector, String errorSelector) {
        // The strings follow productType in the order jsCallBack, failSelector, errorSelector.
        EventBus2.getInstance().post("MyAccountFacade/goAccountInvestActivityForH5", context, productType, jsCallBack, failSelector, errorSelector);
    }

    /*
     * 普通跳转方式
     */
    public static void goMyAccountInvestList(Context context, Bundle bundle) {
        EventBus2.getInstance().post("MyAccountFacade/goMyAccountInvestList", context, bundle);
    }

    /**
     * 跳转至我的流米列表页面
     */
    public static void goMyLuMiActivity(Context context) {
        EventBus2.getInstance().post("ClubFacade/goMyLuMiActivity", context);
    }

    /**
     * 跳转到资金记录
     *
     * @param currentCapitalRecordTab 当前选中的记录标签
     */
    public static void goCapitalRecordActivity(Context context, int currentCapitalRecordTab) {
        // The tab index is sent as a boxed Integer.
        EventBus2.getInstance().post("MyAccountFacade/goCapitalRecordActivity", context, currentCapitalRecordTab);
    }

    /**
     * 普通跳转：跳转到流米详情页
     */
    public static void goLumiProductDetailActivity(Context context, String user_id, String level_text) {
        // Differs from goLumiProductDetailFragment only in its key; the arguments are identical.
        EventBus2.getInstance().post("ClubFacade/goLumiProductDetailActivity", context, user_id, level_text);
    }

    /**
     * 普通跳转：跳转到流米详情页
     */
    public static void goLumiProductDetailFragment(Context context, String user_id, String level_text) {
        EventBus2.getInstance().post("ClubFacade/goLumiProductDetailFragment", context, user_id, level_text);
    }

    /**
     * 创建流米详情的定时通知
     */
    public static void createLumiDetailScheduledNotification(Activity activity, String userId, String title, String content,
                                                             String time, String link) {
        // All six values go out in one message as given, with no checks here.
        EventBus2.getInstance().post("ClubFacade/createLumiDetailScheduledNotification", activity, userId, title, content, time, link);
    }

    public static void goTransferPswdFragment(Context context, Bundle bundle) {
        EventBus2.getInstance().post("MyAccountFacade/goTransferPswdFragment", context, bundle);
    }

    public static void showTradingPwdView(GarriraRootViewController viewController, View view, JSONObject header) {
        // Three arguments: controller, view and header, in that order.
        EventBus2.getInstance().post("MyAccountFacade/showTradingPwdView", viewController, view, header);
    }

    /**
     * 跳转至基金定投记录列表
     *
     * @param fragment    当前Fragment类
     * @param model       跳转Fragment中的BackModel类
     * @param productName 目标标
     */
    public static void goFundPeriodicalInvestRecordList(Fragment fragment, BackModel model, String productName) {
        // The BackModel travels inside the message, together with the fragment and the product
        // name.
        EventBus2.getInstance().post("FundFacade/goFundPeriodicalInvestRecordList", fragment, model, productName);
    }


    /**
     * tradingPwdView  是否是重置交易密码界面
     *
     * @return 是否为重置交易密码界面
     */
    public static boolean isResetPwdView() {
        // Sends no arguments; the reply itself is the answer.
        Object o = EventBus2.getInstance().request("MyAccountFacade/resetPwdView");
        // A null or non-Boolean reply gives false, so with no answer callers treat the view as not
        // the reset screen.
        if (o != null && o instanceof Boolean) {
            return (Boolean) o;
        } else {
            return false;
        }
    }

    //********************************************************************************
    // MyAccount 相关End
    //********************************************************************************

    //********************************************************************************
    // Finance 相关
    //********************************************************************************


    /**
     * 打开协议阅读页面
     */
    public static void openProtocol(Activity activity, String url, String title, boolean isNeedShare) {
        // isNeedShare is sent boxed, as the fourth argument.
        EventBus2.getInstance().post("FinanceAppFacade/openProtocol", activity, url, title, isNeedShare);
    }

    /**
     * 跳转至交易流程
     */
    public static void goTradeProcess(JSONObject headerObj) {
        // Sends only the header object, with no context.
        EventBus2.getInstance().post("FinanceAppFacade/goTradeProcess", headerObj);
    }

    /**
     * javascript 调用原生方法，原生方法去调用股票app
     */
    public static boolean isInvokeStockApp(Activity context, String pageData, String jsCallBack) {
        Object o = EventBus2.getInstance().request("StockFacade/bus_getInvokeStockApp", context, pageData, jsCallBack);
        if (o != null && o instanceof Boolean) {
            // The reply is unboxed only after the instanceof check, so a non-Boolean reply cannot
            // throw here and gives false.
            return (boolean) o;
        } else {
            return false;
        }
    }

    public static void showInvestLayer(GarriraRootViewController viewController, JSONObject pageData) {
        // Posts the controller and page data under the "FinanceAppFacade/investLayer" key.
        EventBus2.getInstance().post("FinanceAppFacade/investLayer", viewController, pageData);
    }

    //********************************************************************************
    // Finance 相关End
    //********************************************************************************


    //********************************************************************************
    // Facade 相关
    //********************************************************************************

    /**
     * 显示全局遮罩
     */
    public static void showGlobalMask(Activity activity, String pageData, JSONObject jsCallBack) {
        // pageData goes as a String and jsCallBack as a JSONObject, in that order.
        EventBus2.getInstance().post("AppFacade/showGlobalMask", activity, pageData, jsCallBack);
    }

    /*** 进入自动协议授权 **/
    public static void gotoLuJinBaoAutoTransferFragment(Activity activity, JSONObject pageData) {
        // Sends the activity and page data under a FinanceAppFacade key.
        EventBus2.getInstance().post("FinanceAppFacade/gotoLuJinBaoAutoTransferFragment", activity, pageData);
    }

    /** The intro page's button leads on to the auto-transfer authorisation. */
    public static void onLujinbaoIntroduceClicked(Activity activity, JSONObject pageData) {
        gotoLuJinBaoAutoTransferFragment(activity, pageData);
    }

    /**
     * 投资进入流米vip逻辑
     **/
    public static void checkLjbUpgradeInfo(Activity activity, GarriraRootViewController viewController, JSONObject pageData) {
        // Three arguments: activity, controller and page data.
        EventBus2.getInstance().post("FinanceAppFacade/checkLjbUpgradeInfo", activity, viewController, pageData);
    }

    /**
     * 投资进入流米vip逻辑promotion
     **/
    /** Hands the page's task (for example isHide "1" closing the invest layer) to its H5 plugin. */
    public static void updatePage(GarriraRootViewController viewController, View view, JSONObject pageData) {
        // Posts viewController and pageData under the same "FinanceAppFacade/investLayer" key as
        // showInvestLayer, so both reach the same handler.
        EventBus2.getInstance().post("FinanceAppFacade/investLayer", viewController, pageData);
    }

    public static void sendShowLjbPromotion(Activity activity, GarriraRootViewController viewController, JSONObject pageData) {
        // Same argument order as checkLjbUpgradeInfo, but under its own key.
        EventBus2.getInstance().post("FinanceAppFacade/sendShowLjbPromotion", activity, viewController, pageData);
    }

    /**
     * 启动配置采集完毕，通知配置完毕观察者
     */
    public static void notifyConfigComplete(AppConfigModel appConfigModel) {
        // Sends the collected configuration model as the only argument.
        EventBus2.getInstance().post("Facade/garrira_config_complete", appConfigModel);
    }

    //********************************************************************************
    // Facade 相关End
    //********************************************************************************

    /**
     * 打开投资密码弹窗
     */
    public static PopupWindow showInvestPwdPopWindow(View anchorView, Context context, String target, String canInvestAmount,
                                                     String hintMsg, String title, String itemID, String buttonMsg, AlertHelper.AlertActionListener listener, boolean shouldClose, String tip) {
        // The reply is cast directly: a null reply returns null, and a reply of another type
        // throws ClassCastException. All eleven arguments go out in exactly this order.
        return (PopupWindow) EventBus2.getInstance().request("FinanceAppFacade/showInvestPwdPopWindow", anchorView, context, target, canInvestAmount, hintMsg, title, itemID, buttonMsg, listener, shouldClose, tip);
    }
    public static PopupWindow showPasswordInputDialog(View anchorView, Context context, String target, String canInvestAmount,
                                                      String hintMsg, String title, String itemID, String buttonMsg, AlertHelper.AlertActionListener listener, boolean shouldClose, String tip) {
        // An alias that forwards every argument unchanged to showInvestPwdPopWindow.
        return showInvestPwdPopWindow(anchorView, context, target, canInvestAmount, hintMsg, title, itemID, buttonMsg, listener, shouldClose, tip);
    }
}
