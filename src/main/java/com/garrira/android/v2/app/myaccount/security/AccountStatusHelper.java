/*
 * Checks whether an account upgrade page must be shown. Every public entry point ends in
 * checkLjbUpgrade with isNew false. That method builds an InvestPresenter3 whose LoadCallback
 * drives the loading indicator and reads the reply. A redeemCheckStatus of "01" reports true to
 * the caller's callback. Otherwise, when isNew is set or migrateSwitch is "true",
 * LJBUpgradeFragment opens in LJBUpgradeActivity.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.finance.LJBShowUpgradeJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.activity.LJBUpgradeActivity;
import com.garrira.android.v2.app.finance.ui.fragment.LJBUpgradeFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

public class AccountStatusHelper {

    /**
     * This fixes isNew to false. checkAccountStatus, checkUpgradeInfo and checkUpgradeStatus all
     * reach this same call.
     */
    public static void checkShowLjbUpgrade(final Activity activity, final boolean block, final AccountStatusCallback callback) {
        checkLjbUpgrade(activity, block, callback, false);
    }

    public static void checkAccountStatus(Activity activity, boolean block, AccountStatusCallback callback) {
        checkUpgradeStatus(activity, block, callback);
    }

    public static void checkUpgradeInfo(Activity activity, boolean block, AccountStatusCallback callback) {
        checkUpgradeStatus(activity, block, callback);
    }

    public static void checkUpgradeStatus(Activity activity, boolean block, AccountStatusCallback callback) {
        checkShowLjbUpgrade(activity, block, callback);
    }

    public static void checkLjbUpgrade(final Activity activity, final boolean block, final AccountStatusCallback callback, final boolean isNew) {
        InvestPresenter3 presenter3 = new InvestPresenter3(new LoadCallback() {
            @Override
            public void onFinished(boolean success, String message) {
                LoadingHelper.getInstance().show(activity, message, success);
            }

            @Override
            public void onComplete() {
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onSuccess(JsonModel successModel) {
                if (successModel != null) {
                    LJBShowUpgradeJsonDataModel dataModel = (LJBShowUpgradeJsonDataModel) successModel;
                    // Status "01" is checked first, so it wins even when migrateSwitch is "true".
                    // A null callback means nothing happens in this case.
                    if ("01".equals(dataModel.redeemCheckStatus)) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else if (isNew || "true".equals(dataModel.migrateSwitch)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", dataModel);
                        bundle.putBoolean("isBlock", block);
                        bundle.putBoolean("isNew", isNew);
                        // The page is launched from GlobalApp.topActivity, not from the activity
                        // passed in. block and isNew go along in the bundle as isBlock and isNew.
                        JumpRouter.from(GlobalApp.topActivity).withExtras(bundle).withFragment(LJBUpgradeFragment.class).startActivity(LJBUpgradeActivity.class);
                    }
                }
            }

            @Override
            public void onFailure2(JsonModel failureModel) {

            }
        }, activity);
        // block and isNew are also passed to the presenter's request.
        presenter3.getLJBShowUpgrade(block, isNew);
    }

    /**
     * Nothing in this file calls it with false; it receives true only in the "01" case.
     */
    public interface AccountStatusCallback {
        void onResult(boolean success);
    }
}
