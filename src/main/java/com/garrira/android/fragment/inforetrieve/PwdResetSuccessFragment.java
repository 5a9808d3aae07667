/*
 * Shows the confirmation page after a trade password has been reset. onCreateView inflates the
 * success layout and initView sets up the title bar. The back arrow is hidden and the right-hand
 * Done button jumps to the home screen. The page takes no arguments and keeps no state besides the
 * title view.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class PwdResetSuccessFragment extends GarriraBaseFragmentV2 {
    private TitleView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // The layout is inflated with a null parent, so no layout params come from the container.
        View view = mInflater.inflate(R.layout.fragment_tradingpwd_reset_success, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setTitle("重置交易密码");
        titleView.setLeftVisible(false);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.getRightTv().setText("完成");
        // The colour and 14sp size are set after the default title style, so they are the last
        // values applied to the Done text.
        titleView.getRightTv().setTextColor(Color.parseColor("#5C6BC2"));
        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setRightVisible(true);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                HomeJumpBuilder.create(getActivity()).jump();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The back model is tagged naviMainTag, matching the failure screen.
        setBackModel(new BackModel().setBackTag(BackModel.naviMainTag));
    }
}
