/*
 * Starts the bank-card binding flow. Every public entry point ends in loadUpdateLimitWay. That
 * method shows a loading indicator, asks BankCardApi for the available limit-update channels and
 * routes the user from the reply. When the single available channel has upgrade type "3", the user
 * goes to a document upload page chosen by the nationality code. Otherwise the model goes to
 * QuickBindSelectFragment inside RootControllerActivity. The indicator is dismissed in
 * afterResponse of the same callback, not in either branch.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.UpdateLimitWayModel;
import com.garrira.android.v2.app.myaccount.ui.fragment.QuickBindSelectFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForCMFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForHKFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard.UploadDocForTWFragment;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

import service.garrira.common.RootControllerActivity;

public class AccountHelper {

    /**
     * This value goes under the "from" extra of each upload page opened below. FROM_KEY and
     * FROM_CANCEL_QUOTA are initialized from it at class initialization, so they hold the same
     * string.
     */
    public static String fromQuickBind = "from_quick_bind";
    public static final String FROM_KEY = fromQuickBind;
    public static final String FROM_CANCEL_QUOTA = fromQuickBind;

    /**
     * showQuotaCancel and cancelAssetLimit add no arguments or steps of their own; both run
     * exactly the flow that launch runs.
     */
    public static void showQuotaCancel(Activity activity) {
        launch(activity);
    }

    public static void cancelAssetLimit(Activity activity) {
        launch(activity);
    }

    //绑卡
    public static void launch(final Activity activity) {
        loadUpdateLimitWay(activity);
    }

    public static void loadUpdateLimitWay(final Activity activity) {
        // A null activity returns before the indicator is shown, so there is nothing to dismiss
        // later.
        if (activity == null) {
            return;
        }
        LoadingHelper.getInstance().show(activity);
        // The request body is an empty JSON object passed through UrlBuilder.buildParams. Each
        // reply model is cast to UpdateLimitWayModel before it is handled.
        BankCardApi.getUpdateLimitWay(UrlBuilder.buildParams("{}"), new ResponseCallback(activity) {

            @Override
            public void onMappFailure(JsonModel failureModel, ResponseCallback.ResponseInfo failureInfo) {
                handleFailure((UpdateLimitWayModel) failureModel, failureInfo);
            }

            @Override
            public void onMappSuccess(JsonModel successModel, ResponseCallback.ResponseInfo successInfo) {
                handleSuccess((UpdateLimitWayModel) successModel, successInfo);
            }

            public void handleSuccess(final UpdateLimitWayModel data, ResponseCallback.ResponseInfo info) {
                // A null model or a null channel list opens no page.
                if (data != null && data.aviableChannelList != null) {
                    // Example: a list holding one entry with upgradeType "3" takes this branch.
                    // Two entries, or one entry of any other type, go to the select page. In this
                    // branch, a nationality that matches none of the three checks opens nothing.
                    if (hasOnlyUpgradeChannel(data.aviableChannelList)) {
                        // pick the document upload page by nationality code
                        if (StringUtils.isEmpty((CharSequence) data.nationality) || "00".equals(data.nationality)) {
                            // This branch is reached for an empty or null nationality as well as
                            // for "00". Each branch builds its own Bundle with the same "from"
                            // value; only the fragment class differs.
                            Bundle bundle = new Bundle();
                            bundle.putString("from", fromQuickBind);
                            JumpRouter.from(activity).withExtras(bundle).startFragment(UploadDocForCMFragment.class);
                        } else if ("01".equals(data.nationality) || "02".equals(data.nationality)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", fromQuickBind);
                            JumpRouter.from(activity).withExtras(bundle).startFragment(UploadDocForHKFragment.class);
                        } else if ("03".equals(data.nationality)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", fromQuickBind);
                            JumpRouter.from(activity).withExtras(bundle).startFragment(UploadDocForTWFragment.class);
                        }
                    } else {
                        // This covers an empty list, several channels, or a single channel that is
                        // not "3". The whole model goes through createSelectArguments as the
                        // page's extras.
                        JumpRouter.from(activity)
                                .withExtras(QuickBindSelectFragment.createSelectArguments(data))
                                .withFragment(QuickBindSelectFragment.class)
                                .startActivity(RootControllerActivity.class);
                    }
                }
            }

            public void handleFailure(UpdateLimitWayModel failureModel, ResponseCallback.ResponseInfo failureInfo) {

            }

            @Override
            public void afterResponse() {
                // Closes the indicator that was shown before this request started.
                LoadingHelper.getInstance().dismiss(activity);
            }

        });
    }

    // true when the only available channel has upgrade type "3"
    public static boolean hasOnlyUpgradeChannel(List<UpdateLimitWayModel.AviableChannelListEntity> aviableChannelList) {
        // The null check comes first and the size check second, so get(0) is never reached on an
        // empty list. Using "3".equals also tolerates a null upgradeType.
        return aviableChannelList != null && aviableChannelList.size() == 1 && "3".equals(aviableChannelList.get(0).upgradeType);
    }

}
