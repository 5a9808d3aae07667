/*
 * Shows the verification methods the first reset step returned and sends the user on with the one
 * they tap. ensureUI reads the ValidationUserNamePhoneDataModel parcelled under
 * "safeVerifyTypeList" and inflates one row per entry into content_ly. A tapped row with type "6"
 * opens manual service selection; any other non-empty type opens the OTP second step. stepId,
 * phone, idNo and userName are copied from this fragment's own arguments.
 */
package com.garrira.android.fragment.inforetrieve;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.user.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.user.ValidationUserNamePhoneDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.user.ui.activity.ManualServiceActivity;
import com.garrira.android.v2.app.user.ui.fragment.manualservice.ManualServiceSelectFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Expects the arguments bundle built by the first step: userName, stepId, phone and idNo strings,
 * plus the parcelled response.
 */
public class LoginPwdResetSafeTypeSelSecStepFragment extends GarriraBaseUIFragment {

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("重置登录密码");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        View v = inflater.inflate(R.layout.fragment_pwd_retrieve_safetype_select, null);
        LinearLayout contentLy = (LinearLayout) v.findViewById(R.id.content_ly);
        container.addView(v);
        Bundle params = getArguments();
        ValidationUserNamePhoneDataModel parcelable = (ValidationUserNamePhoneDataModel) params.getParcelable("safeVerifyTypeList");
        // Rows are added only when the parcelable and its list are present and non-empty;
        // otherwise content_ly stays empty.
        if (parcelable != null && parcelable.safeVerifyTypeList != null && parcelable.safeVerifyTypeList.size() > 0) {
            addSafeVerifyTypes(parcelable.safeVerifyTypeList, contentLy);
        }
    }

    private void addSafeVerifyTypes(List<ValidationUserNamePhoneDataModel.SafeVerifyType> safeTypeList, LinearLayout contentLy) {
        for (int i = 0; i < safeTypeList.size(); i++) {
            final ValidationUserNamePhoneDataModel.SafeVerifyType verifyType = safeTypeList.get(i);
            // Inflated against contentLy with attachToRoot false, so it gets that parent's layout
            // params but is added only once the row is filled in.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_pwd_retrieve_safetype_select, contentLy, false);
            TextView titleTv = (TextView) item.findViewById(R.id.titleTv);
            TextView tipInfoTv = (TextView) item.findViewById(R.id.tipInfoTv);
            // The tip line is hidden for entries with an empty tipInfo.
            if (StringUtils.isNotEmpty(verifyType.tipInfo)) {
                tipInfoTv.setVisibility(View.VISIBLE);
                tipInfoTv.setText(verifyType.tipInfo);
            }
            else {
                tipInfoTv.setVisibility(View.GONE);
            }
            titleTv.setText(verifyType.title);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Rows whose type is empty do nothing when tapped.
                    if (verifyType != null && StringUtils.isNotEmpty(verifyType.type)) {
                        if ("6".equals(verifyType.type)) {
                            JumpRouter.with(getActivity())
                                    .withArguments(ManualServiceSelectFragment.buildArguments("resetLoginPwd", "findLoginPassword", getArguments().getString("userName")))
                                    .withFragment(ManualServiceSelectFragment.class).startActivity(ManualServiceActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                        else {
                            // Only the type comes from the tapped row; stepId, phone and idNo are
                            // passed through from the first step.
                            Bundle params = new Bundle();
                            params.putString("stepId", getArguments().getString("stepId"));
                            params.putString("type", verifyType.type);
                            params.putString("phone", getArguments().getString("phone"));
                            params.putString("idNo", getArguments().getString("idNo"));
                            JumpRouter.with(getActivity()).withArguments(params).showFragment(LoginPwdResetOTPSecStepFragment.class);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            contentLy.addView(item);
        }
    }

    @Override
    public String getScreenName() {
        return "pwd_login_refix4";
    }

}
