/*
 * Drives a paged list of loan entries inside a fragment. The caller binds a ListView, sets the
 * state container, frame listener and callback, then calls loadList, which posts the current page
 * number with a fixed page size of 15 and fills the adapter from the reply. The page counter is
 * shared state: nextPage and setPage move it, revokeLoan resets it to 1, and the reply handlers
 * branch on it. Each page-1 reply that reaches handleList also fetches quota data, which either
 * redraws the empty state or goes to the RequestCallback. Empty and failed loads show a state
 * frame in the container, and static helpers open a repayment detail page and record a click
 * event.
 */
package com.garrira.android.myaccount.investdetail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.widget.EmptyStateListView;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.BXiangListAdapter;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.BXiangListModel;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.CashFlowUiPlugin;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.BXianListFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款列表
 * 封装了列表分页加载、撤销借款和状态视图
 */
public class BXiangListController implements BXiangListAdapter.OnCancelListener {

    /**
     * Created in bindListView. loadList's handlers call setItems and addItems on it without a null
     * check, so bindListView must run before a load reply arrives.
     */
    private BXiangListAdapter adapter;
    private ListView listView;
    /**
     * 1-based page number sent as pageNum. Page 1 replaces the adapter contents and triggers the
     * quota request; higher pages append to what is shown.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * Host fragment: it supplies the Activity for loading options and shows and stops the sticky
     * progress around each request.
     */
    GarriraBaseUIFragment fragment;
    private Context context;

    /**
     * Receives the quota reply after a first-page load, unless the list came back non-null and
     * empty; it is skipped when null.
     */
    private RequestCallback callback;
    /**
     * Parent that state frames are built into and hidden from by showStateFrame and
     * hideStateFrame, so set it before the first load.
     */
    private ViewGroup container;
    private EmbedDynamicFrame.ClickInterceptor frameListener;
    /**
     * True only when the last reply with rows showed a page below a non-zero totalPage. A later
     * page that returns no rows leaves it unchanged.
     */
    private boolean hasMore;

