/*
 * Shows the result page after a subscription or booking is submitted, with a success or error
 * summary, a timeline of steps, and footer buttons, entries and activity banners. onCreateView
 * reads the arguments and builds a ListView with a header and footer. onViewCreated then either
 * renders a result model passed in the arguments at once, or asks InvestPresenter3 to fetch one,
 * passing this fragment as its LoadCallback. onSuccess fills every view from investData, and
 * onClick and the title-bar finish action turn taps into tab jumps through HomeJumpBuilder, using
 * URLs taken from that same data. The booked flag is set only when a model arrives in the
 * arguments, and it changes the screen name, the tracking events and how finishing works.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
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
import com.garrira.android.finance.R;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.adapter.TimelineAdapter;
import com.garrira.android.v2.app.finance.util.ItemListBuilder;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestTracker;
import com.garrira.android.component.navigation.RouteFacade;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认购、预约提交成功或失败页面
 */
public class ProductApplySuccessFragment2 extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {

    /**
     * Title bar whose right "finish" text stays hidden until onSuccess or onFailure2 makes it
     * visible, so the page can't be left from there before a result is known.
     */
    private TitleView titleView;
    private ListView listView;

    /**
     * 认购成功文字显示
     */
    private TextView successResultText;

    /**
     * 显示产品名称、金额等投资信息
     */
    private TextView investInfoText;

    /**
     * 保费、手续费或服务费
     */
    private TextView insuranceFeeText;

    /**
     * Header title shown in the error layout; set from extra.title only when extra.errorTips is
     * non-empty.
     */
    private TextView errorResultText;
    /**
     * Footer tip text, filled from extra.investSuccessTips when that is non-empty.
     */
    private TextView lhbTipText;

    /**
     * 对下按钮显示文字
     */
    private TextView firstInfoText;
    /**
     * Second line of the entry button, from entranceInfo.buttonSecondIntro.
     */
    private TextView secondInfoText;

    /**
     * 对下按钮标题
     */
    private TextView titleText;
    /**
     * Red-packet title and content, set only when packetInfo has a non-null packetTitle.
     */
    private TextView packetTitleText;
    private TextView packetContentText;

    /**
     * First line of the questionnaire entry, from questionnaireFirstIntro.
     */
    private TextView questionnaireTitleText;

    /**
     * 问卷
     */
    private TextView questionnaireContentText;
    /**
     * 红包容易与问卷放在同一区域，通过包裹LuFormLayout实现
     */
    private LuFormLayout oldActivityLayout;
    /**
     * Packet and questionnaire rows; whether either ends up visible decides whether
     * oldActivityLayout is shown.
     */
    private RelativeLayout packetLayout;
    private RelativeLayout questionnaireLayout;

    /**
     * 认购成功布局
     */
    private RelativeLayout investTopLayout;

    /**
     * 认购错误布局
     */
    private RelativeLayout investErrorLayout;

    /**
     * Entry button block in the footer; its taps go to the btn_layout branch of onClick.
     */
    private RelativeLayout buttonLayout;
    /**
     * Error detail text under the error title, holding extra.errorTips.
     */
    private TextView errorTipsText;
    /**
     * Footer buttons, shown only when their info block exists and its needShow equals "1";
     * otherwise hidden.
     */
    private Button otherProductButton;
    private Button detailsButton;
    /**
     * Tip block, made visible only when investSuccessTips is non-empty.
     */
    private LinearLayout lhbTipsLayout;
    /**
     * Container that bindActivityBanners fills with one item per non-null activity.
     */
    private LinearLayout activityListLayout;

    /**
     * Values read from the fragment arguments; they feed the presenter request, the tracking calls
     * and the openLJB call.
     */
    private String trxId;
    private String productId;
    private String investmentRequestId;
    private String salesArea;
    private String productCategory;
    private String productType;
    /**
     * The "from" argument, used both as the back tag in applyBackModel and as a tracking field.
     */
    private String fromSource;
    private String productName;
    /**
     * Copied from a passed-in model; when non-empty it selects the "invest_book_success" screen
     * name and triggers booking tracking in onViewCreated.
     */
    private String planWorkId;
    private String rateRequestId;
    private String bookingPlanType;
    /**
     * When non-empty, the info line shows this total and totalCount instead of the formatted
     * investAmount.
     */
    private String totalAmount;
    /**
     * Bundle.getInt gives 0 when "totalCount" is absent.
     */
    private int totalCount;
    private String tradeChannel;

