/*
 * Drives the confirmation step of a reservation investment. It reads the booking parameters from
 * the fragment arguments and from per-user cached options, then asks ReservePresenter to confirm
 * the reservation. The returned ReserveConfirmJsonDataModel is drawn into rows for amount, fees,
 * insurance, risk, rules and agreements. The reserve button creates the reservation, opening an
 * account first when the model asks for it. It then shows a PaymentConfirmWidget, which loads
 * payment info, may build an OTP helper and collects a password. onWebMessage takes a password and
 * submits the reservation, then opens the success screen. Fields such as confirmModel,
 * paymentModel, payOtpHelper and paymentMethod are written by earlier steps and read by later
 * ones, so the order confirm, create, show payment, submit matters.
 */
package com.garrira.android.v2.app.finance.ui.fragment.reserveinvest;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomEditItem;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveConfirmJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCreateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.TipFragment;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.PayOTPHelper;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.invest.ReservePresenter;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.ui.fragment.InvestFlowBaseFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ProductApplySuccessFragment2;
import com.garrira.android.v2.app.finance.ui.fragment.ProductProtocolsConfirmFragment;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.LoanType;
import com.garrira.android.v2.app.finance.util.InvestOption;
import com.garrira.android.v2.app.finance.util.SpanClickableText;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.storage.DefaultStorage;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * titleView, addressContainer, loadingView and runScript are not declared here, so they come from
 * InvestFlowBaseFragment; loadingView holds the payment widget built in showRiskDialog.
 */
public class ReserveConfirmFragment extends InvestFlowBaseFragment {

    //额度
    private CustomTextItem reserveAmountItem;
    //尾头款
    private CustomTextItem tailAmountItem;

    //预约费
    private CustomTextItem reserveFeeItem;
    //意外险费
    private CustomTextItem insuranceFeeItem;
    //预约币可用
    private Boolean isUseCoin;
    /**
     * True only when the arguments carry an "isUseCoin" key; onDataLoaded then keeps that value
     * instead of replacing isUseCoin with the cached bonus flag.
     */
    private boolean hasUseCoinArg;

    /**
     * Its value is depositCapitalAmount when the server sends one, otherwise
     * realOrderAmountDisplay; the title gains a second line when bookingInvestMode is present.
     */
    private CustomTextItem investAmountItem;
    /**
     * Receives the tag views built by FinanceUtils.addTagViewsWithHint, from server items for ZG
     * and PE plans and from arguments for other plans.
     */
    private RelativeLayout productFieldsLayout;
    private TextView productNameView;
    private TextView rulesView;
    private TextView projectTypeView;
    /**
     * Enabled in three places: by the agreement checkbox, directly by onDataLoaded when there is
     * neither a PE plan nor contract text, and by onBackToTarget once the PE protocols have been
     * signed.
     */
    private Button reserveButton;

    /**
     * Both layouts start hidden in initViews and are shown only when the confirmation model brings
     * contract text or disclaimer content.
     */
    private LinearLayout agreementLayout;
    private LinearLayout declarationLayout;
    private CheckBox agreeCheckBox;
    private TextView paymentTipView;

    private TextView topTipView;
    private TextView declarationView;
    private TextView agreementView;
    /**
     * Kept as the raw argument string; it is sent as-is in both the create and submit bodies and
     * is formatted to two decimals only for display.
     */
    private String amount;
    private String orderNo;
    /**
     * Passed in the arguments as a serializable object; project types, rules, risk tip and advice
     * terms all come from it, and each of those parts is skipped when it is null.
     */
    private ReserveDetailJsonDataModel reserveDetail;
    private TextView ljbTipView;
    private String productDesc;
    private String reserveInvestPeriod;
    private String bookingPlanId;
    private String rateRequestId;
    private String bookingPlanType;
    /**
     * Set only by onDataLoaded; loadPaymentInfo, showRiskDialog, the create callback and
     * onBackToTarget read it without a null check, so they depend on the confirmation having
     * loaded.
     */
    private ReserveConfirmJsonDataModel confirmModel;

    /**
     * Issues the confirm, create, account-opening, payment-info and submit requests; it is created
     * in onViewCreated only when arguments exist.
     */
    private ReservePresenter reservePresenter;
    /**
     * Handed to the payment widget only on the risk-model path in showRiskDialog.
     */
    private InvestPresenter3 paymentPresenter;

    /**
     * Written from the payment-info result; a null result leaves the previous value in place, and
     * the OTP factory reads it to decide whether OTP is needed.
     */
    private ProductInvestPaymentJsonDataModel paymentModel;
    /**
     * Created only when the payment model requires OTP; when it exists, its OTP type and code are
     * added to the submit body.
     */
    private PayOTPHelper payOtpHelper;

    private LuFormLayout recommenderLayout;
    private CustomEditItem recommenderEdit;
    private CustomTextItem signProtocolsItem;

    /**
     * Becomes true when control returns with the "reserve_invest" tag while the sign row is
     * visible, and is passed to the protocols screen so it can show the signed state.
     */
    private boolean isSigned = false;
    /**
     * The payment method code reported by the widget; onWebMessage sends an empty string when none
     * has been reported.
     */
    private String paymentMethod;

    @Override
    public void initContent(LayoutInflater inflater, ViewGroup container) {
        // With a non-null root, inflate attaches the layout to container and returns container, so
        // later lookups search the whole attached tree.
        View view = inflater.inflate(R.layout.reserve_confirm_layout, container);
        titleView.setTitle("");
        initViews(view);
        // This back tag matches the one checked in onBackToTarget and the backTag passed to the
        // protocols screen, which is how signing returns here.
        setBackCustomTag("reserve_invest");
    }

