/*
 * Shows the success page after a scheduled investment plan is created or modified. ensureUI reads
 * a parcelable GarriraJsonObject from the arguments, fills in the bank, debit date, amount and
 * product name, and then calls loadPlanResult. That request fills in the date lines and captures
 * the plan id. Both exits, the "完成" title action and the create-only manage button, leave through
 * BackStackManager or ReservedInvestNavigator with a BackModel carrying that planId.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.json.JsonParamUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReservedSingleProductResultJsonModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.remote.ReservedPlanRequests;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 定期投资计划创建或修改成功页面
 */
public class ReservedInvestPlanResultFragment extends GarriraBaseUIFragment implements View.OnClickListener {
    private View resultView;
    private String productId;
    private boolean forModify;
    private GarriraJsonObject planJson;
    private String titleText;
    private String planId;

    @Override
    protected void ensureUI(LayoutInflater layoutInflater, ViewGroup container) {
        // Without arguments or the parcel, nothing is inflated, no title is set and no request is
        // made.
        if (getArguments() == null) {
            return;
        }
        planJson = getArguments().getParcelable("planParcelable");
        if (planJson == null) {
            return;
        }
        productId = planJson.getString("productId");
        forModify = planJson.getBoolean("for_modify");
        // The title text says "修改" or "创建" by mode and is reused by both response handlers.
        titleText = String.format("定期投资计划%s成功", forModify ? "修改" : "创建");
        resultView = layoutInflater.inflate(R.layout.fragment_reserved_invest_result, null);

        ((TextView) resultView.findViewById(R.id.reserved_result_bank)).setText(StringUtils.nullToEmpty(planJson.getString("bankInfo")));
        ((TextView) resultView.findViewById(R.id.reserved_result_every_invest_desc)).setText(StringUtils.nullToEmpty(planJson.getString("debitDate")));
        ((TextView) resultView.findViewById(R.id.reserved_result_every_invest)).setText(StringUtils.nullToEmpty(planJson.getString("debitValue")));
        ((TextView) resultView.findViewById(R.id.reserved_result_productname)).setText(StringUtils.nullToEmpty(planJson.getString("productName")));

        // The manage-plans button is shown and wired only after a create.
        if (!forModify) {
            resultView.findViewById(R.id.reserved_result_btn).setVisibility(View.VISIBLE);
            resultView.findViewById(R.id.reserved_result_btn).setOnClickListener(this);
        }
        container.addView(resultView);
        // Create mode's title bar adds a help action next to "完成"; both variants route their
        // clicks to onClick.
        if (forModify) {
            TitleBarHelper.getInstance().setupTitleWithRightText(titleView, getActivity(), "完成", this, "定期投资计划");
        } else {
            TitleBarHelper.getInstance().setupTitleWithRightTextAndHelp(titleView, getActivity(), "完成", this, "定期投资计划");
        }

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        loadPlanResult();
    }

    @Override
    public boolean onKeyBack(boolean isSystem) {
        // do not process system back, let 完成 to handle exit
        return true;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id != R.id.key_id_reserver_question) {
            if (id == R.id.title_bar_right_tv) {
                // "完成" passes an empty tag, so buildBackModel picks the destination by mode.
                BackStackManager.handleBack(getActivity(), buildBackModel(""));
            } else if (id == R.id.reserved_result_btn) {
                EventTracker.trackEvent("cycle_invest_result", "manage_cycle_invest");
                // Manage always targets "financeDetail" as its back tag, whatever the mode.
                ReservedInvestNavigator.openInvestListV2(this, buildBackModel("financeDetail"));
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * An empty tag resolves to "ReservedInvestManagerFragment" after a modify and "financeDetail"
     * after a create. planId stays null until a successful load, so an early or failed load passes
     * null. The refresh model is set to 1.
     */
    private BackModel buildBackModel(String backFragment) {
        BackModel backModel = new BackModel();
        if (StringUtils.isEmpty(backFragment)) {
            backFragment = this.forModify ? "ReservedInvestManagerFragment" : "financeDetail";
        }

        backModel.setBackTag(backFragment);
        backModel.setCustomTag(true);
        Bundle args = new Bundle();
        args.putString("planId", planId);
        backModel.setArgument(args);

        backModel.setRefreshModel(1);
        return backModel;
    }

    public void loadPlanResult() {
        LoadingHelper.getInstance().show(getActivity());
        // productId is parsed as a Long and written unquoted, so "123" gives {"productId":123}; a
        // non-numeric or null id throws before any request is sent.
        String params = String.format("{\"productId\":%s}", Long.valueOf(this.productId));
        ReservedPlanRequests.loadReservedProduct(JsonParamUtils.toParams(params), new ResponseCallback(getActivity()) {

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseCallback.ResponseInfo responseInfo) {
                handleFailure((ReservedSingleProductResultJsonModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseCallback.ResponseInfo responseInfo) {
                handleSuccess((ReservedSingleProductResultJsonModel) jsonModel, responseInfo);
            }

            // The success handler shows today's date, the title, the next debit date and the
            // amount, and is the only place planId is set.
            public void handleSuccess(ReservedSingleProductResultJsonModel jsonModel, ResponseCallback.ResponseInfo responseInfo) {
                // init success view UI
                ((TextView) resultView.findViewById(R.id.tv_reserved_invest_1)).setText(jsonModel.nowDateDesc + "（今天）");
                ((TextView) resultView.findViewById(R.id.tv_reserved_invest_2)).setText(titleText);
                ((TextView) resultView.findViewById(R.id.tv_reserved_invest_time_1)).setText(jsonModel.data.nextFireDateDesc + "（下期扣款日）");
                ((TextView) resultView.findViewById(R.id.tv_reserved_invest_time_2)).setText("投资" + planJson.getString("debitValue"));
                planId = String.valueOf(jsonModel.data.planId);
            }

            // The failure handler falls back to the title and the amount, with no dates.
            public void handleFailure(ReservedSingleProductResultJsonModel jsonModel, ResponseCallback.ResponseInfo responseInfo) {
                ((TextView) resultView.findViewById(R.id.tv_reserved_invest_1)).setText(titleText);
                ((TextView) resultView.findViewById(R.id.tv_reserved_invest_time_1)).setText("下期投资" + planJson.getString("debitValue"));
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(ReservedInvestPlanResultFragment.this.getActivity());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "cycle_invest_result";
    }

}
