/*
 * Shows the confirmation page for a reserved investment and runs the confirm step. onViewCreated
 * reads the plan, order and product ids from the arguments and asks ReservePresenter for the
 * detail. onDataLoaded fills the views and starts an expiry countdown; when time runs out,
 * jumpToInvest switches the page to an inactive state. Tapping invest fetches the product risk,
 * then opens a PaymentConfirmWidget. onWebMessage sends the confirm or cancel result and routes to
 * the success fragment or the H5 detail page. investDetail, the ids and the timer are shared
 * across these steps.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.invest.ReservePresenter;
import com.garrira.android.v2.app.finance.remote.InvestRequests;
import com.garrira.android.v2.app.finance.ui.fragment.InvestFlowBaseFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ProductApplySuccessFragment2;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveInvestConfirmFragment extends InvestFlowBaseFragment {
    private TextView topTip;
    private Button btnInvest;
    private TextView cancelInvest;
    private TextView titleText;
    private RelativeLayout productFields;
    private TextView securityTitle;
    private CheckBox enableCheckBox;
    private CustomTextItem projectDetail;
    private CustomTextItem reserveAmount;
    private CustomTextItem reserveBonus;
    private CustomTextItem investAmount;
    private CustomTextItem insuranceFeeItem;
    private LinearLayout agreementLayout;
    private LinearLayout declarationLayout;
    private TextView declarationText;
    private TextView agreementText;

    /**
     * This is null until onDataLoaded runs, so click handling checks it before using it.
     */
    private ProductInvestDetailJsonDataModel investDetail;

    private ReservePresenter investPresenter;
    private InvestPresenter3 riskPresenter;
    /**
     * planWorkId and orderId start from the arguments. If either is empty, both are taken from the
     * loaded trade.
     */
    private String planWorkId;
    private String orderId;
    private String contextId;
    private String productId;

    /**
     * The timer is created only for a positive expiry and is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void initContent(LayoutInflater inflater, ViewGroup container) {
        // Because a root is passed, the layout is attached to container, and the returned view is
        // container itself; bindViews searches inside it.
        View parent = inflater.inflate(R.layout.reserve_invest_confirm_layout, container);
        titleView.setTitle("");
        bindViews(parent);
    }

    private void bindViews(final View parent) {
        addressContainer = parent.findViewById(R.id.root_view);
        topTip = (TextView) parent.findViewById(R.id.top_tip);
        topTip.setTypeface(GlobalApp.iconFont);
        titleText = (TextView) parent.findViewById(R.id.title);
        productFields = (RelativeLayout) parent.findViewById(R.id.product_fields);

        securityTitle = (TextView) parent.findViewById(R.id.security_title);
        projectDetail = (CustomTextItem) parent.findViewById(R.id.project_detail);
        projectDetail.setOnClickListener(this);
        reserveAmount = (CustomTextItem) parent.findViewById(R.id.reserve_amount);
        reserveBonus = (CustomTextItem) parent.findViewById(R.id.reserve_bonus);
        investAmount = (CustomTextItem) parent.findViewById(R.id.invest_amount);
        insuranceFeeItem = (CustomTextItem) parent.findViewById(R.id.insurance_fee);
        agreementLayout = (LinearLayout) parent.findViewById(R.id.agreement_layout);
        declarationLayout = (LinearLayout) parent.findViewById(R.id.declaration_layout);
        agreementLayout.setVisibility(View.GONE);
        declarationLayout.setVisibility(View.GONE);

        declarationText = (TextView) parent.findViewById(R.id.declaration);
        agreementText = (TextView) parent.findViewById(R.id.agreement);
        btnInvest = (Button) parent.findViewById(R.id.btn_invest);
        cancelInvest = (TextView) parent.findViewById(R.id.cancel_invest);

        btnInvest.setOnClickListener(this);
        cancelInvest.setOnClickListener(this);

        enableCheckBox = (CheckBox) parent.findViewById(R.id.chkEnable);

        // The invest button is enabled only while this box is checked.
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnInvest.setEnabled(true);
                } else {
                    btnInvest.setEnabled(false);
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });

    }

    @Override
    public void onSameUserRestored() {
        // The presenter exists only after onViewCreated, so a restore before then reloads nothing.
        // Null ids are sent as empty strings.
        if (null != investPresenter) {
            investPresenter.loadReserveInvestDetail(contextId == null ? "" : contextId, planWorkId == null ? ""
                    : planWorkId, orderId == null ? "" : orderId);
        }
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            planWorkId = bundle.getString("planWorkId");
            orderId = bundle.getString("orderId");
            contextId = bundle.getString("");
            productId = bundle.getString("productId");
        }

        // The presenter is created after the ids are read so the first load uses them.
        investPresenter = new ReservePresenter(this, getActivity());
        investPresenter.loadReserveInvestDetail(contextId == null ? "" : contextId, planWorkId == null ? ""
                : planWorkId, orderId == null ? "" : orderId);
        // The risk presenter is handed to the confirm widget in showRiskDialog.
        riskPresenter = new InvestPresenter3(this, getActivity());
    }

    @Override
    public void onDataLoaded(JsonModel result) {
        if (result == null) {
            return;
        }

        // This cast assumes the presenter always delivers the detail model type.
        investDetail = (ProductInvestDetailJsonDataModel) result;

        // Without product, extra or trade the method stops before any view is filled, so no
        // countdown starts and the button keeps its state.
        if (investDetail.product == null || investDetail.product.extra == null || investDetail.trade == null) {
            return;
        }
        // 过期时间
        String expireTime = investDetail.trade.expireSeconds;
        if (StringUtils.isNotEmpty(expireTime)) {
            topTip.setVisibility(View.VISIBLE);
            // The value is in seconds and is converted to milliseconds, so "90" becomes 90000. A
            // non-numeric value makes parseLong throw NumberFormatException.
            long exs = Long.parseLong(expireTime) * 1000;
            // A positive expiry counts down in one-second ticks. Zero, a negative value or an
            // empty field makes the page inactive at once.
            if (exs > 0) {
                cancelInvest.setVisibility(View.VISIBLE);
                topTip.setText(buildCountdownText(exs));
                countDownTimer = new CountDownTimer(exs, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks can arrive after the fragment is detached, so updates are skipped
                        // once there is no activity.
                        if (getActivity() == null) {
                            return;
                        }
                        topTip.setText(buildCountdownText(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        if (getActivity() == null) {
                            return;
                        }
                        jumpToInvest();
                    }
                };
                countDownTimer.start();
            } else {
                jumpToInvest();
            }

        } else {
            jumpToInvest();
        }

        if (StringUtils.isNotEmpty(investDetail.product.extra.name)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(investDetail.product.extra.name);
        }
        // Each tag is built as the item key, a line break, then the item value.
        int size = investDetail.product.item == null ? 0 : investDetail.product.item.size();
        if (investDetail.product.item != null && size > 0) {
            String[] tags = new String[size];
            for (int i = 0; i < size; i++) {
                tags[i] = investDetail.product.item.get(i).key + "\n" + investDetail.product.item.get(i).value;
            }
            // The project name is passed as the hint, or an empty string when there is no project.
            FinanceUtils.addTagViewsWithHint(getActivity(), productFields,
                    tags, 1, true, null, investDetail.project == null ? "" : investDetail.project.name);
        }

        bindRiskInfo(securityTitle);
        
        reserveAmount.setRightText(investDetail.trade.investAmountDisplay + "");

        if (StringUtils.isNotEmpty(investDetail.product.extra.deductLabel)) {
            reserveBonus.setLeftText(investDetail.product.extra.deductLabel);
        }
        if (StringUtils.isNotEmpty(investDetail.product.extra.insuranceAmount)) {
            // The insurance amount is formatted to two decimals, and the row is shown only when
            // the amount is present.
            insuranceFeeItem.setRightText(NumberUtils.getFormatter(2, true)
                    .format(investDetail.product.extra.insuranceAmount) + "");
            insuranceFeeItem.setVisibility(View.VISIBLE);
        }
        reserveBonus.setRightText(investDetail.trade.totalCoinAmount + "");
        
        // The invest row shows the total in large strong text. Below it, in small text, is the
        // available balance read from the global app-state cache at this moment.
        SpannableStringBuilder investValue = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), investValue,
                investDetail.trade.totalAmountDisplay, R.color.color_strong_1, 18);
        FinanceUtils.appendColoredText(getActivity(), investValue,
                "", R.color.color_strong_2, 15);
        investValue.append("\n");
        FinanceUtils.appendColoredText(getActivity(), investValue, "" + AppStateCache
                .getInstance().getGlobalInfo().getAvailableBalance()
                + "", R.color.color_common_1, 11);
        investAmount.getRightTextView().setText(investValue);
        if (StringUtils.isNotEmpty(investDetail.product.extra.disclaimerContent)) {
            declarationLayout.setVisibility(View.VISIBLE);
            declarationText.setText(investDetail.product.extra.disclaimerContent);
        }

        // With contracts, each becomes a link whose enabled flag follows isDynamic, and the button
        // waits for the checkbox. Without contracts, the button is enabled straight away.
        if (investDetail.contract != null && investDetail.contract.size() > 0) {
            agreementLayout.setVisibility(View.VISIBLE);
            List<LinkSpanUtils.LinkItem> links = new ArrayList<LinkSpanUtils.LinkItem>();
            for (ProductInvestDetailJsonDataModel.Contract contract : investDetail.contract) {
                LinkSpanUtils.LinkItem linkItem = new LinkSpanUtils.LinkItem();
                linkItem.url = contract.link;
                linkItem.name = contract.name;
                linkItem.enabled = contract.isDynamic;
                links.add(linkItem);
            }
            LinkSpanUtils.setLinkText(getActivity(), agreementText,
                    investDetail.product.extra.contractText, links,
                    new LinkSpanUtils.LinkUrlFormatter() {

                        // URLs are used as given; the index is ignored.
                        @Override
                        public String formatUrl(int index, String linkUrl) {
                            return linkUrl;
                        }
                    });
        } else {
            btnInvest.setEnabled(true);
        }

        // Both ids are overwritten together from the trade when either one is missing, so they
        // stay a matching pair.
        if (StringUtils.isEmpty(planWorkId) || StringUtils.isEmpty(orderId)) {
            planWorkId = investDetail.trade.planWorkId;
            orderId = investDetail.trade.orderId;
        }
        // productId falls back to the trade's value; it is needed by the risk request.
        if (StringUtils.isEmpty(productId)) {
            productId = investDetail.trade.productId;
        }
    }

    /**
     * Marks the reservation as expired or unavailable. It swaps the tip text and background and
     * removes the invest click listener so taps do nothing. It greys the button and hides cancel.
     */
    private void jumpToInvest() {
        SpannableStringBuilder end = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), end,
                getString(R.string.icon_count_down), R.color.garrira_color_FEB78D, 13);
        FinanceUtils.appendColoredText(getActivity(), end,
                "", R.color.color_strong_1, 13);
        topTip.setText(end);
        topTip.setBackgroundColor(getResources().getColor(R.color.color_invest_tip_bg));
        btnInvest.setText("");
        btnInvest.setOnClickListener(null);
        btnInvest.setTextColor(getResources().getColor(R.color.garrira_color_9DACB6));
        btnInvest.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
        cancelInvest.setVisibility(View.GONE);
    }

    /**
     * Splits the remaining milliseconds into whole minutes and leftover seconds. For example,
     * 125000 ms gives minute 2 and second 5. Under a minute only seconds are shown, so 45000 ms
     * gives 45.
     */
    private SpannableStringBuilder buildCountdownText(long exs) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), builder,
                getString(R.string.icon_count_down), R.color.garrira_color_A9B0DB, 13);
        StringBuilder sb = new StringBuilder("");
        long minute = exs / (60 * 1000);
        if (minute > 0) {
            sb.append(minute).append("");
            sb.append((exs % (60 * 1000)) / 1000).append("");
        } else {
            sb.append(exs / 1000).append("");
        }

        FinanceUtils.appendColoredText(
                getActivity(), builder,  sb.toString(), R.color.white, 13);
        return builder;
    }

    /**
     * Builds the risk block as the level hint, a line break, star text for the risk level, then
     * the risk description.
     */
    private void bindRiskInfo(TextView titleView) {
        titleView.setTypeface(GlobalApp.iconFont);
        String focus = FinanceUtils.buildStarText(getActivity(), investDetail.product.extra.riskLevel);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), builder,
                investDetail.product.extra.riskLevelHint, R.color.color_common_2,11);
        builder.append("\n");
        FinanceUtils.appendColoredText(getActivity(), builder, focus,
                R.color.color_star, 13);
        builder.append(" ");
        FinanceUtils.appendColoredText(getActivity(), builder,
                investDetail.product.extra.riskDescription, R.color.color_common_1, 13);
        titleView.setText(builder);
    }

    @Override
    public void onClick(View view) {
        // The trace enter and exit calls wrap the whole handler, so every branch is bracketed.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Investing is possible only after the detail has loaded.
        if (R.id.btn_invest == view.getId() && investDetail != null) {
            requestInvestRisk();
        } else if (R.id.cancel_invest == view.getId()) {
            // The cancel confirmation dialog is built and handled by ResponseHandler from the spec
            // string passed here.
            ResponseHandler.create(getActivity(), 1).handle("1|取消,确定|-1,c3||如果放弃，我们将会为您重新匹配项目。确定放弃本次投资吗？");
        } else if (R.id.project_detail == view.getId() && investDetail != null
                && StringUtils.isNotEmpty(investDetail.trade.schemaLink)) {
            // The project detail opens only when the trade has a non-empty schema link.
            JumpRouter.open(getActivity(), investDetail.trade.schemaLink);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void requestInvestRisk() {

        // The loading indicator is modal and is dismissed in afterResponse, whatever the outcome.
        LoadingHelper.getInstance().show(getActivity(), "", false);

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("", investDetail.trade.trxSid);
            requestObject.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InvestRequests.loadProductRisk(UrlBuilder.buildJsonParams(requestObject),
                new ResponseCallback(getActivity()) {
                    @Override
                    public void onMappFailure(JsonModel model, ResponseCallback.ResponseInfo info) {
                        onRiskFailure((ProductRiskJsonDataModel) model, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel model, ResponseCallback.ResponseInfo info) {
                        onRiskSuccess((ProductRiskJsonDataModel) model, info);
                    }

                    public void onRiskSuccess(ProductRiskJsonDataModel responseJsonObject, ResponseCallback.ResponseInfo responseInfo) {

                        // Only codes 01, 02 and 03 show the risk tip. Any other code or an empty
                        // response still opens the dialog, just without risk data.
                        if (responseJsonObject != null && responseJsonObject.data != null &&
                                ("01".equals(responseJsonObject.data.code)
                                        || "02".equals(responseJsonObject.data.code)
                                        || "03".equals(responseJsonObject.data.code))) {
                            ReserveInvestConfirmFragment.this.showRiskDialog(responseJsonObject);
                        } else {
                            ReserveInvestConfirmFragment.this.showRiskDialog((ProductRiskJsonDataModel) null);
                        }

                    }

                    // A failed risk request opens no dialog; only the loading indicator is
                    // dismissed, by afterResponse.
                    public void onRiskFailure(ProductRiskJsonDataModel jsonObject, ResponseCallback.ResponseInfo responseInfo) {

                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(ReserveInvestConfirmFragment.this.getActivity());
                    }

                });
    }

    private void showRiskDialog(ProductRiskJsonDataModel jsonObject) {
        // A new widget is built on each invest tap and stored in the inherited loadingView, so
        // onWebMessage can dismiss it later.
        loadingView = new PaymentConfirmWidget(getActivity(), addressContainer);
        if (jsonObject != null) {
            loadingView.setShowRiskTip(true);
            loadingView.setPresenter(riskPresenter);
            loadingView.setRiskModel(jsonObject);
            loadingView.setTrxSid(investDetail.trade.trxSid);
            loadingView.setProductId(investDetail.product.extra.productId);
            // The last tracking value is "1" when the risk tip is shown and "0" otherwise.
            ReserveInvestTracker.trackBookInvest(getScreenName(), "confirm", "", null, null, null, "1");
        } else {
            ReserveInvestTracker.trackBookInvest(getScreenName(), "confirm", "", null, null, null, "0");
        }
        loadingView.setCloseText(R.string.alertclose);
        loadingView.setTitleText("");
        loadingView.setHintText("");
        loadingView.setOnDisplayListener(new PaymentConfirmWidget.OnDisplayListener() {

            @Override
            public void onDisplay() {
                EventTracker.trackPage("my_book_pay");
            }
        });
        loadingView.setOnPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {

            @Override
            public void onPasswordSubmit(String password) {
                // The password is handed to the inherited runScript, and the submit is then
                // tracked.
                ReserveInvestConfirmFragment.this.runScript(password);
                ReserveInvestTracker.trackProductView("my_book_pay", "invest_now", "");
            }
        });

        loadingView.show();
    }

    @Override
    protected void onWebMessage(final String password) {
        // An empty password means the user declined. It is tracked as a cancel, sent with
        // confirmResult "0", and leads to the H5 detail page.
        if (StringUtils.isEmpty(password)) {
            ReserveInvestTracker.trackProductView(getScreenName(), "cancel", "");
        }

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("planWorkId", planWorkId);
            requestObject.put("orderId", orderId);
            // actionId falls back to an empty string if the trade is missing.
            requestObject.put("actionId", investDetail.trade == null ? "" : investDetail
                    .trade.actionId);
            requestObject.put("password", password);
            requestObject.put("confirmResult", StringUtils.isEmpty(password) ? "0"
                    : "1");

            investPresenter.reserveInvest(new ModelCallback() {

                @Override
                public void onResult(JsonModel data) {
                    // A null result leaves the dialog open and the page unchanged.
                    if (data != null) {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                        if (StringUtils.isEmpty(password)) {
                            openReserveDetailH5();
                        } else {
                            // On a confirmed payment, the result is treated as the success model
                            // and passed to the success fragment.
                            ProductInvestSuccessJsonDataModel model = (ProductInvestSuccessJsonDataModel) data;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("model", model);
                            JumpRouter.from(ReserveInvestConfirmFragment.this).setArguments(bundle)
                                    .startFragment(ProductApplySuccessFragment2.class);
                        }
                    }
                }
            }, requestObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void openReserveDetailH5() {
        // The detail page URL is built on the hybrid resource base returned by
        // HybridUpdateManager.
        String webUrl = HybridUpdateManager.getMresUrl() + "/ReserveInvest/index.html#/reserveDetail";
        JSONObject navButtons = new JSONObject();
        JSONObject lastPageData = new JSONObject();
        try {
            // The plan and order ids go to the H5 page as its previous-page data so it can show
            // this reservation.
            lastPageData.put("planWorkId", planWorkId);
            lastPageData.put("orderId", orderId);
            navButtons.put("webUrl", webUrl);
            navButtons.put("refreshType", 3);
            navButtons.put("webViewLoadType", "0");
            navButtons.put("pullDownCallBack", "LuHooks.ReserveInvest.pullDownHook");
            navButtons.put("lastPageData", lastPageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        H5PageBuilder.of(getActivity()).setPageData(navButtons).launch();
        // The hosting activity is finished, so back navigation does not return to this confirm
        // page.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks and the expiry callback after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "my_book_confirm";
    }

}
