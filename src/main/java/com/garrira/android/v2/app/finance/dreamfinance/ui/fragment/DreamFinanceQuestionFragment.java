/*
 * Shows the dream-plan questionnaire as one pager page per QuestionItem and forwards the answers
 * to the result screen. onViewCreated reads the question list, plan name, plan type and "para"
 * JSON from the arguments. VoteSubmitAdapter then drives navigation and submission through
 * goToPage and submitAnswers. On submit the answers are joined and added to the same argument
 * bundle, which DreamFinanceResultFragment reads.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.questionnaire.VoteSubmitAdapter;
import com.garrira.android.questionnaire.VoteSubmitViewPager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.QuestionItem;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceResultActivity;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class DreamFinanceQuestionFragment extends GarriraBaseFragmentV2 implements VoteSubmitAdapter.OnVoteSelectListener
{
    VoteSubmitViewPager viewPager;
    VoteSubmitAdapter adapter;
    private TitleView titleView;

    /**
     * One inflated page view per question, filled before the adapter is created; the adapter
     * receives both lists together.
     */
    List<View> pageViews = new ArrayList<>();
    ArrayList<QuestionItem> questionItems = new ArrayList<>();
    String plansName = "";
    String paramJson = "";
    String plansType = "";

    @Override
    public String getScreenName()
    {
        return "dream_questionnaire";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dream_finance_question_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are bound after the view exists because setupViewPager looks up the pager
        // inside it.
        bindArguments(view);
    }

    private void bindArguments(View view)
    {
        Bundle args = getArguments();
        if (args != null)
        {
            questionItems = (ArrayList<QuestionItem>) args.getSerializable("questionItemList");
            plansName = args.getString("plans_name", "");
            plansType = args.getString("plans_type", "");
            paramJson = args.getString("para");
        }

        // Without questions the pager is never set up, so viewPager and adapter stay null.
        if (questionItems != null && questionItems.size() > 0)
        {
            setupViewPager(view);
        }

        if (StringUtils.isNotEmpty(plansName))
        {
            titleView.setTitle(plansName);
        }
    }

    private void setupViewPager(View view)
    {
        for (int i = 0; i < questionItems.size(); i++)
        {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.vote_submit_viewpager_item, null);
            pageViews.add(v);
        }

        viewPager = (VoteSubmitViewPager) view.findViewById(R.id.vote_submit_viewpager);
        adapter = new VoteSubmitAdapter(getActivity().getApplicationContext(), pageViews, questionItems, this);
        viewPager.setAdapter(adapter);
        // Lets ancestor views keep intercepting touch events for the pager.
        viewPager.getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void goToPage(int position)
    {
        // Called by the adapter to move to another question; position indexes pageViews.
        viewPager.setCurrentItem(position);
    }

    /**
     * Joins the answers with commas and drops the trailing comma, e.g. ["A","B"] gives "A,B"; an
     * empty array produces an empty string and no "answerList" entry. The bundle still carries
     * "para" and "plans_name" from the input step, so the result fragment receives both the form
     * values and the answers.
     */
    @Override
    public void submitAnswers(String[] answerList)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answerList.length; i++)
        {
            sb.append(answerList[i]);
            sb.append(",");
        }
        Bundle args = getArguments();
        String value = sb.toString();
        if (StringUtils.isNotEmpty(value))
        {
            args.putString("answerList", value.substring(0, value.length() - 1));
        }
        JumpRouter.with(getActivity()).setArguments(args).setFragment(DreamFinanceResultFragment.class).startActivity(DreamFinanceResultActivity.class);

        TrackingHelper.trackStyle("dream_free", "achieve", plansType);
    }
}
