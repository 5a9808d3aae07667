/*
 * Shows a list of consultant appointment records inside a pull-to-refresh container, with paging
 * through a load-more footer. A WeChat notification panel appears twice, once in the list header
 * and once in the empty-state view. AppointmentPresenter loads records and reports back through
 * recordCallback, which fills the shared adapter, toggles the empty view and ends every loading
 * indicator in onRequestFinished. WechatPresenter answers queryWechat with showWechatInfo and
 * sendEntryType with onSendFinished, and both paths write to the two panels together to keep them
 * in step. onViewAppear starts both requests, so onCreate and initViews must already have created
 * the presenters and views.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewContainer;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentRecordListModel;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.app.consultant.adapter.AppointmentRecordAdapter;
import com.garrira.android.v2.app.consultant.presenter.AppointmentPresenter;
import com.garrira.android.v2.app.consultant.presenter.WechatPresenter;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class ConsultantAppointmentRecordFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, WechatPresenter.WechatView, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    /**
     * Passed as the "from" argument when ConsultantAppointmentFragment is opened from this screen.
     */
    public static final String TAG = ConsultantAppointmentRecordFragment.class.getSimpleName();

    private TitleView titleView;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private AppointmentRecordAdapter adapter;
    private View emptyView;
    private AppointmentPresenter recordPresenter;
    private RelativeLayout pullableContainer;
    private PullableViewGroup pullableGroup;

    private FrameLayout headerView;
    /**
     * Header copy of the notify panel; after a pause, showWechatInfo reads its title's visibility
     * as the record of whether the panel was shown.
     */
    private TextView wechatTitleView, wechatSubtitleView, wechatButton;
    /**
     * Same panel inside the empty view; both buttons share the id txt_button_notify, so one
     * onClick branch serves them.
     */
    private TextView emptyWechatTitleView, emptyWechatSubtitleView, emptyWechatButton;
    private RelativeLayout wechatNotifyLayout, emptyWechatLayout;

    /**
     * Set in onCreate only when the arguments carry a non-empty string under
     * ConsultantAppointmentSuccessFragment.TAG; otherwise it stays null.
     */
    private String appointmentId;
    /**
     * Last answer from queryWechat; onClick reads its bind and agreement entries, so it is filled
     * only once showWechatInfo has run.
     */
    private WechatQueryJsonDataModel wechatModel;
    private WechatPresenter notifyPresenter;
    // stays true from onCreate until the first onPause
    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing or empty value leaves appointmentId
        // null.
        if (!TextUtils.isEmpty(getArguments().getString(ConsultantAppointmentSuccessFragment.TAG))) {
            appointmentId = getArguments().getString(ConsultantAppointmentSuccessFragment.TAG);
        }
        // Created here rather than in onCreateView because onViewAppear uses it to query the
        // notify state.
        notifyPresenter = new WechatPresenter(getActivity(), this);
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_consultant_appointment_record, null);
        // Built before initViews because initViews gives it the adapter and sets it as the
        // adapter's appointment listener.
        recordPresenter = new AppointmentPresenter(getActivity(), recordCallback);
        initViews(view);
        // Back navigation is set to a custom tag pointing at ConsultantListFragment with refresh
        // model 1, the same setup the success screen uses.
        setBackModel(new BackModel().setCustomTag(true).setBackTag(ConsultantListFragment.TAG).setRefreshModel(1));
        return view;
    }

    private void initViews(View view) {
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("预约咨询记录");

        // The list is inflated on its own and added later to the pull-to-refresh container's
        // refreshable view, not found in the fragment layout.
        listView = (FinanceActionSlideExpandBottomFloatListView) LayoutInflater.from(getActivity()).inflate(R.layout.consultant_record_list_view, null);
        listView.initFooter(getActivity());

        headerView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.wechat_notify_view, null);
        wechatTitleView = (TextView) headerView.findViewById(R.id.txt_title_wechat);
        wechatSubtitleView = (TextView) headerView.findViewById(R.id.txt_subtitle_wechat);
        wechatButton = (TextView) headerView.findViewById(R.id.txt_button_notify);
        wechatButton.setOnClickListener(this);
        wechatNotifyLayout = (RelativeLayout) headerView.findViewById(R.id.wechat_notify_relative_layout);
        // The header panel starts hidden; showWechatInfo reveals it only when the query reports
        // canOpen as "true".
        setFirstNotifyVisible(false);
        listView.addHeaderView(headerView);

        listView.setLoadMoreListener(this);
        // Starts empty; showRecords replaces or extends its reservations.
        adapter = new AppointmentRecordAdapter(getActivity(), new ArrayList<ConsultantAppointmentRecordListModel.ReservationsBean>());
        adapter.setAppointmentListener(recordPresenter);
        recordPresenter.setAdapter(adapter);
        listView.setAdapter(adapter);

        pullableContainer = (RelativeLayout) view.findViewById(R.id.pullable_container_rl);
        PullableViewContainer containerHelper = new PullableViewContainer();
        containerHelper.init(getActivity(), pullableContainer);
        pullableGroup = containerHelper.getPullableView();
        pullableGroup.getRefreshableView().addView(listView);
        pullableGroup.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        pullableGroup.getHeaderLayout().setVisibility(View.VISIBLE);
        // A pull-down repeats the first-load call with arguments (null, 1, false);
        // onRequestFinished ends the refresh animation.
        pullableGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                recordPresenter.loadAppointmentRecords(null, 1, false);
            }
        });

        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.consultant_record_list_empty_content, null);
        emptyWechatTitleView = (TextView) emptyView.findViewById(R.id.txt_title_wechat);
        emptyWechatSubtitleView = (TextView) emptyView.findViewById(R.id.txt_subtitle_wechat);
        emptyWechatButton = (TextView) emptyView.findViewById(R.id.txt_button_notify);
        emptyWechatButton.setOnClickListener(this);
        // The empty view shares the refreshable view with the list and stays GONE until
        // showRecords gets an empty list in its replace branch.
        pullableGroup.getRefreshableView().addView(emptyView);
        emptyWechatLayout = (RelativeLayout) emptyView.findViewById(R.id.wechat_notify_relative_layout);
        setEmptyNotifyVisible(false);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        if (recordPresenter.hasMore()) {
            listView.showLoadingMore();
            // onRequestFinished hides the footer again once this load completes.
            recordPresenter.reloadAppointments();
        } else {
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    /* ***************** WechatPresenter Callbacks  ***************** start */
    @Override
    public void showWechatInfo(WechatQueryJsonDataModel wechatModel) {
        // Kept so onClick can decide between opening a schema and sending the open request.
        this.wechatModel = wechatModel;
        setWechatTexts(wechatModel.getTitle(), wechatModel.getSubTitle());
        // Trace: canOpen "true" shows both panels with the active "通知我" button. Otherwise, while
        // resumed is still true (the first query after onCreate), both panels are hidden. After a
        // pause, a visible header title means the panel was already on screen, so the buttons
        // switch to the disabled "已开启" state; if the title is not visible, they are reset to the
        // active state and stay hidden.
        if ("true".equals(wechatModel.getCanOpen())) {
            setFirstNotifyVisible(true);
            setEmptyNotifyVisible(true);
            updateNotifyButtons(true);
        } else {
            if (resumed) {
                setFirstNotifyVisible(false);
                setEmptyNotifyVisible(false);
            } else {
                if (wechatTitleView.getVisibility() == View.VISIBLE) {
                    updateNotifyButtons(false);
                } else {
                    updateNotifyButtons(true);
                }
            }
        }
    }

    private void setWechatTexts(String title, String subTitle) {
        // Null or empty strings keep the text the layouts already hold, and each non-empty value
        // goes to both panels.
        if (!TextUtils.isEmpty(title)) {
            wechatTitleView.setText(title);
            emptyWechatTitleView.setText(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            wechatSubtitleView.setText(subTitle);
            emptyWechatSubtitleView.setText(subTitle);
        }
    }

    /**
     * Hides every part of the header panel, including its wrapper layout, so the header takes no
     * space while GONE.
     */
    private void setFirstNotifyVisible(boolean show) {
        if (show) {
            wechatTitleView.setVisibility(View.VISIBLE);
            wechatSubtitleView.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            wechatNotifyLayout.setVisibility(View.VISIBLE);
        } else {
            wechatTitleView.setVisibility(View.GONE);
            wechatSubtitleView.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            wechatNotifyLayout.setVisibility(View.GONE);
        }
    }

    private void setEmptyNotifyVisible(boolean show) {
        if (show) {
            emptyWechatTitleView.setVisibility(View.VISIBLE);
            emptyWechatSubtitleView.setVisibility(View.VISIBLE);
            emptyWechatButton.setVisibility(View.VISIBLE);
            emptyWechatLayout.setVisibility(View.VISIBLE);
        } else {
            emptyWechatTitleView.setVisibility(View.GONE);
            emptyWechatSubtitleView.setVisibility(View.GONE);
            emptyWechatButton.setVisibility(View.GONE);
            emptyWechatLayout.setVisibility(View.GONE);
        }
        // New FrameLayout params replace the inflated ones. The bottom margin is 11 dp, converted
        // by DensityUtil.dip2px, when the panel is visible and 0 when it is hidden, so a hidden
        // panel leaves no gap.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (emptyWechatLayout.getVisibility() == View.VISIBLE) {
            layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(11.0F));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        emptyWechatLayout.setLayoutParams(layoutParams);
    }

    /**
     * true gives both buttons the orange, clickable "通知我" look. false gives them the grey,
     * non-clickable "已开启" look and also shows a toast on every call.
     */
    private void updateNotifyButtons(boolean canNotify) {
        if (canNotify) {
            wechatButton.setText("通知我");
            wechatButton.setTextColor(Color.parseColor("#ffffff"));
            wechatButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.orange_style_radius_2dp));
            wechatButton.setClickable(true);

            emptyWechatButton.setText("通知我");
            emptyWechatButton.setTextColor(Color.parseColor("#ffffff"));
            emptyWechatButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.orange_style_radius_2dp));
            emptyWechatButton.setClickable(true);
        } else {
            wechatButton.setText("已开启");
            wechatButton.setTextColor(Color.parseColor("#697d91"));
            wechatButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_gray_oval_v2_bg));
            wechatButton.setClickable(false);

            emptyWechatButton.setText("已开启");
            emptyWechatButton.setTextColor(Color.parseColor("#697d91"));
            emptyWechatButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_gray_oval_v2_bg));
            emptyWechatButton.setClickable(false);

            Toasts.showText("已开启预约咨询通知");
        }
    }

    @Override
    public void onSendFinished(boolean isOpen) {
        // Passes the presenter's isOpen flag through unchanged as canNotify.
        updateNotifyButtons(isOpen);
    }

    @Override
    public void onClick(View v) {
        // Each return path below calls onClickEventExit, keeping it paired with this enter call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Matches both the header and empty-view buttons, which share this id.
        if (v.getId() == R.id.txt_button_notify) {
            // First step: if WeChat is reported as not bound ("false") and a schema is given, that
            // schema is opened and no request is sent.
            if (wechatModel.getBindWeChat() != null && "false".equals(wechatModel.getBindWeChat().getValue()) && !TextUtils.isEmpty(wechatModel.getBindWeChat().getSchema())) {
                JumpRouter.openSchema(getActivity(), wechatModel.getBindWeChat().getSchema());
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // With no agreement entry, nothing is sent. With value "true" and a schema, the
            // agreement schema is opened instead. Otherwise the open request goes out and its
            // result arrives in onSendFinished.
            if (wechatModel.getAgreementForFirst() != null) {
                if ("true".equals(wechatModel.getAgreementForFirst().getValue()) && !TextUtils.isEmpty(wechatModel.getAgreementForFirst().getSchema())) {
                    JumpRouter.openSchema(getActivity(), wechatModel.getAgreementForFirst().getSchema());
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                notifyPresenter.sendEntryType("Open", "1");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    /* ***************** WechatPresenter Callbacks  ***************** end */

    @Override
    public void onViewAppear() {
        // Dismissed in onRequestFinished once the record request completes.
        LoadingHelper.getInstance().show(getActivity());
        recordPresenter.loadAppointmentRecords(null, 1, false);
        // The answer comes back through showWechatInfo.
        notifyPresenter.queryWechat("1", null, true);
    }

    /**
     * These callbacks touch the adapter, list and empty view, which exist only after initViews has
     * run.
     */
    private AppointmentPresenter.AppointmentView recordCallback = new AppointmentPresenter.AppointmentView() {
        @Override
        public void showRecords(List<ConsultantAppointmentRecordListModel.ReservationsBean> records, boolean hasMore) {
            // hasMore true replaces the adapter contents and updates the empty view; false appends
            // and leaves the empty view as it was. Example: a first load returning 0 records with
            // true shows the empty view.
            if (hasMore) {
                adapter.setReservations(records);
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                adapter.addReservations(records);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAppointmentCancelled() {
            // Reloads with true as the last argument, unlike the first-load and pull-to-refresh
            // calls.
            recordPresenter.loadAppointmentRecords(null, 1, true);
        }

        @Override
        public void showMessage(String appoinmentId) {
            // Opens ConsultantAppointmentFragment in UPDATE mode for the given id, naming this
            // fragment as the source.
            Bundle bundle = new Bundle();
            bundle.putString("from", TAG);
            bundle.putString("type", "UPDATE");
            bundle.putString("id", appoinmentId);
            JumpRouter.from(getActivity()).withArguments(bundle).startFragment(ConsultantAppointmentFragment.class);
        }

        @Override
        public void onRequestFinished() {
            // Runs after each request, so it ends the loading dialog, the load-more footer and the
            // pull-to-refresh animation together, whichever of them started the request.
            LoadingHelper.getInstance().dismiss(getActivity());
            listView.hideFooter();
            listView.resetLoadMore();
            pullableGroup.onRefreshComplete();
        }
    };
}
