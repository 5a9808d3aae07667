/*
 * Shows a screen of recent reserve deals. onCreateView inflates the layout, looks up the views,
 * wires the use button and registers a login listener. onViewCreated reads the params argument,
 * creates a ReservePresenter and asks it for the data. The presenter reports back through the
 * LoadCallback methods. onSuccess keeps the model in dealInfo and fills the title bar, the top
 * section, the description and the list, in that order. When there are no orders it shows the mask
 * view's no-data state instead, and a successful login runs the same load again.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.RecentDealInfoJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.ReservePresenter;
import com.garrira.android.v2.app.finance.ui.adapter.RecentDealAdapter;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import service.garrira.common.LoginConstants;

public class ReserveRecentDealListFragment extends GarriraBaseFragmentV2 implements LoadCallback {
    /**
     * Simple class name, passed as the argument tag of the back model so the target page can tell
     * which screen sent it back.
     */
    public static final String TAG = ReserveRecentDealListFragment.class.getSimpleName();

    private TitleView titleView;
    private RelativeLayout headView;
    private TextView topTitle;
    private TextView topRate;
    private Button useButton;
    private TextView headText;
    private GarriraMaskView loadingView;
    private ListView listView;
    private View bottomView;
    private TextView bottomText;
    private ReservePresenter presenter;

    /**
     * Request parameter string handed unchanged to the presenter on every load, including reloads
     * after login.
     */
    private String params = "";

    /**
     * Last model delivered to onSuccess, read by the bind methods that follow it.
     */
    private RecentDealInfoJsonDataModel dealInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_recent_deal_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        headView = (RelativeLayout) view.findViewById(R.id.head_view);
        topTitle = (TextView) view.findViewById(R.id.top_title);
        topRate = (TextView) view.findViewById(R.id.top_rate);
        useButton = (Button) view.findViewById(R.id.btn_use);

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The back model, tagged "reserve_invest" with custom tag on and refresh model 0,
                // is set before the back key is invoked, so it is in place when the back
                // navigation runs.
                setBackModel(BackModel.ofTag("reserve_invest").setArgumentTag(ReserveRecentDealListFragment.TAG).setCustomTag(true).setRefreshModel(0));
                GarriraUtils.invokeKeyBack(getActivity(), false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        headText = (TextView) view.findViewById(R.id.head_text);
        loadingView = (GarriraMaskView) view.findViewById(R.id.loading_layout);

        listView = (ListView) loadingView.findViewById(R.id.list_view);
        bottomView = inflater.inflate(R.layout.reserve_recent_bottom_layout, null);

        // The listener is registered here, before the presenter exists, so loadData must tolerate
        // a null presenter.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                // Only result code 1 reloads; any other login result leaves the page as it is.
                if (result.resultCode == 1) {
                    loadData();
                }
            }

            @Override
            public String getPageName() {
                return ReserveRecentDealListFragment.class.getName();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Overwrites the empty default with whatever the arguments hold under "params".
            params = bundle.getString("params");
        }

        // The presenter gets this fragment as its callback and the mask view on each load, so
        // results come back through onSuccess and the LoadCallback hooks.
        presenter = new ReservePresenter(this, getActivity());
        loadData();
    }

    /**
     * Guards against a login result arriving between onCreateView and onViewCreated, when the
     * presenter is not yet created.
     */
    private void loadData() {
        if (null != presenter)
            presenter.loadRecentDealInfo(params, loadingView);
    }

    @Override
    public void onSuccess(JsonModel model) {
        // A null model changes nothing on screen: no binding and no no-data state.
        if (model != null) {
            // The cast assumes the presenter's recent-deal request always delivers a
            // RecentDealInfoJsonDataModel.
            dealInfo = (RecentDealInfoJsonDataModel) model;
            bindTitle();
            bindTopSection();
            bindDealDesc();

            // A null or empty order list falls to showNoData, but the title, top section and
            // description above are still bound.
            if (dealInfo != null && dealInfo.orders != null && dealInfo.orders.size() > 0) {
                // The footer text comes from bottomDisplay and appears only when that is non-empty
                // and there is at least one order.
                if (StringUtils.isNotEmpty(dealInfo.bottomDisplay)) {
                    bottomText = (TextView) bottomView.findViewById(R.id.bottom_text);
                    bottomText.setText(dealInfo.bottomDisplay);
                    // The footer is added before setAdapter, which older ListView versions
                    // require.
                    listView.addFooterView(bottomView);
                }
                RecentDealAdapter adapter = new RecentDealAdapter(getActivity(), dealInfo.orders);
                listView.setAdapter(adapter);
            } else {
                // Lets the mask view show its empty state in place of the list.
                loadingView.showNoData();
            }
        }
    }

    @Override
    public void onFailure2(JsonModel model) {

    }

    /**
     * Builds a one- or two-line title: title at size 18, then, only if a subtitle exists, a
     * newline and the subtitle at size 12, both in color_strong_2. With neither, the title is set
     * to an empty builder.
     */
    private void bindTitle() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (dealInfo != null && StringUtils.isNotEmpty(dealInfo.title)) {
            FinanceUtils.appendColoredText(getActivity(), builder, dealInfo.title, R.color.color_strong_2, 18);
        }
        if (dealInfo != null && StringUtils.isNotEmpty(dealInfo.subTitle)) {
            builder.append("\n");
            FinanceUtils.appendColoredText(getActivity(), builder, dealInfo.subTitle, R.color.color_strong_2, 12);
        }
        // Multi-line mode is switched on so the newline before the subtitle takes effect.
        titleView.setTitleSingleLine(false);
        titleView.setTitle(builder);
    }

    private void bindTopSection() {
        // Without a topSection the head view keeps its layout visibility and none of its texts are
        // changed.
        if (dealInfo != null && dealInfo.topSection != null) {
            headView.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The newline follows the title, so a title without a subtitle leaves a trailing line
            // break.
            if (StringUtils.isNotEmpty(dealInfo.topSection.topSectionTitle)) {
                FinanceUtils.appendColoredText(getActivity(), builder, dealInfo.topSection.topSectionTitle, R.color.color_strong_2, 15);
                builder.append("\n");
            }
            if (StringUtils.isNotEmpty(dealInfo.topSection.topSectionSubTitle)) {
                FinanceUtils.appendColoredText(getActivity(), builder, dealInfo.topSection.topSectionSubTitle, R.color.color_common_1, 12);
            }
            topTitle.setText(builder);
            // An empty rate leaves topRate with its layout text.
            if (StringUtils.isNotEmpty(dealInfo.topSection.interestRateQuick)) {
                // A value such as "5.2%" becomes "5.2" at size 36 followed by "%" at size 18.
                // replace removes every percent sign, not just the last one. A value with no "%"
                // is shown as plain text.
                if (dealInfo.topSection.interestRateQuick.contains("%")) {
                    SpannableStringBuilder rateBuilder = new SpannableStringBuilder();
                    FinanceUtils.appendColoredText(getActivity(), rateBuilder, dealInfo.topSection.interestRateQuick.replace("%", ""), R.color.color_strong_1, 36);
                    FinanceUtils.appendColoredText(getActivity(), rateBuilder, "%", R.color.color_strong_1, 18);
                    topRate.setText(rateBuilder);
                } else {
                    topRate.setText(dealInfo.topSection.interestRateQuick);
                }
            }
            // The button keeps its layout label unless linkName is non-empty.
            if (StringUtils.isNotEmpty(dealInfo.topSection.linkName)) {
                useButton.setText(dealInfo.topSection.linkName);
            }
        }
    }

    /**
     * The description block stays hidden unless dealDesc is non-empty, even if dealRecords has
     * text.
     */
    private void bindDealDesc() {
        if (dealInfo != null && StringUtils.isNotEmpty(dealInfo.dealDesc)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // dealRecords, when present, goes on its own line at size 15 above the description.
            if (StringUtils.isNotEmpty(dealInfo.dealRecords)) {
                FinanceUtils.appendColoredText(getActivity(), builder, dealInfo.dealRecords, R.color.color_strong_2, 15);
                builder.append("\n");
            }
            // The description is styled with two color and size pairs, color_common_1 and
            // color_strong_1, both at size 12, and an empty separator.
            FinanceUtils.appendSplitStyledText(getActivity(), builder, dealInfo.dealDesc, "", R.color.color_common_1, 12, R.color.color_strong_1, 12);
            headText.setText(builder);
            headText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * LoadCallback hook that asks LoadingHelper to show its loading indicator with the given
     * message and cancelable flag.
     */
    @Override
    public void onFinished(boolean cancelable, String message) {
        LoadingHelper.getInstance().show(getActivity(), message, cancelable);
    }

    /**
     * Counterpart of onFinished: dismisses the LoadingHelper indicator for this activity.
     */
    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }
}