    /**
     * 投资结果数据，由参数传入或接口返回
     */
    private ProductInvestSuccessJsonDataModel investData;
    /**
     * Created in onViewCreated only when no model was passed, or lazily in onClick when the open
     * call is needed.
     */
    InvestPresenter3 investPresenter;
    /**
     * Created at the end of onCreateView; the non-booked finish action queries it.
     */
    private CashInController myAccountManager;

    /**
     * True only when the arguments carried a result model, that is, the booking flow.
     */
    private boolean booked = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all inputs
     * come through getArguments().
     */
    public ProductApplySuccessFragment2() {
    }

    /**
     * Reads the arguments first, then builds the header and footer, because applyBackModel and
     * later onSuccess depend on the fields set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.product_apply_success_layout2, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setRightText(getResources().getString(R.string.text_finish));
        titleView.getRightTv().setVisibility(View.GONE);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBSEventTraceEngine enter and exit calls bracket the whole click handler and
                // must stay paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // For a direct investment, the handler tracks the finish tap, runs the cash-in
                // query and only jumps once the controller reports a state change, whatever isSucc
                // is. For a booking it jumps at once.
                if (!booked) {
                    final HashMap<String, Object> map = new HashMap<String, Object>();

                    if (StringUtils.isNotEmpty(fromSource)) {
                        map.put("from", fromSource);
                    }

                    EventTracker.trackEvent(getScreenName(), "finish", map);

                    // The query uses the INVESTMENT_FINISH code and the product category; the jump
                    // waits for the callback registered right after.
                    myAccountManager.query(CashInType.INVESTMENT_FINISH.getCode(), productCategory);
                    myAccountManager.setStateCallback(new CashInController.CashInStateCallback() {
                        @Override
                        public void onStateChanged(boolean isSucc) {
                            jumpToInvestDetail();
                        }
                    });
                } else {
                    jumpToInvestDetail();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The left title view is hidden; together with onKeyBack this leaves the finish text as
        // the title-bar way out.
        titleView.getLeftTextView().setVisibility(View.GONE);
        // With no arguments every field stays null, and onViewCreated then asks the presenter with
        // null keys.
        Bundle bundle = getArguments();
        if (bundle != null) {
            trxId = bundle.getString("trxId");
            productId = bundle.getString("productId");
            investmentRequestId = bundle.getString("investmentRequestId");
            salesArea = bundle.getString("salesArea");
            productCategory = bundle.getString("productCategory");
            productType = bundle.getString("productType");
            productName = bundle.getString("productName");
            investData = (ProductInvestSuccessJsonDataModel) bundle.getSerializable("model");
            fromSource = bundle.getString("from");
            tradeChannel = bundle.getString("tradeChannel");

            // A model in the arguments marks this as a booking result; the booking-only values are
            // read just in this case.
            if (investData != null) {
                booked = true;
                planWorkId = investData.planWorkId;
                rateRequestId = bundle.getString("rate_request_id");
                bookingPlanType = bundle.getString("bookingPlanType");
            }

            totalAmount = bundle.getString("totalAmount");
            totalCount = bundle.getInt("totalCount");
        }
        // The timeline list carries the result summary as header and the actions as footer;
        // onSuccess sets its adapter later.
        listView = (ListView) view.findViewById(R.id.time_line_listview);
        View headerView = View.inflate(getActivity(), R.layout.invest_success_list_header_layout, null);
        investTopLayout = (RelativeLayout) headerView.findViewById(R.id.invest_top_layout);
        // The success layout starts hidden; onSuccess shows either it or the error layout.
        investTopLayout.setVisibility(View.GONE);
        investErrorLayout = (RelativeLayout) headerView.findViewById(R.id.invest_error_layout);
        successResultText = (TextView) headerView.findViewById(R.id.invest_success_result_text);
        investInfoText = (TextView) headerView.findViewById(R.id.invest_info);
        insuranceFeeText = (TextView) headerView.findViewById(R.id.insurance_fee);
        errorResultText = (TextView) headerView.findViewById(R.id.invest_error_result_text);
        errorTipsText = (TextView) headerView.findViewById(R.id.error_tips);
        listView.addHeaderView(headerView);
        View footerView = View.inflate(getActivity(), R.layout.invest_success_list_footer_layout, null);
        lhbTipsLayout = (LinearLayout) footerView.findViewById(R.id.lhb_tips_layout);
        lhbTipText = (TextView) footerView.findViewById(R.id.lhb_tip_text);
        otherProductButton = (Button) footerView.findViewById(R.id.to_other_product_btn);
        otherProductButton.setOnClickListener(this);
        detailsButton = (Button) footerView.findViewById(R.id.to_details_btn);
        detailsButton.setOnClickListener(this);
        buttonLayout = (RelativeLayout) footerView.findViewById(R.id.btn_layout);
        buttonLayout.setOnClickListener(this);
        firstInfoText = (TextView) footerView.findViewById(R.id.btn_first_info_text);
        secondInfoText = (TextView) footerView.findViewById(R.id.btn_second_info_text);
        titleText = (TextView) footerView.findViewById(R.id.btn_title_text);
        oldActivityLayout = (LuFormLayout) footerView.findViewById(R.id.old_activity_layout);
        packetLayout = (RelativeLayout) footerView.findViewById(R.id.packet_layout);
        packetLayout.setOnClickListener(this);
        packetTitleText = (TextView) footerView.findViewById(R.id.packet_title);
        packetContentText = (TextView) footerView.findViewById(R.id.packet_content);
        questionnaireLayout = (RelativeLayout) footerView.findViewById(R.id.qn_layout);
        questionnaireLayout.setOnClickListener(this);
        questionnaireTitleText = (TextView) footerView.findViewById(R.id.qn_title);
        questionnaireContentText = (TextView) footerView.findViewById(R.id.qn_content);
        activityListLayout = (LinearLayout) footerView.findViewById(R.id.activity_list_layout);
        listView.addFooterView(footerView);

        // Must run after fromSource is read from the arguments.
        applyBackModel(fromSource);
        myAccountManager = new CashInController(getActivity());
        return view;
    }

    /**
     * Maps the source tag to a back target: "dreamfinance" gives a plain tag, RiskFragment.backTag
     * gives its tag with refresh model 1, and any other or empty tag leaves the back model
     * unchanged.
     */
    private void applyBackModel(String backTag) {
        // 设置不同backTag
        if (!StringUtils.isEmpty(backTag)) {
            if (backTag.equals("dreamfinance")) {
                setBackModel(BackModel.ofTag("dreamfinance"));
            } else if (backTag.equals(RiskFragment.backTag)) {
                setBackModel(BackModel.ofTag(RiskFragment.backTag).setRefreshModel(1));
            }
        }
    }

