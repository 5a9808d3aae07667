/*
 * Shows a completion screen with an optional message passed in the "successInfo" argument. Its
 * only action is the right title button, which returns along the navi-account back tag. The back
 * model is set while the view is created, so the finish handler can read it with getBackModel.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.HashMap;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class GATAuthenticationApplySuccess extends GarriraBaseFragmentV2{

    private TextView successInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gat_authentication_apply_success_layout, null);
        // The back target is set before the button can be clicked; handleBack uses this model to
        // decide where the finish button leads.
        setBackModel(BackModel.ofTag(BackModel.naviAccountTag));
        successInfoText = (TextView) view.findViewById(R.id.success_info);
        TitleView titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setRightText(getResources().getString(R.string.text_finish));
        // The left title button is hidden, so the finish button is the only exit offered in the
        // title bar.
        titleView.getLeftTextView().setVisibility(View.GONE);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                BackStackManager.handleBack(getActivity(),getBackModel());
                trackEvent("complete");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if(getArguments() != null) {
            String successInfo = getArguments().getString("successInfo");
            // The default layout text stays in place when the argument is missing or empty.
            if(StringUtils.isNotEmpty((CharSequence) successInfo)) {
                successInfoText.setText(successInfo);
            }
        }
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        return view;
    }

    @Override
    public String getScreenName() {
        return "Non-mainland_auth_result";
    }

    private void trackEvent(String title) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("category", getScreenName());
        extra.put("title", title);
        // The literal strings "category" and "title" are passed as the leading arguments, while
        // the real screen name and event title travel in the extra map.
        EventTracker.trackEvent("category", "title", null, null, extra);
    }
}
