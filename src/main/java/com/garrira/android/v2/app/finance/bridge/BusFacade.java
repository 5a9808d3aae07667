/*
 * Forwards page navigation and service calls to other modules by posting a string key and its
 * arguments to EventBus2. Every method is static and keeps no state. Most of them post and return
 * nothing, while getTargetClass uses request to get a value back. The key text and the order and
 * types of the arguments are all that a receiver gets, so any change to either here has to be
 * matched on the handling side.
 */
package com.garrira.android.v2.app.finance.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.app.finance.callback.ActivityCallback;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.NaviTab;

import org.json.JSONObject;

import garrira.android.fragment.H5PageData;
import service.garrira.common.PageHandler;

// 通过总线把页面跳转和服务调用转发给其他模块
public class BusFacade {

    public static void goHomeActivity(Context context, NaviTab targetTab) {
        EventBus2.getInstance().post("AppFacade/goHomeActivity", context, targetTab);
    }

    public static void goInvestPrepareActivity(Context context, int productType, Bundle args) {
        EventBus2.getInstance().post("MyAccountFacade/goInvestPrepareActivity", context, productType, args);
    }

    /**
     * An empty string is always posted as a third argument after the amount.
     */
    public static void goToCharge(Activity activity, double amount) {
        EventBus2.getInstance().post("MyAccountFacade/goToCharge", activity, amount, "");
    }

    public static void goAddressManagerPage(Activity activity, String type, String addressId) {
        EventBus2.getInstance().post("MyAccountFacade/goAddressManagerPage", activity, type, addressId);
    }

    public static void goH5CommonFragment(Context activity, H5PageData data) {
        EventBus2.getInstance().post("AppFacade/goH5CommonFragment", activity, data);
    }

    /**
     * The posted key is go2RiskEstimateB, not the method name, so trace the handler by the key
     * text.
     */
    public static void goRiskEstimate(Context context) {
        EventBus2.getInstance().post("MyAccountFacade/go2RiskEstimateB", context);
    }

    public static void goGamePage(Context context, String gameName, String version, Class callBackClass) {
        EventBus2.getInstance().post("AppFacade/goGamePage", context, gameName, version, callBackClass);
    }

    public static Class getTargetClass(String mainMenuUrl) {
        // Returns the result only when it is a Class; null or any other object gives null.
        Object obj = EventBus2.getInstance().request("AppFacade/getTargetClass", mainMenuUrl);
        return obj != null && obj instanceof Class ? (Class) obj : null;
    }

    //以下方法为银行卡信息相关
    /**
     * 跳转到拍照
     */
    public static void takePicForBankCard(Activity activity, String code, String reserveMobile, String cardNumber, String name, String authentication, PageHandler handler, String reference) {
        EventBus2.getInstance().post("MyAccountFacade/takePicForBankCard", activity, code, reserveMobile, cardNumber, name, authentication, handler, reference);
    }

    /**
     * 调用服务查询银行卡归属地
     */
    public static void bankCardBinControl(Activity activity, String cardNumber, String code, String reserveMobile, String name, PageHandler handler, String reference) {
        // The argument order here differs from takePicForBankCard: cardNumber comes before code.
        EventBus2.getInstance().post("MyAccountFacade/bankCardBinControl", activity, cardNumber, code, reserveMobile, name, handler, reference);
    }

    /**
     * 提交银行卡号：与 bankCardBinControl 同一服务
     */
    public static void submitBankCardNumber(Activity activity, String cardNumber, String code, String reserveMobile, String name, PageHandler handler, String reference) {
        // Posts under the bankCardBinControl key, so submitting a card and looking up its bin
        // reach the same handler with the same arguments.
        bankCardBinControl(activity, cardNumber, code, reserveMobile, name, handler, reference);
    }

    public static void confirmBank(Activity activity, String bankName, String cardNumber, String name, String mobile, String authentication, String code, String cityCode, String reference) {
        EventBus2.getInstance().post("MyAccountFacade/confirmBank", activity, bankName, cardNumber, name, mobile, authentication, code, cityCode, reference);
    }

    /**
     * 验证弹框
     */
    public static void alertViewForBindCard(Activity activity, String reference, PageHandler handler) {
        EventBus2.getInstance().post("MyAccountFacade/alertViewForBindCard", activity, reference, handler);
    }

