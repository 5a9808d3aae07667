/*
 * Drives a paged list of EXiangListModel entries. After bindListView, loadList posts the caller's
 * params plus a fixed type and the current page, fills the adapter, and reports through a
 * LoadCallback and a quota RequestCallback. The page counter, hasMore and the discription text
 * from the last empty reply are shared between the reply handlers and showStateFrame. Each page-1
 * reply that reaches handleList also fetches quota data, which either redraws the empty state or
 * goes to the quota callback. Failures clear the list and show a state frame; static helpers open
 * a cash-flow detail page and record a click event.
 */
package com.garrira.android.myaccount.investdetail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.widget.ExiangEmbedViewProvider;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.EXiangListAdapter;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.EXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.CashFlowUiPlugin;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.EXiangListFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * e享列表
 */
public class EXiangListController {
    private EXiangListAdapter adapter;
    private ListView listView;
    /**
     * Set from a reply with no rows and read by showStateFrame for the first quota line. A reply
     * with rows does not change it.
     */
    private String discription;

    /**
     * 1-based page number sent as page. Page 1 replaces the rows and triggers the quota fetch.
     */
    private int page = 1;

    private GarriraBaseUIFragment fragment;
    private Context context;
    /**
     * True only when the last reply with rows showed a page below a non-zero totalPage. For
     * example, page 1 of 2 gives true, and page 2 of 2 gives false.
     */
    private boolean hasMore;

