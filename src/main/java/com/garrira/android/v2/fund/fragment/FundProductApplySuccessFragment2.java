/*
 * Shows the outcome of a fund or product investment, or of a booking, as a list whose header and
 * footer hold the result details. There are two entry paths. When the arguments carry a serialized
 * success model, the screen is a booking result and is rendered at once. Otherwise onViewCreated
 * sends a ProductInvestRequest with this fragment as its LoadCallback, and the response arrives in
 * onSuccess. onSuccess stores successModel, fills the views and decides which footer cards and
 * buttons appear. onClick, the finish button and getScreenName all read the same successModel,
 * isBooking and planWorkId state.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.channel.ChannelTypes.ChannelType;
import com.garrira.android.fund.R;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.adapter.TimelineAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.RiskFragment;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestTracker;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.MyFundInvestFragment;
import com.garrira.android.v2.fund.MySuperCurrencyFundFragment;
import com.garrira.android.v2.fund.biz.ProductInvestRequest;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoadCallback, so onFinished, onComplete, onSuccess and onFailure2 receive the loading
 * and result events of the investment request that onViewCreated starts.
 */
public class FundProductApplySuccessFragment2 extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {

    /**
     * Set only in the booking path, copied from the passed model. When non-empty it selects the
     * booking-success screen name and triggers the booking tracking call in onViewCreated.
     */
    private String planWorkId;
    private String bookingPlanType;
    /**
     * Created only when no success model was passed in, that is, for the non-booking path.
     */
    ProductInvestRequest investRequest;
    private RelativeLayout btnLayout, packetLayout, questionnaireLayout, investTopLayout, investErrorLayout;
    private TextView packetTitle, packetContent, questionnaireTitle, questionnaireContent, errorTips;
    private TextView investInfo, insuranceFeeText, lhbTipText, btnFirstInfoText, btnSecondInfoText, btnTitleText;
    private String fromPage, fundInvestMethod;
    private LinearLayout lhbTipsLayout;
    private TextView investSuccessResultText, investErrorResultText;

    private ListView timeLineListView;

    private Button toOtherProductBtn;
    private Button toDetailsBtn;
    private LinearLayout tipMsgLayout;
    private TextView investSuccessTip;
    private TextView investSuccessTipMmf;
    /**
     * Read from the fragment arguments and used both as request parameters and as tracking keys.
     * Each stays null when the arguments are missing.
     */
    private String trxId, productId, investmentRequestId, salesArea, productCategory, productType, productName,
            rateRequestId, totalAmount;
    /**
     * Bundle.getInt returns 0 when the key is absent. The count is displayed only when totalAmount
     * is non-empty.
     */
    private int totalCount;
    private TitleView titleView;
    /**
     * True only when the arguments carried a serialized model. It switches click tracking to
     * ReserveInvestTracker and changes the screen names.
     */
    private boolean isBooking = false;

    /**
     * Either supplied through the arguments or replaced in onSuccess. Every click route reads its
     * extra block, and it is null until a result exists.
     */
    private ProductInvestSuccessJsonDataModel successModel;