    /**
     * 显示支持的银行列表
     *
     * @param activity 当前 Activity
     * @param data     支持的银行列表信息
     */
    public static void showSupportBankDialog(Activity activity, SupportBankDataModel data, String reference) {
        EventBus2.getInstance().post("MyAccountFacade/showSupportBankDialog", activity, data, reference);
    }

    /**
     * 切换银行卡鉴权渠道
     *
     * @param cardAuthentication : 鉴权渠道
     */
    public static void switchAuthenticationChannel(Activity activity, String cardAuthentication, String commnet, String reference, String bankStatus, String amount, String comment) {
        // Both commnet and comment are forwarded, with a literal false inserted after amount, so
        // eight arguments are posted.
        EventBus2.getInstance().post("MyAccountFacade/switchAuthenticationChannel", activity, cardAuthentication, commnet, reference, bankStatus, amount, false, comment);
    }

    public static void switchAuthenticationChannelByBundle(Activity activity, String cardAuthentication, Bundle bundle) {
        EventBus2.getInstance().post("MyAccountFacade/switchAuthenticationChannelByBundle", activity, cardAuthentication, bundle);
    }

    public static void goAccountInvestDetail(Activity activity, int type, AccountInvestListBusinessModel.DataEntityItem entity) {
        EventBus2.getInstance().post("MyAccountFacade/goAccountInvestDetail", activity, type, entity);
    }

    public static void goToTransferView(Activity activity, JSONObject transferBtInfo) {
        EventBus2.getInstance().post("AppFacade/goToTransferView", activity, transferBtInfo);
    }

    /***
     * 跳转到私募股权界面
     *
     * @param activity       跳转时候依赖的 activity
     * @param url            url跳转
     * @param title          title : 跳转展示的title
     * @param anchor         定位跳转到的frameLayout
     * @param defaultChecked 不设置默认的值传 -1
     */
    public static void gotoPrivateEquityList(Context activity, String url, String title, String anchor, String defaultChecked, boolean showNavBar) {

        String realDefaultChecked = defaultChecked;
        // An empty defaultChecked is sent as "0".
        if (StringUtils.isEmpty(defaultChecked) || (StringUtils.toInt(defaultChecked) == -1 && StringUtils.toInt(defaultChecked) > 1)) {
            realDefaultChecked = "0";
        }
        // The false in the fourth position is what tells this call apart from
        // gotoPrivateEquityListDefault, which posts true to the same key.
        EventBus2.getInstance().post("PrivateEquityFacade/gotoPrivateEquityList", activity, url, title, false, anchor, realDefaultChecked, showNavBar);
    }

    public static void gotoPrivateEquityListDefault(Context activity, String url, String title, String defaultChecked) {
        // Reuses the gotoPrivateEquityList key with the flag set to true, defaultChecked followed
        // by "0" in the next two positions, and showNavBar fixed to false.
        EventBus2.getInstance().post("PrivateEquityFacade/gotoPrivateEquityList", activity, url, title, true, defaultChecked, "0", false);
    }

    public static void goToPEQualifiedConfirm(Context activity, String url) {
        EventBus2.getInstance().post("PrivateEquityFacade/goToPEQualifiedConfirm", activity, url);
    }

    public static void goToPEQualifiedConfirmFromDetail(Activity activity, boolean querrierUserIDCard, boolean canUseLastBankCard) {
        EventBus2.getInstance().post("PrivateEquityFacade/goToPEQualifiedConfirmFromDetail", activity, querrierUserIDCard, canUseLastBankCard);
    }

    public static void cancelAssetLimit(Activity activity) {
        EventBus2.getInstance().post("MyAccountFacade/cancelAssetLimit", activity);
    }

    public static void changeBankCard(Activity activity, String title, String url) {
        EventBus2.getInstance().post("MyAccountFacade/changeBankCard", activity, title, url);
    }

    public static void cancelChangeBankCard(ActivityCallback<Activity, CancelUnbindingModel> activityCallback, String url) {
        // Unlike the other methods, this passes a callback object instead of an Activity as the
        // first argument.
        EventBus2.getInstance().post("MyAccountFacade/cancelChangeBankCard", activityCallback, url);
    }
}
