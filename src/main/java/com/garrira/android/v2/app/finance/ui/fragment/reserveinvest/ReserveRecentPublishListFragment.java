/*
 * Shows a list of recent reserve publications. It follows the same flow as the recent-deal screen
 * but has no top section. onCreateView finds the views and registers a login listener.
 * onViewCreated reads params, creates a ReservePresenter and requests the list. onSuccess keeps
 * the result in reserveList, binds the title and description, and then either fills the ListView
 * through a RecentPublishAdapter or shows the mask view's no-data state.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.RecentReserveListJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.ReservePresenter;
import com.garrira.android.v2.app.finance.ui.adapter.RecentPublishAdapter;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import service.garrira.common.LoginConstants;

public class ReserveRecentPublishListFragment extends GarriraBaseFragmentV2 implements LoadCallback {
    private GarriraMaskView loadingView;
    private ListView listView;

    private TitleView titleView;
    private TextView headText;
    private View bottomView;
    private TextView bottomText;
    private ReservePresenter presenter;

    /**
     * Latest model from onSuccess, read by bindTitle and bindDealDesc.
     */
    private RecentReserveListJsonDataModel reserveList;

    /**
     * Passed unchanged to the presenter on every load. It is replaced by the "params" argument
     * when arguments exist.
     */
    private String params = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reserve_recent_publish_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        headText = (TextView) view.findViewById(R.id.head_text);
        loadingView = (GarriraMaskView) view.findViewById(R.id.loading_layout);

        listView = (ListView) loadingView.findViewById(R.id.list_view);
        bottomView = inflater.inflate(R.layout.reserve_recent_bottom_layout, null);

        // A successful login, result code 1, reloads the list. The listener exists before the
        // presenter does, hence the null check in loadData.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                if (result.resultCode == 1) {
                    loadData();
                }
            }

            @Override
            public String getPageName() {
                return ReserveRecentPublishListFragment.class.getName();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read here, after the view exists, and before the first load.
            params = bundle.getString("params");
        }

        // The presenter calls back into this fragment and drives the mask view passed on each
        // request.
        presenter = new ReservePresenter(this, getActivity());
        loadData();
    }

    /**
     * Does nothing if called before onViewCreated has created the presenter.
     */
    private void loadData() {
        if (null != presenter) {
            presenter.loadRecentReserveList(params, loadingView);
        }
    }

    @Override
    public void onSuccess(JsonModel model) {
        if (model != null) {
            // Assumes the presenter's recent-reserve request delivers a
            // RecentReserveListJsonDataModel. A null model leaves the screen untouched.
            reserveList = (RecentReserveListJsonDataModel) model;
            bindTitle();
            bindDealDesc();

            // The title and description are bound before this check, so they show even when the
            // list is empty and the no-data state appears.
            if (reserveList != null && reserveList.reservations != null && reserveList.reservations.size() > 0) {
                // The footer holds bottomDisplay and is added before setAdapter, as older ListView
                // versions require.
                if (StringUtils.isNotEmpty(reserveList.bottomDisplay)) {
                    bottomText = (TextView) bottomView.findViewById(R.id.bottom_text);
                    bottomText.setText(reserveList.bottomDisplay);
                    listView.addFooterView(bottomView);
                }

                RecentPublishAdapter adapter = new RecentPublishAdapter(getActivity(), reserveList.reservations);
                listView.setAdapter(adapter);
            } else {
                loadingView.showNoData();
            }
        }
    }

    @Override
    public void onFailure2(JsonModel model) {

    }

    /**
     * The title is set at size 18 and the subtitle at size 12, both in color_strong_2. The newline
     * is added only in front of a present subtitle, and multi-line mode lets both lines show.
     */
    private void bindTitle() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (reserveList != null && StringUtils.isNotEmpty(reserveList.title)) {
            FinanceUtils.appendColoredText(getActivity(), builder, reserveList.title, R.color.color_strong_2, 18);
        }
        if (reserveList != null && StringUtils.isNotEmpty(reserveList.subTitle)) {
            builder.append("\n");
            FinanceUtils.appendColoredText(getActivity(), builder, reserveList.subTitle, R.color.color_strong_2, 12);
        }
        titleView.setTitleSingleLine(false);
        titleView.setTitle(builder);
    }

    /**
     * The header text becomes visible only when dealDesc is non-empty. The text uses
     * color_common_1 and color_strong_1 at size 12 with an empty separator.
     */
    private void bindDealDesc() {
        if (reserveList != null && StringUtils.isNotEmpty(reserveList.dealDesc)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            FinanceUtils.appendSplitStyledText(getActivity(), builder, reserveList.dealDesc, "", R.color.color_common_1, 12, R.color.color_strong_1, 12);
            headText.setText(builder);
            headText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the LoadingHelper indicator with the presenter's message. onComplete dismisses it.
     */
    @Override
    public void onFinished(boolean cancelable, String message) {
        LoadingHelper.getInstance().show(getActivity(), message, cancelable);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }
}
