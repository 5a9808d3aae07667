/*
 * Loads the reserved-product list with one request and shows part of the result, chosen by its
 * ListStatus, in the adapter bound to listView. It reports both item counts to a tab listener.
 * When the chosen part is empty, it places an embedded frame over container instead. pageIndex
 * decides between a full-screen error frame and a retry footer when a load fails. emptyFrame keeps
 * the latest frame so that hideEmptyState can dismiss it. Call setContainer and setFrameListener
 * before loading, because showFrame reads container and frameListener.
 */
package com.garrira.android.v2.app.finance.invest;

import java.util.Map;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReservedProductsListModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.remote.ReservedPlanRequests;
import com.garrira.android.v2.app.finance.ui.adapter.ReservedProductsAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestListFragmentV2;
import com.garrira.android.v2.app.finance.ui.fragment.ReservedInvestingFragment;
import com.garrira.android.v2.app.finance.ui.widget.PullableRelativeLayout;
import com.garrira.android.v2.app.finance.ui.widget.emptyview.ReservedInvestEmptyView;
import com.garrira.android.v2.app.finance.ui.widget.emptyview.ReservedInvestListEmptyView;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackTargetFragment;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ReservedInvestListPresenter {

    private EmbedDynamicFrame.ClickInterceptor frameListener;
    private Context context;
    private ReservedProductsAdapter adapter;
    private FinanceActionSlideExpandBottomFloatListView listView;
    /**
     * Starts at -1. Only setPageIndex and nextPage raise it, and onLoadFailed lowers it after a
     * failure on any page other than 1.
     */
    private int pageIndex = -1;
    private int pageSize = 1;

    /**
     * Holds the frame most recently built by showFrame; each new frame replaces it, and
     * hideEmptyState dismisses only this one.
     */
    private EmbedDynamicFrame emptyFrame;
    private ViewGroup container;
    private Fragment fragment;
    /**
     * Chooses which half of the response the list shows: ING shows validData, and any other
     * constant (ALL or END) shows invalidData.
     */
    ListStatus status;

    public void setTabCountListener(ReservedInvestingFragment.ResultCallback tabCountListener) {
        this.tabCountListener = tabCountListener;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Called after each successful load with a label for tab 0 (valid entries) and one for tab 1
     * (invalid entries).
     */
    private ReservedInvestingFragment.ResultCallback tabCountListener;

    /**
     * getValue exposes the number each constant carries (ALL is -1). This presenter compares only
     * the constants and never reads the numbers.
     */
    public static enum ListStatus {
        ALL(-1), ING(1), END(2);

        private int value;
        ListStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The adapter gets the same context, fragment and status, and it is set on listView at once,
     * so the list is bound before any data arrives.
     */
    public ReservedInvestListPresenter(FinanceActionSlideExpandBottomFloatListView listView,Context context, GarriraBaseUIFragment fragment,ListStatus status) {
        this.context = context;
        this.adapter = new ReservedProductsAdapter(context,fragment,status);
        this.listView = listView;
        this.listView.setAdapter(adapter);
        this.fragment = fragment;
        this.status = status;
    }

    public void nextPage() {
        pageIndex++;
    }

    /**
     * Stored and returned by its accessors only; loading in this class never reads it.
     */
    private boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setFrameListener(EmbedDynamicFrame.ClickInterceptor frameListener) {
        this.frameListener = frameListener;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Starts the stick progress here; afterResponse stops it and finishes the refresh. Every call
     * sends the same parameters, so pageIndex does not change what is requested.
     */
    public void loadReservedProducts(final GarriraPullableFragment pullable) {
        pullable.startStickProgress();
        new LoadingOptions().setActivity(pullable.getActivity());
        // currentPage and planType are both sent as "-1", written as a JSON string literal that
        // UrlBuilder.buildParams turns into the request map.
        Map<String, String> reqParam = UrlBuilder.buildParams(String.format("{\"ver\":\"%s\" , \"source\":\"%s\" , \"currentPage\":\"%s\",\"planType\":\"%s\" }", "1.0", "android",
                "-1", "-1"));
        ReservedPlanRequests.loadReservedProductsList(reqParam, new ResponseCallback<ReservedProductsListModel>(pullable.getActivity()) {
            @Override
            protected boolean beforeOnMappCallback(ReservedProductsListModel reservedProductsListModel, ResponseInfo info) {
                // For response code "9999" this runs onLoadFailed and returns true. A null info or
                // any other code returns false.
                boolean processed = false;
                if (info != null && "9999".equals(info.getCode())) {
                    onLoadFailed();
                    processed = true;
                }
                return processed;
            }

            @Override
            public void onMappFailure(ReservedProductsListModel reservedProductsListModel, ResponseInfo info) {
                if(info !=null && "9999".equals(info.getCode())){
                    onLoadFailed();
                }
            }

            @Override
            public void onMappSuccess(ReservedProductsListModel reservedProductsListModel, ResponseInfo info) {

                // The footer is hidden and load-more reset only past the first page, when
                // pageIndex is above 1.
                if (pageIndex > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                    listView.hideFooter();
                    listView.resetLoadMore();
                }
                //计算tab数字
                if (tabCountListener != null) {
                    tabCountListener.onResult("进行中("+(reservedProductsListModel.validData.data == null ? 0 : reservedProductsListModel.validData.data.size())+")",0);
                    tabCountListener.onResult("已结束("+(reservedProductsListModel.invalidData.data == null ? 0 : reservedProductsListModel.invalidData.data.size())+")",1);
                }

                // When both halves are null or empty, every status gets the type-4 frame, with
                // planSwitch as isRunning, and the adapter is cleared. The cast requires
                // listView's parent to be a PullableRelativeLayout, otherwise it throws
                // ClassCastException.
                if(  ( reservedProductsListModel.validData.data==null || reservedProductsListModel.validData.data.size()==0 ) && ( reservedProductsListModel.invalidData.data == null || reservedProductsListModel.invalidData.data.size()==0)  ){
                    showFrame(container,4,reservedProductsListModel.planSwitch,new ReservedInvestListEmptyView());
                    ((PullableRelativeLayout)listView.getParent()).setEnablePullFromStart(true);// 设置可以刷新
                    adapter.clear();
                    return;
                }

                // On the ING tab, no valid items alongside some invalid ones shows the list empty
                // frame. Otherwise the frame is hidden and the valid items are shown.
                if(status == ListStatus.ING){
                    if( (reservedProductsListModel.validData.data == null || reservedProductsListModel.validData.data.size() == 0 ) && reservedProductsListModel.invalidData != null && reservedProductsListModel.invalidData.data.size()>0   ){
                        ReservedInvestListPresenter.this.showFrame(ReservedInvestListPresenter.this.container,4,reservedProductsListModel.planSwitch,new ReservedInvestListEmptyView());
                        ((PullableRelativeLayout)listView.getParent()).setEnablePullFromStart(true);// 设置可以刷新
                        adapter.clear();
                    }else{
                        ReservedInvestListPresenter.this.hideEmptyState();
                        adapter.setProducts(reservedProductsListModel.validData.data);
                    }
                }else{
                    // Mirror of the ING branch: no invalid items alongside some valid ones shows
                    // ReservedInvestEmptyView. Otherwise the invalid items are shown.
                    if( (reservedProductsListModel.invalidData.data == null || reservedProductsListModel.invalidData.data.size()==0)&& reservedProductsListModel.validData.data!=null && reservedProductsListModel.validData.data.size()>0   ){
                        ReservedInvestListPresenter.this.showFrame(ReservedInvestListPresenter.this.container,4,reservedProductsListModel.planSwitch,new ReservedInvestEmptyView());
                        ((PullableRelativeLayout)listView.getParent()).setEnablePullFromStart(true);// 设置可以刷新
                        adapter.clear();
                    }else{
                        ReservedInvestListPresenter.this.hideEmptyState();
                        adapter.setProducts(reservedProductsListModel.invalidData.data);
                    }
                }
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                super.onFailure(netResponse);
                // Runs after the base class has handled the network failure, so the list reacts
                // the same way as a "9999" response.
                onLoadFailed();
            }

            @Override
            public void afterResponse() {
                // Ends the progress and refresh started at the top of loadReservedProducts.
                pullable.stopStickProgress();
                pullable.finishRefresh();
            }
        });
    }

    /**
     * When pageIndex is 1, a type-3 frame from DefaultEmbedViewProvider covers the list and
     * pull-to-refresh is turned off. Any other page shows the retry footer and steps pageIndex
     * back, so pageIndex 3 becomes 2 and the next nextPage asks for 3 again.
     */
    private void onLoadFailed() {
        if (pageIndex == 1) {
            // 加载出错
            DefaultEmbedViewProvider provider = new DefaultEmbedViewProvider();
            showEmptyState(container,3,provider);
            ((PullableRelativeLayout)listView.getParent()).setEnablePullFromStart(false);
        } else {
            if (listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                listView.showRetry();
                listView.resetLoadMore();
            }
            pageIndex--;
        }
    }

    private View.OnClickListener startInvestClickListener;

    /**
     * Always passes isRunning true, so a type-4 frame shown this way has its button enabled and
     * its note hidden.
     */
    public void showEmptyState(ViewGroup container, int emptyType, EmbedDynamicFrame.ViewFactory emptyViewFactory) {
        showFrame(container,emptyType,true,emptyViewFactory);
    }

    public void showFrame(ViewGroup container, int emptyType, boolean isRunning, EmbedDynamicFrame.ViewFactory emptyViewFactory) {
        // Builds the frame with the mask flag added and flagEight removed, attaches the view
        // factory and frameListener, and places it into container.
        this.emptyFrame = EmbedFrameBuilder.of(emptyType)
                .addFlag(EmbedFrameBuilder.flagMask)
                .removeFlag(EmbedFrameBuilder.flagEight)
                .setViewProvider(emptyViewFactory)
                .setListener(frameListener).// 添加加载错误的事件处理
                        into(container);

        // Only type 4 gets the start-invest button wiring. Other types are finished once the frame
        // is built.
        if(emptyType == 4){
            // On click, a BackTargetFragment is first tagged with the ReservedInvestListFragmentV2
            // name. Then the finance list opens with a BackModel that carries refresh model 1, the
            // same back tag and the custom-tag flag.
            startInvestClickListener = new  View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (fragment instanceof BackTargetFragment) {
                        ((BackTargetFragment) fragment).setBackCustomTag(ReservedInvestListFragmentV2.class.getSimpleName());
                    }
                    FinanceAppFacade.gotoSlideFinanceList(context, "wsqb", null,null,new  BackModel().setRefreshModel(1).setBackTag(ReservedInvestListFragmentV2.class.getSimpleName()).setCustomTag(true),null);
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
            // The lookup returns null when the factory's layout has no such button, and the wiring
            // below is then skipped.
            Button btn = (Button) emptyFrame.getShowView().findViewById(R.id.reverved_empty_startinvest);

            if(btn!=null){
                // isRunning true enables the button and hides note_Text, and false does the
                // reverse. The note_Text lookup is not null-checked.
                if(isRunning){
                    btn.setEnabled(true);
                    emptyFrame.getShowView().findViewById(R.id.note_Text).setVisibility(View.GONE);
                }else{
                    btn.setEnabled(false);
                    emptyFrame.getShowView().findViewById(R.id.note_Text).setVisibility(View.VISIBLE);
                }
                btn.setOnClickListener(startInvestClickListener);
            }
        }
    }


    /**
     * Does nothing when no frame has been shown yet.
     */
    public void hideEmptyState() {
        if (emptyFrame != null) {
            emptyFrame.dismiss(true);
        }
    }
}