    public EXiangListController(GarriraBaseUIFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public void nextPage() {
        page++;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * Parent that state frames are built into and hidden from; set it before the first load.
     */
    private ViewGroup container;
    private EmbedDynamicFrame.ClickInterceptor frameListener;
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setFrameListener(EmbedDynamicFrame.ClickInterceptor frameListener) {
        this.frameListener = frameListener;
    }


    /**
     * Must run before a reply arrives, since handleList calls the adapter without a null check.
     */
    public void bindListView(ListView listView) {
        this.listView = listView;
        adapter = new EXiangListAdapter(this.context, new ArrayList<EXiangListModel.MappListEntity>());
        this.listView.setAdapter(adapter);
    }

    /**
     * params are copied in first, so the fixed type and page keys overwrite any entries with those
     * names. For example, params holding page=9 still sends the counter's value. callback hears
     * filter data and resets; callbackquota gets the page-1 quota when the list is not empty.
     */
    public void loadList(final LoadCallback callback, Map<String,String> params,final RequestCallback callbackquota) {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());
        JSONObject json = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, String> param: params.entrySet()) {
                    json.put(param.getKey(), param.getValue());
                }
            }
            json.put("type", "list");
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.startStickProgress();
        AccountRequests.fetchEXiangList(json.toString(),
                new ResponseCallback<EXiangListModel>(loadingOptions) {
                    @Override
                    public void onMappSuccess(final EXiangListModel data, final ResponseInfo info) {
                        handleList(data, info);
                    }

                    @Override
                    public void onMappFailure(final EXiangListModel data, final ResponseInfo responseInfo) {
                        handleFailure(data, responseInfo);
                    }

                    public void handleList(EXiangListModel data, final ResponseInfo responseInfo) {
                        // Rows exist only when data and mappList are non-null and mappList is
                        // non-empty. Anything else takes the empty branch.
                        if (data != null && data.mappList != null && data.mappList.size() > 0) {
                            if (page > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView)
                                ((FinanceActionSlideExpandBottomFloatListView)listView).hideFooter();
                            if (listView instanceof FinanceActionSlideExpandBottomFloatListView)
                                ((FinanceActionSlideExpandBottomFloatListView)listView).resetLoadMore();
                            if (page < data.totalPage && data.totalPage != 0) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            if (page == 1) {
                                adapter.setItems(data.mappList, true);
                            } else {
                                adapter.addItems(data.mappList, true, true);
                            }
                            hideStateFrame(container);
                        } else {
                            // discription is updated only in this branch, and only when the reply
                            // object exists.
                            if (data != null)
                                discription = data.discription;
                            // Empty first page: clear the rows, notify callback through
                            // onFailure2, and show state 4 without quota. Later empty pages change
                            // nothing.
                            if (page == 1) {
                                resetAdapter(callback);
                                 showStateFrame(container, 4,  null, fragment);
                            }
                        }

                        // Runs for replies with or without rows. On an empty first page, callback
                        // therefore gets onFailure2 before onSuccess.
                        if (data != null && data.filters != null && callback != null)
                            callback.onSuccess(data);

                        // The quota request follows every page-1 reply that reaches handleList.
                        if (page == 1) {
                            AccountRequests.fetchLimitAmount(new ResponseCallback<LimitAmountModel>(loadingOptions) {
                                @Override
                                public void onMappSuccess(final LimitAmountModel data, final ResponseInfo info) {
                                    handleQuota(data, info);
                                }

                                @Override
                                public void onMappFailure(final LimitAmountModel data, final ResponseInfo responseInfo) {
                                    handleQuotaFailure(data, responseInfo);
                                }

                                // data here is the list reply. A non-null empty mappList redraws
                                // state 4 with the quota. Otherwise the quota goes to
                                // callbackquota, which must then be non-null.
                                public void handleQuota(LimitAmountModel quotaData, ResponseInfo quotaInfo) {
                                    // 列表为空时用额度数据重新渲染空视图
                                    if (data != null && data.mappList != null && data.mappList.isEmpty()) {
                                        showStateFrame(container, 4,  quotaData, fragment);
                                    } else {
                                        callbackquota.onSuccess(quotaData, quotaInfo);
                                    }
                                }

                                public void handleQuotaFailure(LimitAmountModel data, final ResponseInfo responseInfo) {
                                }
                            });
                        }
                    }

                    // Clears all rows, notifies onFailure2, and shows state 3.
                    public void handleFailure(EXiangListModel data, final ResponseInfo responseInfo) {
                        resetAdapter(callback);
                        showStateFrame(container, 3,  null, fragment);
                    }

                    @Override
                    public void onFailure(NetResponse response) {
                        super.onFailure(response);
                        resetAdapter(callback);
                        showStateFrame(container, 3,  null, fragment);
                    }

                    @Override
                    public void afterResponse() {
                        // Runs after the reply is handled: it stops the progress and, for a
                        // pullable host, ends the pull-to-refresh gesture.
                        super.afterResponse();
                        fragment.stopStickProgress();
                        if (fragment instanceof GarriraPullableFragment) {
                            ((GarriraPullableFragment) fragment).finishRefresh();
                        }
                    }
                });
    }

    public List<EXiangListModel.MappListEntity> getItems() {
        return adapter == null ? null : adapter.getItems();
    }



    ////////////////////////////////////////////////////辅助方法////////////////////////////////////////////////////////////////////

    private void resetAdapter(LoadCallback loadCallback) {
        // Clears the rows when bound, then reports the reset to the callback through onFailure2
        // with null.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (loadCallback != null)
            loadCallback.onFailure2(null);
    }
    ///////////////////////////////////////////////////状态视图////////////////////////////////////////////////////////////

    public void showStateFrame(final ViewGroup container, int state, LimitAmountModel quotaData, final GarriraBaseUIFragment fragment) {
        // Builds a state frame with the ExiangEmbedViewProvider layout. Only state 4 gets the
        // empty text, image and quota row.
        EmbedDynamicFrame frame = EmbedFrameBuilder.of(state)
                .setListener(frameListener)
                .setViewProvider(new ExiangEmbedViewProvider())
                .into(container);
        if (state == 4 && frame != null) {
            TextView emptyTips = (TextView) frame.findViewById(R.id.tv_embed_empty_msg);
            if (emptyTips != null) {
                emptyTips.setText("没有e享计划记录");
            }
            ImageView embedDynamicEmptyImg = (ImageView) frame.findViewById(R.id.iv_embed_empty_img);
            if (embedDynamicEmptyImg != null) {
                embedDynamicEmptyImg.setImageDrawable(embedDynamicEmptyImg.getResources().getDrawable(R.drawable.list_empty));
            }

            //新空页面
            final RelativeLayout myaccountQuotaLayout = (RelativeLayout) frame.findViewById(R.id.myaccount_quota_layout);
            TextView myaccountQuotaFirstTxt = (TextView)frame.findViewById(R.id.myaccount_quota_first_txt);
            TextView  myaccountQuotaSecondTxt = (TextView)frame.findViewById(R.id.myaccount_quota_second_txt);
            TextView myaccountQuotaQueryQuota = (TextView)frame.findViewById(R.id.myaccount_quota_query_quota);
            IconFontTextView iconTextView = (IconFontTextView)frame.findViewById(R.id.myaccount_quota_right_arrow);
            // The first quota line shows the stored discription. An empty value hides the whole
            // row, which the quota branch below can make visible again.
            if (StringUtils.isNotEmpty(discription)){
                myaccountQuotaLayout.setVisibility(View.VISIBLE);
                myaccountQuotaFirstTxt.setText(discription);
                myaccountQuotaFirstTxt.setVisibility(View.VISIBLE);
            }else {
                myaccountQuotaLayout.setVisibility(View.GONE);
                myaccountQuotaFirstTxt.setVisibility(View.GONE);
            }

            // When quotaData is null, the second line, remark and arrow keep their inflated state.
            if (quotaData != null){
                if (quotaData.repurchase != null && quotaData.repurchase.canRepurchaseAmount != null){
                    myaccountQuotaSecondTxt.setText(quotaData.repurchase.canRepurchaseAmount.text);
                    myaccountQuotaQueryQuota.setText(quotaData.repurchase.canRepurchaseAmount.remark);
                    // The row gets a click handler only when isClick equals the string true.
                    if("true".equals(quotaData.repurchase.canRepurchaseAmount.isClick)) {
                        myaccountQuotaLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // context is cast to Activity, so the controller must be
                                // constructed with an Activity context for this tap.
                                JumpRouter.navigate((Activity) context, quotaData.repurchase.canRepurchaseAmount.schema);
                                trackClick();
                                // Sets needRefresh only when the host is an EXiangListFragment.
                                if (fragment instanceof EXiangListFragment) {
                                    ((EXiangListFragment) fragment).needRefresh = true;
                                }
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }

                    myaccountQuotaLayout.setVisibility(View.VISIBLE);
                    myaccountQuotaSecondTxt.setVisibility(View.VISIBLE);
                    myaccountQuotaQueryQuota.setVisibility(View.VISIBLE);
                    iconTextView.setVisibility(View.VISIBLE);

                }else {


                    // Without repurchase data, only the second line, remark and arrow are hidden.
                    // The row itself stays as the discription check left it.
                    myaccountQuotaSecondTxt.setVisibility(View.GONE);
                    myaccountQuotaQueryQuota.setVisibility(View.GONE);
                    iconTextView.setVisibility(View.GONE);
                }
            }



        }
    }


    public void hideStateFrame(ViewGroup container) {
        EmbedDynamicFrame.hide(container, true);
    }

    /**
     * Opens the detail page for id with the CashFlow plugin. The web url ends with the id, so id
     * 42 gives a path ending in /exiangDetail/42.
     */
    public static void openCashFlowDetail(Activity activity, long id) {
        JSONObject json = new JSONObject();
        try {
            json.put("webUrl", UrlBuilder.mresUrl
                    + "/CashFlow/index.html#/exiangDetail/"
                    + id);
            json.put("pullDownCallBack", "LuHooks.CashFlow.pullDownHook");
            json.put("lastPageData","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
            H5PageBuilder.of(activity)
            .setUiPlugin(CashFlowUiPlugin.class)
            .setTitleStyleWhite(true)
            .setUseRootActivity(true)
            .setPageData(json)
            .launch();
    }

    public static void trackClick() {
        // Records the quota-row tap under a fixed category and action, with no extra parameters.
        EventTracker.trackEvent("my_R030_list", "turnover_quota", null);
    }
}
