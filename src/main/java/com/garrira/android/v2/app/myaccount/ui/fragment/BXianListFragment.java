/*
 * Shows a paged, pull-to-refresh list of BXiang records with a quota header above it, and leaves
 * loading and paging to BXiangListController. ensureUI builds the list and header, hands the list
 * view, container and quotaCallback to the controller, and starts the first load. The quota the
 * controller reports comes back through quotaCallback into showQuota, which decides whether the
 * header is shown. Pull-down goes back to page 1, load-more moves ahead one page while the
 * controller reports more data, and tapping an item opens its repayment detail. Tapping the quota
 * header sets refreshOnResume, so the list reloads once on return.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.BXiangListController;
import com.garrira.android.v2.app.api.entity.myaccount.BXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.List;

public class BXianListFragment extends GarriraPullableFragment implements AdapterView.OnItemClickListener,
        EmbedDynamicFrame.ClickInterceptor,
        PullRefreshController.PullRefreshListener,
        FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {
    private FinanceActionSlideExpandBottomFloatListView listView;
    private BXiangListController controller;
    private RelativeLayout listContainer;
    private ImageView goTopButton;
    private RelativeLayout quotaLayout;
    private TextView quotaSecondText;
    private TextView queryQuotaText;
    private IconFontTextView arrowIcon;
    /**
     * Set by the quota header tap and cleared by the next onResume after it reloads.
     */
    public boolean refreshOnResume = false;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        setBackModel(BackModel.ofTag(BackModel.naviAccountTag));
        titleView.setVisibility(View.GONE);

        // Inflated without a parent and added to parent by hand after the header is attached.
        View contentView = inflater.inflate(R.layout.fragment_message_center_list, null);
        listContainer = (RelativeLayout) contentView.findViewById(R.id.lay_list_container);
        goTopButton = (ImageView) contentView.findViewById(R.id.tab_gotop);
        listView = (FinanceActionSlideExpandBottomFloatListView) contentView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setGoTopButton(goTopButton);
        listView.initFooter(getActivity());
        listView.setLoadMoreListener(this);

        // Creates the quota views that showQuota writes into, before the controller can report a
        // quota.
        setupHeader();

        parent.addView(contentView);

        setRefreshMode(1);

        // The controller holds the items, page number and has-more state that the handlers below
        // read.
        controller = new BXiangListController(this, getActivity());
        controller.setContainer(listContainer);
        controller.setCallback(quotaCallback);
        controller.setFrameListener(this);
        controller.bindListView(listView);
        controller.loadList();

    }

    @Override
    public void onResume() {
        super.onResume();
        // This reload keeps the controller's current page; only onPullDown resets it to 1.
        if (refreshOnResume) {
            controller.loadList();
            refreshOnResume = false;
        }
    }

    private void setupHeader() {
        View quotaView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_risk_quota_view, null);
        quotaLayout = (RelativeLayout) quotaView.findViewById(R.id.myaccount_quota_layout);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        quotaLayout.setLayoutParams(lp);
        quotaSecondText = (TextView) quotaView.findViewById(R.id.myaccount_quota_second_txt);
        queryQuotaText = (TextView) quotaView.findViewById(R.id.myaccount_quota_query_quota);
        arrowIcon = (IconFontTextView) quotaView.findViewById(R.id.myaccount_quota_right_arrow);
        listView.addHeaderView(quotaView);

        // Hidden until quotaCallback delivers a quota with pledge data.
        setQuotaVisible(false);
    }

    @Override
    public boolean onEmbedClick(View frame, int layoutType, String tag) {
        // Only layout type 3 triggers a reload; for every type the refresh mode is set back to 1
        // and false is returned.
        if (layoutType == 3) {
            controller.loadList();
        }
        setRefreshMode(1);
        return false;

    }

    @Override
    public void onPullDown() {
        // 初始化页数
        controller.setPage(1);
        // 刷新列表数据
        controller.loadList();
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onLoadMore() {  //加载更多
        // The page is moved ahead before loadList, so the request asks for the next page; once the
        // controller reports no more data, the footer is hidden instead.
        if (controller.getHasMore()) {
            // 页数加１
            controller.nextPage();

            // 设置加载更多状态
            listView.showLoadingMore();
            // 获取数据
            controller.loadList();

        } else {
            // 隐藏加载更多的View
            listView.hideFooter();
            // 重置加载更多
            listView.resetLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        if (controller != null) {
            List<BXiangListModel.DataEntity> items = controller.getItems();

            if (items != null && items.size() > 0) {
                // Position 0 is the quota header, so list row n maps to items[n-1]; for example, a
                // tap at position 3 opens items.get(2), and a tap on the header is ignored.
                if(position > 0 && items.get(position - 1) != null) {
                    BXiangListModel.DataEntity item = items.get(position - 1);

                    // A record without loanNewGson is skipped, because the detail needs its loan
                    // id.
                    if (item.loanNewGson != null) {
                        BXiangListController.DetailArgs args = new BXiangListController.DetailArgs();
                        args.loanId = item.loanNewGson.id;
                        args.createdTime = item.createdTime;
                        // Fields are copied under different names: numberOfDuration goes to
                        // startDuration and unitOfDuration to endDuration.
                        args.startDuration = item.numberOfDuration;
                        args.endDuration = item.unitOfDuration;

                        BXiangListController.openRepayDetail(getActivity(), args);
                    }
                }
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * Casts data to LimitAmountModel; start and failure leave the header as it is.
     */
    private RequestCallback quotaCallback = new RequestCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object data, ResponseCallback.ResponseInfo receipt) {
            showQuota((LimitAmountModel) data);
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo receipt) {
        }
    };

    /**
     * Shows or hides the header layout and its three child views together.
     */
    private void setQuotaVisible(boolean canBeVisible) {
        if (canBeVisible) {
            quotaLayout.setVisibility(View.VISIBLE);
            quotaSecondText.setVisibility(View.VISIBLE);
            queryQuotaText.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            quotaLayout.setVisibility(View.GONE);
            quotaSecondText.setVisibility(View.GONE);
            queryQuotaText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    private void showQuota(final LimitAmountModel quota) {
        if (quota != null) {
            // The header is shown only when pledge and canPledgeAmount are both present; a null
            // quota or either part missing hides it.
            if (quota.pledge != null && quota.pledge.canPledgeAmount != null) {
                quotaSecondText.setText(quota.pledge.canPledgeAmount.text);
                queryQuotaText.setText(quota.pledge.canPledgeAmount.remark);

                // The tap handler is attached only when isClick is exactly "true"; quota is final
                // so the listener can use it.
                if ("true".equals(quota.pledge.canPledgeAmount.isClick)) {
                    quotaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            JumpRouter.open(getActivity(), quota.pledge.canPledgeAmount.schema);
                            BXiangListController.trackClick();
                            // Makes the list reload once the user comes back from the opened
                            // schema.
                            refreshOnResume = true;
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }

                setQuotaVisible(true);
            } else {
                setQuotaVisible(false);
            }
        } else {
            setQuotaVisible(false);
        }
    }
}
