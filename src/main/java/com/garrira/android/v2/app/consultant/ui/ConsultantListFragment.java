/*
 * Shows a paged list of consultants whose data lives in a ConsultantListModel shared with
 * ConsultantListPresenter; the presenter fills that model and calls back updateView,
 * onLoadMoreComplete, setEmptyState, showEmptyView and refreshView. onCreate must run before
 * onCreateView, because the presenter is built there and onCreateView asks it for the first page
 * at once. Reaching the list end bumps the model's pageIndex and requests the next page, and
 * tapping a row opens the detail screen when a config switch allows it. A RepeatingTask runs
 * refreshStatus once scheduleRefresh is called, is paused while the fragment is hidden and is
 * cancelled on detach.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.consultant.adapter.ConsultantAdapter;
import com.garrira.android.v2.app.consultant.presenter.ConsultantListPresenter;
import com.garrira.android.v2.app.consultant.model.ConsultantItem;
import com.garrira.android.v2.app.consultant.model.ConsultantListModel;
import com.garrira.android.v2.app.consultant.util.ConsultantHelper;
import com.garrira.android.v2.app.consultant.util.RepeatingTask;
import com.garrira.android.v2.app.finance.ui.widget.autoinvest.LoadMoreListView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ConsultantListFragment extends GarriraBaseFragmentV2 implements ConsultantListPresenter.ConsultantListView {
    public static final String TAG = ConsultantListFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private View loadMoreView;
    private ConsultantAdapter adapter;
    private ConsultantListPresenter presenter;
    private ConsultantListModel consultantModel = new ConsultantListModel();
    private TitleView titleView;
    private TextView topTipText;
    private TextView noticeText;
    private View embedRootView;

    /**
     * One task shared by scheduleRefresh, onHiddenChanged and onDetach, so pausing or cancelling
     * it stops any pending status refresh.
     */
    private RepeatingTask autoRefreshHelper = new RepeatingTask();

    private View footerRelativeLayout;
    private View footerTextView;
    private String appointmentRecordUrl;
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            presenter.refreshStatus(getActivity());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackCustomTag(TAG);
        presenter = new ConsultantListPresenter(consultantModel, this);
        presenter.bind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores container, so the root element's own layout params
        // from the XML are not applied.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.finance_fragment_consultant_list, null);

        initViews(view);
        // The first page is requested with (true, ..., false), while onLoadMore uses (false, ...,
        // true) after advancing pageIndex.
        presenter.loadConsultants(true, getActivity(), false);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // isAfterOnCreate comes from the base class; the guard keeps visibility changes that
        // arrive before creation from touching the refresh task.
        if(isAfterOnCreate) {
            autoRefreshHelper.setPaused(hidden);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        autoRefreshHelper.cancel();
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // Refreshes status right away each time the view appears, apart from the delayed refresh
        // set up by scheduleRefresh.
        presenter.refreshStatus(getActivity());
    }

    public void scheduleRefresh() {
        // Passes refreshRunnable with 6000 as the delay argument; the task's onHiddenChanged pause
        // and onDetach cancel apply to it.
        autoRefreshHelper.schedule(refreshRunnable, 6000L);
    }

    private void initViews(View view){
        titleView = (TitleView) view.findViewById(R.id.title_view);
        noticeText = (TextView) view.findViewById(R.id.notice_tv);

        listView = (LoadMoreListView) view.findViewById(R.id.list_view);
        embedRootView = (LinearLayout) view.findViewById(R.id.lay_embed_root);

        //设置头部
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        View topParent = LayoutInflater.from(this.getActivity()).inflate(R.layout.finance_view_consultant_list_top, null);
        topTipText = (TextView) topParent.findViewById(R.id.top_tip_tv);
        // List headers and footers need AbsListView params.
        topParent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Header and footer are added here, before updateView first sets the adapter, which older
        // ListView versions require.
        listView.addHeaderView(topParent);

        //设置底部
        final LinearLayout footer = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.finance_view_consultant_list_bottom, null);
        footerRelativeLayout = (RelativeLayout) footer.findViewById(R.id.consult_list_footer_relative);
        footerTextView = (TextView) footer.findViewById(R.id.load_more_footer_tv);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Looks up the same id as footerTextView, so both fields point at one view and
        // toggleLayoutVisibility and the load-more handlers all change its visibility.
        loadMoreView = footer.findViewById(R.id.load_more_footer_tv);
        // Passing false for isSelectable keeps the footer from acting as a clickable row.
        listView.addFooterView(footer, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The stored switch defaults to "1"; any other value shows the unsupported-device
                // alert instead of opening a consultant.
                if("1".equals(ConfigStorage.getString("investAgentSwitch", "1"))){
                    // position counts the header row, so the first consultant (position 1) is
                    // tracked as "advisorlist_2".
                    ConsultantHelper.trackPageView(ConsultantListFragment.this, "advisorlist_" + (position + 1));

                    // getAdapter returns the header-wrapping adapter, so position maps past the
                    // header; tapping the header gives a null item, which the check below skips.
                    final ConsultantItem consultant = (ConsultantItem)
                            listView.getAdapter().getItem(position);
                    if (consultant != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_AGENT_ID", consultant.detail.id);
                        JumpRouter.from(getActivity())
                                .withBundle(bundle)
                                .to(ConsultantDetailFragment.class);
                    }
                }else{
                    String info = DensityUtil.getDeviceModel() + " " + Build.VERSION.RELEASE;
                    AlertHelper.newBuilder(getActivity()).setMessage("很抱歉，当前设备" + info + "不支持此视频咨询功能")
                            .setPositiveText((CharSequence) "确定")
                            .show();
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        listView.setLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads only while pageIndex differs from total, and increments it before the
                // request; with pageIndex 1 and total 3 it fetches page 2, then 3, then stops.
                if(consultantModel.pageIndex != consultantModel.total){
                    loadMoreView.setVisibility(View.VISIBLE);
                    consultantModel.pageIndex++;
                    presenter.loadConsultants(false, getActivity(), true);
                }
            }
        });

        initTitleBar();
    }

    private void initTitleBar() {
        titleView.setRightText("预约记录");
        appointmentRecordUrl = "garrira://consultantappointmentrecordlist";
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                GarriraUtils.postDoubleClick(getActivity(), 450);
                // A logged-out user is sent to login first, and records are requested only when
                // the login result code is 1.
                if (!GlobalApp.user.isLogin()) {
                    LoginNavigator.openLoginPage(getActivity(), new LoginStateListener() {
                        @Override
                        public void onLoginResult(LoginResult loginResult) {
                            if (loginResult.resultCode == 1) {
                                presenter.requestAppointmentRecord(false, getActivity());
                            }
                        }

                        @Override
                        public String getPageName() {
                            return "ConsultantListFragment";
                        }
                    });
                } else {
                    presenter.requestAppointmentRecord(false, getActivity());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Hides the footer loading text and lets the list accept another load-more trigger.
     */
    public void onLoadMoreComplete() {
        loadMoreView.setVisibility(View.GONE);
        listView.finishLoading();
    }

    public void updateView() {
        // Presenter callbacks can arrive after the fragment lost its activity, so nothing is
        // touched in that case.
        if(getActivity() != null && !isDetached()){
            if (adapter == null) {
                // The adapter keeps the model's items list itself; later calls only notify, so new
                // pages show up only if they are put into that same list.
                adapter = new ConsultantAdapter(getActivity(), consultantModel.items);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            topTipText.setText(consultantModel.keyword);

            // Status 0 hides the notice and 1 shows it with agentId as text; any other value
            // leaves the notice as it was.
            if(consultantModel.status == 0){
                noticeText.setVisibility(View.GONE);
            } else if(consultantModel.status == 1){
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(consultantModel.agentId);
            }
        }
    }

    @Override
    public boolean onKeyBack(boolean substitute) {
        ConsultantHelper.trackPageView(this, "advisorlist_back");
        // Tracks the back action, then lets the base class decide whether the back press is
        // consumed.
        return super.onKeyBack(substitute);
    }

    @Override
    public void setEmptyState(final boolean isVisibility) {
        toggleLayoutVisibility(isVisibility);
    }

    @Override
    public void showEmptyView() {
        toggleLayoutVisibility(true);
    }

    /**
     * True shows the embedded empty layout and hides the header tip and footer views; false
     * reverses every one of those four visibilities.
     */
    private void toggleLayoutVisibility(final boolean isVisibility){
        if(isVisibility){
            embedRootView.setVisibility(View.VISIBLE);
            topTipText.setVisibility(View.GONE);
            footerRelativeLayout.setVisibility(View.GONE);
            footerTextView.setVisibility(View.GONE);
        } else{
            embedRootView.setVisibility(View.GONE);
            topTipText.setVisibility(View.VISIBLE);
            footerRelativeLayout.setVisibility(View.VISIBLE);
            footerTextView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void refreshView() {
        ConsultantHelper.trackEvent("advisorlist", "advisor_book_history");
        // appointmentRecordUrl is set in initTitleBar, which runs from onCreateView, so this call
        // depends on the view having been created.
        JumpRouter.open(getActivity(), appointmentRecordUrl);
    }

    @Override
    public String getScreenName() {
        // Matches the "advisorlist" prefix used for this screen's tracking tags.
        return "advisorlist";
    }
}
