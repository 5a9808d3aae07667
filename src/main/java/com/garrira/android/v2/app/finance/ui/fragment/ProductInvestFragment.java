/*
 * Drives an investment confirmation screen. It reads the product, amount and optional split orders
 * from the fragment arguments, has an InvestPresenter3 load the invest detail, and onDataLoaded
 * fills the layout: amounts, tips, risk stars, contracts or protocols, personal and contact
 * fields, postal address and investor rows. Coin selection lives in two SparseBooleanArray fields,
 * indexed like detail.trade.coinDetails ("MORE") and detail.trade.onlyCoins ("ONLY").
 * refreshCoinState, the bonus popup, buildCouponText and prepareSubmit all read or write them.
 * Tapping invest either goes straight to prepareSubmit, or first posts the contact form through
 * submitInvest, whose callback locks the inputs and then calls prepareSubmit; startPayment hands a
 * ProductInvestParams built from this state to InvestPaymentController. Results from the address
 * manager and protocol pages come back through onBackToTarget.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.account.RuleSet;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.invest.PointsPayment;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.widget.NameValueLineView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通投资页面
 */
public class ProductInvestFragment extends InvestFlowBaseFragment {
    /**
     * Gates the invest button together with agreeCheckBox. bindAddress sets it false only when the
     * address section is open and shows a defaultDisplay; it is true otherwise, and restoreAddress
     * sets it true once an address comes back.
     */
    protected boolean addressValid;
    /**
     * JSON text of the chosen postal address. bindAddress builds it from detail.address and
     * restoreAddress replaces it. It is passed to the address manager page, and while addressValid
     * holds it overrides productStatus in buildPayParams.
     */
    protected String addressJson;
    /**
     * True only when the arguments carried a non-empty splitOrderList; it switches detail loading,
     * totals, display, submit and success-page arguments to the split variants.
     */
    protected boolean hasSplitOrders;
    /**
     * Parallel to splitAmounts and to splitOrders: index i of each array belongs to the same
     * order.
     */
    protected String[] splitSids;
    protected String[] splitAmounts;
    /**
     * Sales area from the arguments; requestSingleInvest appends it to the category, and
     * buildPayParams sends it as the subtitle.
     */
    protected String salesArea;
    private Button investButton;
    private LinearLayout projectLayout;
    private LinearLayout agreementLayout;
    private LinearLayout securityLayout;
    private LinearLayout declarationLayout;
    private RelativeLayout productFields;
    private RelativeLayout projectFields;
    private TextView contractTipView;
    private TextView productTitleView;
    private TextView agreementView;
    private TextView topTipView;
    private TextView projectTitleView;
    private TextView investLabelView;
    private TextView deductLabelView;
    private TextView investValueView;
    private TextView couponValueView;
    private TextView bottomTipView;
    private TextView paymentTipView;
    private TextView tipArrowView;
    private TextView importantTipView;
    private TextView securityStarView;
    private TextView securityContentView;
    private TextView declarationView;
    private TextView pePoundageValueView;
    private RelativeLayout postAddressLayout;
    private LinearLayout investerLayout;
    private View insuranceAmountLayout;
    private TextView insuranceAmountView;
    /**
     * Split orders passed in by the previous page; read once in onViewCreated to fill the parallel
     * arrays.
     */
    private List<ProductInvestPreCheckJsonDataModel.SplitOrder> splitOrders;
    /**
     * Sum of the parsed split amounts. It is first summed from the arguments, then re-summed from
     * detail.splitOrderList by sumSplitAmounts when that list is present. Empty amounts are
     * skipped; a non-numeric amount makes Double.parseDouble throw NumberFormatException.
     */
    private double splitTotalAmount;
    private RelativeLayout investAmountLayout;
    /**
     * Created only when the "promo" argument is non-empty; every use checks it for null first.
     */
    private PointsPayment promoHandler;
    private CustomTextItem areaChooseItem;
    private CustomTextItem signAreaItem;
    /**
     * Keys of the sign region set; stays null unless proCity.signProvinceList yields a RuleSet.
     */
    private ArrayList<String> signProvinces = null;
    private RelativeLayout personalFields;
    private View personalFieldsTopLine;
    private View personalFieldsBottomLine;
    private TextView securityTitleView;
    /**
     * Running state threaded through FinanceUtils.addTagViewsWithHint for the product fields and
     * then the project fields; the returned value is then passed to addTagViews for the personal
     * fields. It starts at 1.
     */
    private int itemState = 1;
    private CustomTextItem signProtocolsItem;
    private String tradeChannel;
    /**
     * Number of coins in both lists counted by refreshCoinState, whether selected or not; zero
     * makes buildCouponText return "无可用".
     */
    private int coinCount;
    private TextView pePoundageTitleView;
    private BasicEditItem emailItem;
    private BasicEditItem addressItem;
    private BasicEditItem recommenderItem;
    private LuFormLayout contactLayout;
    private CheckBox agreeCheckBox;
    /**
     * Indexed like detail.trade.coinDetails and keyed "MORE" for the popup; null until
     * refreshCoinState or a popup confirm sets it.
     */
    private SparseBooleanArray moreCoinSelected;
    /**
     * Indexed like detail.trade.onlyCoins and keyed "ONLY" for the popup; null until
     * refreshCoinState or a popup confirm sets it.
     */
    private SparseBooleanArray onlyCoinSelected;
    private View detailBgLayout;
    private View pePoundageLayoutView;
    protected InvestPresenter3 investPresenter;
    protected RelativeLayout bonusChooseLayout;
    protected TextView investTotalView;
    /**
     * Loaded detail model; null until onDataLoaded casts the response, and most click handlers and
     * submit steps dereference it.
     */
    protected ProductInvestDetailJsonDataModel detail;
    protected String sid;
    protected String productId;
    protected String productName;
    protected String fromSource;
    protected String hasInsurance;
    protected String productCategory;
    protected String coinNumList;
    protected String companyName;
    protected String companyPhone;
    protected String companyServiceTime;
    protected String productType;
    protected String subProductCategory;
    protected String productCode;
    protected String amount;

    /**
     * Set by lockInputs after the contact form was posted; from then on the invest button skips
     * the form and goes to prepareSubmit unless autoCheck is on.
     */
    private boolean submitted = false;
    /**
     * Used only for six-prefixed categories, so that the first onFinished keeps its own message.
     */
    private boolean firstStatus = true;
    /**
     * Total currency value of the selected coins, subtracted from the displayed total.
     * refreshCoinState only overwrites it when the selected sum is above zero; the popup confirm
     * always overwrites it.
     */
    private int couponDeduction = 0;
    /**
     * Rebuilt on every prepareSubmit call and sent as a JSONArray in the pay params.
     */
    protected List<String> coinNums = new ArrayList<String>();
    StringBuilder coinNumBuilder = null;
    /**
     * Region data for the area picker; built from proCity.locationProvinceList and left null when
     * that list is absent.
     */
    private RuleSet locationRegions = null;
    /**
     * Read from the recommender field in prepareSubmit only while that field is visible; sent as
     * protocolTitle.
     */
    protected String recommenderCode = "";
    /**
     * In split mode these hold the index of the amount shown once and of the amount repeated; both
     * stay 0 when all amounts are equal. multiIndex is also sent as requestCode.
     */
    protected int singleIndex = 0;
    protected int multiIndex = 0;
    private ArrayList<String> autoCheckRegions = null;
    /**
     * Taken from xzConfig.autoCheck equal to "true". When set, region preselection is skipped and
     * the invest button posts the contact form without validating it.
     */
    private boolean autoCheck = false;
    /**
     * Set when the protocol page returns with the "product_invest" back tag; passed back to that
     * page as "isSigned".
     */
    private boolean signed = false;

