/*
 * Opens the recharge flow. Each entry point ends in recharge(activity, amount, source), which
 * builds a ChargeController with a LoadCallback and calls requestCharge with the source. The
 * callback drives the loading indicator and, on a successful reply, picks one of two pages. It
 * opens a transfer page when the business parameters report transferStatus "2", and ChargeFragment
 * with the full charge model otherwise. The amount and source are captured by the callback and
 * used only after the reply arrives.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.v2.app.api.entity.finance.ChargeJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.ChargeController;
import com.garrira.android.v2.app.finance.ui.fragment.ChargeFragment;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;
import service.garrira.controller.PageJsonBuilder;

public class AccountRechargeHelper {

    /**
     * openFastRecharge, startRecharge and goToCharge add nothing of their own; each forwards to
     * recharge.
     */
    public static void openFastRecharge(Activity activity) {
        recharge(activity);
    }

    public static void startRecharge(Activity activity, double rechargeAmount, String chargeSource) {
        recharge(activity, rechargeAmount, chargeSource);
    }

    public static void goToCharge(Activity activity, double rechargeAmount, String chargeSource) {
        recharge(activity, rechargeAmount, chargeSource);
    }

    public static void recharge(final Activity activity) {
        // With no arguments the amount is 0 and the source is the empty string, and requestCharge
        // receives that empty source too.
        recharge(activity, 0, "");
    }

    public static void recharge(final Activity activity, final double rechargeAmount, final String chargeSource) {
        ChargeController controller = new ChargeController(new LoadCallback() {
            @Override
            public void onFinished(boolean success, String message) {
                // The controller reports a message and a success flag here, and both are shown
                // through the loading helper.
                LoadingHelper.getInstance().show(activity, message, success);
            }

            @Override
            public void onComplete() {
                // Closes the indicator once the controller reports completion.
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onSuccess(JsonModel successModel) {
                // A null model, or a model with null data, opens nothing.
                if (successModel != null) {
                    ChargeJsonDataModel chargeModel = (ChargeJsonDataModel) successModel;
                    if (chargeModel.data != null) {
                        // Only the exact string "2" takes the transfer path. A null bizParameter
                        // or any other status falls through to ChargeFragment.
                        if (chargeModel.data.bizParameter != null
                                && "2".equals(chargeModel.data.bizParameter.transferStatus)) {
                            Bundle transferBundle = new Bundle();
                            TrackingHelper.trackCategoryTitle("recharge", "recharge_transfer");
                            transferBundle.putString("charge_source", chargeSource);
                            // The transfer page is described by a page JSON and a root view
                            // controller class name rather than a fragment class.
                            // backModel.toBundle then writes the back tag into the same bundle, so
                            // it must run before the bundle is handed to JumpRouter.
                            String pageJson = PageJsonBuilder.buildPageJson(PageJsonBuilder.PageType.ACCOUNT_RECHARGE_TRANSFER);
                            transferBundle.putString("fragment_instace", GarriraRootViewController.class.getName());
                            transferBundle.putString("LAST_PAGE_DATA", pageJson);
                            transferBundle.putBoolean("title_style_white", true);
                            BackModel backModel = BackModel.ofTag(BackModel.naviAccountTag);
                            backModel.toBundle(transferBundle);
                            JumpRouter.from(activity).withExtras(transferBundle).startActivity(RootControllerActivity.class);
                        } else {
                            Bundle rechargeBundle = new Bundle();
                            // The amount travels as charge_money; for the no-argument entry point
                            // it is 0.
                            rechargeBundle.putSerializable("chargeModel", chargeModel);
                            rechargeBundle.putString("charge_source", chargeSource);
                            rechargeBundle.putDouble("charge_money", rechargeAmount);
                            JumpRouter.from(activity).withExtras(rechargeBundle).withFragment(ChargeFragment.class).startActivity(RootControllerActivity.class);
                        }
                    }
                }
            }

            @Override
            public void onFailure2(JsonModel failureModel) {
            }

        }, activity);
        // The request starts only after the callback is in place. The page is chosen later, in
        // onSuccess.
        controller.requestCharge(chargeSource);
    }
}
