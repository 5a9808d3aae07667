/*
 * Routes the user to the create or reset flow for security protection questions.
 * openSecQuestionByType decides the route. For type 1, or when the AppStateCache safe-verify
 * switch is off, it checks name authentication and then opens SecurityProtectionActivity, or shows
 * an alert offering InvestPrepareActivity. Otherwise navigateSecQuestion asks AssetControlManager
 * for verification channels, and its callback opens the OTP fragment, the channel selection
 * fragment or TradePwdErrorFragment. Fragments are started through JumpRouter inside
 * RootControllerActivity, and the callback returns the caller's Activity from getActivity.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.activity.SecurityProtectionActivity;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AssetControlSecChannelModel;
import com.garrira.android.v2.app.myaccount.service.AssetControlManager;
import com.garrira.android.v2.app.myaccount.ui.fragment.AssetControlSecOtpFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.AssetControlSecSelectFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.TradePwdErrorFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import service.garrira.common.RootControllerActivity;

public class SecurityQuestionNavigator {
    /**
     * Only type 0 maps to query type "3" and type 2 to "4"; any other type leaves channelType null
     * and the method does nothing. The action string passed on is "createSecQuestion" for 0 and
     * "resetSecQuestion" for 2.
     */
    private static void navigateSecQuestion(final Activity activity, final int type) {
        String channelType = null;
        if (type == 0) {
            channelType = "3";
        } else if (type == 2) {
            channelType = "4";
        }

        if (channelType != null) {
            // The query is asynchronous: any jump happens later in deliverResult, after this
            // method has returned.
            new AssetControlManager().querySecChannel(channelType, new AssetControlManager.ResultCallback<AssetControlSecChannelModel, Activity>() {
                @Override
                public void deliverResult(AssetControlSecChannelModel result, boolean success) {
                    // A failed query or a null result stops here, with no screen and no message.
                    if (success && null != result) {
                        if (null != result.channelList && result.channelList.size() > 0) {
                            // Exactly one channel that is OTP or TOKEN opens the OTP fragment with
                            // that channel and the flow id, so a single OTP entry skips selection.
                            // Two entries, or one entry of another kind, open
                            // AssetControlSecSelectFragment with the whole result.
                            if ((result.channelList.size() == 1)
                                   && (AssetControlChannel.CHANNEL_OTP.getValue().equals(result.channelList.get(0).channel) ||
                                           AssetControlChannel.CHANNEL_TOKEN.getValue().equals(result.channelList.get(0).channel))) {
                                if (type == 0) {
                                    // isNameauthentication is a string; only the exact text "true"
                                    // yields true, so null or any other text passes false.
                                    JumpRouter.with(activity)
                                            .withArguments(AssetControlSecOtpFragment.createArguments(result.channelList.get(0).channel, "createSecQuestion", result.flowId, "true".equals(result.isNameauthentication)))
                                            .withFragment(AssetControlSecOtpFragment.class)
                                            .start(RootControllerActivity.class);
                                } else if (type == 2) {
                                    JumpRouter.with(activity)
                                            .withArguments(AssetControlSecOtpFragment.createArguments(result.channelList.get(0).channel, "resetSecQuestion", result.flowId, "true".equals(result.isNameauthentication)))
                                            .withFragment(AssetControlSecOtpFragment.class)
                                            .start(RootControllerActivity.class);
                                }
                            } else {
                                if (type == 0) {
                                    JumpRouter.with(activity)
                                            .withArguments(AssetControlSecSelectFragment.createArguments("createSecQuestion", result))
                                            .withFragment(AssetControlSecSelectFragment.class)
                                            .start(RootControllerActivity.class);
                                } else if (type == 2) {
                                    JumpRouter.with(activity)
                                            .withArguments(AssetControlSecSelectFragment.createArguments("resetSecQuestion", result))
                                            .withFragment(AssetControlSecSelectFragment.class)
                                            .start(RootControllerActivity.class);
                                }
                            }
                        } else if (StringUtils.isNotEmpty(result.phoneNo)) {
                            // With no channels but a phone number, TradePwdErrorFragment shows
                            // that number with a description of the attempted action. With no
                            // channels and no phone number, nothing opens.
                            String desc = "";
                            if (type == 0) {
                                desc = "设置安全保护问题";
                            } else if (type == 2) {
                                desc = "重置安全保护问题";
                            }

                            JumpRouter.with(activity).withArguments(TradePwdErrorFragment.createArguments(result.phoneNo, desc)).
                                    withFragment(TradePwdErrorFragment.class).
                                    start(RootControllerActivity.class);
                        }
                    }
                }

                @Override
                public Activity getActivity() {
                    return activity;
                }
            });
        }
    }

    /**
     * Returns only the safe-verify switch held in AppStateCache; it reads no other state.
     */
    public static boolean isUserLoggedIn() {
        return AppStateCache.getInstance().isSafeVerifySwitch();
    }

    /**
     * Same as openSecQuestionByType with type 0, the create flow.
     */
    public static void openSecQuestion(Activity activity) {
        openSecQuestionByType(activity, 0);
    }

    /*
    * type : =0 设置，=2 重置，=1 直接进入安全保护页面
    * */
    public static void openSecQuestionByType(final Activity activity, int type) {
        // Type 1 always takes this branch; types 0 and 2 take it only when the switch is off. The
        // channel query therefore runs only for 0 or 2 with the switch on.
        if (type == 1 || !isUserLoggedIn()) {
            // Name-auth status must be exactly "1"; any other value, including null, shows the
            // alert and stops.
            if (!"1".equals(GlobalApp.user.getUserInfo().getNameAuthStatus())) {
                AlertHelper.newBuilder(activity).setMessage("您未完成实名认证，无法设置安全保护问题")
                        .setButtons("取消", "实名认证").setActionListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int actionIndex) {
                        // Only action index 4 opens InvestPrepareActivity; any other index does
                        // nothing in this listener.
                        if (actionIndex == 4) {
                            Intent intent = new Intent();
                            intent.setClass(activity, InvestPrepareActivity.class);
                            IntentUtils.start2(activity, intent);
                        }
                    }
                }).show();
                // Returning here keeps the protection page from opening while name authentication
                // is incomplete.
                return;
            }
            Bundle extras = new Bundle();
            // Both branches open the same activity with FLAG_ACTIVITY_SINGLE_TOP. They differ only
            // in whether the bundle carries SkipIntoIndex = 1, which is set when protection status
            // is exactly "1".
            if ("1".equals(GlobalApp.user.getUserInfo().getProtectionStatus())) {
                extras.putInt("SkipIntoIndex", 1);
                JumpRouter.with(activity).withArguments(extras).start(SecurityProtectionActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {

                JumpRouter.with(activity).withArguments(extras).start(SecurityProtectionActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            // Reached only for types other than 1 while the switch is on; types other than 0 and 2
            // end silently in navigateSecQuestion.
            navigateSecQuestion(activity, type);
        }
    }
}
