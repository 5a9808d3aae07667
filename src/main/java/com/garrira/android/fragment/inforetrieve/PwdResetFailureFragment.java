/*
 * Shows the lock-out screen that appears after too many wrong security-question answers during a
 * trade-password reset. onCreate copies the error count and lock duration from the fragment
 * arguments into fields. initView then builds the message from those fields, so the arguments must
 * be read before onCreateView runs. The title bar offers only a Done action that jumps to the home
 * screen, and a separate button dials customer service.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class PwdResetFailureFragment extends GarriraBaseFragmentV2 {
    private TitleView titleView;
    /**
     * These keep their defaults of 0 and an empty string when the fragment has no arguments at
     * all, so the message then shows a count of 0 and no duration.
     */
    private int maxErrorTimes = 0;
    private String lockedTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            maxErrorTimes = arguments.getInt("maxErrorTimes");
            lockedTime = arguments.getString("lockedTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // The layout is inflated with the activity's inflater and a null parent, so no layout
        // params are taken from the container.
        View view = mInflater.inflate(R.layout.fragment_loginpwd_reset_failure, null);
        initView(view);
        return view;
    }

    private void initView(View view) {


        titleView = (TitleView) view.findViewById(R.id.titleView);

        TextView tvErrorTips = (TextView) view.findViewById(R.id.tv_tradingpwd_errortimes);

        // Worked example: maxErrorTimes 5 reads as answering the security question wrong 5 times
        // in a row. The lockedTime text follows, marking the period in which the trade password
        // can't be reset.
        tvErrorTips.setText("• 您已连续" + maxErrorTimes + "次答错安全保护问题答案，为保障您的账户资金安全，" + lockedTime + "内您无法重置交易密码");
        titleView.setTitle("重置交易密码");
        // The back arrow is hidden, so the visible way out is the Done button on the right.
        titleView.setLeftVisible(false);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.getRightTv().setText("完成");
        // The colour and 14sp size are applied after the default title style, so they are the last
        // values set on the right text.
        titleView.getRightTv().setTextColor(Color.parseColor("#5C6BC2"));
        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setRightVisible(true);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket each click handler for click tracing; the exit
                // call must stay after the work.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                HomeJumpBuilder.create(getActivity()).jump();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // 拨打客服电话
        view.findViewById(R.id.loginpwd_reset_failure_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                GarriraUtils.dialCustomerService(PwdResetFailureFragment.this.getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // This gives the base fragment a back model tagged naviMainTag, the same tag the success
        // screen sets.
        setBackModel(new BackModel().setBackTag(BackModel.naviMainTag));
    }
}
