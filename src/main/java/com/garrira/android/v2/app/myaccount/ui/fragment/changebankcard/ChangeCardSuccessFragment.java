/*
 * Shows the outcome after a bank card is unbound, in one of two modes set by which argument
 * builder was used. newTimeLineArguments gives the timeline mode, filled from an UploadResultModel
 * with its title, step list and tip. newResultArguments gives the result mode: a fixed success
 * header, an optional tip, and a button whose text and target depend on which of the finance,
 * salary and loan flags is "0". Creating the fragment publishes a "change_card_success" refresh
 * event. The finish button returns to the bank card screen through BackStackManager, or closes the
 * activity.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadResultModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.myaccount.ui.adapter.TimelineAdapter;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

import service.garrira.common.EventBus2;

/**
 * 更换(解绑)银行卡结果页，含时间轴.
 */
public class ChangeCardSuccessFragment extends GarriraBaseUIFragment implements View.OnClickListener {
    public static final String TAG = ChangeCardSuccessFragment.class.getName();

    /**
     * These three flags are compared against "0". Finance is checked before salary, and loan is
     * the fallback, in both the button text and onClick.
     */
    private String financeCardExist;
    private String salaryCardExist;
    private String loanCardExist;
    private String successTips;
    /**
     * Set only in timeline mode. If the argument was missing it stays null, and setupAdapter then
     * shows the result-mode header with a null step list.
     */
    private UploadResultModel uploadResult;

    private ListView timeLineListView;
    private LinearLayout tipsLayout, timelineTipsLayout;
    private TextView tipText, timelineTipText;
    private TextView headerContent;

    private Button rightButton;
    /**
     * Defaults to false when there are no arguments, which gives result mode with every string
     * null.
     */
    private boolean needTimeLine;