    private void initViews(View v) {
        // The widget built in showRiskDialog is attached on top of this view.
        addressContainer = v.findViewById(R.id.root_view);

        productNameView = (TextView) v.findViewById(R.id.title);
        productFieldsLayout = (RelativeLayout) v.findViewById(R.id.product_fields);

        projectTypeView = (TextView) v.findViewById(R.id.project_type);
        rulesView = (TextView) v.findViewById(R.id.reserve_invest_rule);

        reserveAmountItem = (CustomTextItem) v.findViewById(R.id.reserve_amount);

        reserveFeeItem = (CustomTextItem) v.findViewById(R.id.reserve_fee);
        insuranceFeeItem = (CustomTextItem) v.findViewById(R.id.insurance_fee);
        // Both fee rows go through onClick, which shows insuranceFeeTip or feeDesc as a tip.
        insuranceFeeItem.setOnClickListener(this);
        reserveFeeItem.setOnClickListener(this);

        investAmountItem = (CustomTextItem) v.findViewById(R.id.invest_amount);
        reserveButton = (Button) v.findViewById(R.id.btn_reserve);
        reserveButton.setOnClickListener(this);

        agreementLayout = (LinearLayout) v.findViewById(R.id.agreement_layout);
        declarationLayout = (LinearLayout) v.findViewById(R.id.declaration_layout);
        // Hidden until onDataLoaded finds disclaimer content or a well-formed contract text.
        agreementLayout.setVisibility(View.GONE);
        declarationLayout.setVisibility(View.GONE);

        declarationView = (TextView) v.findViewById(R.id.declaration);
        agreementView = (TextView) v.findViewById(R.id.agreement);

        ljbTipView = (TextView) v.findViewById(R.id.ljb_tip);

        agreeCheckBox = (CheckBox) v.findViewById(R.id.chkEnable);
        // The checkbox gates submission: unchecking disables the reserve button again even after
        // it was enabled elsewhere.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    reserveButton.setEnabled(true);
                } else {
                    reserveButton.setEnabled(false);
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });

        topTipView = (TextView) v.findViewById(R.id.top_tip_info);

        paymentTipView = (TextView) v.findViewById(R.id.payment_tip);

        tailAmountItem = (CustomTextItem) v.findViewById(R.id.tail_amount);

        recommenderLayout = (LuFormLayout) v.findViewById(R.id.recommender_layout);
        recommenderEdit = (CustomEditItem) v.findViewById(R.id.recommender);
        signProtocolsItem = (CustomTextItem) v.findViewById(R.id.sign_protocols);
        // Tapping opens ProductProtocolsConfirmFragment through onClick; the row is only visible
        // for PE plans.
        signProtocolsItem.setOnClickListener(this);
    }

    @Override
    public void reloadData() {
        if (reservePresenter != null) {
            reservePresenter.confirmReserve(
                    orderNo, amount, bookingPlanId, bookingPlanType, productId);
        }
    }

    /**
     * Read from the arguments and sent with the confirm, create and submit requests; the widget
     * also gets it on the risk-model path.
     */
    private String productId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            amount = bundle.getString("amount");
            orderNo = bundle.getString("");
            bookingPlanId = bundle.getString("bookingPlanId");
            bookingPlanType = bundle.getString("bookingPlanType");

            productDesc = bundle.getString("");
            reserveInvestPeriod = bundle.getString("reserveInvestPeriod");
            reserveDetail = (ReserveDetailJsonDataModel) bundle.getSerializable("model");

            rateRequestId = bundle.getString("rate_request_id");
            productId = bundle.getString("productId");
            // containsKey is needed because getBoolean returns false for a missing key, which
            // would be indistinguishable from an explicit false.
            if (bundle.containsKey("isUseCoin")) {
                hasUseCoinArg = true;
                isUseCoin = bundle.getBoolean("isUseCoin");
            }

            // Must run after bookingPlanType is read, because every cache key ends with the plan
            // type.
            loadRiskCache();
            reservePresenter = new ReservePresenter(this, getActivity());
            // The confirmation result arrives later in onDataLoaded, which fills confirmModel.
            reservePresenter.confirmReserve(
                    orderNo, amount, bookingPlanId, bookingPlanType, productId);

            paymentPresenter = new InvestPresenter3(this, getActivity());
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Used for plan types other than ZG and PE: it shows two tags in productFieldsLayout, a label
     * line over productDesc and the reserve period, both taken from the arguments.
     */
    private void jumpToInvest() {
        String mPre = "";
        if (LoanType.LC.getCode().equals(bookingPlanType)) {
            mPre = "";
        } else if (LoanType.B2C.getCode().equals(bookingPlanType)) {
            mPre = "";
        }
        String label1 = mPre + "\n" + productDesc;
        String label2 = reserveInvestPeriod + "";
        FinanceUtils.addTagViewsWithHint(getActivity(), productFieldsLayout, new String[]{label1, label2}, 1, true, null, "");
    }

    /**
     * Does nothing unless reserveDetail has a non-empty projectTypeList. It writes a small heading
     * line, then each project name in a strong color followed by a space, plus the transfer icon
     * when isTransfer is "1".
     */
    private void showProjectTypes() {
        if (reserveDetail != null &&
                reserveDetail.projectTypeList != null &&
                reserveDetail.projectTypeList.size() > 0) {
            SpannableStringBuilder projectTypesBuilder = new SpannableStringBuilder();

            // An icon-font glyph; it only renders as an icon because the view's typeface is set to
            // GlobalApp.iconFont below.
            String c = getString(R.string.icon_transfer);

            FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, "", R.color.color_common_1, 11);
            projectTypesBuilder.append("\n");

            for (int i = 0; i < reserveDetail.projectTypeList.size(); i++) {
                String mName = reserveDetail.projectTypeList.get(i).name;
                String mIsTransfer = reserveDetail.projectTypeList.get(i).isTransfer;
                // Three spaces go only between entries, so names A and B give "A   B " with no
                // leading gap.
                if (i > 0) {
                    projectTypesBuilder.append("   ");
                }

                FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, mName, R.color.color_strong_2, 15);

                projectTypesBuilder.append(" ");

                if ("1".equals(mIsTransfer)) {
                    FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, c, R.color.garrira_color_91A7FF, 15);

                    projectTypesBuilder.append(" ");
                }
            }
            // For ZG and PE plans this overwrites the risk text that showRiskLevel put into the
            // same view, whenever the project list is non-empty.
            projectTypeView.setTypeface(GlobalApp.iconFont);
            projectTypeView.setText(projectTypesBuilder);
            projectTypeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds three parts into the given view: the risk hint, a line of stars built from
     * confirmModel.riskLevel, and the risk description. The icon font lets the star glyphs render.
     * Nothing changes when confirmModel is still null.
     */
    private void showRiskLevel(TextView textView) {
        if (confirmModel != null) {
            textView.setTypeface(GlobalApp.iconFont);
            String riskStarString = FinanceUtils.buildStarText(getActivity(), confirmModel.riskLevel);
            SpannableStringBuilder projectTypesBuilder = new SpannableStringBuilder();

            FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, confirmModel.riskLevelHint, R.color.color_common_2, 11);
            projectTypesBuilder.append("\n");
            FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, riskStarString, R.color.color_star, 13);
            projectTypesBuilder.append(" ");
            FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, confirmModel.riskDescription, R.color.color_common_1, 13);
            textView.setText(projectTypesBuilder);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(JsonModel jsonModel) {
        if (jsonModel != null) {
            // The cast assumes the only model delivered here is the confirmation result.
            confirmModel = (ReserveConfirmJsonDataModel) jsonModel;

            if (StringUtils.isNotEmpty(confirmModel.topTip)) {
                topTipView.setVisibility(View.VISIBLE);
                topTipView.setText(confirmModel.topTip);
            }

            if (StringUtils.isNotEmpty(confirmModel.productName)) {
                productNameView.setText(confirmModel.productName);
                productNameView.setVisibility(View.VISIBLE);
            }

            String mPre = "";
            boolean withHeFei = false;
            // ZG and PE plans show the server's key/value items as tags plus the risk level; every
            // other type falls back to the argument-based tags in jumpToInvest.
            if (LoanType.ZG.getCode().equals(bookingPlanType) || LoanType.PE.getCode().equals(bookingPlanType)) {
                if (confirmModel.items != null && confirmModel.items.size() > 0) {
                    int count = confirmModel.items.size();
                    String[] labels = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Each tag is the key over the value, e.g. key "Term" and value "12" give
                        // "Term\n12".
                        labels[i] = confirmModel.items.get(i).key + "\n" + confirmModel.items.get(i).value;
                    }

                    FinanceUtils.addTagViewsWithHint(getActivity(), productFieldsLayout, labels, 1, true, null, "");
                }

                showRiskLevel(projectTypeView);
            } else {
                jumpToInvest();
            }

            // showRules reads reserveDetail fields directly, so both calls are guarded together.
            if (reserveDetail != null) {
                showProjectTypes();
                showRules();
            }

            //是否需要收取预约费
            if (StringUtils.isNotEmpty(confirmModel.feeAmountDisplay) && Double.parseDouble(confirmModel.feeAmountDisplay.replaceAll(",", "")) > 0) {
                // The fee counts only when the display string, with commas removed, parses above
                // zero: "1,200.00" gives 1200.0 and sets the flag, "0.00" does not. Apart from
                // commas, the string must be numeric for parseDouble to succeed.
                withHeFei = true;
            }
            // With INSIDE_PRICE the fee is part of the amount, so it is shown as a smaller second
            // line under the reserve amount instead of a row of its own.
            if ("INSIDE_PRICE".equals(confirmModel.deductFeeMethod) && withHeFei) {
                SpannableStringBuilder reserveStringBuilder = new SpannableStringBuilder();
                FinanceUtils.appendColoredText(getActivity(), reserveStringBuilder, NumberUtils.getFormatter(2, true).format(amount) + "", R.color.color_common_1, 13);
                reserveStringBuilder.append("\n");
                FinanceUtils.appendColoredText(getActivity(), reserveStringBuilder, "" + confirmModel.feeAmountDisplay + "", R.color.color_common_1, 11);
                reserveAmountItem.setValueSingleLine(false);
                reserveAmountItem.setValue(reserveStringBuilder);
            } else {
                reserveAmountItem.setValue(NumberUtils.getFormatter(2, true).format(amount) + "");
            }

            // The separate fee row appears only for a positive fee that is not priced inside the
            // amount; the question glyph is added only when feeDesc exists, since tapping the row
            // shows feeDesc.
            if (!"INSIDE_PRICE".equals(confirmModel.deductFeeMethod) && withHeFei) {
                SpannableStringBuilder reserveFeeStringBuilder = new SpannableStringBuilder();
                FinanceUtils.appendColoredText(getActivity(), reserveFeeStringBuilder, "" + mPre, R.color.color_common_1, 13);
                if (StringUtils.isNotEmpty(confirmModel.feeDesc)) {
                    FinanceUtils.appendColoredText(getActivity(), reserveFeeStringBuilder, "" + getString(R.string.question_shixin), R.color.garrira_color_C4D6DC, 13);
                    // The icon font is needed for the question glyph in the title to render.
                    reserveFeeItem.getTitleView().setTypeface(GlobalApp.iconFont);
                }
                reserveFeeItem.setTitle(reserveFeeStringBuilder);
                reserveFeeItem.setValue(confirmModel.feeAmountDisplay + "");
                reserveFeeItem.setVisibility(View.VISIBLE);
            }

            // The row appears whenever insuranceFee is non-empty; tapping it shows insuranceFeeTip
            // through showTip.
            if (StringUtils.isNotEmpty(confirmModel.insuranceFee)) {
                //意外险费用
                SpannableStringBuilder insuranceFeeStringBuilder = new SpannableStringBuilder();
                FinanceUtils.appendColoredText(getActivity(), insuranceFeeStringBuilder, "", R.color.color_common_1, 13);
                FinanceUtils.appendColoredText(getActivity(), insuranceFeeStringBuilder, "" + getString(R.string.question_shixin), R.color.garrira_color_C4D6DC, 13);
                insuranceFeeItem.getTitleView().setTypeface(GlobalApp.iconFont);
                insuranceFeeItem.setTitle(insuranceFeeStringBuilder);
                insuranceFeeItem.setValue(NumberUtils.getFormatter(2, true).format(confirmModel.insuranceFee) + "");
                insuranceFeeItem.setVisibility(View.VISIBLE);
            }

            //预计投资额
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The deposit capital amount takes priority over the real order amount when the server
            // provides it.
            if (StringUtils.isNotEmpty(confirmModel.depositCapitalAmount)) {
                FinanceUtils.appendColoredText(getActivity(), builder, confirmModel.depositCapitalAmount, R.color.color_strong_1, 18);
            } else {
                FinanceUtils.appendColoredText(getActivity(), builder, confirmModel.realOrderAmountDisplay, R.color.color_strong_1, 18);
            }
            FinanceUtils.appendColoredText(getActivity(), builder, "", R.color.color_strong_2, 15);
            investAmountItem.setValue(builder);

            // The title is switched to multi-line so the invest mode can sit under the label.
            if (StringUtils.isNotEmpty(confirmModel.bookingInvestMode)) {
                SpannableStringBuilder incomeBuilder = new SpannableStringBuilder();
                FinanceUtils.appendColoredText(getActivity(), incomeBuilder, mPre, R.color.color_strong_2, 15);
                incomeBuilder.append("\n");
                FinanceUtils.appendColoredText(getActivity(), incomeBuilder, confirmModel.bookingInvestMode, R.color.color_common_1, 11);
                investAmountItem.getTitleView().setSingleLine(false);
                investAmountItem.setTitle(incomeBuilder);
            }

            // The tail title reflects withHeFei, so a positive fee changes the wording to say the
            // fee is included.
            if (StringUtils.isNotEmpty(confirmModel.tailFundAmount)) {
                tailAmountItem.setVisibility(View.VISIBLE);
                if (withHeFei) {
                    tailAmountItem.setTitle("剩余尾款(含手续费)");
                } else {
                    tailAmountItem.setTitle("");
                }
                tailAmountItem.setValue(confirmModel.tailFundAmount + "");
            }

            if (StringUtils.isNotEmpty(confirmModel.middleTip)) {
                paymentTipView.setVisibility(View.VISIBLE);
                SpannableStringBuilder splitTipBuilder = new SpannableStringBuilder();
                // The tip is drawn in two colors through FinanceUtils.appendSplitStyledText.
                FinanceUtils.appendSplitStyledText(getActivity(), splitTipBuilder, confirmModel.middleTip, "", R.color.color_common_1, 12, R.color.color_strong_1, 12);
                paymentTipView.setText(splitTipBuilder);
            }

            if (StringUtils.isNotEmpty(confirmModel.disclaimerContent)) {
                declarationLayout.setVisibility(View.VISIBLE);
                declarationView.setText(confirmModel.disclaimerContent);
            }

            // There are three outcomes. A PE plan shows the recommender input and the sign row,
            // and the button waits for signing. Other plans with contract text show the agreement
            // line and rely on the checkbox. The rest enable the button at once.
            if (LoanType.PE.getCode().equals(bookingPlanType)) {
                //推荐人展示
                recommenderLayout.setVisibility(View.VISIBLE);
                //签署协议展示
                signProtocolsItem.setTitle(confirmModel.readSign);
                signProtocolsItem.setValue(confirmModel.toSign);
                signProtocolsItem.setVisibility(View.VISIBLE);
            } else if (StringUtils.isNotEmpty(confirmModel.contractText)) {
                String[] ls = confirmModel.contractText.split("\\$\\$");
                if (ls != null && ls.length == 2) {
                    // The booking contracts are copied into Protocols objects, the type the
                    // protocols screen receives.
                    final List<ReserveDetailJsonDataModel.ProjectTypeList.Protocols> protocolList = new ArrayList<>();
                    agreementLayout.setVisibility(View.VISIBLE);
                    List<ReserveConfirmJsonDataModel.BookingContractDTO> bookingContractDTOList = confirmModel.bookingContractDTOList;
                    if (bookingContractDTOList != null && bookingContractDTOList.size() > 0) {
                        for (ReserveConfirmJsonDataModel.BookingContractDTO t : bookingContractDTOList) {
                            ReserveDetailJsonDataModel.ProjectTypeList.Protocols protocols = new ReserveDetailJsonDataModel.ProjectTypeList.Protocols();
                            protocols.contractName = t.contractName;
                            protocols.contractLink = t.contractLink;
                            protocolList.add(protocols);
                        }
                    }

                    SpannableStringBuilder spSb = new SpannableStringBuilder();
                    FinanceUtils.appendColoredText(getActivity(), spSb, ls[0], R.color.color_common_2, 12);

                    // Marks where the title starts so the clickable span covers only the title
                    // text.
                    int now = spSb.length();
                    spSb.append(confirmModel.contractTitle);
                    spSb.setSpan(new SpanClickableText(getActivity(), new SpanClickableText.SpanClickListener() {
                        @Override
                        public void onSpanClick() {
                            Bundle bundle = new Bundle();
                            // The cast holds because the list was created as an ArrayList, which
                            // the Bundle needs as a Serializable.
                            bundle.putSerializable("protocols", (ArrayList<ReserveDetailJsonDataModel.ProjectTypeList.Protocols>) protocolList);
                            JumpRouter.with(getActivity()).withBundle(bundle).jumpTo(ReserveProjectProtocolsFragment.class);
                        }
                    }), now, spSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    FinanceUtils.appendColoredText(getActivity(), spSb, ls[1], R.color.color_common_2, 12);

                    agreementView.setText(spSb);
                    // LinkMovementMethod is required for the clickable span to receive touches.
                    agreementView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                reserveButton.setEnabled(true);
            }

            if (StringUtils.isNotEmpty(confirmModel.ljbFreezeTip)) {
                ljbTipView.setText(confirmModel.ljbFreezeTip);
            }

            // A cached risk level wins and reserveDetail.userRiskLevel is only a fallback.
            // showRules has already run above, so the fallback reaches the create and submit
            // requests but not this load's rules text.
            if (StringUtils.isEmpty(riskLevel) && reserveDetail != null && StringUtils.isNotEmpty(reserveDetail.userRiskLevel)) {
                riskLevel = reserveDetail.userRiskLevel;
            }

            // Without an explicit argument, the coin flag follows the cached bonus choice, which
            // may be null.
            if (!hasUseCoinArg) {
                isUseCoin = this.isUseBonus;
            }
        }
    }

    /**
     * Reads the options saved for this user and plan type. The Booleans default to null, so an
     * option that was never cached stays null: it neither overrides a rule's server availability
     * nor gets sent.
     */
    private void loadRiskCache() {
        riskLevel = DefaultStorage.getInstance2().getString(buildCacheKey("riskLevel"));
        riskLevelContent = DefaultStorage.getInstance2().getString(buildCacheKey("riskLevelContent"));

        isUseBonus = DefaultStorage.getInstance2().getBoolean(buildCacheKey("isUseBonus"), (Boolean) null);
        isAutoInvest = DefaultStorage.getInstance2().getBoolean(buildCacheKey("isAutoInvest"), (Boolean) null);
        isCashAvailable = DefaultStorage.getInstance2().getBoolean(buildCacheKey("isCashAvailable"), (Boolean) null);
        isBuyInsurance = DefaultStorage.getInstance2().getBoolean(buildCacheKey("isBuyInsurance"), (Boolean) null);
    }

    /**
     * The key is name, user id and plan type joined, e.g. "riskLevel" with user "1001" and plan
     * "ZG" gives "riskLevel1001ZG".
     */
    private String buildCacheKey(String key) {
        return key + GlobalApp.user.getUserId() + bookingPlanType;
    }

    /**
     * These six fields are filled only by loadRiskCache, apart from riskLevel, which onDataLoaded
     * may also set.
     */
    private String riskLevelContent;
    private String riskLevel;
    private Boolean isUseBonus;
    private Boolean isAutoInvest;
    private Boolean isCashAvailable;
    private Boolean isBuyInsurance;

    /**
     * Callers guarantee reserveDetail is non-null. It draws each rule with a marker glyph, greyed
     * when unavailable, then appends the risk tip with stars when the tip splits into two parts.
     */
    private void showRules() {
        rulesView.setTypeface(GlobalApp.iconFont);
        String riskStarString = FinanceUtils.buildStarText(getActivity(), riskLevel);

        String[] ls = null;
        if (StringUtils.isNotEmpty(reserveDetail.riskTip)) {
            ls = reserveDetail.riskTip.split("\\$\\$");
        }

        if (reserveDetail.rules != null && reserveDetail.rules.size() > 0) {
            // Starts from the screen width less 30dp and subtracts the measured width of each
            // "glyph + space + name" to get the space left for gaps.
            float singeLineWith = AppStateCache.getInstance().getScreenWidth() - DensityUtil.dipToPixels(30);
            String strHe = getString(R.string.complete);
            for (int i = 0; i < reserveDetail.rules.size(); i++) {
                float f1 = new TextView(getActivity()).getPaint()
                        .measureText(strHe + " " + reserveDetail.rules.get(i).ruleName);
                singeLineWith = singeLineWith - f1;
            }
            float f2 = new TextView(getActivity()).getPaint().measureText(" ");
            // The gap is the remaining width over twice a space's width, rounded, minus 3. For
            // example, 300px left with 10px spaces gives round(15) - 3 = 12 spaces. A non-positive
            // result yields no gap.
            String spaceStr = spaces(Math.round((singeLineWith / (f2 * 2))) - 3);
            SpannableStringBuilder projectTypesBuilder = new SpannableStringBuilder();

            for (int i = 0; i < reserveDetail.rules.size(); i++) {
                ReserveDetailJsonDataModel.Rules rule = reserveDetail.rules.get(i);
                if (rule != null) {
                    // Cached choices override the server's availability for matching rule types.
                    // The rule objects in reserveDetail are changed in place, so the override
                    // stays on the model.
                    if (InvestOption.BUY_INSURANCE.getCode().equals(rule.type) && isBuyInsurance != null) {
                        rule.isAvailable = isBuyInsurance;
                    } else if (InvestOption.USE_BONUS.getCode().equals(rule.type) && this.isUseBonus != null) {
                        rule.isAvailable = this.isUseBonus;
                    } else if (InvestOption.AUTO_INVEST.getCode().equals(rule.type) && isAutoInvest != null) {
                        rule.isAvailable = isAutoInvest;
                    } else if (InvestOption.CASH_AVAILABLE.getCode().equals(rule.type) && isCashAvailable != null) {
                        rule.isAvailable = isCashAvailable;
                    }

                    // With exactly three rules the gap goes before each rule after the first; with
                    // two rules it goes after each rule (below); other counts get no gaps.
                    if (reserveDetail.rules.size() == 3 && i > 0) {
                        projectTypesBuilder.append(spaceStr);//使用空格分割
                    }

                    // Available rules use the stronger colors and unavailable ones are greyed; the
                    // layout is otherwise identical.
                    if (rule.isAvailable) {
                        FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, strHe, R.color.color_weak_4, 13);
                        projectTypesBuilder.append(" ");
                        FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, rule.ruleName, R.color.color_strong_2, 13);
                        if (reserveDetail.rules.size() == 2) {
                            projectTypesBuilder.append(spaceStr);//使用空格分割
                        }
                    } else {
                        FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, strHe, R.color.garrira_color_c1c9cf, 13);
                        projectTypesBuilder.append(" ");
                        FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, rule.ruleName, R.color.garrira_color_9DACB6, 13);
                        if (reserveDetail.rules.size() == 2) {
                            projectTypesBuilder.append(spaceStr);//使用空格分割
                        }
                    }
                }
            }

            // The risk tip is only shown when it splits into exactly two parts; the stars and risk
            // level content go between them, and are skipped when no star text was built.
            if (ls != null && ls.length == 2) {
                projectTypesBuilder.append("\n\n");
                FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, ls[0], R.color.color_common_1, 13);
                if (StringUtils.isNotEmpty(riskStarString)) {
                    projectTypesBuilder.append(" ");
                    FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, riskStarString, R.color.color_star, 13);
                    projectTypesBuilder.append(" ");
                    if (StringUtils.isNotEmpty(riskLevelContent)) {
                        FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, riskLevelContent + "", R.color.color_common_1, 13);
                    }
                }
                FinanceUtils.appendColoredText(getActivity(), projectTypesBuilder, ls[1], R.color.color_common_1, 13);
            }
            rulesView.setText(projectTypesBuilder);
            rulesView.setVisibility(View.VISIBLE);
        } else {
            rulesView.setVisibility(View.GONE);
        }


    }

    /**
     * Returns an empty string for zero or negative counts, so a crowded row simply gets no
     * padding.
     */
    private String spaces(int n) {
        if (n <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < n; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        if (R.id.btn_reserve == v.getId()) { //提交预约按钮
            ReserveInvestTracker.trackProductView(getScreenName(), "book_confirm", bookingPlanType);
            // The click is tracked before the create request starts.
            submitBooking();
        } else if (R.id.insurance_fee == v.getId()) {
            if (confirmModel != null) {
                showTip("", confirmModel.insuranceFeeTip);
            }
        } else if (R.id.reserve_fee == v.getId()) {
            if (confirmModel != null) {
                showTip("", confirmModel.feeDesc);
            }
        } else if (v.getId() == R.id.sign_protocols) { //签署协议按钮
            // Requires the risk tip content from the confirmation. The "reserve_invest" back tag
            // makes the protocols screen return through onBackToTarget, which marks the row
            // signed.
            if (confirmModel != null && confirmModel.riskTipContent != null) {
                ReserveInvestTracker.trackProductView(getScreenName(), "sign_doc", null);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSigned", isSigned);
                bundle.putString("readSignBtn", confirmModel.riskTipContent.readSignBtn);
                bundle.putString("", confirmModel.riskTipContent.riskTip);
                bundle.putString("signTitle", confirmModel.riskTipContent.signTitle);
                bundle.putSerializable("items", (ArrayList) confirmModel.riskTipContent.items);
                bundle.putString("backTag", "reserve_invest");
                bundle.putString("screenName", "invest_book_confirm_sign_doc");
                JumpRouter.with(getActivity()).withBundle(bundle).jumpTo(ProductProtocolsConfirmFragment.class);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Empty content shows nothing. Content starting with "0|" goes to ResponseHandler as a
     * message; anything else opens a TipFragment dialog with the given title and content.
     */
    private void showTip(String title, String content) {
        if (StringUtils.isNotEmpty(content)) {
            if (content.startsWith("0|")) {
                ResponseHandler.create(getActivity(), 1).showMessage(content);
            } else {
                TipFragment dialogFragment = new TipFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("contentStr", content);
                dialogFragment.setArguments(bundle);
                dialogFragment.showDialog(getActivity().getSupportFragmentManager(),
                        dialogFragment.getClass().getName());
            }
        }
    }

    /**
     * Asks for payment info for the real order amount and binds the result to the widget. The
     * widget's show listener calls it with fromRetryOtp false.
     */
    protected void loadPaymentInfo(boolean fromRetryOtp) {
        reservePresenter.loadInvestPayment(new ModelCallback() {
            @Override
            public void onResult(JsonModel model) {
                if (model != null) {
                    paymentModel = (ProductInvestPaymentJsonDataModel) model;
                }
                // Binding also happens when the result is null, passing whatever payment model was
                // already held.
                if (loadingView != null) {
                    loadingView.bindPaymentData(paymentModel);
                }
            }
        }, orderNo, confirmModel.realOrderAmount, fromRetryOtp, bookingPlanType);
    }

    /**
     * Pulls the KYC check result out of the create response and copies trdSid into it as the
     * widget's sid. Only the codes "01", "02" and "03" take the risk path; any other code or
     * missing data shows the plain widget.
     */
    private void handleCreateResult(JsonModel jsonModel) {
        ProductRiskJsonDataModel riskModel = null;
        if (jsonModel != null) {
            ReserveCreateJsonDataModel model = (ReserveCreateJsonDataModel) jsonModel;
            if (model.data != null) {
                if (model.data.kycCheckResult != null && model.data.kycCheckResult.data != null) {
                    model.data.kycCheckResult.data.sid = model.data.trdSid;
                }
                riskModel = model.data.kycCheckResult;
            }
        }

        if (riskModel != null && riskModel.data != null &&
                ("01".equals(riskModel.data.code)
                        || "02".equals(riskModel.data.code)
                        || "03".equals(riskModel.data.code))) {
            showRiskDialog(riskModel);
        } else {
            showRiskDialog((ProductRiskJsonDataModel) null);
        }
    }

    /**
     * Builds a fresh widget on every call and replaces loadingView. The risk path also gets
     * interception, the payment presenter, the risk model, sid and productId. Both paths ask for a
     * password, check the account and use the real order amount.
     */
    private void showRiskDialog(ProductRiskJsonDataModel riskModel) {
        loadingView = new PaymentConfirmWidget(getActivity(), addressContainer);

        if (riskModel != null) {
            loadingView.setInterceptEnabled(true);

            loadingView.setPresenter(paymentPresenter);
            loadingView.setRiskModel(riskModel);
            loadingView.setSid(riskModel.data.sid);
            loadingView.setProductId(productId);
        }
        loadingView.setShowPassword(true);
        loadingView.setCheckAccount(true);

        loadingView.setAmount(confirmModel.realOrderAmount);

        loadingView.setOnBackListener(new PaymentConfirmWidget.OnBackListener() {
            @Override
            public void onBack() {
                //统计型点击
                EventTracker.trackEvent("invest_book_type" +
                        (bookingPlanType == null ? "" : "||" + bookingPlanType));
            }

        });

        // An empty listener; no safe-click callback is overridden.
        loadingView.setSafeClickListener(new PaymentConfirmWidget.SafeClickListener() {
        });

        loadingView.setOnDisplayListener(new PaymentConfirmWidget.OnDisplayListener() {
            @Override
            public void onDisplay() {
                EventTracker.trackEvent("invest_book_pay");
            }
        });

        // Payment info is reloaded each time the widget is shown, which also feeds the OTP
        // decision below.
        loadingView.setOnShowListener(new PaymentConfirmWidget.OnShowListener() {
            @Override
            public void onShow() {
                loadPaymentInfo(false);
            }
        });

        // Returns null, so no OTP step, unless the payment model is loaded and requires OTP.
        // Otherwise it builds a helper, flagged by whether the plan is PE, and requests the OTP
        // immediately.
        loadingView.setOtpHelperFactory(new PaymentConfirmWidget.OtpHelperFactory() {
            @Override
            public OtpVerifier create(View confirmView) {
                if (paymentModel != null && "1".equals(paymentModel.isNeedOtp)) {
                    payOtpHelper = new PayOTPHelper(getActivity(), confirmView);
                    if (LoanType.PE.getCode().equals(bookingPlanType)) {
                        payOtpHelper.setSpecialInfo(paymentModel.otpChannel, true,
                                "1".equals(paymentModel.isSetPassword),
                                amount, confirmModel.productName);
                    } else {
                        payOtpHelper.setSpecialInfo(paymentModel.otpChannel, false,
                                "1".equals(paymentModel.isSetPassword),
                                amount, confirmModel.productName);
                    }
                    payOtpHelper.sendGetOTPVerifyInfo(false);
                    return payOtpHelper;
                }
                return null;
            }
        });

        // Stores the chosen method so onWebMessage can include it in the submit body.
        loadingView.setOnPayDataListener(new PaymentConfirmWidget.OnPayDataListener() {
            @Override
            public void onPayData(String code) {
                paymentMethod = code;
            }
        });

        // The entered password goes to runScript; the tracking call follows.
        loadingView.setOnPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
            @Override
            public void onPasswordSubmit(String password) {
                ReserveConfirmFragment.this.runScript(password);
                //统计需要
                ReserveInvestTracker.trackProductView("invest_book_pay", "pay", bookingPlanType);
            }
        });

        loadingView.show();
    }

    /**
     * Builds the create request. bookingPlanId goes in only for plans other than ZG and PE.
     * org.json removes a key put with a null value, so never-cached options are simply absent. A
     * JSONException only prints its trace, and no request is made.
     */
    private void submitBooking() {
        //创建预约
        try {
            JSONObject body = new JSONObject();
            JSONObject extPlanInfo = new JSONObject();

            body.put("amount", amount);
            body.put("bookingPlanType", bookingPlanType);
            body.put("", orderNo);
            body.put("extPlanInfo", extPlanInfo);

            if (!LoanType.ZG.getCode().equals(bookingPlanType) && !LoanType.PE.getCode().equals(bookingPlanType)) {
                extPlanInfo.put("bookingPlanId", bookingPlanId);
            }

            if (reserveDetail != null && reserveDetail.bookingAdviceDTO != null) {
                extPlanInfo.put("termFrom", reserveDetail.bookingAdviceDTO.adviceAppointmentInvestPeriodLower);
                extPlanInfo.put("termTo", reserveDetail.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper);
                extPlanInfo.put("termUnit", reserveDetail.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit);
                extPlanInfo.put("interestRate", reserveDetail.bookingAdviceDTO.adviceAppointmentInterestRate);
                extPlanInfo.put("maxInterestRate", reserveDetail.bookingAdviceDTO.adviceAppointmentInterestRateUpper);
            }

            extPlanInfo.put("productId", productId);
            extPlanInfo.put("isUseCoin", isUseCoin);
            extPlanInfo.put("isAutoConfirm", isAutoInvest);
            extPlanInfo.put("isCashable", isCashAvailable);
            extPlanInfo.put("isBuyInsurance", isBuyInsurance);

            extPlanInfo.put("riskLevel", riskLevel);

            reservePresenter.createReserve(new ModelCallback() {
                @Override
                public void onResult(final JsonModel jsonModel) {
                    // When an account must be opened, the create result is handled only after that
                    // call returns, whatever its result.
                    if ("true".equals(confirmModel.isNeedOpenPafAccount)) {
                        reservePresenter.openPafAccount(new ModelCallback() {
                            @Override
                            public void onResult(JsonModel openResult) {
                                // the create result is handled once the account has been opened
                                handleCreateResult(jsonModel);
                            }
                        }, orderNo);
                    } else {
                        handleCreateResult(jsonModel);
                    }

                }
            }, body);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onWebMessage(String password) {

        try {
            JSONObject body = new JSONObject();
            JSONObject extPlanInfo = new JSONObject();

            body.put("amount", amount);
            body.put("bookingPlanType", bookingPlanType);
            body.put("", orderNo);

            body.put("paymentMethod", paymentMethod == null ? "" : paymentMethod);

            body.put("password", password);
            body.put("extPlanInfo", extPlanInfo);
            body.put("recommender", recommenderEdit.getEditString().trim());

            extPlanInfo.put("bookingPlanId", bookingPlanId);

            if (reserveDetail != null && reserveDetail.bookingAdviceDTO != null) {
                extPlanInfo.put("termFrom", reserveDetail.bookingAdviceDTO.adviceAppointmentInvestPeriodLower);
                extPlanInfo.put("termTo", reserveDetail.bookingAdviceDTO.adviceAppointmentInvestPeriodUpper);
                extPlanInfo.put("termUnit", reserveDetail.bookingAdviceDTO.adviceAppointmentInvestPeriodUnit);
                extPlanInfo.put("interestRate", reserveDetail.bookingAdviceDTO.adviceAppointmentInterestRate);
                extPlanInfo.put("maxInterestRate", reserveDetail.bookingAdviceDTO.adviceAppointmentInterestRateUpper);
            }

            extPlanInfo.put("productId", productId);
            extPlanInfo.put("isUseCoin", isUseCoin);
            extPlanInfo.put("isAutoConfirm", isAutoInvest);
            extPlanInfo.put("isCashable", isCashAvailable);
            extPlanInfo.put("isBuyInsurance", isBuyInsurance);

            extPlanInfo.put("riskLevel", riskLevel);

            // OTP fields go in only when the OTP factory created a helper.
            if (payOtpHelper != null) {
                body.put("", payOtpHelper.getOtpType());
                body.put("otpValidationCode", payOtpHelper.getOtpCode());
            }

            if (paymentModel != null) {
                body.put("isSetPassword", paymentModel.isSetPassword);
            }

            reservePresenter.submitReserve(new ModelCallback() {
                @Override
                public void onResult(JsonModel jsonModel) {
                    // A null result leaves the widget open. On success the widget is dismissed and
                    // the success screen gets the result, rate request id and plan type.
                    if (jsonModel != null) {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                        ProductInvestSuccessJsonDataModel model =
                                (ProductInvestSuccessJsonDataModel) jsonModel;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", model);
                        bundle.putString("rate_request_id", rateRequestId);
                        bundle.putString("bookingPlanType", bookingPlanType);
                        JumpRouter.with(ReserveConfirmFragment.this).withBundle(bundle).jumpTo(ProductApplySuccessFragment2.class);

                    }
                }
            }, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (null != backModel) {
            String tag = backModel.getTag();
            if ("reserve_invest".equals(tag)) {
                if (signProtocolsItem != null && signProtocolsItem.getVisibility() == View.VISIBLE) {
                    signProtocolsItem.setTitle(confirmModel.hadReadSign);
                    signProtocolsItem.setTitleColor(getResources().getColor(R.color.color_strong_2));
                    signProtocolsItem.setValue("");

                    isSigned = true;
                    reserveButton.setEnabled(true);
                }
            }
        }
        super.onBackToTarget(backModel);
    }

    @Override
    public String getScreenName() {
        return "invest_book_confirm" +
                (bookingPlanType == null ? "" : "||" + bookingPlanType);
    }
}