    /**
     * Created lazily on the first click of an ljbsuccess entrance and reused afterwards.
     */
    InvestPresenter3 presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.product_apply_success_layout2, null);
        titleView = (TitleView) v.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The finish text is set here but hidden. onSuccess and onFailure2 make it visible, so it
        // appears only once the request has ended either way.
        titleView.setRightText(getResources().getString(R.string.text_finish));
        titleView.getRightTv().setVisibility(View.GONE);
        titleView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The back model chosen in applyBackModel gets the first chance to return to an
                // earlier screen. Only if it does not handle the back does the invest tab open,
                // with enterDetailUrl when present and an empty scheme otherwise.
                if (!BackStackManager.handleBack(getActivity(), getBackModel())) {
                    if (successModel != null && successModel.extra != null && successModel.extra.enterDetailUrl != null) {
                        navigate(NaviTab.NAVI_INVEST, successModel.extra.enterDetailUrl);
                    } else {
                        navigate(NaviTab.NAVI_INVEST, "");
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The left title text is hidden, so the right-hand finish text is the only title action
        // offered.
        titleView.getLeftTextView().setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null) {
            trxId = args.getString("trxId");
            productId = args.getString("productId");
            investmentRequestId = args.getString("investmentRequestId");
            salesArea = args.getString("salesArea");
            productCategory = args.getString("productCategory");
            productType = args.getString("productType");
            productName = args.getString("productName");
            successModel = (ProductInvestSuccessJsonDataModel) args.getSerializable("model");
            fromPage = args.getString("from");
            fundInvestMethod = args.getString("fundInvestMethod");
            // A passed model marks the booking flow. rate_request_id and bookingPlanType are read
            // only in that case, because only the booking tracking uses them.
            if (successModel != null) {
                isBooking = true;
                planWorkId = successModel.planWorkId;
                rateRequestId = args.getString("rate_request_id");
                bookingPlanType = args.getString("bookingPlanType");
            }
            totalAmount = args.getString("totalAmount");
            totalCount = args.getInt("totalCount");
        }

        timeLineListView = (ListView) v.findViewById(R.id.time_line_listview);
        // The header holds separate success and error blocks. The success block starts hidden so
        // that onSuccess can show exactly one of them according to errorTips.
        View headerView = View.inflate(getActivity(), R.layout.invest_success_list_header_layout, null);
        investTopLayout = (RelativeLayout) headerView.findViewById(R.id.invest_top_layout);
        investTopLayout.setVisibility(View.GONE);
        investErrorLayout = (RelativeLayout) headerView.findViewById(R.id.invest_error_layout);
        investSuccessResultText = (TextView) headerView.findViewById(R.id.invest_success_result_text);
        investInfo = (TextView) headerView.findViewById(R.id.invest_info);
        insuranceFeeText = (TextView) headerView.findViewById(R.id.insurance_fee);
        investErrorResultText = (TextView) headerView.findViewById(R.id.invest_error_result_text);
        errorTips = (TextView) headerView.findViewById(R.id.error_tips);
        timeLineListView.addHeaderView(headerView);

        // The footer holds the tip areas, the two buttons and the entrance, packet and
        // questionnaire cards. onSuccess fills them and changes their visibility.
        View footerView = View.inflate(getActivity(), R.layout.fund_invest_success_list_footer_layout, null);
        lhbTipsLayout = (LinearLayout) footerView.findViewById(R.id.lhb_tips_layout);
        lhbTipText = (TextView) footerView.findViewById(R.id.lhb_tip_text);

        tipMsgLayout = (LinearLayout) footerView.findViewById(R.id.tip_msg);
        investSuccessTip = (TextView) footerView.findViewById(R.id.invest_success_tip);
        investSuccessTipMmf = (TextView) footerView.findViewById(R.id.invest_success_tip_mmf);

        toOtherProductBtn = (Button) footerView.findViewById(R.id.to_other_product_btn);
        toOtherProductBtn.setOnClickListener(this);
        toDetailsBtn = (Button) footerView.findViewById(R.id.to_details_btn);
        toDetailsBtn.setOnClickListener(this);

        btnLayout = (RelativeLayout) footerView.findViewById(R.id.btn_layout);
        btnLayout.setOnClickListener(this);
        btnFirstInfoText = (TextView) footerView.findViewById(R.id.btn_first_info_text);
        btnSecondInfoText = (TextView) footerView.findViewById(R.id.btn_second_info_text);
        btnTitleText = (TextView) footerView.findViewById(R.id.btn_title_text);

        packetLayout = (RelativeLayout) footerView.findViewById(R.id.packet_layout);
        packetLayout.setOnClickListener(this);
        packetTitle = (TextView) footerView.findViewById(R.id.packet_title);
        packetContent = (TextView) footerView.findViewById(R.id.packet_content);

        questionnaireLayout = (RelativeLayout) footerView.findViewById(R.id.qn_layout);
        questionnaireLayout.setOnClickListener(this);
        questionnaireTitle = (TextView) footerView.findViewById(R.id.qn_title);
        questionnaireContent = (TextView) footerView.findViewById(R.id.qn_content);

        timeLineListView.addFooterView(footerView);

        // Must run after the arguments are read, because it depends on the "from" value.
        applyBackModel(fromPage);

        return v;
    }

    /**
     * Only "dreamfinance" and RiskFragment.backTag produce a back tag. Any other value, or an
     * empty one, leaves the back model untouched, so the finish button can fall through to plain
     * navigation.
     */
    private void applyBackModel(String from) {
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("dreamfinance")) {
                setBackModel(BackModel.ofTag("dreamfinance"));
            } else if (from.equals(RiskFragment.backTag)) {
                setBackModel(BackModel.ofTag(RiskFragment.backTag));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null model means this is the direct investment path: the result is requested over the
        // network. A non-null model came from the arguments and is rendered without a request.
        if (successModel == null) {
            investRequest = new ProductInvestRequest(this, getActivity());
            // Results come back through the LoadCallback methods of this fragment. Tracking here
            // uses the investment screen name, because isBooking is false on this path.
            investRequest.investProduct(trxId, salesArea, investmentRequestId, productCategory, fundInvestMethod, productId);
            TrackingHelper.trackInvestId(getScreenName(),productId,investmentRequestId);

        } else {
            // Renders the booking result synchronously. Booking tracking is sent only when the
            // model carried a planWorkId.
            onSuccess(successModel);
            if (StringUtils.isNotEmpty(planWorkId)) {
                ReserveInvestTracker.trackBookInvest(getScreenName(), "", bookingPlanType, rateRequestId, planWorkId, null, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Dispatches on the id of the clicked footer view. Each branch checks the relevant
        // successModel.extra part before navigating, so a click before any result has arrived does
        // nothing in those branches.
        if (v.getId() == R.id.btn_layout) {
                if (successModel != null && successModel.extra != null&&successModel.extra.entranceInfo!=null) {
                    // An ljbsuccess entrance first calls openLJB and navigates only when that call
                    // reports success. The early return skips the trackInvestTitle call at the end
                    // of this branch, so onClickEventExit is called first to keep the trace enter
                    // and exit paired.
                    if (successModel.extra.entranceInfo.schemeUrl.startsWith("garrira://ljbsuccess")) {
                        final String schemeUrl = successModel.extra.entranceInfo.schemeUrl;
                        if (presenter == null) {
                            presenter = new InvestPresenter3(this, getActivity());
                        }
                        presenter.openLJB(new ModelCallback() {
                            @Override
                            public void onResult(JsonModel data) {
                                OpenLJBDataModel model = (OpenLJBDataModel) data;
                                if (model != null) {
                                    // Success means resultId "0" together with retCode "000". Any
                                    // other combination shows a retry toast and stays on this
                                    // screen.
                                    if ("0".equals(model.resultId) && "000".equals(model.result.retCode)) {
                                        FundProductApplySuccessFragment2.this.navigate(NaviTab.NAVI_INVEST, schemeUrl);
                                    } else {
                                        Toasts.showText("请重试");
                                    }
                                }
                            }
                        }, productId, productName, productType, productCategory, investmentRequestId);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else {
                        // Schemes containing "assessrisk" open under the account tab. Both
                        // "financedetail" schemes and all other schemes open under the invest tab,
                        // so only the risk case differs.
                        if(successModel.extra.entranceInfo.schemeUrl.contains("assessrisk")){
                            FundProductApplySuccessFragment2.this.navigate(NaviTab.NAVI_ACCOUNT, successModel.extra.entranceInfo.schemeUrl);

                        }else if(successModel.extra.entranceInfo.schemeUrl.contains("financedetail")){
                            FundProductApplySuccessFragment2.this.navigate(NaviTab.NAVI_INVEST, successModel.extra.entranceInfo.schemeUrl);

                        }else{
                            navigate(NaviTab.NAVI_INVEST, successModel.extra.entranceInfo.schemeUrl);
                        }
                    }
                    // Reached only by the non-ljbsuccess entrance routes, after navigation has
                    // started.
                    TrackingHelper.trackInvestTitle(getScreenName(), productId, successModel.extra.entranceInfo.trackerTitle, investmentRequestId);
                }
        } else if (v.getId() == R.id.packet_layout) {
                if (successModel != null && successModel.extra != null&&successModel.extra.packetInfo!=null) {
                    navigate(NaviTab.NAVI_DISCOVERY, successModel.extra.packetInfo.packetlUrl);
                    TrackingHelper.trackInvestTitle(getScreenName(), productId, "package", investmentRequestId);
                }
        } else if (v.getId() == R.id.qn_layout) {
                if (successModel != null && successModel.extra != null&&successModel.extra.questionnaireInfo!=null) {
                    // Falls back to "0" as the user code when no user info is loaded, so the
                    // tracking call always gets a value.
                    String userCode = GlobalApp.user.getUserInfo() != null ? GlobalApp.user.getUserId() : "0";
                    navigate(NaviTab.NAVI_ACCOUNT, successModel.extra.questionnaireInfo.schemeUrl);
                    TrackingHelper.trackInvestUrlPoint(getScreenName(), productId, "questionnaire", investmentRequestId, successModel.extra.questionnaireInfo.schemeUrl, userCode);
                }
        } else if (v.getId() == R.id.to_other_product_btn) {
                // The click is tracked before the null checks, so it is recorded even when no
                // browse target exists and nothing opens.
                if(isBooking){
                    ReserveInvestTracker.trackProductView(getScreenName(), "else", bookingPlanType);

                }else {
                    TrackingHelper.trackInvestTitle(getScreenName(),productId, "else_product", investmentRequestId);
                }
                if(successModel != null && successModel.extra != null && successModel.extra.browseProductInfo != null) {
                    navigate(NaviTab.NAVI_INVEST,successModel.extra.browseProductInfo.schemeUrl);
                }
        } else if (v.getId() == R.id.to_details_btn) {
                if(isBooking){
                    // In booking mode, an empty errorTips records "book_view" and a non-empty one
                    // records "book_again", matching the success and failure layouts chosen in
                    // onSuccess.
                    if(StringUtils.isEmpty(successModel.extra.errorTips)){
                        ReserveInvestTracker.trackProductView(getScreenName(),"book_view",bookingPlanType);
                    }else {
                        ReserveInvestTracker.trackProductView(getScreenName(),"book_again",bookingPlanType);
                    }
                }else {
                    TrackingHelper.trackInvestTitle(getScreenName(),productId, "view_application", investmentRequestId);
                }
                if(successModel != null && successModel.extra != null && successModel.extra.enterMyProductList != null){
                    if(successModel.extra.enterMyProductList.schemeUrl != null && successModel.extra.enterMyProductList.schemeUrl.contains("garrira://mymmf")){
                        jumpToMyMmf();
                    }else {
                        navigate(NaviTab.NAVI_ACCOUNT,successModel.extra.enterMyProductList.schemeUrl);
                    }
                }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * First tries to pop back to the screen tagged with MySuperCurrencyFundFragment.backTag, with
     * a pop count of 1, using the current top activity. If that fails and a MyFundInvestFragment
     * is on the stack, the scheme opens under the account tab. Otherwise JumpRouter opens the
     * scheme directly from this activity.
     */
    private void jumpToMyMmf() {
        BackModel model = new BackModel();
        model.setBackTag(MySuperCurrencyFundFragment.backTag).setPopCount(1).setCustomTag(true);
        if(!BackStackManager.handleBack((FragmentActivity) GlobalApp.topActivity,model)){
            if(BackStackManager.findByTag(MyFundInvestFragment.class.getName()) != null){
                navigate(NaviTab.NAVI_ACCOUNT, successModel.extra.enterMyProductList.schemeUrl);
            }else{
                JumpRouter.open(getActivity(),successModel.extra.enterMyProductList.schemeUrl);
            }
        }
    }

    /**
     * Every tab-based jump on this screen goes through here: the scheme is opened under the given
     * home navigation tab.
     */
    private void navigate(NaviTab naviTab, String schemeUrl) {
        HomeJumpBuilder.create(getActivity()).setNaviTab(naviTab).setSchemeUrl(schemeUrl).jump();
    }

    /**
     * The request reports its start here. The loading indicator shows notifyText when showNotify
     * is true.
     */
    @Override
    public void onFinished(boolean showNotify, String notifyText) {
        LoadingHelper.getInstance().show(getActivity(), notifyText, showNotify);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    /**
     * Called by the investment request or directly from onViewCreated. The finish button is
     * revealed even when value is null. When value or extra is null, nothing else is rendered.
     */
    @Override
    public void onSuccess(JsonModel value) {
        titleView.getRightTv().setVisibility(View.VISIBLE);
        if (value != null) {
            successModel = (ProductInvestSuccessJsonDataModel) value;
            if (successModel.extra != null) {
                // The top-level investAmount takes precedence. The extra copy is used only when
                // the top-level value is missing.
                if (successModel.investAmount == null) {
                    successModel.investAmount = successModel.extra.investAmount;
                }

                // The prefix is written into the model itself, so later readers of displayName,
                // such as the info line below, see the prefixed name.
                if (StringUtils.isNotEmpty(fundInvestMethod) && fundInvestMethod.equals("4")) {  //货基宝
                    successModel.displayName = "货基宝-" + successModel.displayName;
                }

                // A non-empty totalAmount switches to a two-line summary. For example, totalAmount
                // "300" and totalCount 2 give "name code", a line break, then "总金额300元、2份保单".
                // Otherwise the text is the formatted investAmount, "元 | ", the name and the code.
                // A null code becomes an empty string in both forms.
                if (StringUtils.isNotEmpty(totalAmount)) {
                    investInfo.setSingleLine(false);
                    investInfo.setText(successModel.displayName + " " +
                                    (successModel.code == null ? "" : successModel.code) + "\n总金额" +
                                    totalAmount + "元、" + totalCount + "份保单"
                    );
                } else {
                    investInfo.setText(com.garrira.android.common.view.NumberUtils.getFormatter(2, true).format(successModel.investAmount) +
                                    "元 | " +
                                    successModel.displayName + " " +
                                    (successModel.code == null ? "" : successModel.code)
                    );
                }

                // A non-empty errorTips shows the error block with the title and the tips.
                // Otherwise the success block is shown. The success text receives the title in
                // both cases.
                if (StringUtils.isNotEmpty(successModel.extra.errorTips)) {
                    investErrorLayout.setVisibility(View.VISIBLE);
                    investErrorResultText.setText(successModel.extra.title);

                    errorTips.setVisibility(View.VISIBLE);
                    errorTips.setText(successModel.extra.errorTips);
                } else {
                    investTopLayout.setVisibility(View.VISIBLE);
                }
                investSuccessResultText.setText(successModel.extra.title);

                // Only one fee line is shown: the first positive one in the order insurance fee,
                // buyer fee, service fee. For example, insuranceFee "0" with buyerFee 1.5 shows
                // the 手续费 line. When none is positive the view keeps its layout visibility.
                if (StringUtils.isNotEmpty(successModel.insuranceFee) && Double.parseDouble(successModel.insuranceFee) > 0) {
                    insuranceFeeText.setVisibility(View.VISIBLE);
                    insuranceFeeText.setText("保费" + com.garrira.android.common.view.NumberUtils.getFormatter(2, true).format(successModel.insuranceFee) + "元");
                } else if (successModel.buyerFee > 0) {
                    insuranceFeeText.setVisibility(View.VISIBLE);
                    insuranceFeeText.setText("手续费" + com.garrira.android.common.view.NumberUtils.getFormatter(2, true).format(successModel.buyerFee) + "元");
                } else if (successModel.extra.fee > 0) {
                    insuranceFeeText.setVisibility(View.VISIBLE);
                    insuranceFeeText.setText("服务费" + com.garrira.android.common.view.NumberUtils.getFormatter(2, true).format(successModel.extra.fee) + "元");
                }

                // The timeline rows come from investFinishSteps. The header and footer were added
                // earlier in onCreateView, before this adapter is set.
                TimelineAdapter adapter = new TimelineAdapter(getActivity(), successModel.extra.investFinishSteps);
                timeLineListView.setAdapter(adapter);

                // A button is shown only when needShow is exactly "1". A missing info block or any
                // other value hides it.
                if(successModel.extra.browseProductInfo != null) {
                    if ("1".equals(successModel.extra.browseProductInfo.needShow)) {
                        toOtherProductBtn.setVisibility(View.VISIBLE);
                        toOtherProductBtn.setText(successModel.extra.browseProductInfo.buttonTitle);
                    } else {
                        toOtherProductBtn.setVisibility(View.GONE);
                    }
                }else{
                    toOtherProductBtn.setVisibility(View.GONE);
                }

                if(successModel.extra.enterMyProductList != null){
                    if ("1".equals(successModel.extra.enterMyProductList.needShow)) {
                        toDetailsBtn.setVisibility(View.VISIBLE);
                        toDetailsBtn.setText(successModel.extra.enterMyProductList.buttonTitle);
                    } else {
                        toDetailsBtn.setVisibility(View.GONE);
                    }
                }else{
                    toDetailsBtn.setVisibility(View.GONE);
                }

                // The tip area is only ever made visible here, never hidden, so it stays as the
                // layout defines when the tips are empty.
                if (!TextUtils.isEmpty(successModel.extra.investSuccessTips)) {
                    lhbTipsLayout.setVisibility(View.VISIBLE);
                    lhbTipText.setText(successModel.extra.investSuccessTips);
                }

                showTip(successModel.extra.tipMsg, successModel.extra.tipInfo);

                // Each card appears only when its key text field is non-null. Re-registering the
                // listener replaces the one set in onCreateView, so the click routing is
                // unchanged.
                if (successModel.extra.entranceInfo != null && successModel.extra.entranceInfo.buttonFirstIntro != null) {
                    btnLayout.setVisibility(View.VISIBLE);
                    btnLayout.setOnClickListener(this);
                    btnFirstInfoText.setText(successModel.extra.entranceInfo.buttonFirstIntro);
                    btnSecondInfoText.setText(successModel.extra.entranceInfo.buttonSecondIntro);
                    btnTitleText.setText(successModel.extra.entranceInfo.buttonTitle);
                }

                if (successModel.extra.packetInfo != null && successModel.extra.packetInfo.packetTitle != null) {
                    packetLayout.setVisibility(View.VISIBLE);
                    packetLayout.setOnClickListener(this);
                    packetTitle.setText(successModel.extra.packetInfo.packetTitle);
                    packetContent.setText(successModel.extra.packetInfo.packetContent);
                }
                if (successModel.extra.questionnaireInfo != null && successModel.extra.questionnaireInfo.questionnaireFirstIntro != null) {
                    questionnaireLayout.setVisibility(View.VISIBLE);
                    questionnaireLayout.setOnClickListener(this);
                    questionnaireTitle.setText(successModel.extra.questionnaireInfo.questionnaireFirstIntro);
                    questionnaireContent.setText(successModel.extra.questionnaireInfo.questionnaireSecondIntro);
                }

                // Requests the global "opendigitalbank" mask with the product category when known
                // and the fund channel value otherwise. A JSON failure is only printed, and the
                // rest of the screen is already rendered by then.
                try {
                    JSONObject param = new JSONObject();
                    if (StringUtils.isNotEmpty(productCategory)) {
                        param.put("productCategory", productCategory);
                    } else {
                        param.put("channel", ChannelType.FUND.getValue());
                    }
                    RouteFacade.showGlobalMask(getActivity(), "opendigitalbank", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The tip layout appears when either text is non-empty. tipMsg is set even when empty, and the
     * second line appears only when tipInfo has content.
     */
    private void showTip(String tipMsg, String tipInfo) {
        if (!StringUtils.isEmpty(tipMsg) || !StringUtils.isEmpty(tipInfo)) {
            tipMsgLayout.setVisibility(View.VISIBLE);
            investSuccessTip.setText(tipMsg);

            if (!StringUtils.isEmpty(tipInfo)) {
                investSuccessTipMmf.setVisibility(View.VISIBLE);
                investSuccessTipMmf.setText(tipInfo);
            }
        }
    }

    /**
     * A failed request only reveals the finish button. The header and footer stay unfilled, and
     * the click handlers find no model to act on.
     */
    @Override
    public void onFailure2(JsonModel value) {
        titleView.getRightTv().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        super.onBackToTarget(backModel);
    }

    /**
     * Checked in order: non-booking, then a booking with errorTips, then a booking with
     * planWorkId, then "my_book_success". For example, productId P1 and investmentRequestId R9
     * give "invest_result||product_id:P1||invest_id:R9". The value is also used for tracking in
     * onViewCreated before any response arrives.
     */
    @Override
    public String getScreenName() {
        if(!isBooking){
            return "invest_result"+"||product_id:"+productId+"||invest_id:"+investmentRequestId;
        }
        if(successModel!=null&&successModel.extra!=null&&StringUtils.isNotEmpty(successModel.extra.errorTips)){
            return "invest_book_fail";
        }
        if(StringUtils.isNotEmpty(planWorkId)){
            return "invest_book_success"+(bookingPlanType==null?"":"||"+bookingPlanType);
        }
        return "my_book_success";
    }

    /**
     * Returns true for every back press, whether or not it is a system back.
     */
    @Override
    public boolean onKeyBack(boolean isSystemBack) {
        return true;
    }
}
