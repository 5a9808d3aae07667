/*
 * Result page after a third-party insurance investment. onCreateView reads the ids passed by the
 * invest fragments, then builds a list whose header shows the result and amount and whose footer
 * holds the action entries. onViewCreated sends those ids through InvestPresenter2.submitInvest
 * with this fragment as the LoadCallback. onSuccess casts the reply to
 * ProductInvestSuccessJsonDataModel and keeps it in successData; that model decides which header
 * lines, footer buttons and pending-payment block are shown. onClick later reads the same
 * successData to choose a navigation tab and URL and to send a tracking event.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.channel.ChannelTypes.ChannelType;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter2;
import com.garrira.android.v2.app.finance.ui.adapter.TimelineAdapter;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPayProductApplySuccessFragment2 extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {
    private TitleView titleBar;
    private ListView timeLineListView;
    private String productCategory;
    private String productId;
    private String investmentRequestId;
    private TextView resultText;
    private TextView investInfoText;
    private LinearLayout lhbTipsLayout;
    private TextView lhbTipText;
    private TextView insuranceFeeText;
    private View bottomSchemeLayout;
    private View needContinuePayLayout;
    private TextView insuranceAmountTip;
    /**
     * Text styles for the plain and highlighted parts of the pending-payment message, created in
     * bindFooterViews.
     */
    private TextAppearanceSpan commonWordSpan;
    private TextAppearanceSpan keyWordSpan;
    private Button toPayButton;
    private Button toViewDetailsButton;
    private Button toOtherProductButton;
    private Button toDetailsButton;
    private RelativeLayout buttonLayout;
    private TextView buttonFirstInfoText;
    private TextView buttonSecondInfoText;
    private TextView buttonTitleText;
    private RelativeLayout packetLayout;
    private TextView packetTitleText;
    private TextView packetContentText;
    private RelativeLayout questionnaireLayout;
    private TextView questionnaireTitleText;
    private TextView questionnaireContentText;
    /**
     * Created in onViewCreated; onClick also uses it for the openLJB call, so that path needs the
     * view to have been created first.
     */
    InvestPresenter2 investRequester;
    /**
     * Null until onSuccess. Every footer click path checks it and its extra block, so footer
     * clicks before a reply do nothing.
     */
    private ProductInvestSuccessJsonDataModel successData;
    private String productName;
    private String trxId;
    private String salesArea;
    private String productType;
    private String proposalNos;
    private String insuranceType;
    private String proposalNo;
    private String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_apply_success_layout2, null);
        titleBar = (TitleView) rootView.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleBar);
        titleBar.setRightText(getResources().getString(R.string.text_finish));
        // Hidden here and made visible by onSuccess or onFailure2, so the finish action appears
        // only once the submit call has answered.
        titleBar.getRightTv().setVisibility(View.GONE);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                // Without a detail URL in the reply, it still jumps to the invest tab, using an
                // empty URL.
                if (null != successData && null != successData.extra && null != successData.extra.enterDetailUrl) {
                    openNavigation(NaviTab.NAVI_INVEST, successData.extra.enterDetailUrl);
                } else {
                    openNavigation(NaviTab.NAVI_INVEST, "");
                }
                NBSEventTraceEngine.onClickEventExit();

            }
        });
        titleBar.getLeftTextView().setVisibility(View.GONE);
        // The keys match those written by both invest fragments' openSuccessPage; a missing bundle
        // leaves every id null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            trxId = bundle.getString("trxId");
            productId = bundle.getString("productId");
            investmentRequestId = bundle.getString("investmentRequestId");
            salesArea = bundle.getString("salesArea");
            productCategory = bundle.getString("productCategory");
            productType = bundle.getString("productType");
            productName = bundle.getString("productName");
            proposalNo = bundle.getString("proposalNo");
            proposalNos = bundle.getString("proposalNos");
            insuranceType = bundle.getString("insuranceType");
            orderId = bundle.getString("orderId");
        }

        timeLineListView = (ListView) rootView.findViewById(R.id.time_line_listview);
        // The header rows (result title, amount line, premium) scroll with the timeline because
        // they are the list's header view.
        View headerView = View.inflate(getActivity(), R.layout.invest_success_list_header_layout, null);
        resultText = (TextView) headerView.findViewById(R.id.invest_success_result_text);
        investInfoText = (TextView) headerView.findViewById(R.id.invest_info);
        insuranceFeeText = (TextView) headerView.findViewById(R.id.insurance_fee);
        timeLineListView.addHeaderView(headerView);

        // The footer holds the tips, the two action buttons and the entrance, packet and
        // questionnaire entries; they get click listeners now and are shown by onSuccess.
        View footerView = View.inflate(getActivity(), R.layout.invest_success_list_footer_layout, null);
        lhbTipsLayout = (LinearLayout) footerView.findViewById(R.id.lhb_tips_layout);
        lhbTipText = (TextView) footerView.findViewById(R.id.lhb_tip_text);
        toOtherProductButton = (Button) footerView.findViewById(R.id.to_other_product_btn);
        toOtherProductButton.setOnClickListener(this);
        toDetailsButton = (Button) footerView.findViewById(R.id.to_details_btn);
        toDetailsButton.setOnClickListener(this);
        buttonLayout = (RelativeLayout) footerView.findViewById(R.id.btn_layout);
        buttonLayout.setOnClickListener(this);
        buttonFirstInfoText = (TextView) footerView.findViewById(R.id.btn_first_info_text);
        buttonSecondInfoText = (TextView) footerView.findViewById(R.id.btn_second_info_text);
        buttonTitleText = (TextView) footerView.findViewById(R.id.btn_title_text);
        packetLayout = (RelativeLayout) footerView.findViewById(R.id.packet_layout);
        packetLayout.setOnClickListener(this);
        packetTitleText = (TextView) footerView.findViewById(R.id.packet_title);
        packetContentText = (TextView) footerView.findViewById(R.id.packet_content);
        questionnaireLayout = (RelativeLayout) footerView.findViewById(R.id.qn_layout);
        questionnaireLayout.setOnClickListener(this);
        questionnaireTitleText = (TextView) footerView.findViewById(R.id.qn_title);
        questionnaireContentText = (TextView) footerView.findViewById(R.id.qn_content);
        timeLineListView.addFooterView(footerView);

        // The pending-payment views are looked up in rootView, not in the footer view.
        bindFooterViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        investRequester = new InvestPresenter2(this, getActivity());
        JSONObject json = new JSONObject();
        try {
            // proposalNos is a comma-separated string turned into a JSON array; for example,
            // "A1,B2" becomes ["A1","B2"], and a single value gives a one-element array.
            JSONArray proposalNoArray = new JSONArray();
            String[] proposalNoList = proposalNos.split(",");
            for (String proposalNo : proposalNoList) {
                proposalNoArray.put(proposalNo);
            }
            json.put("proposalNos", proposalNoArray);
            json.put("trxId", trxId);
            json.put("proposalNo", proposalNo);
            json.put("insuranceType", insuranceType);
            json.put("productId", productId);
            json.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // insuranceType goes both into the body and as a separate argument; loading and result
        // callbacks come back to this fragment's LoadCallback methods.
        investRequester.submitInvest(json,insuranceType);
        // Tracking is sent right after the submit call, without waiting for its reply.
        TrackingHelper.trackInvestId(getScreenName(), productId, investmentRequestId);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        if (v.getId() == R.id.btn_layout) {
            // The entrance button acts only once the reply carries entranceInfo.
            if (null != successData && null != successData.extra && null != successData.extra.entranceInfo) {
                // The ljbsuccess scheme is checked first. It navigates only after openLJB answers
                // with resultId "0" and retCode "000"; any other answer shows "请重试" (please
                // retry), and a null model does nothing.
                if (successData.extra.entranceInfo.schemeUrl.startsWith("garrira://ljbsuccess")) {
                    final String schemeUrl = successData.extra.entranceInfo.schemeUrl;
                    investRequester.openLJB(new ModelCallback() {
                        @Override
                        public void onResult(JsonModel model) {
                            OpenLJBDataModel data = (OpenLJBDataModel) model;
                            if (null != data) {
                                if ("0".equals(data.resultId) && "000".equals(data.result.retCode)) {
                                    openNavigation(NaviTab.NAVI_INVEST, schemeUrl);
                                } else {
                                    Toasts.showText("请重试");
                                }
                            }

                        }
                    }, productId, productName, productType, productCategory, investmentRequestId);
                    // This branch closes the click trace itself and returns early, so it sends no
                    // trackInvestTitle event.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else if (successData.extra.entranceInfo.schemeUrl.contains("assessrisk")) {
                    openNavigation(NaviTab.NAVI_ACCOUNT, successData.extra.entranceInfo.schemeUrl);
                } else if (successData.extra.entranceInfo.schemeUrl.contains("financedetail")) {
                    openNavigation(NaviTab.NAVI_INVEST, successData.extra.entranceInfo.schemeUrl);
                } else {
                    openNavigation(NaviTab.NAVI_INVEST, successData.extra.entranceInfo.schemeUrl);
                }
                // For every non-ljbsuccess entrance URL, the entrance's own trackerTitle is
                // tracked.
                TrackingHelper.trackInvestTitle(getScreenName(), productId, successData.extra.entranceInfo.trackerTitle, investmentRequestId);
            }
        } else if (v.getId() == R.id.packet_layout) {
            // The packet entry opens the discovery tab and is tracked under "package".
            if (null != successData && null != successData.extra && null != successData.extra.packetInfo) {
                openNavigation(NaviTab.NAVI_DISCOVERY, successData.extra.packetInfo.packetlUrl);
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "package", investmentRequestId);
            }
        } else if (v.getId() == R.id.qn_layout) {
            if (null != successData && null != successData.extra && null != successData.extra.questionnaireInfo) {
                // Sends "0" as the user id when no user info is present.
                String userId = null != GlobalApp.user.getUserInfo() ? GlobalApp.user.getUserId() : "0";
                openNavigation(NaviTab.NAVI_ACCOUNT, successData.extra.questionnaireInfo.schemeUrl);
                TrackingHelper.trackInvestUrlPoint(getScreenName(), productId, "questionnaire", investmentRequestId, successData.extra.questionnaireInfo.schemeUrl, userId);
            }
        } else if((v.getId() == R.id.to_other_product_btn || v.getId() == R.id.to_pay_btn )) {
            if (null != successData && null != successData.extra && null != successData.extra.browseProductInfo) {
                openNavigation(NaviTab.NAVI_INVEST, successData.extra.browseProductInfo.schemeUrl);
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "else_product", investmentRequestId);
            }
        } else if((v.getId() == R.id.to_details_btn || v.getId() == R.id.to_view_details_btn )){
            if (null != successData && null != successData.extra && null != successData.extra.enterMyProductList) {
                openNavigation(NaviTab.NAVI_ACCOUNT, successData.extra.enterMyProductList.schemeUrl);
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "view_application", investmentRequestId);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Every navigation goes through the home jump builder with a tab and a URL.
     */
    private void openNavigation(NaviTab naviTabType, String url) {
        HomeJumpBuilder.create(getActivity()).setTab(naviTabType).setUrl(url).jump();
    }

    /**
     * Shows the shared loading indicator with the given message; onComplete dismisses it.
     */
    @Override
    public void onFinished(boolean fromServer, String message) {
        LoadingHelper.getInstance().show(getActivity(), message, fromServer);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel jsonModel) {
        // This runs before the null check, so even a null model reveals the finish action.
        titleBar.getRightTv().setVisibility(View.VISIBLE);

        if (null != jsonModel) {
            successData = ((ProductInvestSuccessJsonDataModel) jsonModel);
            // The amount line is the formatted investAmount, "元", a separator, then displayName
            // and code, with a null code shown as empty; for displayName "X" and code null it ends
            // in "元 | X ".
            investInfoText.setText(NumberUtils.getFormatter(2, true).format(successData.investAmount) + "元 | " + successData.displayName + " " + (null == successData.code ? "" : successData.code));
            if (null != successData.extra) {
                resultText.setText(successData.extra.title);
                // The premium line is shown only for a non-empty fee above zero; otherwise it
                // keeps its layout visibility.
                if (StringUtils.isNotEmpty((CharSequence) successData.extra.insuranceFee) && Double.parseDouble(successData.extra.insuranceFee) > 0) {
                    insuranceFeeText.setVisibility(View.VISIBLE);
                    insuranceFeeText.setText("保费" + NumberUtils.getFormatter(2, true).format(successData.extra.insuranceFee) + "元");
                }

                // The timeline rows come from investFinishSteps.
                TimelineAdapter adapter = new TimelineAdapter(getActivity(), successData.extra.investFinishSteps);
                timeLineListView.setAdapter(adapter);
                // Each action button is visible only when its block exists and needShow is exactly
                // "1"; any other value, or a missing block, hides it.
                if (null != successData.extra.browseProductInfo) {
                    if ("1".equals(successData.extra.browseProductInfo.needShow)) {
                        toOtherProductButton.setVisibility(View.VISIBLE);
                        toOtherProductButton.setText(successData.extra.browseProductInfo.buttonTitle);
                    } else {
                        toOtherProductButton.setVisibility(View.GONE);
                    }
                } else {
                    toOtherProductButton.setVisibility(View.GONE);
                }
                if (null != successData.extra.enterMyProductList) {
                    if ("1".equals(successData.extra.enterMyProductList.needShow)) {
                        toDetailsButton.setVisibility(View.VISIBLE);
                        toDetailsButton.setText(successData.extra.enterMyProductList.buttonTitle);
                    } else {
                        toDetailsButton.setVisibility(View.GONE);
                    }
                } else {
                    toDetailsButton.setVisibility(View.GONE);
                }
                // The tips, entrance, packet and questionnaire entries are only ever turned
                // visible here, never hidden, and each needs its first text field to be non-null.
                if (StringUtils.isNotEmpty((CharSequence) successData.extra.investSuccessTips)) {
                    lhbTipsLayout.setVisibility(View.VISIBLE);
                    lhbTipText.setText(successData.extra.investSuccessTips);
                }
                if (null != successData.extra.entranceInfo && null != successData.extra.entranceInfo.buttonFirstIntro) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setOnClickListener(this);
                    buttonFirstInfoText.setText(successData.extra.entranceInfo.buttonFirstIntro);
                    buttonSecondInfoText.setText(successData.extra.entranceInfo.buttonSecondIntro);
                    buttonTitleText.setText(successData.extra.entranceInfo.buttonTitle);
                }
                if (null != successData.extra.packetInfo && null != successData.extra.packetInfo.packetTitle) {
                    packetLayout.setVisibility(View.VISIBLE);
                    packetLayout.setOnClickListener(this);
                    packetTitleText.setText(successData.extra.packetInfo.packetTitle);
                    packetContentText.setText(successData.extra.packetInfo.packetContent);
                }
                if (null != successData.extra.questionnaireInfo && null != successData.extra.questionnaireInfo.questionnaireFirstIntro) {
                    questionnaireLayout.setVisibility(View.VISIBLE);
                    questionnaireLayout.setOnClickListener(this);
                    questionnaireTitleText.setText(successData.extra.questionnaireInfo.questionnaireFirstIntro);
                    questionnaireContentText.setText(successData.extra.questionnaireInfo.questionnaireSecondIntro);
                }
                // The footer button titles are passed so the pending-payment buttons carry the
                // same labels as the targets they share in onClick.
                showPendingPayment(successData.extra.alreadyPaidNumber, successData.extra.toPayNumber,
                        null != successData.extra.browseProductInfo ? successData.extra.browseProductInfo.buttonTitle : null,
                        null != successData.extra.enterMyProductList ? successData.extra.enterMyProductList.buttonTitle : null);
                try {
                    JSONObject dataJson = new JSONObject();
                    // The mask gets productCategory when it is known, and otherwise the insurance
                    // channel code.
                    if (StringUtils.isNotEmpty((CharSequence) productCategory)) {
                        dataJson.put("productCategory", productCategory);
                    } else {
                        dataJson.put("channel", ChannelType.INSURANCE.getCode());
                    }
                    RouteFacade.showGlobalMask(getActivity(), "opendigitalbank", dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A failure only reveals the finish action; the list keeps no result content.
     */
    @Override
    public void onFailure2(JsonModel jsonModel) {
        titleBar.getRightTv().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackToTarget(BackModel model) {
        super.onBackToTarget(model);
    }

    /**
     * For example, productId "P1" and investmentRequestId "R9" give
     * "invest_result||product_id:P1||invest_id:R9"; a null id appears as "null".
     */
    @Override
    public String getScreenName() {
        return "invest_result" + "||product_id:" + productId + "||invest_id:" + investmentRequestId;
    }

    /**
     * Returns true for every back press, whether it comes from the title or from the key.
     */
    @Override
    public boolean onKeyBack(boolean fromTitle) {
        return true;
    }

    /**
     * Must run before onSuccess, which uses the spans and buttons set up here.
     */
    private void bindFooterViews(View swardView) {
        needContinuePayLayout = swardView.findViewById(R.id.layout_insurance_need_continue_pay);
        insuranceAmountTip = (TextView) swardView.findViewById(R.id.insurance_amount_tip);
        toPayButton = (Button) swardView.findViewById(R.id.to_pay_btn);
        toViewDetailsButton = (Button) swardView.findViewById(R.id.to_view_details_btn);
        bottomSchemeLayout = swardView.findViewById(R.id.common_scheme_bottom_ui);
        commonWordSpan = new TextAppearanceSpan(getActivity(), R.style.ThirdPay_Common_Word);
        keyWordSpan = new TextAppearanceSpan(getActivity(), R.style.ThirdPay_Key_Word);
        toPayButton.setOnClickListener(this);
        toViewDetailsButton.setOnClickListener(this);
    }

    /**
     * Acts only when toPayNumber is above zero; otherwise the pending block and the common bottom
     * are left as laid out.
     */
    private void showPendingPayment(int paidNumber, int toPayNumber, String toPayButtonText, String viewTheDetailsButtonText) {
        int ON_PAGE_ZERO = 0;
        if (toPayNumber > ON_PAGE_ZERO) {
            toPayButton.setText(toPayButtonText);
            toViewDetailsButton.setText(viewTheDetailsButtonText);
            needContinuePayLayout.setVisibility(View.VISIBLE);
            bottomSchemeLayout.setVisibility(View.GONE);
            // Adds 10 dp below the tips text while the pending block takes the place of the common
            // bottom.
            lhbTipText.setPadding(0, 0, 0, DensityUtil.dpToPx(getActivity(), 10.0F));
            String alreadyDoneString = "已支付" + paidNumber + "笔，还有";
            String toBeDoneString = String.valueOf(toPayNumber);
            String toLeftString = "笔未支付";
            // For paidNumber 2 and toPayNumber 3, the text is "已支付2笔，还有3笔未支付" (2 paid, 3 still
            // unpaid). The prefix is 8 characters, so the key span covers offsets 8 to 9, exactly
            // the "3"; offsets come from string lengths, so multi-digit counts shift them
            // correctly.
            final SpannableStringBuilder styledText = new SpannableStringBuilder(alreadyDoneString + toBeDoneString + toLeftString);
            styledText.setSpan(commonWordSpan, 0, alreadyDoneString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(keyWordSpan, alreadyDoneString.length(), (alreadyDoneString + toBeDoneString).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(commonWordSpan, (alreadyDoneString + toBeDoneString).length(), (alreadyDoneString + toBeDoneString + toLeftString).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            insuranceAmountTip.setText(styledText);
        }
    }
}