    /**
     * Asks BackStackManager to return to the stored back target first; only if that returns false
     * does it open the invest tab, with extra.enterDetailUrl when present and an empty URL
     * otherwise.
     */
    private void jumpToInvestDetail() {
        boolean canBack = BackStackManager.handleBack(getActivity(), getBackModel());

        if (!canBack) {
            if (investData != null && investData.extra != null && investData.extra.enterDetailUrl != null) {
                jumpTo(NaviTab.NAVI_INVEST, investData.extra.enterDetailUrl);
            } else {
                jumpTo(NaviTab.NAVI_INVEST, "");
            }
        }
    }

    /**
     * Decides the data source: no model means a network fetch through the presenter, while a
     * passed model is rendered straight away through the same onSuccess.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (investData == null) {
            investPresenter = new InvestPresenter3(this, getActivity());
            // The fragment passes itself as the LoadCallback, so loading, completion, success and
            // failure land in onFinished, onComplete, onSuccess and onFailure2.
            investPresenter.getInvestSuccessInfo(trxId, salesArea, investmentRequestId,
                    productCategory, tradeChannel);
            TrackingHelper.trackInvestId(getScreenName(), productId, investmentRequestId);
            // The cash-in controller gets the screen name only on this fetch path.
            myAccountManager.setScreenName(getScreenName());
        } else {
            onSuccess(investData);

            // Booking tracking is sent only when the passed model carried a planWorkId;
            // rateRequestId and bookingPlanType were read from the arguments alongside it.
            if (StringUtils.isNotEmpty(planWorkId)) {
                ReserveInvestTracker.trackBookInvest(
                        getScreenName(), "", bookingPlanType, rateRequestId,
                        planWorkId, null, null);
            }
        }
    }

    /**
     * Each branch checks investData and extra before use, since a tap can come before onSuccess
     * has run.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (view.getId() == R.id.btn_layout) {
            // 入口按钮跳转
            if (investData != null && investData.extra != null && investData.extra.entranceInfo != null) {

                // 联富宝需先调用开通接口，成功后再跳转
                if (investData.extra.entranceInfo.schemeUrl.startsWith("garrira://ljbsuccess")) {
                    // Kept in a final local so the asynchronous callback jumps to the URL captured
                    // at tap time.
                    final String actionUrl = investData.extra.entranceInfo.schemeUrl;
                    // The booking path never creates a presenter in onViewCreated, so it is
                    // created here on demand.
                    if (investPresenter == null) {
                        investPresenter = new InvestPresenter3(this, getActivity());
                    }
                    // Jumps only when resultId is "0" and result.retCode is "000"; any other
                    // answer shows a retry toast, and a null model gives no feedback.
                    investPresenter.openLJB(new ModelCallback() {
                        @Override
                        public void onResult(JsonModel jsonModel) {
                            OpenLJBDataModel model = (OpenLJBDataModel) jsonModel;
                            if (model != null) {
                                if ("0".equals(model.resultId) && "000".equals(model.result.retCode)) {
                                    jumpTo(NaviTab.NAVI_INVEST, actionUrl);
                                } else {
                                    Toasts.showText("请重试");
                                }
                            }
                        }
                    }, productId, productName, productType, productCategory, investmentRequestId);
                    // This branch returns early and skips the trackInvestTitle call below, so it
                    // closes the trace here.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    // "assessrisk" schemes open on the account tab; the "financedetail" and the
                    // fallback branches both open the invest tab.
                    if (investData.extra.entranceInfo.schemeUrl.contains("assessrisk")) {
                        jumpTo(NaviTab.NAVI_ACCOUNT, investData.extra.entranceInfo.schemeUrl);
                    } else if (investData.extra.entranceInfo.schemeUrl.contains("financedetail")) {
                        jumpTo(NaviTab.NAVI_INVEST, investData.extra.entranceInfo.schemeUrl);
                    } else {
                        jumpTo(NaviTab.NAVI_INVEST, investData.extra.entranceInfo.schemeUrl);
                    }
                }

                // Records the entry's trackerTitle for the non-open paths only.
                TrackingHelper.trackInvestTitle(getScreenName(), productId, investData.extra.entranceInfo.trackerTitle, investmentRequestId);
            }
        } else if (view.getId() == R.id.packet_layout) {
            if (investData != null && investData.extra != null && investData.extra.packetInfo != null) {
                // Opens the packet URL on the discovery tab and tracks it under "package".
                jumpTo(NaviTab.NAVI_DISCOVERY, investData.extra.packetInfo.packetlUrl);
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "package", investmentRequestId);

            }
        } else if (view.getId() == R.id.qn_layout) {
            if (investData != null && investData.extra != null && investData.extra.questionnaireInfo != null) {
                // Tracking gets "0" as the user code when no user info is available, otherwise the
                // user id.
                String userCode = "0";
                if (GlobalApp.user.getUserInfo() != null) {
                    userCode = GlobalApp.user.getUserId();
                }

                jumpTo(NaviTab.NAVI_ACCOUNT, investData.extra.questionnaireInfo.schemeUrl);

                TrackingHelper.trackInvestUrlPoint(getScreenName(), productId, "questionnaire", investmentRequestId, investData.extra.questionnaireInfo.schemeUrl, userCode);
            }
        } else if (view.getId() == R.id.to_other_product_btn) {
            // Booking flows track through ReserveInvestTracker with "else"; direct investments use
            // "else_product".
            if (booked) {
                ReserveInvestTracker.trackProductView(
                        getScreenName(), "else", bookingPlanType);
            } else {
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "else_product", investmentRequestId);
            }

            if (investData != null && investData.extra != null && investData.extra.browseProductInfo != null) {
                jumpTo(NaviTab.NAVI_INVEST, investData.extra.browseProductInfo.schemeUrl);
            }
        } else if (view.getId() == R.id.to_details_btn) {
            if (booked) {
		// booked implies investData was set from the arguments. An empty errorTips tracks
		// "book_view" and a non-empty one tracks "book_again".
		if (StringUtils.isEmpty(investData.extra.errorTips)) {
		    ReserveInvestTracker.trackProductView(
			    getScreenName(), "book_view", bookingPlanType);
		} else {
		    ReserveInvestTracker.trackProductView(
			    getScreenName(), "book_again", bookingPlanType);
		}
            } else {
                TrackingHelper.trackInvestTitle(getScreenName(), productId, "view_application", investmentRequestId);
            }

            if (investData != null && investData.extra != null && investData.extra.enterMyProductList != null) {
                jumpTo(NaviTab.NAVI_ACCOUNT, investData.extra.enterMyProductList.schemeUrl);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * All navigation goes through this helper, which picks the home tab and hands over the URL.
     */
    private void jumpTo(NaviTab tab, String uri) {
        HomeJumpBuilder.create(getActivity())
                .setTab(tab)
                .setUrl(uri)
                .jump();
    }