    public BXiangListController(GarriraBaseUIFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setFrameListener(EmbedDynamicFrame.ClickInterceptor frameListener) {
        this.frameListener = frameListener;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Only moves the counter; the caller must call loadList afterwards to fetch the new page.
     */
    public void nextPage() {
        page++;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
        // Starts from an empty mutable list; rows arrive later through setItems or addItems.
        adapter = new BXiangListAdapter(this.context, new ArrayList<BXiangListModel.DataEntity>());
        this.listView.setAdapter(adapter);
        // Registers this controller so that a cancel tap on a row reaches onCancelClick.
        adapter.setCancelListener(this);
    }

    @Override
    public void onCancelClick(final BXiangListModel.DataEntity entity) {
        // Asks for confirmation with two buttons. Only button id 4 leads to revokeLoan; any other
        // id closes the dialog without action.
        AlertHelper.newBuilder(context)
                .setMessage("您确认撤销借款吗")
                .setButtons(new CharSequence[]{"取消", "确定"})
                .setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder ab, int buttonId) {
                        switch (buttonId) {
                            case 4:
                                revokeLoan(entity);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }


    /**
     * Sends the entry's pledgeRequestId for revocation while the sticky progress is shown. Only a
     * successful reply changes the list, and it does so by reloading from page 1.
     */
    public void revokeLoan(final BXiangListModel.DataEntity entity) {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());
        JSONObject json = new JSONObject();
        try {
            json.put("pledgeReuqestId", entity.pledgeRequestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.startStickProgress();
        AccountRequests.fetchStatusResult(json.toString(),
                new ResponseCallback<JsonModel>(loadingOptions) {
                    @Override
                    public void onMappSuccess(JsonModel data, final ResponseInfo responseInfo) {
                        //只需要要刷新第一页
                        page = 1;
                        loadList();
                    }

                    @Override
                    public void onMappFailure(final JsonModel data, final ResponseInfo responseInfo) {
                    }

                    @Override
                    public void afterResponse() {
                        // Stops the progress that was started before the revoke request.
                        super.afterResponse();
                        fragment.stopStickProgress();
                    }
                });
    }


    /**
     * Posts pageNum from the shared page counter and pageLimit 15, then routes the reply:
     * onMappSuccess goes to handleList, onMappFailure to handleFailure, and onFailure handles
     * itself. Both failure paths clear every row and show state 3.
     */
    public void loadList() {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(fragment.getActivity());
        JSONObject json = new JSONObject();
        try {
            json.put("pageNum", page);
            json.put("pageLimit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.startStickProgress();
        AccountRequests.fetchBXiangList(json.toString(),
                new ResponseCallback<BXiangListModel>(loadingOptions) {
                    @Override
                    public void onMappSuccess(final BXiangListModel data, final ResponseInfo info) {
                        handleList(data, info);
                    }

                    @Override
                    public void onMappFailure(final BXiangListModel data, final ResponseInfo responseInfo) {
                        handleFailure(data, responseInfo);
                    }

                    public void handleList(BXiangListModel data, final ResponseInfo responseInfo) {
                        // A reply counts as having rows only when data and its list are non-null
                        // and non-empty. Anything else takes the empty branch.
                        if (data != null && data.data != null && data.data.size() > 0) {
                            // resetLoadMore runs for every page with rows. hideFooter runs only
                            // after page 1.
                            if (listView instanceof FinanceActionSlideExpandBottomFloatListView)
                                ((FinanceActionSlideExpandBottomFloatListView) listView).resetLoadMore();
                            if (page > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView)
                                ((FinanceActionSlideExpandBottomFloatListView) listView).hideFooter();
                            // Example: page 2 with totalPage 3 gives hasMore true. Page 3 with
                            // totalPage 3 gives false, as does any page with totalPage 0.
                            if (page < data.totalPage && data.totalPage != 0) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // Page 1 replaces the rows, so a reload after revokeLoan drops any
                            // rows that were appended from later pages.
                            if (page == 1) {
                                adapter.setItems(data.data, true);
                            } else {
                                adapter.addItems(data.data, true, true);
                            }
                            // The footer image only follows replies that carry one. See
                            // addFooterAd for how the footer is reused.
                            if (StringUtils.isNotEmpty(data.smallProductImage)) {
                                addFooterAd(data.smallProductImage);
                            }
                            hideStateFrame(container);
                        } else if (page == 1) {
                            // Empty first page: clear the rows and show state 4 at once without
                            // quota data. handleQuota may redraw the frame once the quota arrives.
                            resetAdapter();
                            if (data != null && StringUtils.isNotEmpty(data.smallProductImage)) {
                                showStateFrame(container, 4, data.smallProductImage, null, fragment);
                            } else {
                                showStateFrame(container, 4, null, null, fragment);
                            }
                        }
                        // The quota request follows every page-1 reply that reaches handleList,
                        // whether or not it had rows.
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

                                // Here data is the list reply captured from handleList. A non-null
                                // empty list redraws state 4 with the quota. A list with rows, or
                                // a null list, hands the quota to callback instead.
                                public void handleQuota(LimitAmountModel quotaData, ResponseInfo quotaInfo) {
                                    // 列表为空时用额度数据重新渲染空视图
                                    if (data != null && data.data != null && data.data.size() == 0) {
                                        showStateFrame(container, 4, data.smallProductImage, quotaData, fragment);
                                    } else if (callback != null) {
                                        callback.onSuccess(quotaData, quotaInfo);
                                    }
                                }

                                public void handleQuotaFailure(LimitAmountModel data, final ResponseInfo responseInfo) {
                                }
                            });
                        }
                    }

                    // Clears all rows, not just the current page, and shows state 3 in the
                    // container.
                    public void handleFailure(BXiangListModel data, final ResponseInfo responseInfo) {
                        resetAdapter();
                        showStateFrame(container, 3, null, null, fragment);
                    }


                    @Override
                    public void onFailure(NetResponse response) {
                        super.onFailure(response);
                        resetAdapter();
                        showStateFrame(container, 3, null, null, fragment);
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

    public List<BXiangListModel.DataEntity> getItems() {
        // Returns null before bindListView has created the adapter.
        return adapter == null ? null : adapter.getItems();
    }

    ////////////////////////////////////////////////////////辅助方法///////////////////////////////////////////////////////////////


    RelativeLayout footerLayout;

    /**
     * Adds the product image below the list rows. The footer is built on the first call. Later
     * calls remove and re-add that same footer so the list holds it once, and the image view built
     * on those calls is not attached.
     */
    public void addFooterAd(String smallProductImage) {
        if (StringUtils.isNotEmpty(smallProductImage) && listView != null) {
            View view = createAdImage(smallProductImage);
            if (view == null)
                return;

            if (footerLayout == null) {
                footerLayout = wrapFooter(view, true);
                listView.addFooterView(footerLayout);
            } else {
                listView.removeFooterView(footerLayout);
                listView.addFooterView(footerLayout);
            }
        }
    }

    /**
     * Wraps the view in a full-width strip 70dp high on the main background color, with the view
     * sized 135 by 31dp, centered, with a 20dp top margin. A ListView footer gets
     * AbsListView.LayoutParams; the state frame strip gets plain ViewGroup.LayoutParams.
     */
    private RelativeLayout wrapFooter(View view, boolean isFromFragment) {
        RelativeLayout layout = new RelativeLayout(listView.getContext());
        layout.setBackgroundColor(listView.getResources().getColor(R.color.color_main_bg));
        if (isFromFragment) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(70.0F));
            layout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(70.0F));
            layout.setLayoutParams(params);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(135.0F), DensityUtil.dp2px(31.0F));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.topMargin = DensityUtil.dp2px(20.0F);
        layout.removeAllViews();
        layout.addView(view, layoutParams);
        return layout;
    }

    /**
     * Returns null for an empty url so callers can skip the image. Otherwise it returns a
     * wrap-content drawee that stretches the image with FIT_XY and sets adv_empty_pic as its
     * holder image.
     */
    private View createAdImage(String smallProductImage) {
        if (StringUtils.isNotEmpty(smallProductImage)) {
            SimpleDraweeView imageView = new SimpleDraweeView(listView.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            ImageDisplayer.with(imageView)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .holderImage(R.drawable.adv_empty_pic)
                    .display(smallProductImage);
            return imageView;
        }
        return null;
    }

    /**
     * Clears the rows and tells the list to redraw. It does nothing before bindListView.
     */
    private void resetAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }


    ////////////////////////////////////////////////////////状态视图///////////////////////////////////////////////////////////////


    public void showStateFrame(final ViewGroup container, int state, String smallProductImage, LimitAmountModel quotaData, final GarriraBaseUIFragment fragment) {
        // Builds a fresh frame for the given state in container with frameListener attached. Only
        // state 4 is customized: empty text and image, an optional product image strip, and the
        // quota row. When quotaData is null, the quota views keep their inflated state.
        EmbedDynamicFrame frame = EmbedFrameBuilder.of(state)
                .setListener(frameListener)
                .setViewProvider(new EmptyStateListView())
                .into(container);
        if (state == 4 && frame != null) {
            TextView emptyTips = (TextView) frame.findViewById(R.id.tv_embed_empty_msg);
            if (emptyTips != null) {
                emptyTips.setText("没有变现记录");
            }
            ImageView embedDynamicEmptyImg = (ImageView) frame.findViewById(R.id.iv_embed_empty_img);
            if (embedDynamicEmptyImg != null) {
                embedDynamicEmptyImg.setImageDrawable(embedDynamicEmptyImg.getResources().getDrawable(R.drawable.list_empty));
            }
            RelativeLayout embedDynamicEmptyFrame = (RelativeLayout) frame.findViewById(R.id.ly_embed_foot);
            if (embedDynamicEmptyFrame != null) {
                // The image strip is added into the frame just built, each time this runs with a
                // non-empty image url and the frame has ly_embed_foot.
                View adImage = createAdImage(smallProductImage);
                if (adImage != null) {
                    embedDynamicEmptyFrame.setVisibility(View.VISIBLE);
                    embedDynamicEmptyFrame.addView(wrapFooter(adImage, false));
                }
            }

            //新空页面
            final RelativeLayout myaccountQuotaLayout = (RelativeLayout) frame.findViewById(R.id.myaccount_quota_layout);
            TextView  myaccountQuotaSecondTxt = (TextView)frame.findViewById(R.id.myaccount_quota_second_txt);
            TextView myaccountQuotaQueryQuota = (TextView)frame.findViewById(R.id.myaccount_quota_query_quota);
            IconFontTextView iconTextView = (IconFontTextView)frame.findViewById(R.id.myaccount_quota_right_arrow);
            // A missing pledge or canPledgeAmount hides the whole quota row, including its arrow.
            if (quotaData != null){
                if (quotaData.pledge != null && quotaData.pledge.canPledgeAmount != null){
                    myaccountQuotaSecondTxt.setText(quotaData.pledge.canPledgeAmount.text);
                    myaccountQuotaQueryQuota.setText(quotaData.pledge.canPledgeAmount.remark);
                    // The row gets a click handler only when isClick is exactly the string true.
                    // Otherwise it shows the text without reacting to taps.
                    if("true".equals(quotaData.pledge.canPledgeAmount.isClick)) {
                        myaccountQuotaLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // context is cast to Activity here, so the controller must be
                                // constructed with an Activity context for this tap to work.
                                JumpRouter.navigate((Activity)context, quotaData.pledge.canPledgeAmount.schema);
                                trackClick();
                                // Sets refreshOnResume only when the host is a BXianListFragment;
                                // other hosts are left alone.
                                if (fragment instanceof BXianListFragment) {
                                    ((BXianListFragment)fragment).refreshOnResume = true;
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

                    myaccountQuotaLayout.setVisibility(View.GONE);
                    myaccountQuotaSecondTxt.setVisibility(View.GONE);
                    myaccountQuotaQueryQuota.setVisibility(View.GONE);
                    iconTextView.setVisibility(View.GONE);
                }
            }

        }

    }


    public void hideStateFrame(ViewGroup container) {
        // Hides the state frame in container. It is called after each load that yields rows.
        EmbedDynamicFrame.hide(container, true);
    }

    /**
     * Holds the values that openRepayDetail puts into the H5 page data.
     */
    public static class RepayDetailArgs {
        public long loanId;
        public int startDuration;
        public String createdTime = "";
        public String endDuration = "";
    }

    public static class DetailArgs extends RepayDetailArgs {
    }

    /**
     * Does nothing for null data. Otherwise webUrl ends with the loan id, and duration is
     * startDuration joined as text with endDuration (for example, 3 and "-6" give "3-6"). The page
     * then launches with the CashFlow plugin, setTitleStyleWhite and setUseRootActivity enabled.
     */
    public static void openRepayDetail(Activity activity, RepayDetailArgs data) {
        if (data != null) {
            JSONObject json = new JSONObject();
            try {
                JSONObject pageData = new JSONObject();
                json.put("webUrl", UrlBuilder.mresUrl
                        + "/CashFlow/index.html#/repayDetail/"
                        + data.loanId);
                json.put("pullDownCallBack", "LuHooks.CashFlow.pullDownHook");
                pageData.put("createdTime",data.createdTime);
                pageData.put("duration", data.startDuration + data.endDuration);
                json.put("lastPageData",pageData);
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
    }

    /**
     * Records the quota-row tap under a fixed category and action, with no extra parameters.
     */
    public static void trackClick() {
        EventTracker.trackEvent("my_BXT_list", "turnover_quota", null);
    }
}
