/*
 * Shows the dream-finance cover screen: a header of ad entries and a list of plans loaded through
 * DreamFinancePresenter. onCreateView finds the layouts and starts the load. The presenter reports
 * back through the LoadCallback methods, and onSuccess inflates one header item per ad and one
 * clickable row per plan. Tapping a plan row opens DreamFinanceInputFragment with the plan's name
 * and type and sends an analytics event. On failure an embedded frame of style 3 is placed in the
 * root layout, and a click on it starts the load again.
 */
package com.garrira.android.v2.app.finance.dreamfinance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceCoverModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.dreamfinance.presenter.DreamFinancePresenter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.HashMap;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class DreamFinanceCoverFragment extends GarriraBaseFragmentV2 implements EmbedDynamicFrame.ClickInterceptor,LoadCallback{

    private TitleView titleView;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private DreamFinancePresenter presenter;

    /**
     * Maps a header position to its icon. Only positions 0 to 2 have one; any other index gives
     * -1.
     */
    private int iconForIndex(int index) {
        switch (index) {
            case 0:
                return R.drawable.icon_liangshen;
            case 1:
                return R.drawable.icon_tianping;
            case 2:
                return R.drawable.icon_keji;
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dream_finance_cover_layout, null);

        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        headerLayout = (LinearLayout) view.findViewById(R.id.dream_finance_cover_header);
        contentLayout = (LinearLayout) view.findViewById(R.id.dream_finance_cover_content);
        rootLayout = (RelativeLayout)view.findViewById(R.id.dream_finance_cover_rl);
        presenter = new DreamFinancePresenter(this, getActivity());
        // Loading starts before the view is returned. Results arrive through the LoadCallback
        // methods below, which fill headerLayout and contentLayout.
        presenter.loadCover(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getScreenName() {
        return "dream_financial";
    }

    private DreamFinanceCoverModel coverModel;

    @Override
    public void onSuccess(JsonModel model) {
        // A null model leaves the header visibility and both layouts untouched.
        if (model != null) {

            headerLayout.setVisibility(View.VISIBLE);
            coverModel = (DreamFinanceCoverModel) model;
            if (coverModel.ads != null && coverModel.ads.size() > 0) {
                for (int i = 0; i < coverModel.ads.size(); i++) {
                    View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.dream_finance_cover_header_item, null);
                    // Weight 1 on every item makes them share the header's spare space equally.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    itemView.setLayoutParams(layoutParams);

                    SimpleDraweeView scrollImg = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
                    // The icon comes from the item's position, while the ad supplies only the
                    // caption text.
                    scrollImg.setImageResource(iconForIndex(i));
                    TextView scrollText = (TextView) itemView.findViewById(R.id.header_des);
                    scrollText.setText(coverModel.ads.get(i).name);

                    headerLayout.addView(itemView);
                }
            }

            if (coverModel.plans != null && coverModel.plans.size() > 0) {
                for (int j = 0; j < coverModel.plans.size(); j++) {
                    View contentItemView = LayoutInflater.from(getActivity()).inflate(R.layout.dream_finance_cover_content_item, null);
                    TextView title = (TextView) contentItemView.findViewById(R.id.title1);
                    TextView titleDec = (TextView) contentItemView.findViewById(R.id.title_dec1);

                    TextView right = (TextView) contentItemView.findViewById(R.id.right_arrow1);
                    right.setTypeface(GlobalApp.iconFont);

                    // Final, so the click listener created in this pass of the loop keeps its own
                    // plan.
                    final DreamFinanceCoverModel.DreamFinanceCoverPlans plan = coverModel.plans.get(j);
                    title.setText(plan.name);
                    titleDec.setText(plan.desc);
                    contentLayout.addView(contentItemView);

                    contentItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Bundle b = new Bundle();
                            b.putString("plans_name", plan.name);
                            b.putString("plans_type", plan.investPlansType);
                            // The input fragment receives the plan under the keys plans_name and
                            // plans_type. The fragment tag is its simple class name.
                            JumpRouter.with(getActivity()).setFragmentTag(DreamFinanceInputFragment.class.getSimpleName()).setArguments(b).start(DreamFinanceInputFragment.class);
                            trackPlan(plan.name);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                }
            }

        }
    }

    /**
     * Always sends category dream_financial. title is added only when the name is non-empty, so an
     * unnamed plan is tracked by category alone.
     */
    public void trackPlan(String plansname) {
        HashMap<String, Object> data= new HashMap<>();
        data.put("category", "dream_financial");
        if(StringUtils.isNotEmpty(plansname)){
            data.put("title", plansname);
        }
        EventTracker.trackEvent("category", "title", null, "", data);
    }


    @Override
    public void onFailure2(JsonModel model) {
        // Style 3 is the frame type that onEmbedClick matches to reload the cover.
        EmbedFrameBuilder.of(3)
                .setListener(this)
                .into(rootLayout);
    }

    @Override
    public void onFinished(boolean success, String msg) {
        // Shows the shared loading indicator, which onComplete dismisses.
        LoadingHelper.getInstance().show(getActivity());
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public boolean onEmbedClick(View frame, int styleType, String action) {
        // Only style 3 triggers a reload, and false is returned for every style.
        switch (styleType) {
            case 3:
                presenter.loadCover(this);
                break;
        }
        return false;
    }
}
