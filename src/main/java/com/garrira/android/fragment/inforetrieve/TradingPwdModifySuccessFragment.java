/*
 * Shows the screen confirming that the trading password was changed. It inflates the success
 * layout, hides the title bar's left button, and turns the right button into a "完成" (done) action
 * that jumps to the home screen. It also sets a back model with the main-navigation tag.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class TradingPwdModifySuccessFragment extends GarriraBaseFragmentV2 {

    private TitleView titleBar;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view, so the layout root's own layout parameters are not
        // resolved against a container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tradingpwd_modify_success, null);
        initTitle(view);
        return view;
    }

    private void initTitle(View view) {
        titleBar = (TitleView) view.findViewById(R.id.titleView);
        titleBar.setTitle("修改交易密码");
        // With the left button hidden, the right "done" button and the back handling are the ways
        // off this screen.
        titleBar.setLeftVisible(false);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleBar);
        titleBar.getRightTv().setText("完成");
        titleBar.getRightTv().setTextColor(Color.parseColor("#5C6BC2"));
        titleBar.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleBar.setRightVisible(true);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                HomeJumpBuilder.create(getActivity()).jump();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Registers the back model during initTitle, so it is in place as soon as onCreateView
        // returns the view.
        setBackModel(new BackModel().setBackTag(BackModel.naviMainTag));
    }

    @Override
    public String getScreenName() {
        return "myaccount_pws_change_success";
    }

}
