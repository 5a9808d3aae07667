/*
 * Loads pages of consultants into a shared ConsultantListModel, then fetches each consultant's
 * live agent status, sorts the list by it and asks the fragment to redraw. loadConsultants posts
 * pageIndex with page size 15. It copies the paging numbers, tip text and notice state into the
 * model and wraps each detail as a ConsultantItem. It then starts the status refresh and schedules
 * the next one. The status call runs in the background and merges agent states into the items
 * before sorting. setView or bind must run before any response arrives, since the callbacks call
 * the view.
 */
package com.garrira.android.v2.app.consultant.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.lutv.AgentStatusListModel;
import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ConsultantDetailModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantListModelV2;
import com.garrira.android.v2.app.consultant.model.ConsultantItem;
import com.garrira.android.v2.app.consultant.model.ConsultantListModel;
import com.garrira.android.v2.app.consultant.ui.ConsultantListFragment;
import com.garrira.android.v2.app.consultant.util.ConsultantHelper;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultantListPresenter {
    /**
     * Paging numbers, items, tip text and notice state, changed here before each updateView call
     * on the fragment.
     */
    private ConsultantListModel listState;
    private ConsultantListView view;
    /**
     * Receives load-complete, redraw and refresh-scheduling calls; bind sets the view to this same
     * kind of fragment.
     */
    private ConsultantListFragment fragment;

    public ConsultantListPresenter(ConsultantListModel listState, ConsultantListFragment fragment) {
        this.listState = listState;
        this.fragment = fragment;
    }

    /**
     * With isLoadMore the existing items are kept and the new page is appended; otherwise the
     * items are cleared first. The request sends the model's current pageIndex.
     */
    public void loadConsultants(boolean showLoading, final Activity activity, final boolean isLoadMore) {
        if (showLoading) {
            LoadingHelper.getInstance().show(activity);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("pageIndex", listState.pageIndex);
            body.put("pageSize", 15);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConsultantApi.getConsultantList(UrlBuilder.buildJsonParams(body), new ResponseCallback<ConsultantListModelV2>(activity) {
            @Override
            public void onMappSuccess(ConsultantListModelV2 response, ResponseInfo info) {
                // Empty means no response, no data list, or a zero-length list; the view is told
                // before the null check, so a null response still shows the empty state.
                boolean isEmpty = response == null || response.getData() == null || response.getData().size() <=0;
                view.setEmptyState(isEmpty);
                if (response == null) {
                    return;
                }
                // Both values are parsed from strings and throw NumberFormatException on
                // non-numeric text; total is taken from the next-page value.
                listState.pageIndex = Integer.parseInt(response.getCurrentPage());
                listState.total = Integer.parseInt(response.getNextPage());

                if(!isLoadMore)
                    listState.items.clear();

                listState.keyword = response.getTopTip();

                // A paused value of "200" sets status 1 and stores the notice content as agentId;
                // any other value sets status 0 and leaves the previous agentId in place.
                if("200".equals(response.getNotice().getPaused())) {
                    listState.status = 1;
                    listState.agentId = response.getNotice().getContent();
                }else {
                    listState.status = 0;
                }

                // The ternary stops the loop from reading a null data list.
                for(ConsultantDetailModel detailModel : isEmpty ? new ArrayList<ConsultantDetailModel>() : response.getData()) {
                    ConsultantItem consultantItem = new ConsultantItem();
                    consultantItem.detail = detailModel;

                    // A reservationStatus of "1" marks the item busy; any other value, including
                    // null, clears the flag.
                    if("1".equals(detailModel.reservationStatus)) {
                        consultantItem.busy = true;
                    }else {
                        consultantItem.busy = false;
                    }
                    listState.items.add(consultantItem);
                }

                // The list is drawn once here, then the live status fetch redraws it again after
                // sorting.
                fragment.onLoadMoreComplete();
                fragment.updateView();
                refreshConsultantStatus(activity);
                fragment.scheduleRefresh();
            }

            @Override
            public void onMappFailure(ConsultantListModelV2 response, ResponseInfo info) {

            }

            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                // An empty response body is handled here: a fixed toast is shown, the view shows
                // its empty view, and true is returned so the failure counts as handled.
                boolean isFailHandled = false;
                if (TextUtils.isEmpty(netResponse.getResponseBody())) {
                    Toasts.showText("\u7f51\u7edc\u8fde\u63a5\u6709\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u8054\u7f51");
                    isFailHandled = true;
                    view.showEmptyView();
                }
                return isFailHandled;
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // Loading is dismissed even when showLoading was false.
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    public void bind(ConsultantListFragment fragment) {
        setView(fragment);
    }

    public void refreshStatus(Activity activity) {
        refreshConsultantStatus(activity);
    }

    public void refreshConsultantStatus(final Activity activity) {
        // Status is fetched off the main thread. Exceptions are caught so that onResult still runs
        // and dismisses loading. The list itself is only read and changed on the calling thread;
        // index i of both lists belongs to item i.
        final ArrayList<String> huntGroupList = new ArrayList<>();
        final ArrayList<String> agentIdList = new ArrayList<>();
        for (int i = 0; i < listState.items.size(); i++) {
            huntGroupList.add(listState.items.get(i).detail.huntGroup);
            agentIdList.add(listState.items.get(i).detail.agentCode);
        }
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Object>() {
            @Override
            public Object call() {
                try {
                    return ConferenceController.fetchAgentStatus(activity, "", "", huntGroupList, agentIdList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new AsyncTaskRunner.ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                // Loading is dismissed for every result, including the null returned after an
                // exception.
                LoadingHelper.getInstance().dismiss(activity);
                // A null or other-typed result leaves the items and their order unchanged but
                // still redraws.
                if (result instanceof AgentStatusListModel) {
                    applyAgentStatus((AgentStatusListModel) result);
                    sortConsultants();
                }
                //更新界面
                if(activity != null && !fragment.isDetached()) {
                    fragment.onLoadMoreComplete();
                    fragment.updateView();
                }
            }
        });
    }

    /**
     * Every agent state is offered to every item, so n items and m states make n×m
     * updateAgentState calls, with matching left to ConsultantHelper; a null model or a null state
     * list changes nothing.
     */
    public void applyAgentStatus(AgentStatusListModel ret) {
        if (ret != null) {
            for (int i = 0; i < listState.items.size(); i++) {
                ConsultantItem item = listState.items.get(i);
                if (ret.agentStates != null) {
                    for (int j = 0; j < ret.agentStates.size(); j++) {
                        ConsultantHelper.updateAgentState(item, ret.agentStates.get(j), true);
                    }
                }
            }
        }
    }

    //按状态排序：状态3在前，其次状态2，其余在后
    private void sortConsultants() {
        // Splits the items into three buckets and keeps the original order inside each one, so
        // states [2,3,1,3] come out as [3,3,2,1].
        List<ConsultantItem> active = new ArrayList<>();
        List<ConsultantItem> busy = new ArrayList<>();
        List<ConsultantItem> offwork = new ArrayList<>();
        for (int i = 0; i < listState.items.size(); i++) {
            ConsultantItem item = listState.items.get(i);
            if (item.state == 3) {
                active.add(item);
            }else if(item.state == 2){
                busy.add(item);
            }else {
                offwork.add(item);
            }
        }
        // The shared list is rebuilt in place, so other references to listState.items stay valid.
        listState.items.clear();
        listState.items.addAll(active);
        listState.items.addAll(busy);
        listState.items.addAll(offwork);
    }

    /**
     * The response body is unused. Success only asks the view to refresh, and loading shown here is
     * dismissed after the response.
     */
    public void requestAppointmentRecord(final boolean showLoading, final Activity activity) {
        if(showLoading) {
            LoadingHelper.getInstance().show(activity);
        }
        ConsultantApi.getQueuePageInfo(UrlBuilder.buildJsonParams(new JSONObject()), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo info) {
                view.refreshView();
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // Dismisses loading only when this call showed it.
                if (showLoading) {
                    LoadingHelper.getInstance().dismiss(activity);
                }
            }
        });
    }

    public void setView(ConsultantListView view) {
        this.view = view;
    }

    /**
     * Implemented by the fragment that bind passes to setView.
     */
    public interface ConsultantListView {
        void showEmptyView();    //网络异常，无法加载数据时显示网络糟糕视图
        void setEmptyState(boolean isEmpty);
        void refreshView();
    }
}
