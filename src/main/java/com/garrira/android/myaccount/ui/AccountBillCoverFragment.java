/*
 * Shows the cover of a monthly bill: a cover image loaded by the presenter and an open button
 * labelled from the arguments. Tapping the button saves the bill date, finishes this activity and
 * opens the bill container fragment inside CommonActivity with the same date in key_bill_date.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.AccountBillPresenter;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AccountBillCoverFragment extends GarriraBaseUIFragment {

    SimpleDraweeView coverView;
    TextView openButton;
    String billDate;


    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_bill_cover_fragment, container, false);
        coverView = (SimpleDraweeView) v.findViewById(R.id.coverBill);
        openButton = (TextView) v.findViewById(R.id.textBillOpen);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        billDate = arguments == null ? null : arguments.getString("key_bill_date");
        String title = arguments == null ? null : arguments.getString("key_bill_button");

        AccountBillPresenter.loadCoverImage(coverView);
        // A blank or missing key_bill_button value falls back to the built-in Chinese label.
        openButton.setText(StringUtils.isBlank(title) ? "开启本月帐单" : title);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The date is saved before the jump, and the same date is handed to the container,
                // whose onActivityCreated reads key_bill_date to build its presenter.
                AccountBillPresenter.saveBillDate(billDate);
                getActivity().finish();
                Bundle bundle = new Bundle();
                bundle.putString("key_bill_date", billDate);
                EventTracker.track("bills", "account_bill_open", null);
                JumpRouter.from(getActivity()).to(AccountBillContainerFragment.class).withArguments(bundle).toActivity(CommonActivity.class);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Returns true whatever finishNow is.
     */
    @Override
    public boolean onKeyBack(boolean finishNow) {
        return true;
    }
}