    public static Bundle newTimeLineArguments(UploadResultModel data) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isNeedTimeLine", true);
        arguments.putSerializable("uploadResultModel", data);
        return arguments;
    }

    /**
     * The keys here must match those read in onCreate. A null flag counts as not "0".
     */
    public static Bundle newResultArguments(String financeCardExist, String salaryCardExist, String loanCardExist, String successTips) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isNeedTimeLine", false);
        arguments.putString("isFinanceCardExist", financeCardExist);
        arguments.putString("isLoanCardExist", loanCardExist);
        arguments.putString("isSalaryCardExist", salaryCardExist);
        arguments.putString("successTips", successTips);
        return arguments;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            needTimeLine = arguments.getBoolean("isNeedTimeLine");
            if (needTimeLine) {
                uploadResult = (UploadResultModel) arguments.getSerializable("uploadResultModel");
            } else {
                financeCardExist = arguments.getString("isFinanceCardExist");
                loanCardExist = arguments.getString("isLoanCardExist");
                salaryCardExist = arguments.getString("isSalaryCardExist");
                successTips = arguments.getString("successTips");
            }
        }

        // Published on every onCreate, including when the fragment is recreated, so listeners can
        // receive it more than once for one unbind.
        EventBus2.getInstance().publish("change_card_success", EventBus2.EventType.FRESH);
    }

    @Override protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.fragment_change_card_success, parent);
        titleView.setTitle("提示");

        titleView.setRightText(getResources().getString(R.string.text_finish));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                // If handleBack returns false, the host activity is finished instead.
                if (!BackStackManager.handleBack(getActivity(), new BackModel().setCustomTag(true).setBackTag("my_bank_card_framgent").setRefreshModel(1))) {
                    getActivity().finish();
                }

                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Hides the left title text, so the right-hand finish text is the only exit the title bar
        // offers.
        titleView.getLeftTextView().setVisibility(View.GONE);

        timeLineListView = (ListView) rootView.findViewById(R.id.time_line_listview);
        View headerView = View.inflate(getActivity(), R.layout.change_card_success_header, null);
        headerContent = (TextView) headerView.findViewById(R.id.content);
        timeLineListView.addHeaderView(headerView);
        View footerView = View.inflate(getActivity(), R.layout.change_card_success_footer, null);
        tipsLayout = (LinearLayout) footerView.findViewById(R.id.tips_layout);
        timelineTipsLayout = (LinearLayout) footerView.findViewById(R.id.timeline_tips_layout);
        tipText = (TextView) footerView.findViewById(R.id.tip_text);
        timelineTipText = (TextView) footerView.findViewById(R.id.timeline_tip_text);
        // Timeline mode hides the result tip and the bottom button area. Its own tip appears only
        // when uploadResult has a non-empty successTips.
        if (needTimeLine) {
            tipsLayout.setVisibility(View.GONE);
            footerView.findViewById(R.id.bottom_ui).setVisibility(View.GONE);
            if (uploadResult != null && StringUtils.isNotEmpty(uploadResult.successTips)) {
                timelineTipsLayout.setVisibility(View.VISIBLE);
                timelineTipText.setText(uploadResult.successTips);
            } else {
                timelineTipsLayout.setVisibility(View.GONE);
            }
        } else {
            timelineTipsLayout.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(successTips)) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipText.setText(successTips);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
            footerView.findViewById(R.id.bottom_ui).setVisibility(View.VISIBLE);
            rightButton = (Button) footerView.findViewById(R.id.right_button);
            // With finance "1" and salary "0" the text is no_salary_card. With finance "1", salary
            // "1" and any loan value it is no_loan_card. The same order decides the jump in
            // onClick.
            rightButton.setText("0".equals(financeCardExist) ? getResources().getString(R.string.no_finance_card) : ("0".equals(salaryCardExist) ? getResources().getString(R.string.no_salary_card) : getResources().getString(R.string.no_loan_card)));
            rightButton.setOnClickListener(this);
        }
        timeLineListView.addFooterView(footerView);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), this.titleView);

        // Must run after headerContent is looked up above, because it writes the header text.
        setupAdapter();
    }

    private void setupAdapter() {
        // In result mode, or when uploadResult is null, the adapter gets a null step list and the
        // header shows a fixed success text.
        if (needTimeLine && uploadResult != null) {
            TimelineAdapter adapter = new TimelineAdapter(getActivity(), uploadResult.unbindFinishStepsTips);
            timeLineListView.setAdapter(adapter);
            headerContent.setText(uploadResult.title);
        } else {
            TimelineAdapter adapter = new TimelineAdapter(getActivity(), null);
            timeLineListView.setAdapter(adapter);
            headerContent.setText("解绑成功");
        }
    }

    @Override public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.right_button) {
            // Each branch tracks the click, jumps, then finishes this activity so the result page
            // is not left behind. The salary and fallback branches open the account tab at the
            // plan list with selectedindex 0 or 1.
            if ("0".equals(financeCardExist)) {
                //没有开通理财，那么去我要理财
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("category", "my_bankcard_unbund_result");
                extraData.put("title", "bind_newcard");
                EventTracker.trackEvent("category", "title", null, null, extraData);

                RouteFacade.goInvestPrepareActivity((Context) getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, (Bundle) null);
                getActivity().finish();

            } else if ("0".equals(salaryCardExist)) {
                //没有工资计划，跳转到计划列表第一页
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("category", "my_bankcard_unbund_result");
                extraData.put("title", "my_save_plan");
                EventTracker.trackEvent("category", "title", null, null, extraData);
                HomeJumpBuilder.create(getActivity()).tab(NaviTab.NAVI_ACCOUNT).url("garrira://salaryinvestplanlist?needlogin=1&selectedindex=0").jump();
                getActivity().finish();
            } else {
                //否则跳转到计划列表第二页
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("category", "my_bankcard_unbund_result");
                extraData.put("title", "my_repay_plan");
                EventTracker.trackEvent("category", "title", null, null, extraData);
                HomeJumpBuilder.create(getActivity()).tab(NaviTab.NAVI_ACCOUNT).url("garrira://salaryinvestplanlist?needlogin=1&selectedindex=1").jump();
                getActivity().finish();
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Returns true whatever backByUser is, so each back press is reported as handled here, and the
     * title finish button is the way out.
     */
    @Override public boolean onKeyBack(boolean backByUser) {
        return true;
    }

    @Override public String getScreenName() {
        // Timeline mode reports itself as the apply screen and result mode as the result screen.
        return needTimeLine ? "my_bankcard_unbund_apply" : "my_bankcard_unbund_result";
    }
}
