/*
 * Opens the reserved-investment screens by packing arguments into a Bundle and routing through
 * JumpRouter. Each method is static and builds a fresh Bundle, whose keys must match the ones the
 * target fragments read. The plan and result screens route from the fragment itself, while the
 * manager, record and list screens route from its host activity, so for those the fragment must be
 * attached.
 */
package com.garrira.android.v2.app.finance.bridge;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestListFragmentV2;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestManagerFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestPlanFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestPlanResultFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestRecordFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackTargetFragment;

public class ReservedInvestNavigator {

    public static void openReservedInvestPlan(Fragment fragment, String productId, boolean forModify, String productName, String fromTag) {


        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putBoolean("for_modify", forModify);
        bundle.putString("productName", productName);

        // The back tag is set on the calling fragment before navigating, and only when a tag is
        // given and the caller is a BackTargetFragment.
        if (StringUtils.isNotEmpty(fromTag) && fragment instanceof BackTargetFragment) {
            ((BackTargetFragment) fragment).setBackCustomTag(fromTag);
        }

        JumpRouter.from(fragment).withArguments(bundle).navigate(ReservedInvestPlanFragment.class);
    }

    public static void startReservedInvest(Fragment fragment, String productId, boolean forModify, String productName, String fromTag) {
        // Delegates unchanged to openReservedInvestPlan.
        openReservedInvestPlan(fragment, productId, forModify, productName, fromTag);
    }

    public static void openPlanDetail(Fragment fragment, String planId, ReservedInvestListPresenter.ListStatus status) {
        // Plan detail is the manager screen, so this delegates to openReservedManager.
        openReservedManager(fragment, planId, status);
    }

    public static void openPlanResult(Fragment fragment, Parcelable parcelable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("planParcelable", parcelable);
        JumpRouter.from(fragment).withArguments(bundle).navigate(ReservedInvestPlanResultFragment.class);
    }

    public static void openReservedManager(Fragment fragment, String planId, ReservedInvestListPresenter.ListStatus status) {
        Bundle bundle = new Bundle();
        bundle.putString("planId", planId);
        // status must not be null, because its numeric value is stored under planType.
        bundle.putInt("planType", status.getValue());

        JumpRouter.from(fragment.getActivity()).withArguments(bundle).navigate(ReservedInvestManagerFragment.class);
    }

    public static void openReservedRecord(Fragment fragment,String productID){
        Bundle bundle = new Bundle();
        bundle.putString("productId", productID);
        JumpRouter.from(fragment.getActivity()).withArguments(bundle).navigate(ReservedInvestRecordFragment.class);
    }

    public static void openInvestList(Fragment fragment) {
        // The cast selects the BackModel overload, so no back model is passed.
        openInvestListV2(fragment, (BackModel) null);
    }

    public static void openInvestListV2(Fragment fragment, BackModel backModel) {

        // Unlike the other methods, this hosts the list fragment inside CommonActivity instead of
        // navigating to a fragment directly.
        JumpRouter.from(fragment.getActivity())
                .targetFragment(ReservedInvestListFragmentV2.class)
                .withBackModel(backModel)
                .toActivity(CommonActivity.class);
    }

}
