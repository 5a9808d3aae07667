/*
 * Routes the user to set, reset or modify the trade password. openTradePwdWithCheck and
 * resetTradePwd read the AppStateCache safe-verify switch. When it is on, or the caller passes
 * checked, navigateTradePwd queries AssetControlManager for verification channels, and its
 * callback opens SetTradePwdFragment, the OTP fragment, the channel selection fragment or
 * TradePwdErrorFragment. When it is off, they open SetTradePwdFragment or
 * TradingPwdRetrieveActivity directly. modifyTradePwd and openSetTradePwdFragment never run the
 * query.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.app.Activity;

import com.garrira.android.activity.TradingPwdModifyActivity;
import com.garrira.android.activity.TradingPwdRetrieveActivity;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.finance.ui.fragment.SetTradePwdFragment;
import com.garrira.android.v2.app.myaccount.service.AssetControlManager;
import com.garrira.android.v2.app.myaccount.ui.fragment.AssetControlSecOtpFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.AssetControlSecSelectFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.TradePwdErrorFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class TradePwdNavigator {
    /**
     * Same check as SecurityQuestionNavigator.isUserLoggedIn: it returns the AppStateCache
     * safe-verify switch.
     */
    private static boolean isUserLoggedIn() {
        return AppStateCache.getInstance().isSafeVerifySwitch();
    }


    public static void navigateTradePwd(final Activity activity, final int type) {
        // Type 0 queries with "1" and every other type with "2". The result arrives later in
        // deliverResult, so this method returns before any screen opens.
        new AssetControlManager().querySecChannel(type == 0 ? "1" : "2", new AssetControlManager.ResultCallback<AssetControlSecChannelModel, Activity>() {
            @Override
            public void deliverResult(AssetControlSecChannelModel result, boolean success) {
                if (success && null != result) {
                    if (null != result.channelList && result.channelList.size() > 0) {
                        // Exactly one OTP or TOKEN channel selects the direct route below. Several
                        // channels, or one of another kind, fall to the selection fragment.
                        if ((result.channelList.size() == 1)
                                && (AssetControlChannel.CHANNEL_OTP.getValue().equals(result.channelList.get(0).channel) ||
                                AssetControlChannel.CHANNEL_TOKEN.getValue().equals(result.channelList.get(0).channel))) {
                            // For type 0 the set-password fragment opens directly, with
                            // isFirstSetTrade true, the flow id, false, true and the name-auth
                            // flag, skipping OTP entry. For type 1 the OTP fragment opens with
                            // "resetTradePwd". Other types open nothing.
                            if (type == 0) {
                                //新增交易密码
                                JumpRouter.with(activity)
                                        .withArguments(SetTradePwdFragment.createArguments(true, result.flowId, false, true, "true".equals(result.isNameauthentication)))
                                        .withFragment(SetTradePwdFragment.class)
                                        .start(RootControllerActivity.class);
                            } else if (type == 1) {
                                JumpRouter.with(activity)
                                        .withArguments(AssetControlSecOtpFragment.createArguments(result.channelList.get(0).channel, "resetTradePwd", result.flowId, "true".equals(result.isNameauthentication)))
                                        .withFragment(AssetControlSecOtpFragment.class)
                                        .start(RootControllerActivity.class);
                            }
                        } else {
                            // The selection fragment receives the whole result with
                            // "createTradePwd" for type 0 or "resetTradePwd" for type 1.
                            if (type == 0) {
                                //新增交易密码
                                JumpRouter.with(activity)
                                        .withArguments(AssetControlSecSelectFragment.createArguments("createTradePwd", result))
                                        .withFragment(AssetControlSecSelectFragment.class)
                                        .start(RootControllerActivity.class);
                            } else if (type == 1) {
                                JumpRouter.with(activity)
                                        .withArguments(AssetControlSecSelectFragment.createArguments("resetTradePwd", result))
                                        .withFragment(AssetControlSecSelectFragment.class)
                                        .start(RootControllerActivity.class);
                            }
                        }
                    } else if (StringUtils.isNotEmpty(result.phoneNo)) {
                        // With no channels but a phone number, TradePwdErrorFragment shows the
                        // number with a set or reset description. A failed query, a null result,
                        // or no channels and no phone number open nothing.
                        String desc = "";
                        if (type == 0) {
                            //新增交易密码
                            desc = "设置交易密码";
                        } else if (type == 1) {
                            desc = "重置交易密码";
                        }

                        JumpRouter.with(activity)
                                .withArguments(TradePwdErrorFragment.createArguments(result.phoneNo, desc))
                                .withFragment(TradePwdErrorFragment.class)
                                .start(RootControllerActivity.class);
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    /**
     * Entry point for setting the trade password; it passes checked = false, so the switch alone
     * decides the route.
     */
    public static void openTradePwd(Activity activity) {
        openTradePwdWithCheck(activity, false);
    }

    public static void openTradePwdWithCheck(Activity activity, boolean checked) {
        // checked = true forces the channel query even when the switch is off. Otherwise, with the
        // switch off, SetTradePwdFragment opens with no arguments.
        if (checked || isUserLoggedIn()) {
            navigateTradePwd(activity, 0);
        } else {
            JumpRouter.with(activity)
                    .withFragment(SetTradePwdFragment.class)
                    .start(RootControllerActivity.class);
        }
    }

    /**
     * Opens SetTradePwdFragment with caller-supplied arguments, with no channel query and no
     * switch check.
     */
    public static void openSetTradePwdFragment(Activity activity, boolean isFirstSetTrade, String flowId, boolean needChinaPayCheck, boolean showPopBack, boolean isNameAuth) {
        JumpRouter.with(activity)
                .withArguments(SetTradePwdFragment.createArguments(isFirstSetTrade, flowId, needChinaPayCheck, showPopBack, isNameAuth))
                .withFragment(SetTradePwdFragment.class)
                .start(RootControllerActivity.class);
    }

    public static void resetTradePwd(Activity activity) {
        // Switch on runs the channel query with type 1, the reset flow; switch off opens
        // TradingPwdRetrieveActivity.
        if (isUserLoggedIn()) {
            navigateTradePwd(activity, 1);
        } else {
            // start TradingPwdRetrieveActivity page:
            JumpRouter.with(activity)
                    .start(TradingPwdRetrieveActivity.class);
        }
    }

    /**
     * Opens TradingPwdModifyActivity unconditionally; the switch is not consulted.
     */
    public static void modifyTradePwd(Activity activity) {
        // open TradingPwdModifyActivity page:
        JumpRouter.with(activity)
                .start(TradingPwdModifyActivity.class);
    }

}
