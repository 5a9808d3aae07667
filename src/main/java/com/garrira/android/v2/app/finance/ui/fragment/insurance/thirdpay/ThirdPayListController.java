/*
 * Loads the third-party payment list for a fragment and sends the result either to the list
 * adapter or to a full-frame state view. loadThirdPayList builds a JSON body from the bundle's
 * insurance type and comma-separated policy numbers and sends it. On reply it fills
 * ThirdPayListAdapter or shows an empty state (status 4) or an error state (status 3).
 * setContainer and setFrameListener should be called before a reply arrives, because showStateView
 * draws into that container with that listener.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.thirdpay.ThirdPayListGson;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.remote.InvestRouteRequests;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.insurance.InsuranceComponent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPayListController {
    private ThirdPayListAdapter adapter;
    private FinanceActionSlideExpandBottomFloatListView listView;
    /**
     * Target view group for state frames; null until setContainer is called.
     */
    private ViewGroup container;
    private EmbedDynamicFrame.ClickInterceptor frameListener;
    private Context context;
    /**
     * Holds the frame from the last showStateView call and is replaced on each call.
     */
    private EmbedDynamicFrame frame;
    private View.OnClickListener retryListener;

    /**
     * Creating the controller attaches a new adapter to the list view, so the list shows only this
     * controller's rows.
     */
    public ThirdPayListController(FinanceActionSlideExpandBottomFloatListView listView, Context context, GarriraBaseUIFragment fragment) {
        adapter = new ThirdPayListAdapter(context, fragment);
        this.listView = listView;
        this.listView.setAdapter(adapter);
        this.context = context;
    }

    public void setFrameListener(EmbedDynamicFrame.ClickInterceptor frameListener) {
        this.frameListener = frameListener;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void loadThirdPayList(final GarriraPullableFragment fragment, Bundle bundle) {
        // With a null bundle nothing is sent and no progress is shown.
        if (bundle != null) {
            fragment.startStickProgress();
            LoadingOptions options = new LoadingOptions();
            options.setActivity(fragment.getActivity());
            JSONObject postData = new JSONObject();
            final String applyPolicyNo = StringUtils.nullToEmpty(bundle.getString("applypolicyno"));
            boolean isInvest = false;
            try {
                String insuranceType = bundle.getString("insurancetype");
                // This is the opposite of the adapter's branch test: insurance types that pass
                // isInsuranceUrl load with isInvest false.
                isInvest = !InsuranceComponent.isInsuranceUrl(insuranceType);
                postData.put("insuranceType", insuranceType);
                JSONArray proposalNo = new JSONArray();
                // For example, "A1,B2" becomes ["A1","B2"]. A missing value becomes an empty
                // string, which split turns into one empty element, so the array is [""] rather
                // than empty.
                String[] noArray = applyPolicyNo.split(",");
                int len = noArray.length;
                for (int i = 0; i < len; i++) {
                    proposalNo.put(noArray[i]);
                }
                postData.put("proposalNo", proposalNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON body is turned into a string, and UrlBuilder.buildParams converts it into
            // request parameters before the call.
            InvestRouteRequests.loadThirdPayList(isInvest, UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(postData)), new ResponseCallback(fragment.getActivity()) {
                @Override
                public void onMappFailure(com.garrira.android.v2.base.net.model.JsonModel resonse, ResponseInfo info) {
                    handleError((ThirdPayListGson) resonse, info);
                }

                @Override
                public void onMappSuccess(com.garrira.android.v2.base.net.model.JsonModel resonse, ResponseInfo info) {
                    handleSuccess((ThirdPayListGson) resonse, info);
                }

                public void handleSuccess(ThirdPayListGson resonse, ResponseInfo info) {
                    // A null reply, a null list and an empty list all lead to the empty state, and
                    // the adapter keeps its earlier rows.
                    if (resonse == null||resonse.bzxOrderList==null || resonse.bzxOrderList.size() == 0) {
                        // 空数据状态
                        showStateView(container, 4, new ThirdPayEmptyView());
                        return;
                    }
                    // The raw comma-joined string is passed on, not the split array.
                    adapter.setProposalNos(applyPolicyNo);
                    adapter.setEntries(resonse.bzxOrderList);
                }

                public void handleError(ThirdPayListGson resonse, ResponseInfo info) {
                    // Only business code 9999 shows the error frame; other failure codes show
                    // nothing here.
                    if (info != null && "9999".equals(info.getCode())) {
                        showErrorView();
                    }
                }

                @Override
                public void onFailure(NetResponse response) {
                    // Transport failures get the base handling first, then the error frame.
                    super.onFailure(response);
                    showErrorView();
                }

                @Override
                public void afterResponse() {
                    // Stops the progress started at load and ends any pull refresh once
                    // ResponseCallback has handled the reply.
                    fragment.stopStickProgress();
                    fragment.finishRefresh();
                }
            });
        }

    }

    /**
     * The error state uses the plain DefaultEmbedViewProvider layout.
     */
    private void showErrorView() {
        // 错误状态
        showStateView(container, 3, new DefaultEmbedViewProvider());
    }

    /**
     * Replaces the container's content with a frame for the given status, built by the factory
     * passed in.
     */
    public void showStateView(ViewGroup container, int status, EmbedDynamicFrame.ViewFactory factory) {
        frame = EmbedFrameBuilder.of(status)
                .addFlag(EmbedFrameBuilder.flagMask).removeFlag(EmbedFrameBuilder.flagEight).setViewProvider(factory).setListener(frameListener)
                .into(container);
        // The button is wired on every status-4 call, since each call builds a new frame.
        if (status == 4) {
            retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Leaves the empty list for the invest tab of the home screen.
                    HomeJumpBuilder.create(context).setTab(NaviTab.NAVI_INVEST).go();
                    NBSEventTraceEngine.onClickEventExit();
                }
            };
            View showView = frame.getShowView();
            // Status 4 needs a view containing third_pay_view_btn, as ThirdPayEmptyView's layout
            // does; with a factory whose view lacks that id, findViewById returns null.
            View retry = showView.findViewById(R.id.third_pay_view_btn);
            retry.setOnClickListener(retryListener);
        }
    }
}
