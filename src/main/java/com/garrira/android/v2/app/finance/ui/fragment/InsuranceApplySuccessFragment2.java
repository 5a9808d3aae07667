/*
 * Shows the outcome of an insurance purchase or booking and routes the user on from it.
 * onCreateView reads the purchase identifiers and an optional ready result model from the
 * arguments. It also builds a ListView whose header holds the result summary and whose footer
 * holds action buttons and promotional entries. onViewCreated then either renders the passed model
 * or has InvestPresenter fetch it, with this fragment as the LoadCallback. onSuccess fills the
 * header, footer and timeline adapter from the model, which onClick and getScreenName later read
 * to choose destinations and tracking labels.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.channel.ChannelTypes.ChannelType;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter;
import com.garrira.android.v2.app.finance.ui.adapter.TimelineAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestTracker;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every footer entry itself and receives fetch results through the LoadCallback
 * methods below.
 */
public class InsuranceApplySuccessFragment2 extends GarriraBaseFragmentV2 implements OnClickListener, LoadCallback {

    private RelativeLayout  btnLayout;
    private RelativeLayout  packetLayout;
    private RelativeLayout  qnLayout;
    private RelativeLayout investTopLayout;
	private RelativeLayout investErrorLayout;
	private Button          toOtherProductBtn;
	private Button          toDetailsBtn;
    private String 	trxId;
    private String 	orderId;
    private String 	investmentRequestId;
    private String 	productId;
    private String 	productName;
    private String 	productCategory;
	private String 	productType;
    private String 	salesArea;
    private CashInController presenter;
    InvestPresenter investPresenter;
    private TitleView       titleView;
    private ListView timeLineListView;
    private TextView investSuccessResultText;
	private TextView investErrorResultText;
    private TextView investInfo;
    private TextView insuranceFee;
    private TextView lhbTipText;
    private TextView btnFirstInfoText;
    private TextView btnSecondInfoText;
    private TextView btnTitleText;
    private TextView packetTitle;
    private TextView packetContent;
    private TextView qnTitle;
    private TextView qnContent;
    private TextView errorTips;
    private LinearLayout    lhbTipsLayout;
    /**
     * Holds the result shown on screen: either passed in through the arguments or replaced by the
     * fetched response in onSuccess. Click handlers and getScreenName read it afterwards.
     */
    private ProductInvestSuccessJsonDataModel model;
    private String planWorkId;
    private String rateRequestId;
    private String bookingPlanType;
    /**
     * Set only when a model arrives through the arguments, and never reset. It switches tracking
     * between the booking labels and the plain invest labels, even after onSuccess replaces the
     * model.
     */
    private boolean hasPlanModel = false;
    private String totalAmount;
    /**
     * Read with Bundle.getInt, so it is 0 when the argument is absent.
     */
    private int totalCount;
    private String from;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.insurance_apply_success_layout2, null);
        titleView = (TitleView) contentView.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setRightText(getResources().getString(R.string.text_finish));
        // The finish action stays hidden until onSuccess or onFailure2 reveals it, so it cannot be
        // tapped before a result or failure has come back.
        titleView.getRightTv().setVisibility(View.GONE);
        titleView.setRightOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the cash-in flow with the investment-finish type and the product
                // category, then registers the callback that decides where to go. presenter is
                // created at the end of onCreateView, so it exists before this listener can fire.
                presenter.start(CashInType.INVESTMENT_FINISH.getValue(), productCategory);
                presenter.setStateCallback(new CashInController.CashInStateCallback() {
                    @Override
                    public void onStateChanged(boolean isResult) {
                        // A registered back target takes priority. Only when BackStackManager does
                        // not handle the back does the screen jump to the invest tab, with the
                        // model's detail url or an empty url.
                        if (!BackStackManager.handleBack(getActivity(), getBackModel())){
                            if(model != null && model.extra != null
                                    && model.extra.enterDetailUrl != null){
                                navigateTo(NaviTab.NAVI_INVEST, model.extra.enterDetailUrl);
                            }else{
                                navigateTo(NaviTab.NAVI_INVEST, "");
                            }
                        }
                    }
                });
            }
        });
        titleView.getLeftTextView().setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if(bundle != null){
            trxId = bundle.getString("trxId");
            productId = bundle.getString("productId");
            investmentRequestId = bundle.getString("investmentRequestId");
            salesArea = bundle.getString("salesArea");
            productCategory = bundle.getString("productCategory");
            productType = bundle.getString("productType");
            productName = bundle.getString("productName");
            // A model passed here means the caller already has the result, so no fetch is made.
            // The booking extras (rate_request_id, bookingPlanType) and planWorkId are read only
            // in that case.
            model = (ProductInvestSuccessJsonDataModel) bundle.getSerializable("model");
            from = bundle.getString("from");
            if(model != null){
                hasPlanModel = true;
                planWorkId = model.planWorkId;
                rateRequestId = bundle.getString("rate_request_id");
                bookingPlanType = bundle.getString("bookingPlanType");
            }
            totalAmount = bundle.getString("totalAmount");
            totalCount = bundle.getInt("totalCount");
            orderId = bundle.getString("orderId");
        }

        timeLineListView = (ListView) contentView.findViewById(R.id.time_line_listview);
        // Header and footer are added here, before any adapter is set in onSuccess. This is the
        // order ListView required on older Android versions.
        View headerView = View.inflate(getActivity(), R.layout.insurance_invest_success_list_header_layout, null);
        investTopLayout = (RelativeLayout) headerView.findViewById(R.id.invest_top_layout);
        // Starts hidden; onSuccess shows either this success block or the error block, depending
        // on errorTips.
        investTopLayout.setVisibility(View.GONE);
		
		investErrorLayout = (RelativeLayout) headerView.findViewById(R.id.invest_error_layout);
        investSuccessResultText = (TextView) headerView.findViewById(R.id.invest_success_result_text);
        investInfo = (TextView) headerView.findViewById(R.id.invest_info);
        insuranceFee = (TextView) headerView.findViewById(R.id.insurance_fee);
		investErrorResultText = (TextView) headerView.findViewById(R.id.invest_error_result_text);
		errorTips = (TextView) headerView.findViewById(R.id.error_tips);
        timeLineListView.addHeaderView(headerView);

        View footerView = View.inflate(getActivity(), R.layout.insurance_invest_success_list_footer_layout, null);
        lhbTipsLayout = (LinearLayout) footerView.findViewById(R.id.lhb_tips_layout);
        lhbTipText = (TextView) footerView.findViewById(R.id.lhb_tip_text);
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
        qnLayout = (RelativeLayout) footerView.findViewById(R.id.qn_layout);
        qnLayout.setOnClickListener(this);
        qnTitle = (TextView) footerView.findViewById(R.id.qn_title);
        qnContent = (TextView) footerView.findViewById(R.id.qn_content);
        timeLineListView.addFooterView(footerView);
        // Runs before the presenter is created. It only records a back target, which the finish
        // handler later consults through BackStackManager.
        applySourceBackModel(from);
        presenter = new CashInController(getActivity());
        return contentView;
    }

    /**
     * Only the "dreamfinance" source sets a back target. An empty, null or any other value leaves
     * the default back handling in place.
     */
    private void applySourceBackModel(String from) {
        if (StringUtils.isEmpty(from)) {
            return;
        }

        if (from.equals("dreamfinance")) {
            BackModel lastReferrer = BackModel.ofTag("dreamfinance");
            setBackModel(lastReferrer);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a passed model the result is fetched; investPresenter is created in both
        // branches.
        if(model == null){
            //调接口
            investPresenter = new InvestPresenter(this, getActivity());
            // Request body for the result fetch. If any put throws, fetchInvestSuccess is skipped,
            // but the tracking call after the try still runs.
            JSONObject object = new JSONObject();
            try {
				object.put("ver", "1.0");
				object.put("source", "2");
				object.put("trxId", trxId);
				object.put("salesArea", salesArea);
				object.put("investmentRequestId", investmentRequestId);
                object.put("productId", productId);
                object.put("orderId", orderId);
				// Results come back through this fragment's LoadCallback methods (onFinished,
				// onComplete, onSuccess, onFailure2).
				investPresenter.fetchInvestSuccess(object, salesArea, productCategory);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            TrackingHelper.trackInvestId(getScreenName(), productId, investmentRequestId);
        }else{
            //不调接口，用传入的数据更新界面
            investPresenter = new InvestPresenter(this, getActivity());
            // Reuses the fetch-result path, so a passed model and a fetched model render
            // identically.
            onSuccess(model);
            // Booking tracking fires only when the passed model carried a non-empty planWorkId.
            if (StringUtils.isNotEmpty(planWorkId)) {
                ReserveInvestTracker.trackBookInvest(getScreenName(), "", bookingPlanType, rateRequestId, planWorkId, null, null);
            }


        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_layout){
            if(model != null && model.extra != null
                    && model.extra.entranceInfo != null){
				// A url with this prefix first opens the account through openLjb. It navigates
				// only if that call returns resultId "0" and retCode "000"; otherwise it shows a
				// retry toast. The return skips the title tracking below, which the other branches
				// reach.
				if(model.extra.entranceInfo.schemeUrl.startsWith("garrira://ljbsuccess")){
					final String schemeUrl = model.extra.entranceInfo.schemeUrl;
					investPresenter.openLjb(new ModelCallback() {

						@Override
						public void onResult(JsonModel json) {
							// This local model shadows the fragment's result model inside the
							// callback.
							OpenLJBDataModel model = (OpenLJBDataModel) json;
							if(model != null){
								if("0".equals(model.resultId) && "000".equals(model.result.retCode)){
									navigateTo(NaviTab.NAVI_INVEST, schemeUrl);
								}else{
									Toasts.showText("请重试");
								}
							}
						}
					}, productId, productName , productType, productCategory, investmentRequestId);
					return;
				}else if(model.extra.entranceInfo.schemeUrl.contains("assessrisk")){
					navigateTo(NaviTab.NAVI_ACCOUNT, model.extra.entranceInfo.schemeUrl);
				}else if(model.extra.entranceInfo.schemeUrl.contains("financedetail")){
					navigateTo(NaviTab.NAVI_INVEST, model.extra.entranceInfo.schemeUrl);
				}else{
					navigateTo(NaviTab.NAVI_INVEST, model.extra.entranceInfo.schemeUrl);
				}
                TrackingHelper.trackInvestTitle(getScreenName(), productId, model.extra.entranceInfo.trackerTitle, investmentRequestId);
            }
        }else if(v.getId() == R.id.packet_layout){
            if(model != null && model.extra != null
                    && model.extra.packetInfo != null){
                navigateTo(NaviTab.NAVI_DISCOVERY, model.extra.packetInfo.packetlUrl);
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "package", investmentRequestId);
            }
        }else if(v.getId() == R.id.qn_layout){//问卷调查(账户中心)
            if(model != null && model.extra != null && model.extra.questionnaireInfo != null){
                // Falls back to "0" for tracking when no user info is loaded.
                String userId = "0";
                if(GlobalApp.user.getUserInfo() != null){
                    userId = GlobalApp.user.getUserId();
                }
                navigateTo(NaviTab.NAVI_ACCOUNT, model.extra.questionnaireInfo.schemeUrl);
                TrackingHelper.trackInvestUrlPoint(getScreenName(), productId, "questionnaire", investmentRequestId, model.extra.questionnaireInfo.schemeUrl, userId);
            }
        }else if(v.getId() == R.id.to_other_product_btn){//逛逛别的产品(产品列表)
            // Tracking runs on every tap, but navigation happens only when browseProductInfo is
            // present.
            if (hasPlanModel) {
                ReserveInvestTracker.trackProductView(getScreenName(), "else", bookingPlanType);
            }else{
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "else_product", investmentRequestId);
            }

            if(model != null && model.extra != null && model.extra.browseProductInfo != null){
                navigateTo(NaviTab.NAVI_INVEST, model.extra.browseProductInfo.schemeUrl);
            }
        }else if(v.getId() == R.id.to_details_btn){
            if(hasPlanModel){
                // With a passed model, the label depends on the outcome: "book_view" when there is
                // no errorTips and "book_again" when there is one.
                if (StringUtils.isEmpty(model.extra.errorTips)) {
                    ReserveInvestTracker.trackProductView(getScreenName(), "book_view", bookingPlanType);
                }else{
                    ReserveInvestTracker.trackProductView(getScreenName(), "book_again", bookingPlanType);
                }
            }else{
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "view_application", investmentRequestId);
            }

            if(model != null && model.extra != null && model.extra.enterMyProductList != null){
                navigateTo(NaviTab.NAVI_ACCOUNT, model.extra.enterMyProductList.schemeUrl);
            }
        }
    }

    /**
     * Single jump path for every destination on this screen: the given tab plus the url string.
     */
    private void navigateTo(NaviTab tab, String json) {
        HomeJumpBuilder.create(getActivity()).setTab(tab).setUrl(json).jump();
    }

    @Override
    public void onFinished(boolean success, String msg) {
        // Forwards the load outcome message and success flag to the shared loading indicator;
        // onComplete dismisses it.
        LoadingHelper.getInstance().show(getActivity(), msg, success);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel json) {
        // The finish action is revealed whether or not the model is usable, so the user can always
        // leave once a response has arrived.
        titleView.getRightTv().setVisibility(View.VISIBLE);
        if(json != null){
            // Replaces the field so clicks and getScreenName read the latest result. When extra is
            // null, nothing below is rendered.
            model = (ProductInvestSuccessJsonDataModel) json;
            if (model.extra != null) {
                // Falls back to the amount under extra when the top-level amount is missing.
                if (model.investAmount == null) {
                    model.investAmount = model.extra.investAmount;
                }
                // A total from the arguments switches to the two-line form. For example,
                // displayName "X", code null, totalAmount "300" and totalCount 3 give "X " plus a
                // line with the total 300 and 3 policies. Otherwise it shows the formatted
                // investAmount before the name and code.
                if (StringUtils.isNotEmpty(totalAmount)) {
                    investInfo.setSingleLine(false);
                    investInfo.setText(model.displayName + " " + (model.code == null ? "" : model.code) + "\n总金额" + totalAmount + "元、"+ totalCount + "份保单");
                }else {
                    investInfo.setText(NumberUtils.getFormatter(2, true).formatNumber(model.investAmount) + "元 | " + model.displayName + " " + (model.code == null ? "" : model.code));
                }
                // A non-empty errorTips shows the error block with the title and tips. Otherwise
                // the success block is shown. The success title text is set in both cases.
                if (StringUtils.isNotEmpty(model.extra.errorTips)) {
                    investErrorLayout.setVisibility(View.VISIBLE);
                    investErrorResultText.setText(model.extra.title);
                    errorTips.setVisibility(View.VISIBLE);
                    errorTips.setText(model.extra.errorTips);
                }else{
                    investTopLayout.setVisibility(View.VISIBLE);
                }
                investSuccessResultText.setText(model.extra.title);
                // Only one fee line is shown, checked in order: insurance fee, then buyerFee, then
                // extra.fee. For example, insuranceFee "0" with buyerFee 1.5 shows the
                // handling-fee line. insuranceFee must parse as a number, or parseDouble throws
                // NumberFormatException.
                if(StringUtils.isNotEmpty(model.insuranceFee) && Double.parseDouble(model.insuranceFee) > 0){
                    insuranceFee.setVisibility(View.VISIBLE);
                    insuranceFee.setText("保费" + NumberUtils.getFormatter(2, true).formatNumber(model.insuranceFee) + "元");
                } else if(model.buyerFee > 0){
                    insuranceFee.setVisibility(View.VISIBLE);
                    insuranceFee.setText("手续费" + NumberUtils.getFormatter(2, true).formatDouble(model.buyerFee) + "元");
                } else if(model.extra.fee > 0){
                    insuranceFee.setVisibility(View.VISIBLE);
                    insuranceFee.setText("服务费" + NumberUtils.getFormatter(2, true).formatDouble(model.extra.fee) + "元");
                }
            
                // The timeline rows come from the model's finish steps and sit between the header
                // and footer added in onCreateView.
                TimelineAdapter adapter = new TimelineAdapter(getActivity(), model.extra.investFinishSteps);
                timeLineListView.setAdapter(adapter);

                if(model.extra.browseProductInfo != null){
                    // Each button is shown only when its info exists and needShow is exactly "1".
                    // In every other case it is hidden.
                    if("1".equals(model.extra.browseProductInfo.needShow)){
                        toOtherProductBtn.setVisibility(View.VISIBLE);
                        toOtherProductBtn.setText(model.extra.browseProductInfo.buttonTitle);
                    }else{
                        toOtherProductBtn.setVisibility(View.GONE);
                    }
                }else{
                    toOtherProductBtn.setVisibility(View.GONE);
                }

                if(model.extra.enterMyProductList != null){
                    if("1".equals(model.extra.enterMyProductList.needShow)){
                        toDetailsBtn.setVisibility(View.VISIBLE);
                        toDetailsBtn.setText(model.extra.enterMyProductList.buttonTitle);
                    }else{
                        toDetailsBtn.setVisibility(View.GONE);
                    }
                }else{
                    toDetailsBtn.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(model.extra.investSuccessTips)) {
                    lhbTipsLayout.setVisibility(View.VISIBLE);
                    lhbTipText.setText(model.extra.investSuccessTips);
                }
                // The entrance, packet and questionnaire blocks are only made visible when their
                // leading text is non-null. When it is null, they keep the visibility they were
                // inflated with.
                if (model.extra.entranceInfo != null && model.extra.entranceInfo.buttonFirstIntro != null) {
                    btnLayout.setVisibility(View.VISIBLE);
                    btnLayout.setOnClickListener(this);
                    btnFirstInfoText.setText(model.extra.entranceInfo.buttonFirstIntro);
                    btnSecondInfoText.setText(model.extra.entranceInfo.buttonSecondIntro);
                    btnTitleText.setText(model.extra.entranceInfo.buttonTitle);
                }
                if (model.extra.packetInfo != null && model.extra.packetInfo.packetTitle != null) {
                    packetLayout.setVisibility(View.VISIBLE);
                    packetLayout.setOnClickListener(this);
                    packetTitle.setText(model.extra.packetInfo.packetTitle);
                    packetContent.setText(model.extra.packetInfo.packetContent);
                }
                if (model.extra.questionnaireInfo != null && model.extra.questionnaireInfo.questionnaireFirstIntro != null) {
                    qnLayout.setVisibility(View.VISIBLE);
                    qnLayout.setOnClickListener(this);
                    qnTitle.setText(model.extra.questionnaireInfo.questionnaireFirstIntro);
                    qnContent.setText(model.extra.questionnaireInfo.questionnaireSecondIntro);
                }

                try{
                    JSONObject object = new JSONObject();
                    // The mask request carries the product category when one is known. Otherwise
                    // it carries the insurance channel value.
                    if(StringUtils.isNotEmpty(productCategory)){
                        object.put("productCategory", productCategory);
                    }else{
                        object.put("channel", ChannelType.INSURANCE.getValue());
                    }
                    RouteFacade.showGlobalMask(getActivity(),"opendigitalbank", object);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure2(JsonModel json) {
        // Failure only reveals the finish action; the header and footer stay as they were
        // inflated.
        titleView.getRightTv().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        super.onBackToTarget(backModel);
    }

    @Override
    public String getScreenName() {
        // Without a passed model, this gives "invest_result||product_id:12||invest_id:34" for ids
        // "12" and "34". With one, it gives "invest_book_fail" when errorTips is set. Otherwise it
        // gives "invest_book_success||T" for a planWorkId and bookingPlanType "T", or
        // "my_book_success" when planWorkId is empty.
        return (hasPlanModel ? (model != null && model.extra != null && StringUtils.isNotEmpty(model.extra.errorTips)? "invest_book_fail" : "" + (StringUtils.isNotEmpty(planWorkId)? "invest_book_success" + (bookingPlanType == null ? "" : "||" + bookingPlanType) : "my_book_success")) : ("invest_result" + "||product_id:" + productId + "||invest_id:" + investmentRequestId));
    }

    @Override
    public boolean onKeyBack(boolean isClickBack) {
        // Returns true for every back event, whether or not it came from a click.
        return true;
    }

}