    /**
     * Loading callback from the presenter: shows the loading indicator with message s, passing the
     * flag b through.
     */
    @Override
    public void onFinished(boolean b, String s) {
        LoadingHelper.getInstance().show(getActivity(), s, b);
    }

    /**
     * Hides the loading indicator once the request ends.
     */
    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    /**
     * Renders a result model, whether it came from the arguments or from the presenter, and
     * replaces investData with it.
     */
    @Override
    public void onSuccess(JsonModel jsonModel) {
        // The finish text is shown even for a null model, so the page can always be left.
        titleView.getRightTv().setVisibility(View.VISIBLE);

        if (jsonModel != null) {
            investData = (ProductInvestSuccessJsonDataModel) jsonModel;
            // Without extra nothing else is rendered, and the header and footer keep their layout
            // defaults.
            if (investData.extra != null) {

                // Falls back to extra.investAmount when the top-level amount is missing, before
                // both the tracking call and the info text use it.
                if (investData.investAmount == null) {
                    investData.investAmount = investData.extra.investAmount;
                }

                // Amount tracking is only for direct investments, not bookings.
                if (!booked) {
                    TrackingHelper.trackAmount(getScreenName(), "", fromSource, investData.investAmount);
                }
                // With a total, the text spans two lines. Example: displayName "A", code null,
                // totalAmount "300", totalCount 2 gives "A " then "总金额300元、2份保单".
                if (StringUtils.isNotEmpty(totalAmount)) {
                    investInfoText.setSingleLine(false);
                    investInfoText.setText(
                            investData.displayName +
                                    " " + (investData.code == null ? "" : investData.code) +

                                    "\n总金额" + totalAmount + "元、" +
                                    totalCount + "份保单"
                    );
                } else {
                    // Otherwise one line: the amount through a two-digit formatter, then "元 | ",
                    // the name and the code, with a null code shown as empty.
                    investInfoText.setText(
                            NumberUtils.toSpecificDigitFormatter(2, true).format(
                                    investData.investAmount)
                                    + "元 | " +
                                    investData.displayName
                                    +
                                    " " + (investData.code == null ? "" : investData.code)
                    );
                }

                // A non-empty errorTips decides failure: the error layout shows title and tips,
                // otherwise the success layout appears. successResultText is still set below in
                // both cases.
                if (StringUtils.isNotEmpty(investData.extra.errorTips)) {
                    investErrorLayout.setVisibility(View.VISIBLE);
                    errorResultText.setText(investData.extra.title);
                    errorTipsText.setVisibility(View.VISIBLE);
                    errorTipsText.setText(investData.extra.errorTips);
                } else {
                    investTopLayout.setVisibility(View.VISIBLE);
                }

                successResultText.setText(investData.extra.title);

                // Only one fee line is shown, in priority order: insuranceFee parsed above 0, then
                // buyerFee, then extra.fee, then extFeeDesc. Example: insuranceFee "0" and
                // buyerFee 1.5 shows the 手续费 line.
                if (StringUtils.isNotEmpty(investData.insuranceFee) && Double.parseDouble(investData.insuranceFee) > 0) {
                    insuranceFeeText.setVisibility(View.VISIBLE);
                    insuranceFeeText.setText("保费" + NumberUtils.toSpecificDigitFormatter(2, true).format(investData.insuranceFee) + "元");
                } else {
                    if (investData.buyerFee > 0.0) {
                        insuranceFeeText.setVisibility(View.VISIBLE);
                        insuranceFeeText.setText("手续费" + NumberUtils.toSpecificDigitFormatter(2, true).format(investData.buyerFee) + "元");
                    } else if (investData.extra.fee > 0.0) {
                        insuranceFeeText.setVisibility(View.VISIBLE);
                        insuranceFeeText.setText("服务费" + NumberUtils.toSpecificDigitFormatter(2, true).format(investData.extra.fee) + "元");
                    } else if (StringUtils.isNotEmpty(investData.extFeeDesc)) {
                        insuranceFeeText.setVisibility(View.VISIBLE);
                        insuranceFeeText.setText(investData.extFeeDesc);
                    }
                }
                // The timeline rows come from extra.investFinishSteps and sit between the header
                // and footer.
                TimelineAdapter adapter = new TimelineAdapter(getActivity(), investData.extra.investFinishSteps);
                listView.setAdapter(adapter);
                if (investData.extra.browseProductInfo != null) {
                    if ("1".equals(investData.extra.browseProductInfo.needShow)) {

                        otherProductButton.setVisibility(View.VISIBLE);
                        otherProductButton.setText(investData.extra.browseProductInfo.buttonTitle);

                    } else {
                        otherProductButton.setVisibility(View.GONE);
                    }
                } else {
                    otherProductButton.setVisibility(View.GONE);
                }
                if (investData.extra.enterMyProductList != null) {
                    if ("1".equals(investData.extra.enterMyProductList.needShow)) {

                        detailsButton.setVisibility(View.VISIBLE);
                        detailsButton.setText(investData.extra.enterMyProductList.buttonTitle);

                    } else {
                        detailsButton.setVisibility(View.GONE);
                    }
                } else {
                    detailsButton.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(investData.extra.investSuccessTips)) {
                    lhbTipsLayout.setVisibility(View.VISIBLE);

                    lhbTipText.setText(investData.extra.investSuccessTips);
                }
                // The entry block appears only when buttonFirstIntro is non-null; nothing here
                // hides it again.
                if (investData.extra.entranceInfo != null && investData.extra.entranceInfo.buttonFirstIntro != null) {
                    // 入口按钮
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setOnClickListener(this);
                    firstInfoText.setText(investData.extra.entranceInfo.buttonFirstIntro);
                    secondInfoText.setText(investData.extra.entranceInfo.buttonSecondIntro);
                    titleText.setText(investData.extra.entranceInfo.buttonTitle);
                }
                // The packet row appears only when packetTitle is non-null.
                if (investData.extra.packetInfo != null && investData.extra.packetInfo.packetTitle != null) {
                    // 红包
                    packetLayout.setVisibility(View.VISIBLE);
                    packetLayout.setOnClickListener(this);
                    packetTitleText.setText(investData.extra.packetInfo.packetTitle);
                    packetContentText.setText(investData.extra.packetInfo.packetContent);
                }
                // The questionnaire row appears only when questionnaireFirstIntro is non-null.
                if (investData.extra.questionnaireInfo != null && investData.extra.questionnaireInfo.questionnaireFirstIntro != null) {
                    questionnaireLayout.setVisibility(View.VISIBLE);
                    questionnaireLayout.setOnClickListener(this);
                    questionnaireTitleText.setText(investData.extra.questionnaireInfo.questionnaireFirstIntro);
                    questionnaireContentText.setText(investData.extra.questionnaireInfo.questionnaireSecondIntro);
                }
                // Must follow the two blocks above, because it reads their resulting visibility.
                if (packetLayout.getVisibility() == View.VISIBLE ||
                        questionnaireLayout.getVisibility() == View.VISIBLE) {
                    oldActivityLayout.setVisibility(View.VISIBLE);
                }
                // Asks RouteFacade for the "opendigitalbank" mask with the product category as
                // JSON; a JSONException is only printed.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("productCategory", productCategory);
                    RouteFacade.showGlobalMask(getActivity(), "opendigitalbank", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Banners come last and read investData.extra.activities.
                bindActivityBanners();
            }
        }
    }

    /**
     * Failure only reveals the finish text; everything else keeps its hidden defaults.
     */
    @Override
    public void onFailure2(JsonModel jsonModel) {
        // 失败时显示完成按钮
        titleView.getRightTv().setVisibility(View.VISIBLE);
    }

    /**
     * Adds nothing to the base handling of back targets.
     */
    @Override
    public void onBackToTarget(BackModel back) {
        super.onBackToTarget(back);
    }

    /**
     * Builds the tracking path from booked, errorTips and planWorkId; it is called at click and
     * tracking time, so the result follows the current investData.
     */
    @Override
    public String getScreenName() {
        String screenName = "";

        if (!booked) {
            // Example: productId "p1" and investmentRequestId "r1" give
            // "invest_result||product_id:p1||invest_id:r1"; a null id is concatenated as "null".
            screenName = "invest_result||product_id:" + productId + "||invest_id:" + investmentRequestId;
        } else {
            // 预约成功的path带上bookingPlanType
            if (investData != null && investData.extra != null &&
                    StringUtils.isNotEmpty(investData.extra.errorTips)) {
                // A booking whose data has errorTips counts as a failed booking.
                screenName = "invest_book_fail";
            } else {
                if (StringUtils.isNotEmpty(planWorkId)) {
                    // Example: bookingPlanType "A" gives "invest_book_success||A"; with a null
                    // type the suffix is dropped.
                    screenName = "invest_book_success"
                            + (bookingPlanType == null ? ""
                            : ("||" + bookingPlanType));
                } else {
                    // A booking without a planWorkId falls back to this name.
                    screenName = "my_book_success";
                }
            }
        }

        return screenName;
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyBack(boolean fromActionBar) {
        // Returning true for every back press, from the key or the action bar, keeps the user on
        // this page; leaving goes through the finish text.
        return true;
    }

    /**
     * Turns each non-null activity into a list item, with the click URL, image and two colored
     * titles, and builds the views only when the list is non-empty.
     */
    private void bindActivityBanners() {
        if (investData.extra.activities != null && investData.extra.activities.size() > 0) {
            final List<ItemListBuilder.ListItem> items = new ArrayList<>();

            for (ProductInvestSuccessJsonDataModel.Extra.Activity act : investData.extra.activities) {
                if (act != null) {
                    ItemListBuilder.ListItem item = new ItemListBuilder.ListItem();
                    item.jumpUrl = act.clickUrl;
                    item.imageUrl = act.showUrl;
                    item.title = act.title1;
                    item.titleColor = act.color1;
                    item.subtitle = act.title2;
                    item.subtitleColor = act.color2;

                    items.add(item);
                }
            }

            ItemListBuilder.buildItemList(activityListLayout, items, new ItemListBuilder.ItemListCallback() {
                @Override
                public void onItemBind(int index) {
                    ItemListBuilder.ListItem act = items.get(index);
                    // Bind and click send the same NPS event, with "0" for a shown item and "1"
                    // for a tapped one, looking up the item by index in items.
                    TrackingHelper.trackNps(getScreenName(), "invest", productCategory, "0", act == null ? "" : act.jumpUrl);
                }

                @Override
                public void onItemClick(int index) {
                    ItemListBuilder.ListItem act = items.get(index);
                    TrackingHelper.trackNps(getScreenName(), "invest", productCategory, "1", act == null ? "" : act.jumpUrl);
                }
            });
        }
    }

}