    /**
     * Sets FLAG_SECURE on the host window, so the window content is excluded from screenshots and
     * non-secure displays; the flag only exists from API 11, hence the version check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Inflates the layout into the given container and binds all views before any detail arrives.
     * The back tag "product_invest" is the same tag given to the protocol page and checked in
     * onBackToTarget.
     */
    @Override
    public void initContent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.product_invest_layout, container);
        bindViews(view);

        // 设置后退标签
        setBackCustomTag("product_invest");
    }

    /**
     * Looks up every view into fields that onDataLoaded and the click handlers use later, and
     * wires clicks to this fragment's onClick. It ends with the onViewsBound hook.
     */
    private void bindViews(View view) {
        detailBgLayout = view.findViewById(R.id.product_invest_detail_bg_ll);
        productTitleView = (TextView) view.findViewById(R.id.title);
        agreementView = (TextView) view.findViewById(R.id.agreement);
        emailItem = (BasicEditItem) view.findViewById(R.id.email);
        addressItem = (BasicEditItem) view.findViewById(R.id.address);
        recommenderItem = (BasicEditItem) view.findViewById(R.id.recommender);
        addressContainer = view.findViewById(R.id.root_view);
        securityLayout = (LinearLayout) view.findViewById(R.id.security_layout);
        securityTitleView = (TextView) view.findViewById(R.id.security_title);
        projectLayout = (LinearLayout) view.findViewById(R.id.project_layout);
        productFields = (RelativeLayout) view.findViewById(R.id.product_fields);
        projectFields = (RelativeLayout) view.findViewById(R.id.project_fields);
        personalFields = (RelativeLayout) view.findViewById(R.id.personal_fields);
        personalFieldsTopLine = view.findViewById(R.id.personal_fields_top_line);
        personalFieldsBottomLine = view.findViewById(R.id.personal_fields_bottom_line);
        bonusChooseLayout = (RelativeLayout) view.findViewById(R.id.bonus_choose_layout);
        areaChooseItem = (CustomTextItem) view.findViewById(R.id.area_choose_layout);
        // Left-aligns the right-hand text of both area items so that long region strings read from
        // the start.
        areaChooseItem.getRightTextView().setGravity(Gravity.LEFT);
        signAreaItem = (CustomTextItem) view.findViewById(R.id.sign_area_choose_layout);
        signAreaItem.getRightTextView().setGravity(Gravity.LEFT);
        contactLayout = (LuFormLayout) view.findViewById(R.id.contact_layout);
        agreementLayout = (LinearLayout) view.findViewById(R.id.agreement_layout);
        declarationLayout = (LinearLayout) view.findViewById(R.id.declaration_layout);
        // Agreement and declaration stay hidden until the detail has contracts or disclaimer text.
        agreementLayout.setVisibility(View.GONE);
        declarationLayout.setVisibility(View.GONE);
        declarationView = (TextView) view.findViewById(R.id.declaration);


        signAreaItem.setOnClickListener(this);
        bonusChooseLayout.setOnClickListener(this);
        areaChooseItem.setOnClickListener(this);
        investButton = (Button) view.findViewById(R.id.btn_invest);
        investButton.setOnClickListener(this);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.chkEnable);
        // The button is enabled only when the box is checked and addressValid holds. For example,
        // an open address section with no address yet leaves the button disabled even after
        // checking the box.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                hideKeyboard();
                if (checked && addressValid) {
                    investButton.setEnabled(true);
                } else {
                    investButton.setEnabled(false);
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });
        topTipView = (TextView) view.findViewById(R.id.top_tip_info);
        paymentTipView = (TextView) view.findViewById(R.id.payment_tip);

        projectTitleView = (TextView) view.findViewById(R.id.project_title);

        investAmountLayout = (RelativeLayout) view.findViewById(R.id.invest_amount_layout);
        investLabelView = (TextView) view.findViewById(R.id.invest_label1);
        deductLabelView = (TextView) view.findViewById(R.id.invest_label2);
        // Default coupon label; onDataLoaded may replace it with the server deductLabel or the
        // split-order text.
        CouponTextUtils.setCouponText(getActivity(), R.string.text_invest_coupon_pay, deductLabelView);
        investValueView = (TextView) view.findViewById(R.id.invest_value1);
        couponValueView = (TextView) view.findViewById(R.id.invest_value2);
        tipArrowView = (TextView) view.findViewById(R.id.tip_arrow);
        // The icon font renders the arrow glyph here and the star text set later in showRiskLevel.
        Typeface iconFont = GlobalApp.iconFont;
        tipArrowView.setText(getString(R.string.account_jiantouyou));
        tipArrowView.setTypeface(iconFont);
        investTotalView = (TextView) view.findViewById(R.id.invest_value3);
        bottomTipView = (TextView) view.findViewById(R.id.bottom_tip_info);
        importantTipView = (TextView) view.findViewById(R.id.important_tip);
        contractTipView = (TextView) view.findViewById(R.id.tv_contract_tip);
        securityStarView = (TextView) view.findViewById(R.id.security_star);
        securityStarView.setTypeface(iconFont);
        securityContentView = (TextView) view.findViewById(R.id.security_content);

        pePoundageLayoutView = view.findViewById(R.id.pe_poundage_layout);
        pePoundageTitleView = (TextView) view.findViewById(R.id.pe_poundage_title);
        pePoundageValueView = (TextView) view.findViewById(R.id.pe_poundage_value);

        postAddressLayout = (RelativeLayout) view.findViewById(R.id.post_address_layout);
        postAddressLayout.setOnClickListener(this);
        investerLayout = (LinearLayout) view.findViewById(R.id.invester_layout);
        insuranceAmountLayout = view.findViewById(R.id.insurance_amount_layout);
        insuranceAmountView = (TextView) view.findViewById(R.id.insurance_amount);

        signProtocolsItem = (CustomTextItem) view.findViewById(R.id.sign_protocols);
        signProtocolsItem.setOnClickListener(this);

        onViewsBound();
    }

    /**
     * Reads the arguments and picks one load path. A non-empty split list fills the parallel
     * arrays and total, then requests split detail. Otherwise a non-empty sid requests single
     * detail. With neither, nothing is requested and detail stays null. Without arguments no back
     * target is set either, but the view is still tracked.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sid = bundle.getString("sid");
            productCode = bundle.getString("productCode");
            productId = bundle.getString("productId");
            productCategory = bundle.getString("productCategory");
            subProductCategory = bundle.getString("subProductCategory");
            companyName = bundle.getString("companyName");
            companyPhone = bundle.getString("companyPhone");
            companyServiceTime = bundle.getString("companyServiceTime");
            productType = bundle.getString("productType");
            amount = bundle.getString("amount");
            fromSource = bundle.getString("from");
            hasInsurance = bundle.getString("hasInsurance");
            salesArea = bundle.getString("salesArea");
            handlePromo(bundle);
            tradeChannel = bundle.getString("tradeChannel");
            // Unchecked cast: the "splitOrderList" extra must be an ArrayList of SplitOrder, or
            // this throws ClassCastException.
            splitOrders = (ArrayList<ProductInvestPreCheckJsonDataModel.SplitOrder>) bundle.getSerializable("splitOrderList");

            if (splitOrders != null && splitOrders.size() > 0) {
                hasSplitOrders = true;
                splitAmounts = new String[splitOrders.size()];
                splitSids = new String[splitOrders.size()];
                for (int i = 0; i < splitOrders.size(); i++) {
                    ProductInvestPreCheckJsonDataModel.SplitOrder splitOrder = splitOrders.get(i);
                    splitAmounts[i] = splitOrder.amount;
                    splitSids[i] = splitOrder.sid;
                    // Example: amounts "1000", "1000" and "500" give splitTotalAmount 2500; an
                    // order with an empty amount adds nothing.
                    if (StringUtils.isNotEmpty(splitOrder.amount)) {
                        splitTotalAmount += Double.parseDouble(splitOrder.amount);
                    }
                }
                jumpToInvest();
            } else if (StringUtils.isNotEmpty(sid)) {
                requestSingleInvest();
            }
            setBackTarget();
        }
        TrackingHelper.trackProductView(getScreenName(), productId);
    }

    /**
     * Parses the "promo" rule into a PointsPayment; it is later used for the deduction display and
     * to forward payment callbacks.
     */
    protected void handlePromo(Bundle bundle) {
        String promo = bundle.getString("promo");
        if (StringUtils.isNotEmpty(promo)) {
            promoHandler = new PointsPayment();
            promoHandler.parseRule(promo);
        }
    }

    /**
     * Creates the presenter with this fragment as its view and requests the split detail with the
     * parallel amount and sid arrays. The presenter is kept because postInvest reuses it for the
     * address submit.
     */
    protected void jumpToInvest() {
        investPresenter = new InvestPresenter3(this, getActivity());
        investPresenter.splitOrderInvestDetail(productId, splitAmounts, splitSids, hasInsurance, productCode, tradeChannel);
    }

    /**
     * Builds the category sent with the detail request. For example, category "A" with sales area
     * "B" becomes "A$$B". An empty sales area, or one equal to the text "null", leaves the
     * category as is, and the productCategory field itself never changes here.
     */
    protected void requestSingleInvest() {
        String tempProductCategory = productCategory;
        if (StringUtils.isNotEmpty(tempProductCategory) && StringUtils.isNotEmpty(salesArea) && !"null".equals(salesArea)) {
            tempProductCategory = tempProductCategory + "$$" + salesArea;
        }
        investPresenter = new InvestPresenter3(this, getActivity());
        investPresenter.getInvestDetail(productId, amount, sid, hasInsurance, productCode, tempProductCategory, tradeChannel);
    }

    /**
     * Picks the back destination by category: the lc check first, then subcategory "80602"; with
     * neither, no back model is set.
     */
    protected void setBackTarget() {
        if (FinanceUtils.isLc(productCategory)) {
            setBackModel(new BackModel("lc_detail_page").setCustomTag(true));
        } else if (StringUtils.isNotEmpty(subProductCategory) && ("80602").equals(subProductCategory)) {
            setBackModel(new BackModel("step_finance_2_detail_page").setCustomTag(true));
        }
    }


    /**
     * For six-prefixed categories the first call keeps its message, and every later call replaces
     * it with "核保中". For example, a second failure reports that text instead of the server
     * message. Other categories pass through unchanged.
     */
    @Override
    public void onFinished(boolean success, String errorMessage) {
        if (FinanceUtils.isSixPrefixed(productCategory)) {
            if (!firstStatus) {
                errorMessage = "核保中";
            }
            firstStatus = false;
        }
        super.onFinished(success, errorMessage);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    /**
     * A null response returns before the background is shown. A missing product or extra returns
     * after the background is visible, leaving the views empty. The steps run in this order
     * because the coin refresh rewrites the totals set just above, and bindProductExtras needs the
     * category as overridden below.
     */
    @Override
    protected void onDataLoaded(JsonModel response) {

        if (null == response) {
            return;
        } else {
            detailBgLayout.setVisibility(View.VISIBLE);
        }
        detail = (ProductInvestDetailJsonDataModel) response;
        if (detail.product == null || detail.product.extra == null) {
            return;
        }
        productTitleView.setText(detail.product.extra.name);
        productName = detail.product.name;
        // A non-empty server category replaces the one from the arguments; the later category
        // checks and tracking use the new value.
        if (StringUtils.isNotEmpty(detail.product.extra.productCategory)) {
            productCategory = detail.product.extra.productCategory;
        }
        titleView.setTitle(detail.product.extra.productViewBarTitle);
        investButton.setText(detail.product.extra.confirmBtnTitle);
        // The insurance row appears only when an amount is given, formatted through NumberUtils
        // with "元" appended.
        if (StringUtils.isNotEmpty(detail.product.extra.insuranceAmount)) {
            insuranceAmountLayout.setVisibility(View.VISIBLE);
            insuranceAmountView.setText(NumberUtils.getFormatter(2, true).format(detail.product.extra.insuranceAmount) + "元");
        }
        if (StringUtils.isNotEmpty(detail.product.extra.topTip)) {
            topTipView.setVisibility(View.VISIBLE);
            topTipView.setText(detail.product.extra.topTip);
        }
        if (StringUtils.isNotEmpty(detail.product.extra.paymentTip)) {
            paymentTipView.setVisibility(View.VISIBLE);
            paymentTipView.setText(detail.product.extra.paymentTip);
        }
        // Each bottom tip is followed by a newline, so the joined text ends with one.
        if (detail.product.extra.bottomTip != null && detail.product.extra.bottomTip.size() > 0) {
            bottomTipView.setVisibility(View.VISIBLE);
            StringBuilder tipBuilder = new StringBuilder("");
            for (String tip : detail.product.extra.bottomTip) {
                tipBuilder.append(tip).append("\n");
            }
            bottomTipView.setText(tipBuilder);
        }
        if (StringUtils.isNotEmpty(detail.product.extra.importantTip)) {
            importantTipView.setText(detail.product.extra.importantTip);
            importantTipView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(detail.product.extra.insuranceTip)) {
            contractTipView.setVisibility(View.VISIBLE);
            contractTipView.setText(detail.product.extra.insuranceTip);
        }
        investLabelView.setText(detail.product.extra.investAmountLabel);
        // The deduct row shows only with a deduct label. In split mode a fixed label replaces it,
        // since coins apply only to the first order, and both labels are recolored.
        if (StringUtils.isNotEmpty(detail.product.extra.deductLabel)) {
            bonusChooseLayout.setVisibility(View.VISIBLE);
            if (hasSplitOrders) {
                deductLabelView.setText("投资券仅抵扣第一份");
                deductLabelView.setTextColor(getResources().getColor(R.color.color_common_2));
                investLabelView.setTextColor(getResources().getColor(R.color.color_common_2));
            } else {
                deductLabelView.setText(detail.product.extra.deductLabel);
            }
        }

        // Split display: amounts are compared as strings against index 0, and the first differing
        // index decides the split. If index 0 is smaller, that index is the repeated one
        // (multiIndex); otherwise it is the single one (singleIndex). For example,
        // "1000","1000","500" gives singleIndex 2 and multiIndex 0, shown as "1000元 x 2份" and
        // "500元 x 1份". For "500","1000","1000", multiIndex is 1 and singleIndex 0.
        if (hasSplitOrders) {
            sumSplitAmounts();
            syncSplitCoinDetails();
            if (splitAmounts != null && splitAmounts.length > 0) {
                for (int i = 0; i < splitAmounts.length; i++) {
                    if (i > 0 && !splitAmounts[0].equals(splitAmounts[i])) {
                        float f1 = Float.parseFloat(splitAmounts[0]);
                        float f2 = Float.parseFloat(splitAmounts[i]);
                        if (f1 < f2) {
                            multiIndex = i;
                        } else {
                            singleIndex = i;
                        }
                        break;
                    }
                }
                investValueView.setText(NumberUtils.getFormatter(2, false).format(splitAmounts[multiIndex]) + "元 x "
                        + (splitAmounts.length - 1) + "份\n\n"
                        + NumberUtils.getFormatter(2, false).format(splitAmounts[singleIndex]) + "元 x 1份");
                investValueView.setTextColor(Color.parseColor("#333333"));
                // Raises the amount row to 80dp so that the two-line split text fits.
                investAmountLayout.getLayoutParams().height = DensityUtil.dp2px(80.0F);
            }
            // Pre-coupon total; refreshCoinState below rewrites it with the deduction applied when
            // any coins exist.
            investTotalView.setText(NumberUtils.getFormatter(2, true).format(splitTotalAmount));
        } else {
            // The amount argument wins. Otherwise totalAmountDisplay is used with its commas
            // stripped before formatting, so "1,000.00" is passed on as "1000.00".
            String amountValueText = "";
            if (StringUtils.isNotEmpty(amount)) {
                amountValueText = NumberUtils.getFormatter(2, true).format(amount) + "元";
            } else {
                amountValueText = NumberUtils.getFormatter(2, true).format(detail.trade.totalAmountDisplay.replaceAll(",", "")) + "元";
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(amountValueText);
            appendFeeText(ssb);
            investValueView.setText(ssb);
            investTotalView.setText(NumberUtils.getFormatter(2, true).format(detail.trade.totalAmountDisplay.replaceAll(",", "")));
        }
        // Must follow the total assignment above, because refreshInvestTotals inside it overwrites
        // investTotalView with the coupon subtracted.
        refreshCoinState();

        showRiskLevel();

        // Product items render as "key\nvalue" tags. The project items and project name go along
        // as hint data, and the returned itemState feeds the project and personal tag rows.
        List<ProductInvestDetailJsonDataModel.Product.Item> siItem = detail.product.item;
        List<ProductInvestDetailJsonDataModel.Project.Item> leftBidInfo = null;
        if (detail.project != null) {
            leftBidInfo = detail.project.item;
        }
        if (siItem != null && siItem.size() > 0) {
            int count = siItem.size();
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = siItem.get(i).key + "\n" + siItem.get(i).value;
            }
            itemState = FinanceUtils.addTagViewsWithHint(getActivity(), productFields, items, itemState, true, leftBidInfo,
                    detail.project == null ? "" : detail.project.name);
        }
        // The project block is shown only when the project has items and a non-empty name.
        if (leftBidInfo != null && leftBidInfo.size() > 0) {
            int count = leftBidInfo.size();
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = leftBidInfo.get(i).key + "\n" + leftBidInfo.get(i).value;
            }
            if (StringUtils.isNotEmpty(detail.project.name)) {
                projectLayout.setVisibility(View.VISIBLE);
                projectTitleView.setText(detail.project.name);
                itemState = FinanceUtils.addTagViewsWithHint(getActivity(), projectFields, items, itemState, false, null,
                        detail.project.name);
            }
        }

        // 温馨提示
        if (StringUtils.isNotEmpty(detail.product.extra.disclaimerContent)) {
            declarationLayout.setVisibility(View.VISIBLE);
            declarationView.setText(detail.product.extra.disclaimerContent);
        }

        // Private-equity products use the protocol sign item instead of contract links; the invest
        // button is then enabled from onBackToTarget once the protocols are signed.
        if (FinanceUtils.isPrivateEquity(productCategory)) {
            signProtocolsItem.setTitle(detail.product.extra.readSign);
            signProtocolsItem.setRightText(detail.product.extra.toSign);
            signProtocolsItem.setVisibility(View.VISIBLE);
        } else {
            // 合同
            if (detail.contract == null || detail.contract.size() <= 0) {
                // With no contracts the button is enabled here directly, without consulting the
                // agreement checkbox.
                investButton.setEnabled(true);
            } else {
                agreementLayout.setVisibility(View.VISIBLE);
                final List<LinkSpanUtils.LinkItem> links = new ArrayList<LinkSpanUtils.LinkItem>();
                for (ProductInvestDetailJsonDataModel.Contract contract : detail.contract) {
                    LinkSpanUtils.LinkItem linkItem = new LinkSpanUtils.LinkItem();
                    linkItem.url = contract.link;
                    linkItem.name = contract.name;
                    linkItem.enabled = contract.isDynamic;
                    links.add(linkItem);
                }
                // Each link's formatter tracks the tapped contract name by its position in links,
                // then returns the URL unchanged.
                LinkSpanUtils.setLinkText(getActivity(), agreementView, detail.product.extra.contractText, links, new LinkSpanUtils.LinkUrlFormatter() {
                    @Override
                    public String formatUrl(int position, String url) {
                        TrackingHelper.trackFinancialDetail(productId, links.get(position).name);
                        return url;
                    }
                });
            }
        }
        // Runs last so that itemState from the product and project rows is already final for the
        // personal rows.
        bindProductExtras();
    }

    /**
     * Appends a second line with the fee value, colored and drawn at 10dp, the span running from
     * the old text length to the new end. This runs before bindProductExtras, so the "--元"
     * placeholder written there is not yet in feeTypeValue on the first load.
     */
    protected void appendFeeText(SpannableStringBuilder ssb) {
        if (StringUtils.isNotEmpty(detail.product.extra.feeTypeValue)) {
            String s1 = "\n含手续费" + NumberUtils.getFormatter(2, true).format(detail.product.extra.feeTypeValue) + "元";
            int index = ssb.length();
            ssb.append(s1);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_common_1)), index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(10, true), index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Coins count only while coinSwitch is "0". Every coin adds to the count, and only selected
     * ones add their currency. For example, onlyCoins with one selected 50 and one unselected,
     * plus coinDetails with one selected 20, give coinCount 3 and a sum of 70. The existing
     * selection arrays are reused and overwritten by index.
     */
    private void refreshCoinState() {
        // 红包和奖券总个数
        int coinCount = 0;
        // 红包和奖券总金额
        int coinMoneySum = 0;
        if (("0").equals(detail.trade.coinSwitch) && detail.trade.onlyCoins != null && detail.trade.onlyCoins.size() > 0) {
            if (onlyCoinSelected == null) {
                onlyCoinSelected = new SparseBooleanArray();
            }
            for (int i = 0; i < detail.trade.onlyCoins.size(); i++) {
                onlyCoinSelected.put(i, detail.trade.onlyCoins.get(i).isSelected);
                if (detail.trade.onlyCoins.get(i).isSelected) {
                    coinMoneySum += detail.trade.onlyCoins.get(i).currency;
                }
                coinCount++;
            }
        }

        if (("0").equals(detail.trade.coinSwitch) && detail.trade.coinDetails != null && detail.trade.coinDetails.size() > 0) {
            if (moreCoinSelected == null) {
                moreCoinSelected = new SparseBooleanArray();
            }
            for (int i = 0; i < detail.trade.coinDetails.size(); i++) {
                moreCoinSelected.put(i, detail.trade.coinDetails.get(i).isSelected);
                if (detail.trade.coinDetails.get(i).isSelected) {
                    coinMoneySum += detail.trade.coinDetails.get(i).currency;
                }
                coinCount++;
            }
        }

        this.coinCount = coinCount;
        // With coins, the value gets a 5dp margin and the arrow shows. Without coins the value
        // reads "无可用", aligns to the parent's right edge with a 15dp margin, and the arrow is
        // hidden.
        if (coinCount > 0) {
            // 投资券可能返回0
            if (coinMoneySum > 0) {
                couponDeduction = coinMoneySum;
            }
            refreshInvestTotals();
            ViewGroup.LayoutParams layoutParams = couponValueView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).rightMargin = DensityUtil.dip2px(getActivity(), 5.0F);
            }
            tipArrowView.setVisibility(View.VISIBLE);
        } else {
            couponValueView.setText("无可用");
            tipArrowView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = couponValueView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) layoutParams).rightMargin = DensityUtil.dip2px(getActivity(), 15.0F);
            }
        }
    }

    /**
     * The risk block is hidden when there is no riskLevel, or when FinanceUtils.buildStarText
     * returns empty text. Otherwise it shows the stars and the description, with the hint
     * replacing the title only when present.
     */
    private void showRiskLevel() {
        if (detail == null || detail.product == null || detail.product.extra == null || detail.product.extra.riskLevel == null) {
            // 没有风险等级
            securityLayout.setVisibility(View.GONE);
        } else {
            if (StringUtils.isNotEmpty(detail.product.extra.riskLevelHint)) {
                securityTitleView.setText(detail.product.extra.riskLevelHint);
            }
            String stars = FinanceUtils.buildStarText(getActivity(), detail.product.extra.riskLevel);
            if (StringUtils.isEmpty(stars)) {
                securityLayout.setVisibility(View.GONE);
            } else {
                securityStarView.setText(stars);
                securityContentView.setText(detail.product.extra.riskDescription);
                securityLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills personal tags, the fee row, contact fields, region pickers, auto-check, postal address
     * and investor rows, then the promo deduction. bindAddress must run here so that addressValid
     * is set before the user can tap the checkbox.
     */
    protected void bindProductExtras() {
        List<ProductInvestDetailJsonDataModel.ItemEntity> personalItem = detail.personalItem;
        if (personalItem != null && personalItem.size() > 0) {
            int count = personalItem.size();
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = personalItem.get(i).key + "\n" + personalItem.get(i).value;
            }
            personalFields.setVisibility(View.VISIBLE);
            personalFieldsTopLine.setVisibility(View.VISIBLE);
            // Personal rows reuse the itemState left by the product and project tags.
            FinanceUtils.addTagViews(getActivity(), personalFields, items, itemState, R.color.color_common_1, R.color.color_strong_2);
        }

        if (detail.product.extra != null) {
            if (StringUtils.isNotEmpty(detail.product.extra.feeRateDesc)) {
                pePoundageLayoutView.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append("手续费").append("\n");
                // The span starts one character back, at the newline. "手续费\n" has length 4, so
                // start is 3, and the smaller size covers the newline plus the description.
                int start = (sb.toString().length()) - 1;
                sb.append(detail.product.extra.feeRateDesc);
                int end = sb.toString().length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
                ssb.setSpan(new AbsoluteSizeSpan(11, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pePoundageTitleView.setText(ssb);
            } else if (StringUtils.isNotEmpty(detail.product.extra.feeRate)) {
                pePoundageLayoutView.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append("手续费").append("\n");
                int start = (sb.toString().length()) - 1;

                // The rate is scaled to a percentage and multiplied by the optional discount
                // factor. For example, feeRate "0.015" with discount "0.8" gives 1.5 × 0.8 = 1.2
                // before formatting. Non-numeric text makes parseDouble throw.
                Double feeRate = Double.parseDouble(detail.product.extra.feeRate) * 100;
                Double feeRateDiscount = feeRate;
                if (StringUtils.isNotEmpty(detail.product.extra.feeRateDiscount)) {
                    feeRateDiscount = feeRate * Double.parseDouble(detail.product.extra.feeRateDiscount);
                }
                String feeRateFormat = NumberUtils.getFormatter(2, true).format(feeRateDiscount);
                sb.append("(投资金额*手续费率").append(feeRateFormat).append("%)");
                int end = sb.toString().length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
                ssb.setSpan(new AbsoluteSizeSpan(10, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pePoundageTitleView.setText(ssb);
            }

            String feeTypeValue;
            // With no trade fee amount, the "--元" placeholder is written into feeTypeValue and
            // shown; otherwise the formatted amount plus "元" is shown.
            if (StringUtils.isEmpty(detail.product.extra.tradeFeeAmount)) {
                detail.product.extra.feeTypeValue = "--元";
                feeTypeValue = detail.product.extra.feeTypeValue;
            } else {
                feeTypeValue = NumberUtils.getFormatter(2, true).format(detail.product.extra.tradeFeeAmount) + "元";
            }
            pePoundageValueView.setText(feeTypeValue);
        }

        bindContactFields();

        // Location provinces become the area picker data. Sign provinces become a key list, and
        // the sign area item shows only when that RuleSet is non-null.
        if (detail.product.extra.proCity != null) {
            if (detail.product.extra.proCity.locationProvinceList != null) {
                locationRegions = FinanceUtils.buildRegionData(detail.product.extra.proCity.locationProvinceList);
            }
            if (detail.product.extra.proCity.signProvinceList != null) {
                RuleSet signRegion = FinanceUtils.buildRegionData(detail.product.extra.proCity.signProvinceList);
                if (signRegion != null) {
                    signProvinces = new ArrayList<String>();
                    signProvinces.addAll(signRegion.getKeys());
                    signAreaItem.setVisibility(View.VISIBLE);
                }
            }
        }
        if (detail != null && detail.product != null && detail.product.extra != null && detail.product.extra.xzConfig != null && detail.product.extra.xzConfig.autoCheck != null) {
            autoCheck = "true".equals(detail.product.extra.xzConfig.autoCheck);
        }
        // signProvinces may be null or empty here. It is only set when signProvinceList
        // yields a region set, and then its first entry is preselected.
        if (!autoCheck && locationRegions != null) {
            // Skipped when autoCheck is on or there is no location data. applyRegion first clears
            // a stored area that is not in locationRegions, then the first sign province, if any,
            // is preselected.
            applyRegion(locationRegions, signProvinces, signAreaItem, areaChooseItem);
            addressSelector.initSignArea(signProvinces, signAreaItem, province);
            if (signProvinces != null && signProvinces.size() > 0) {
                signAreaItem.getRightTextView().setText(signProvinces.get(0));
            }
        }
        // 判断个人信息里面和地址之间是否空行
        if (personalFieldsTopLine.getVisibility() == View.VISIBLE && contactLayout.getVisibility() == View.GONE) {
            personalFieldsBottomLine.setVisibility(View.VISIBLE);
        }
        // Resets edit focus state before the address and investor rows are bound.
        clearEditFocus();
        bindAddress();
        bindInvesters();

        // Check for promotion
        if (promoHandler != null) {
            promoHandler.showDeduction(addressContainer);
        }
    }

    /**
     * In split mode this replaces trade.coinDetails with the coins of the larger of index 0 and
     * the first order whose amount differs. For example, amounts 1000, 1000, 500 take index 0's
     * coins, and 500, 1000 take index 1's. When all amounts are equal, the trade's own coinDetails
     * stay.
     */
    private void syncSplitCoinDetails() {
        List<ProductInvestDetailJsonDataModel.SplitOrder> orderList = detail.splitOrderList;
        if (orderList != null && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                if (i > 0 && !orderList.get(0).amount.equals(orderList.get(i).amount)) {
                    float f1 = Float.parseFloat(orderList.get(0).amount);
                    float f2 = Float.parseFloat(orderList.get(i).amount);
                    if (f1 < f2) {
                        detail.trade.coinDetails = orderList.get(i).coinDetails;
                    } else {
                        detail.trade.coinDetails = orderList.get(0).coinDetails;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Re-sums from the server's split list, replacing the argument-based total. If that list is
     * null or empty, the total from the arguments stays.
     */
    private void sumSplitAmounts() {
        List<ProductInvestDetailJsonDataModel.SplitOrder> splitOrders = detail.splitOrderList;
        if (splitOrders != null && splitOrders.size() > 0) {
            splitTotalAmount = 0;
            for (int i = 0; i < splitOrders.size(); i++) {
                if (StringUtils.isNotEmpty(splitOrders.get(i).amount)) {
                    splitTotalAmount += Double.parseDouble(splitOrders.get(i).amount);
                }
            }
        }
    }

    /**
     * An open section ("1") with a defaultDisplay has no address yet: addressJson is cleared,
     * addressValid is false, the button is disabled and the placeholder is shown. Otherwise the
     * address is formatted into JSON and display text, and the button follows the checkbox. A
     * closed section or no address data needs no address, so addressValid is true.
     */
    private void bindAddress() {
        if (detail != null && detail.address != null) {
            if ("1".equals(detail.address.isOpen)) {
                TextView postTipView = (TextView) postAddressLayout.findViewById(R.id.post_lable);
                TextView tvTip = (TextView) postAddressLayout.findViewById(R.id.post_tip);
                tvTip.setText(detail.address.tip);

                if (StringUtils.isNotEmpty(detail.address.defaultDisplay)) {
                    addressJson = null;
                    addressValid = false;
                    investButton.setEnabled(false);
                    postTipView.setText(detail.address.defaultDisplay);
                } else {
                    addressJson = String.format("{\"receiverName\":\"%s\",\"mobileNumber\":\"%s\",\"province\":\"%s\",\"city\":\"%s\",\"detail\":\"%s\",\"postCode\":\"%s\",\"district\":\"%s\"}", detail.address.receiverName, detail.address.mobileNumber, detail.address.province, detail.address.city, detail.address.detail,
                            detail.address.postCode, detail.address.district);
                    addressValid = true;
                    investButton.setEnabled(agreeCheckBox.isChecked());
                    postTipView.setText(String.format("%s  %s", detail.address.receiverName, detail.address.mobileNumber));
                    TextView addressView = (TextView) postAddressLayout.findViewById(R.id.post_address);
                    addressView.setText(String.format("%s-%s-%s-%s，邮政编码%s", detail.address.province, detail.address.city, detail.address.district, detail.address.detail, detail.address.postCode));
                    addressView.setVisibility(View.VISIBLE);
                }
                postAddressLayout.setVisibility(View.VISIBLE);
            } else {
                addressValid = true;
            }
        } else {
            addressValid = true;
        }
    }

    /**
     * Adds one NameValueLineView per investor item. The first row is flagged differently in
     * setDividers, and every row except the last gets a 15dp bottom margin. The layout is shown
     * only when there is at least one item.
     */
    private void bindInvesters() {
        if (this.detail != null && this.detail.invester != null && detail.invester.item != null) {
            int size = detail.invester.item.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ProductInvestDetailJsonDataModel.ItemEntity item = detail.invester.item.get(i);
                    NameValueLineView view = new NameValueLineView(this.getActivity());
                    view.setNameValue(item.key, item.value);
                    view.setDividers(i == 0, true);
                    view.setMargins(0, i == size - 1 ? 0 : DensityUtil.dip2px(getActivity(), 15.0F));
                    view.apply();
                    investerLayout.addView(view);
                }
                investerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the contact block when xzConfig flags address or email display with "1". The stored
     * area text prefills only when province, city and town are all set. A stored email is filled
     * first and then overwritten by userInfo.email when that is non-empty. The recommender hint
     * depends on the private-equity check. With xzConfig null, nothing here changes.
     */
    private void bindContactFields() {
        if (detail.product.extra.xzConfig != null) {
            if ("1".equals(detail.product.extra.xzConfig.addressIsDispaly) || "1".equals(detail.product.extra.xzConfig.emailIsDispaly)) {
                contactLayout.setVisibility(View.VISIBLE);

                if(StringUtils.isNotEmpty(province) &&StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(town)) {
                    areaChooseItem.setRightText(province + "-" + city + "-" + town);
                    areaChooseItem.setRightTextColor(getResources().getColor(R.color.color_strong_2));
                }

                if ("1".equals(detail.product.extra.xzConfig.addressIsDispaly)) {
                    addressItem.setVisibility(View.VISIBLE);

                    if (!"1".equals(detail.product.extra.xzConfig.addressIsRequired)) {
                        addressItem.setHint("详细地址 (选填)");
                    }

                    if(StringUtils.isNotEmpty(address) && StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(town)) {
                        addressItem.setEditText(address);
                    }

                    // INVISIBLE keeps the title's space in the row while hiding it.
                    addressItem.getTitleView().setVisibility(View.INVISIBLE);
                } else {
                    addressItem.setVisibility(View.GONE);
                }

                if ("1".equals(detail.product.extra.xzConfig.emailIsDispaly)) {
                    emailItem.setVisibility(View.VISIBLE);
                    emailItem.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    if (!"1".equals(detail.product.extra.xzConfig.emailIsRequired)) {
                        emailItem.setHint("用于接收电子保单 (选填)");
                    }

                    if(StringUtils.isNotEmpty(email)) {
                        emailItem.setEditText(email);
                    }

                    // 优先显示基础信息返回的email
                    if (detail.trade != null && detail.trade.userInfo != null && StringUtils.isNotEmpty(detail.trade.userInfo.email)) {
                        emailItem.setEditText(detail.trade.userInfo.email);
                    }
                } else {
                    emailItem.setVisibility(View.GONE);
                }


            } else {
                addressItem.setVisibility(View.GONE);
                emailItem.setVisibility(View.GONE);
            }
            if ("1".equals(detail.product.extra.xzConfig.recommenderIsDispaly)) {
                recommenderItem.setVisibility(View.VISIBLE);
                if (!"1".equals(detail.product.extra.xzConfig.recommenderIsRequired)) {
                    if (FinanceUtils.isPrivateEquity(productCategory)) {
                        recommenderItem.setTitle("推荐人");
                        recommenderItem.setHint("请填写推荐人编号(选填)");
                    } else {
                        recommenderItem.setHint("请填写客户经理工号 (选填)");
                    }
                }

                if(StringUtils.isNotEmpty(insuranceRecommender)) {
                    recommenderItem.setEditText(insuranceRecommender);
                }
            } else {
                recommenderItem.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Dispatches by view id after the base class handles the click; the enter and exit calls trace
     * the click.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        if (v.getId() == R.id.bonus_choose_layout) {
            // 显示选择投资券的窗口
            if (detail != null && detail.trade != null
                    && ("0").equals(detail.trade.coinSwitch)
                    && ((detail.trade.coinDetails != null && detail.trade.coinDetails.size() > 0)
                    || (detail.trade.onlyCoins != null && detail.trade.onlyCoins.size() > 0))) {

                // The popup receives the current selection map, deduction and coin data. On
                // confirm, both selection arrays and couponDeduction are replaced by the popup's
                // result before the totals refresh.
                BonusPopupHelper.show(addressContainer, getActivity(), detail.product.extra.coinViewTitle,
                        buildCoinBonusData(), buildCoinSelectionMap(), couponDeduction, -1, new BonusPopupHelper.BonusSelectListener() {
                            @Override
                            public void onConfirm(int deduction, Map<String, SparseBooleanArray> selectedBonus) {
                                // The "MORE" and "ONLY" keys must match those put in by
                                // buildCoinSelectionMap.
                                moreCoinSelected = selectedBonus.get("MORE");
                                onlyCoinSelected = selectedBonus.get("ONLY");
                                couponDeduction = deduction;
                                refreshInvestTotals();
                                TrackingHelper.trackCoinChoose(getScreenName(), productId, "sure", productCategory, couponDeduction,
                                        detail.trade.totalCoinAmount);
                            }

                            @Override
                            public void onDismiss() {
                                TrackingHelper.trackProductType(getScreenName(), productId, "cancel", productCategory);
                            }
                        });
                TrackingHelper.trackProductType(getScreenName(), productId, "deduction", productCategory);
            }
        } else if (v.getId() == R.id.area_choose_layout) {
            try {
                // Hands the current area to the picker as JSON built by concatenation; a
                // JSONException is only printed.
                addressSelector.showAreaPicker(locationRegions, signProvinces, signAreaItem, areaChooseItem, NBSJSONObjectInstrumentation.init("{\"province\":\"" + province + "\",\"city\":\"" + city + "\",\"town\":\"" + town + "\"}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_invest) {
            // Three cases. With autoCheck on, the form is posted without validation. With the
            // contact block visible and not yet submitted, it is validated, then posted. Otherwise
            // prepareSubmit runs directly; for example, a second tap after a successful post skips
            // the form.
            if (!(autoCheck || (contactLayout.getVisibility() == View.VISIBLE && !submitted))) {
                prepareSubmit();
            } else {
                // Required flags stay empty when xzConfig is null and are otherwise copied from it
                // for validateAddressForm.
                String emailRequired = "";
                String addressRequired = "";
                String recommenderRequired = "";
                if (detail.product.extra.xzConfig != null) {
                    emailRequired = detail.product.extra.xzConfig.emailIsRequired;
                    addressRequired = detail.product.extra.xzConfig.addressIsRequired;
                    recommenderRequired = detail.product.extra.xzConfig.recommenderIsRequired;
                }
                if (autoCheck || validateAddressForm(emailItem, addressItem, recommenderItem, areaChooseItem, emailRequired,
                        addressRequired, recommenderRequired)) {
                    submitInvest();
                }
            }
        } else if (v.getId() == R.id.sign_area_choose_layout) {
            addressSelector.showSignAreaPicker(signProvinces, signAreaItem);
        } else if (v.getId() == R.id.post_address_layout) {
            // Opens the address manager with the current address JSON and this fragment's tag. A
            // back model carrying the same tag later reaches restoreAddress.
            BusFacade.goAddressManagerPage(getActivity(), addressJson, getTag());
        } else if (v.getId() == R.id.sign_protocols) {
            // Passes the signed state and risk tip content with back tag "product_invest", which
            // onBackToTarget treats as signing done.
            if (detail.product.extra != null && detail.product.extra.riskTipContent != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSigned", signed);
                bundle.putString("readSignBtn", detail.product.extra.riskTipContent.readSignBtn);
                bundle.putString("riskTip", detail.product.extra.riskTipContent.riskTip);
                bundle.putString("signTitle", detail.product.extra.riskTipContent.signTitle);
                bundle.putSerializable("items", (ArrayList) detail.product.extra.riskTipContent.items);
                bundle.putString("backTag", "product_invest");
                JumpRouter.from(getActivity()).withArguments(bundle).jumpTo(ProductProtocolsConfirmFragment.class);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Gathers the contact values and posts them. userInfo.email, when not null, is used instead of
     * the typed email. The area text is split on "-", so "A-B-C" gives province A, city B and
     * county C, and area values are sent only while the area item is visible. On success the
     * callback locks the inputs, saves them and runs prepareSubmit.
     */
    private void submitInvest() {
        String email = "";
        if (detail != null && detail.trade != null && detail.trade.userInfo != null
                && detail.trade.userInfo.email != null) {
            email = detail.trade.userInfo.email;
        } else {
            if (emailItem.getVisibility() == View.VISIBLE) {
                email = emailItem.getEditString();
            }
        }

        String[] regions = null;
        String region = areaChooseItem.getRightTextView().getText().toString();
        if (StringUtils.isNotEmpty(region)) {
            regions = region.split("-");
        }
        String provinceValue = "";
        if (areaChooseItem.getVisibility() == View.VISIBLE) {
            provinceValue = regions != null && regions.length > 0 ? regions[0] : "";
        }
        String cityValue = "";
        if (areaChooseItem.getVisibility() == View.VISIBLE) {
            cityValue = regions != null && regions.length > 1 ? regions[1] : "";
        }
        String countyValue = "";
        if (areaChooseItem.getVisibility() == View.VISIBLE) {
            countyValue = regions != null && regions.length > 2 ? regions[2] : "";
        }

        String address = "";
        if (addressItem.getVisibility() == View.VISIBLE) {
            address = addressItem.getEditString();
        }

        String recommender = "";
        if (recommenderItem.getVisibility() == View.VISIBLE) {
            recommender = recommenderItem.getEditString();
        }

        String signProvince = "";
        if (signAreaItem.getVisibility() == View.VISIBLE) {
            signProvince = signAreaItem.getRightTextView().getText().toString();
        }

        final String inputEmail = email;
        final String inputAddress = address;
        final String inputRecommender = recommender;
        ModelCallback callback = new ModelCallback() {
            @Override
            public void onResult(JsonModel model) {
                lockInputs();
                saveUserInfo(inputEmail, inputAddress, inputRecommender);
                prepareSubmit();
            }
        };
        JSONObject params = new JSONObject();
        try {
            params.put("ver", "1.0");
            params.put("source", "2");
            params.put("productId", productId);
            params.put("email", email);
            params.put("province", provinceValue);
            params.put("city", cityValue);
            // The county goes under the key "country", and only when non-empty.
            if (StringUtils.isNotEmpty(countyValue)) {
                params.put("country", countyValue);
            }
            params.put("address", address);
            params.put("recommender", recommender);
            params.put("companyName", companyName);
            params.put("companyPhone", companyPhone);
            params.put("companyServiceTime", companyServiceTime);
            params.put("signProvince", signProvince);
            params.put("productCategory", productCategory);
            postInvest(callback, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Split orders post with the sid array; a single order adds its sid to params instead. The
     * JSONException propagates to submitInvest's catch.
     */
    protected void postInvest(ModelCallback callback, JSONObject params) throws JSONException {
        if (hasSplitOrders) {
            investPresenter.splitOrderInvestSubmitAddress(callback, splitSids, params);
        } else {
            params.put("sid", sid);
            investPresenter.investSubmitAddress(callback, params);
        }
    }

    /**
     * Marks the form as submitted at once on the calling thread, then disables every contact input
     * on the UI thread, since runOnUiThread posts when called from another thread.
     */
    private void lockInputs() {
        submitted = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emailItem.getEditText().setEnabled(false);
                addressItem.getEditText().setEnabled(false);
                recommenderItem.getEditText().setEnabled(false);
                areaChooseItem.setEnabled(false);
                signAreaItem.setEnabled(false);
                clearEditFocus();
            }
        });
    }

    /**
     * Collects the numbers of the selected coins: the MORE list first, then the ONLY list. Each
     * selection array is indexed the same way as its list in trade. The builder puts "|" in front
     * of every number and the first character is dropped, so "|A|B" becomes "A|B". coinNumList is
     * null when no coin is selected.
     */
    private void prepareSubmit() {
        coinNums.clear();
        coinNumBuilder = new StringBuilder("");
        if (moreCoinSelected != null && detail.trade.coinDetails != null && detail.trade.coinDetails.size() > 0) {
            for (int i = 0; i < detail.trade.coinDetails.size(); i++) {
                if (moreCoinSelected.get(i)) {
                    coinNums.add(detail.trade.coinDetails.get(i).coinNum);
                    coinNumBuilder.append("|").append(detail.trade.coinDetails.get(i).coinNum);
                }
            }
        }
        if (onlyCoinSelected != null && detail.trade.onlyCoins != null && detail.trade.onlyCoins.size() > 0) {
            for (int i = 0; i < detail.trade.onlyCoins.size(); i++) {
                if (onlyCoinSelected.get(i)) {
                    coinNums.add(detail.trade.onlyCoins.get(i).coinNum);
                    coinNumBuilder.append("|").append(detail.trade.onlyCoins.get(i).coinNum);
                }
            }
        }
        if (coinNumBuilder != null && coinNumBuilder.length() > 0) {
            coinNumList = coinNumBuilder.substring(1);
        } else {
            coinNumList = null;
        }
        // The recommender code is refreshed only while the field is visible; otherwise the earlier
        // value, initially empty, is kept.
        if (this.recommenderItem != null && recommenderItem.getVisibility() == View.VISIBLE) {
            this.recommenderCode = this.recommenderItem.getEditString();
        }
        TrackingHelper.trackProductType(getScreenName(), productId, "next_step", productCategory);
        // Payment starts only when the base class's isReadyToPay check passes.
        if (isReadyToPay()) {
            startPayment();
        }
    }

    /**
     * productStatus starts as trade.totalAmount and is replaced by addressJson when an address is
     * valid and present. The amount is the displayed total text, so it already has the coin
     * deduction applied. Other fields are filled as written: protocolUrl gets the joined coin
     * numbers, protocolTitle the recommender code, bankCardId the product name, userId the
     * from-source, supportedMethods the split sids, needRiskCheck the split flag and requestCode
     * multiIndex.
     */
    protected InvestPaymentController.ProductInvestParams buildPayParams() {
        InvestPaymentController.ProductInvestParams params = new InvestPaymentController.ProductInvestParams();
        params.amount = investTotalView.getText().toString().trim();
        if (detail != null && detail.trade != null) {
            params.productStatus = String.valueOf(detail.trade.totalAmount);
        }
        if (StringUtils.isNotEmpty(salesArea)) {
            params.subtitle = salesArea;
        }
        if (this.addressValid && addressJson != null) {
            params.productStatus = addressJson;
        }
        params.extraItems = new JSONArray(coinNums);
        params.protocolUrl = coinNumList;
        params.protocolTitle = recommenderCode;
        params.productSubType = productCategory;
        params.productId = productId;
        params.bankCardId = productName;
        params.userId = fromSource;
        params.sid = sid;
        params.needRiskCheck = hasSplitOrders;
        params.supportedMethods = splitSids;
        params.requestCode = multiIndex;
        params.channel = tradeChannel;
        return params;
    }

    /**
     * Builds the payment controller into the base field httpHandler and starts its flow. JSON
     * success, JSON failure and payment results are forwarded to promoHandler when present, and
     * the invest result opens the success page.
     */
    protected void startPayment() {
        httpHandler = new InvestPaymentController(getActivity(), (ViewGroup) addressContainer,
                buildPayParams(), new InvestPaymentController.InvestListener() {
            @Override
            public void onJsonSuccess(JSONObject json) {
                if (promoHandler != null) {
                    promoHandler.applyPoints(json);
                }
            }

            @Override
            public void onPaymentResult(ProductInvestPaymentJsonDataModel jsonObject) {
                if (promoHandler != null) {
                    promoHandler.applyDeduction(jsonObject);
                }
            }

            @Override
            public void onJsonFailure(JSONObject json) {
                if (promoHandler != null) {
                    promoHandler.buildPaymentDetails(json);
                }
            }

            @Override
            public void onInvestResult(ProductInvestJsonDataModel jsonObject) {
                openSuccessPage(jsonObject);
            }
        });
        httpHandler.startFlow();
    }

    /**
     * Reports to the base class that this screen has no web view.
     */
    @Override
    protected boolean hasWebView() {
        return false;
    }

    /**
     * A null response opens nothing. Split orders add the formatted split total and the order
     * count to the success-page arguments.
     */
    protected void openSuccessPage(ProductInvestJsonDataModel response) {
        if (response != null) {
            Bundle bundle = new Bundle();
            bundle.putString("trxId", response.trxId);
            bundle.putString("productId", productId);
            bundle.putString("productType", response.productType);
            bundle.putString("productName", productName);
            bundle.putString("investmentRequestId", response.investmentRequestId);
            bundle.putString("productCategory", response.productCategory);
            bundle.putString("salesArea", response.salesArea);
            bundle.putString("from", fromSource);
            bundle.putString("tradeChannel", tradeChannel);
            if (hasSplitOrders) {
                bundle.putString("totalAmount", NumberUtils.getFormatter(2, true).format(splitTotalAmount));
                bundle.putInt("totalCount", splitAmounts.length);
            }
            JumpRouter.from(this).withArguments(bundle).jumpTo(ProductApplySuccessFragment2.class);
        }
    }

    /**
     * Values may be null when no selection array has been created yet.
     */
    private Map<String, SparseBooleanArray> buildCoinSelectionMap() {
        Map<String, SparseBooleanArray> coinMap = new HashMap<String, SparseBooleanArray>();
        coinMap.put("MORE", moreCoinSelected);
        coinMap.put("ONLY", onlyCoinSelected);
        return coinMap;
    }

    /**
     * coinDetails become usableBonuses and onlyCoins become selectedBonuses, each field copied one
     * to one with isSelected mapped to enabled. trade.extra must be non-null for maxCount.
     */
    private BonusPopupHelper.BonusSelection buildCoinBonusData() {
        BonusPopupHelper.BonusSelection selection = new BonusPopupHelper.BonusSelection();
        selection.usableBonuses = new ArrayList<BonusPopupHelper.BonusSelection.BonusItem>();
        selection.selectedBonuses = new ArrayList<BonusPopupHelper.BonusSelection.BonusItem>();
        ProductInvestDetailJsonDataModel.Trade trade = detail.trade;
        if (trade != null) {
            selection.investAmount = trade.totalAmount;
            selection.maxCount = trade.extra.maxCoinUseCount;
            if (trade.coinDetails != null && trade.coinDetails.size() > 0) {
                for (ProductInvestDetailJsonDataModel.Trade.CoinDetails coin : trade.coinDetails) {
                    BonusPopupHelper.BonusSelection.BonusItem bonusItem = new BonusPopupHelper.BonusSelection.BonusItem();
                    bonusItem.sourceType = coin.currency;
                    bonusItem.bonusId = coin.coinNum;
                    bonusItem.enabled = coin.isSelected;
                    bonusItem.expireDate = coin.expireTimeStr;
                    bonusItem.valueUnit = coin.coinType;
                    bonusItem.prefixText = coin.amountPrefix;
                    bonusItem.category = coin.coinCategory;
                    bonusItem.amountText = coin.amount;
                    bonusItem.unitText = coin.amountSubfix;
                    bonusItem.brandName = coin.coinTypeDesc;
                    bonusItem.couponType = coin.rewardType;
                    bonusItem.nextUnitText = coin.amountDesc;
                    bonusItem.name = coin.rewardAmount;
                    bonusItem.fanxianText = coin.rewardAmountDesc;
                    bonusItem.ruleDescription = coin.rewardLimitation;
                    bonusItem.listText = coin.rewardTypeDesc;
                    bonusItem.configId = coin.rewardConfigId;
                    selection.usableBonuses.add(bonusItem);
                }
            }

            if (trade.onlyCoins != null && trade.onlyCoins.size() > 0) {
                for (ProductInvestDetailJsonDataModel.Trade.CoinDetails coin : trade.onlyCoins) {
                    BonusPopupHelper.BonusSelection.BonusItem bonusItem = new BonusPopupHelper.BonusSelection.BonusItem();
                    bonusItem.sourceType = coin.currency;
                    bonusItem.bonusId = coin.coinNum;
                    bonusItem.enabled = coin.isSelected;
                    bonusItem.expireDate = coin.expireTimeStr;
                    bonusItem.valueUnit = coin.coinType;
                    bonusItem.prefixText = coin.amountPrefix;
                    bonusItem.category = coin.coinCategory;
                    bonusItem.amountText = coin.amount;
                    bonusItem.unitText = coin.amountSubfix;
                    bonusItem.brandName = coin.coinTypeDesc;
                    bonusItem.couponType = coin.rewardType;
                    bonusItem.nextUnitText = coin.amountDesc;
                    bonusItem.name = coin.rewardAmount;
                    bonusItem.fanxianText = coin.rewardAmountDesc;
                    bonusItem.ruleDescription = coin.rewardLimitation;
                    bonusItem.listText = coin.rewardTypeDesc;
                    bonusItem.configId = coin.rewardConfigId;
                    selection.selectedBonuses.add(bonusItem);
                }
            }
        }
        return selection;
    }

    /**
     * Subtracts couponDeduction from the split total or from trade.totalAmount. For example, a
     * split total of 2500 with a deduction of 70 formats "2430.0".
     */
    private void refreshInvestTotals() {
        couponValueView.setText(buildCouponText());
        couponValueView.setTextColor(getResources().getColor(R.color.color_common_1));
        if (hasSplitOrders) {
            investTotalView.setText(NumberUtils.getFormatter(2, true).format(String.valueOf(splitTotalAmount - couponDeduction)));
        } else {
            investTotalView.setText(NumberUtils.getFormatter(2, true).format(String.valueOf(detail.trade.totalAmount - couponDeduction)));
        }
    }

    /**
     * Selected "JX" onlyCoins contribute their prefix, amount, suffix and description text; every
     * other selected coin adds its currency to RedSum. Both present gives the text, then "；\n-",
     * then couponDeduction in 元. Only text gives the text. Only RedSum gives "-" plus
     * couponDeduction in 元. Neither gives "有可用". The amount shown comes from couponDeduction, not
     * RedSum.
     */
    private String buildCouponText() {
        String couponValue = null;
        if (coinCount <= 0) {
            couponValue = "无可用";
            return couponValue;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int RedSum = 0;
        if (moreCoinSelected != null && detail.trade.coinDetails != null && detail.trade.coinDetails.size() > 0) {
            for (int i = 0; i < detail.trade.coinDetails.size(); i++) {
                if (moreCoinSelected.get(i)) {
                    RedSum += detail.trade.coinDetails.get(i).currency;
                }
            }
        }
        if (onlyCoinSelected != null && detail.trade.onlyCoins != null && detail.trade.onlyCoins.size() > 0) {
            for (int i = 0; i < detail.trade.onlyCoins.size(); i++) {
                if (onlyCoinSelected.get(i)) {
                    if ("JX".equals(detail.trade.onlyCoins.get(i).coinCategory)) {
                        stringBuilder.append(detail.trade.onlyCoins.get(i).amountPrefix);
                        stringBuilder.append(detail.trade.onlyCoins.get(i).amount);
                        stringBuilder.append(detail.trade.onlyCoins.get(i).amountSubfix);
                        stringBuilder.append(detail.trade.onlyCoins.get(i).amountDesc);
                    } else {
                        RedSum += detail.trade.onlyCoins.get(i).currency;
                    }
                }
            }
        }

        if (RedSum > 0 && StringUtils.isNotEmpty(stringBuilder.toString())) {
            couponValue = stringBuilder.toString() + "；\n-" + NumberUtils.getFormatter(2, true).format(couponDeduction) + "元";
        } else if (RedSum == 0 && StringUtils.isNotEmpty(stringBuilder.toString())) {
            couponValue = stringBuilder.toString();
        } else if (RedSum > 0 && StringUtils.isEmpty(stringBuilder.toString())) {
            couponValue = "-" + NumberUtils.getFormatter(2, true).format(couponDeduction) + "元";
        } else if (RedSum == 0 && StringUtils.isEmpty(stringBuilder.toString())) {
            couponValue = "有可用";
        }
        return couponValue;
    }

    /**
     * Acts only while the postal section is shown and the returned argument is non-empty. The JSON
     * is parsed into name, phone and joined address lines, then addressValid is set and the button
     * follows the checkbox. A parse failure is only printed.
     */
    private void restoreAddress(String arg) {
        if (postAddressLayout != null && postAddressLayout.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotEmpty(arg)) {
                try {
                    addressJson = arg;
                    ((TextView) postAddressLayout.findViewById(R.id.post_lable)).setVisibility(View.GONE);
                    JSONObject tempObj = NBSJSONObjectInstrumentation.init(arg);
                    String receiverName = tempObj.optString("receiverName");
                    String mobileNumber = tempObj.optString("mobileNumber");
                    String postAddress = tempObj.optString("detail");
                    String province = tempObj.optString("province");
                    String city = tempObj.optString("city");
                    String dist = tempObj.optString("district");

                    String postCode = tempObj.optString("postCode");
                    TextView postTipView = (TextView) postAddressLayout.findViewById(R.id.post_lable);
                    TextView addressView = (TextView) postAddressLayout.findViewById(R.id.post_address);

                    postTipView.setText(receiverName + "  " + mobileNumber);
                    postTipView.setVisibility(View.VISIBLE);
                    String address = null;
                    // Empty parts are skipped together with their separator. For example, province
                    // "P", an empty city, district "D", detail "X" and postCode "1" give
                    // "P-D-X，邮政编码1".
                    address = joinAddressPart(address, province, null);
                    address = joinAddressPart(address, city, "-");
                    address = joinAddressPart(address, dist, "-");
                    address = joinAddressPart(address, postAddress, "-");
                    address = joinAddressPart(address, postCode, "，邮政编码");
                    addressView.setText(address);
                    addressView.setVisibility(View.VISIBLE);
                    this.addressValid = true;
                    investButton.setEnabled(agreeCheckBox.isChecked());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty piece returns the address unchanged. An empty address returns the piece without the
     * prefix; otherwise the prefix, when non-empty, goes between them.
     */
    private String joinAddressPart(String address, String piece, String prefix) {
        String newAddress = address;
        if (!StringUtils.isEmpty(piece)) {
            if (StringUtils.isEmpty(address)) {
                newAddress = piece;
            } else {
                StringBuilder builder = new StringBuilder(address);
                if (StringUtils.isNotEmpty(prefix)) {
                    builder.append(prefix);
                }
                builder.append(piece);
                newAddress = builder.toString();
            }
        }
        return newAddress;
    }

    /**
     * The "product_invest" tag means the protocol page returned: the sign item shows the read
     * state, signed becomes true, and the button is enabled when addressValid holds, without
     * consulting the checkbox. A tag equal to this fragment's tag carries an address JSON for
     * restoreAddress. The base handler always runs afterwards.
     */
    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null) {
            if ("product_invest".equals(backModel.getBackTag())) {
                // 协议
                if (signProtocolsItem != null && signProtocolsItem.getVisibility() == View.VISIBLE) {
                    signProtocolsItem.setTitle(detail.product.extra.hadReadSign);
                    signProtocolsItem.setTitleColor(getResources().getColor(R.color.color_strong_2));
                    signProtocolsItem.setRightText("");
                    signed = true;
                    if (addressValid) {
                        investButton.setEnabled(true);
                    }
                }
            } else {
                if (this.getTag().equals(backModel.getBackTag())) {
                    String args = backModel.getArgumentTag();
                    restoreAddress(args);
                }
            }
        }
        super.onBackToTarget(backModel);
    }

    @Override
    public String getScreenName() {
        // Screen name passed with every tracking call in this class.
        return "invest";
    }

    /**
     * Invokes each ClearEditText's focus callback as if focus were lost; the three edit texts must
     * be ClearEditText instances or the casts throw.
     */
    private void clearEditFocus() {
        ((ClearEditText) addressItem.getEditText()).onFocusChange(null, false);
        ((ClearEditText) emailItem.getEditText()).onFocusChange(null, false);
        ((ClearEditText) recommenderItem.getEditText()).onFocusChange(null, false);
    }

    /**
     * Validation runs first, so a stale stored area is cleared before the selector binds the
     * regions.
     */
    public void applyRegion(RuleSet regions, ArrayList<String> signPrivince,
                            CustomTextItem signArea, CustomTextItem addressArea) {
        validateRegion(regions);
        if (addressSelector != null) {
            addressSelector.bindRegions(regions, signPrivince, signArea, addressArea);
        }

    }

    // Clears the saved area when it is not part of the given region data.
    private void validateRegion(RuleSet region) {
        // bool true means the stored area is cleared. The check only runs when province, city and
        // town are all set and the region is non-null. The region name must contain province and
        // city, and the town must appear in the city's county list, which falls back to the cached
        // area info when the region has none. For example, A/B/C with B's list containing C is
        // kept. With a partial area, such as only a province, bool stays true and it is cleared.
        boolean bool = true;
        boolean chanegState = StringUtils.isNotEmpty(province)
                && StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(town);
        if (region != null && chanegState) {
            String name = region.getName();
            if (StringUtils.isNotEmpty(name) && name.contains(province) && name.contains(city)) {
                HashMap<String, ArrayList<String>> countryList = region.getOptionsByKey();
                if (countryList.isEmpty()) {
                    countryList = AppStateCache.getInstance().getAreaInfo().getCountyMap();
                }
                ArrayList<String> countrys = countryList.get(city);
                bool = !(countrys != null ? countrys.contains(town) : false);
            } else {
                bool = true;
            }
        }

        if (bool && (StringUtils.isNotEmpty(province) || StringUtils.isNotEmpty(city) || StringUtils.isNotEmpty(town))) {
            clearAddress();
        }
    }

    /**
     * Resets the shared area fields to empty and pushes the empty values to the selector when one
     * exists.
     */
    private void clearAddress() {
        province = "";
        city = "";
        town = "";
        if (addressSelector != null) {
            addressSelector.setArea(province, city, town);
        }
    }
}
