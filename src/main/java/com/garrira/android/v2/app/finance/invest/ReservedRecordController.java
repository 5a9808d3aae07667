/*
 * Loads pages of investment records for one reserved plan into a slide-expand list, and shows
 * empty or error frames over the list's parent. loadRecords sends the current page number. On
 * success, hasMore is set from totalPage and the records replace or extend the adapter's data. An
 * empty result shows frame state 4 and enables pull-to-refresh. A failure, or response code
 * "9999", shows state 3 on page 1; on later pages it shows a retry footer and steps page back.
 * Callers move forward with nextPage and reset with setPage before loading.
 */
package com.garrira.android.v2.app.finance.invest;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestRecordModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.remote.ReservedPlanRequests;
import com.garrira.android.v2.app.finance.ui.adapter.ReservedInvestRecordAdapter;
import com.garrira.android.v2.app.finance.ui.widget.PullableRelativeLayout;
import com.garrira.android.v2.app.finance.ui.widget.emptyview.ReservedInvestListEmptyView;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

/**
 * 预约记录列表加载类，处理预约投资记录列表的分页加载和状态展示
 */
public class ReservedRecordController {

    private Context context;
    private ViewGroup container;
    private Fragment fragment;
    /**
     * Sent as pageNum; starts at 1 and is decremented when a later page fails to load.
     */
    private int page = 1;
    private int pageSize = 1;
    private boolean hasMore;
    private ReservedInvestRecordAdapter adapter;
    private FinanceActionSlideExpandBottomFloatListView listView;
    /**
     * Handed to the frame only when it is first built, so setFrameListener must be called before
     * the first showState to take effect.
     */
    private EmbedDynamicFrame.ClickInterceptor frameListener;
    /**
     * Built on the first showState and reused for every later state.
     */
    private EmbedDynamicFrame dynamicFrame;

    /**
     * 初始化列表和adapter
     *
     * @param listView 需要加载数据的listview
     */
    public ReservedRecordController(final FinanceActionSlideExpandBottomFloatListView listView, final Context context, GarriraBaseUIFragment fragment) {
        this.context = context;
        this.adapter = new ReservedInvestRecordAdapter(context, fragment);
        this.listView = listView;
        // The container is captured once here, so the list must already have a parent; later code
        // also casts that parent to PullableRelativeLayout.
        this.container = (ViewGroup) listView.getParent();
        this.listView.setAdapter(this.adapter);
        this.fragment = fragment;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void nextPage() {
        page++;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    /**
     * 异常状态点击的处理
     */
    public void setFrameListener(EmbedDynamicFrame.ClickInterceptor frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * 加载预约计划的投资记录
     */
    public void loadRecords(final GarriraPullableFragment fragment, String planId) {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());
        //网络加载数据的封装
        ReservedPlanRequests.loadReservedInvestRecords(UrlBuilder.buildParams(String.format("{\"ver\":\"%s\" , \"source\":\"%s\" , \"planId\":\"%s\" , \"pageNum\":\"%s\" }", "1.0", "android", planId, page)), new ResponseCallback(fragment.getActivity()) {

            @Override
            protected boolean beforeOnMappCallback(JsonModel jsonModel, ResponseInfo responseInfo) {
                return handleBeforeCallback((ReservedInvestRecordModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleFailure((ReservedInvestRecordModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                handleRecords((ReservedInvestRecordModel) jsonModel, responseInfo);
            }

            /**
             * 处理返回数据
             */
            public void handleRecords(ReservedInvestRecordModel jsonDataModel, ResponseInfo responseInfo) {
                // The footer loader is used only for pages after the first, so its state is reset
                // before the result is applied.
                if (page > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                    listView.hideFooter();
                    listView.resetLoadMore();
                }
                // totalPage arrives as a string, and a non-numeric value makes Integer.valueOf
                // throw. For example, page 2 of "3" leaves hasMore true, and page 3 sets it false.
                if (page < Integer.valueOf(jsonDataModel.totalPage)) {
                    hasMore =  true;
                } else {
                    hasMore = false;
                }
                // An empty result on any page clears the whole adapter, not just the requested
                // page.
                if (jsonDataModel.records == null || jsonDataModel.records.size() == 0) {
                    showState(container, 4);
                    //没有记录的时候，允许下拉刷新
                    ((PullableRelativeLayout) listView.getParent()).setEnablePullFromStart(true);
                    adapter.clear();
                } else {
                    hideState();
                    // Replace or append is chosen from the server's currentPage, not the local
                    // page counter.
                    if (Integer.valueOf(jsonDataModel.currentPage) <= 1) {
                        //第一页数据
                        adapter.setRecords(jsonDataModel.records);
                    } else {
                        //后续页数据追加
                        adapter.appendRecords(jsonDataModel.records);
                    }
                }
            }

            /**
             * 处理前执行，返回码为9999时按加载失败处理
             */
            protected boolean handleBeforeCallback(ReservedInvestRecordModel jsonDataModel, ResponseInfo responseInfo) {
                // Code "9999" counts as a load failure before the regular success or failure
                // handlers.
                if (responseInfo != null && "9999".equals(responseInfo.getCode())) {
                    onLoadFailed();
                    return true;
                }
                return false;
            }

            /**
             * 处理失败
             */
            public void handleFailure(ReservedInvestRecordModel jsonDataModel, ResponseInfo responseInfo) {
                // Only code "9999" reaches onLoadFailed here; other mapped failures leave page and
                // the list as they are.
                if (responseInfo != null && "9999".equals(responseInfo.getCode())) {
                    onLoadFailed();
                }
            }

            @Override
            public void onFailure(NetResponse netResponse) {
                super.onFailure(netResponse);
                // Network failures take the same path after the base class has handled them.
                onLoadFailed();
            }

            @Override
            public void afterResponse() {
                // Runs after each response to stop the progress indicator and end pull-to-refresh.
                fragment.stopStickProgress();
                fragment.finishRefresh();
            }
        });
    }

    /**
     * 加载失败
     */
    private void onLoadFailed() {

        // On page 1 nothing is shown yet, so the error frame covers the container and
        // pull-to-refresh is turned off.
        if (page == 1) {
            showState(container, 3);
            ((PullableRelativeLayout) listView.getParent()).setEnablePullFromStart(false);
        } else {
            if (listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                listView.showRetry();
                listView.resetLoadMore();
            }
            // Stepping back leaves page on the last page that loaded; for example, a failed load
            // of page 3 returns page to 2.
            page --;
        }
    }

    public void showState(ViewGroup container, int state) {
        // The first call builds the frame with flagMask and flagEight, the empty-view provider and
        // frameListener. Later calls only switch the existing frame to the new state with
        // flagEight.
        if (dynamicFrame == null) {
            dynamicFrame = EmbedFrameBuilder.of(state)
                    .addFlag(EmbedFrameBuilder.flagMask | EmbedFrameBuilder.flagEight)
                    .setViewProvider(new ReservedInvestListEmptyView())
                    .setListener(frameListener)
                    .into(container);
        }
        else {
            EmbedFrameBuilder.of(state).addFlag(EmbedFrameBuilder.flagEight).into(dynamicFrame);
        }
    }

    public void hideState() {
        // Does nothing if no frame has been shown yet.
        if (dynamicFrame != null) {
            dynamicFrame.dismiss(true);
        }
    }
}
