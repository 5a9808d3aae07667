/*
 * Runs the order confirmation screen for buying a product. It reads the order from the fragment
 * arguments, asks InvestPresenter3 for its detail, and renders the returned
 * InsuranceInvestDetailJsonDataModel into sections: header, amounts, coupons, risk, product
 * fields, agreements, contact form, postal address and investor rows. It then hands the collected
 * values to InvestPaymentController. An order is either one order identified by sid or a list of
 * split orders, and isSplitOrder then chooses the request, the amount display, the total and the
 * address submission. Coupon choices live in two SparseBooleanArray maps keyed by list position,
 * which the popup, the summary text and submitInvest all share. The invest button's enabled state
 * combines the agreement checkbox, the return from the protocol-signing page and enableLayout,
 * which the postal-address section controls.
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
import com.garrira.android.finanace.invest.PointsPayment;
import com.garrira.android.insurance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.widget.NameValueLineView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InsuranceDetailHelper;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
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

@Deprecated
public class InsuranceInvestFragment extends InvestFlowBaseFragment {
    /**
     * FLAG_SECURE keeps the activity window's content out of screenshots and non-secure displays.
     * It is set on the whole window and nothing in this class clears it, so it stays in force for
     * the rest of the activity's life.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private Button btnInvest;
    private TextView agreement, cerName;
    private BasicEditItem email;
    private BasicEditItem address;
    private BasicEditItem recommender;
    private RelativeLayout project_fields;
    private RelativeLayout product_fields;
    private RelativeLayout choose_bonus_layout;
    private TextView invest_label1;
    private TextView invest_label2;
    private CheckBox chkEnable;
    private LinearLayout securityLayout;
    private LinearLayout projectLayout;
    private LinearLayout agreementLayout;
    private RelativeLayout clientInfoLayout;
    private RelativeLayout postAddressLayout;
    private TextView top_tip_info;
    private TextView payment_tip;
    private TextView project_title;
    private TextView declaration;
    private LuFormLayout contactInfo;
    private CustomTextItem sign_area_choose_layout;
    private TextView security_title;
    private TextView bottom_tip_info;
    private TextView invest_value1;
    private TextView invest_value2;
    private TextView tip_arrow;
    private TextView invest_value3;
    private TextView important_tip;
    private LinearLayout invesetr_layout;
    private TextView tv_contract_tip;
    private TextView security_star;
    private TextView security_content;
    private CustomTextItem signProtocolsItem;
    private RelativeLayout invest_amount_layout;
    private View pe_poundage_layout;
    private TextView pe_poundage_title;

    private TextView pe_poundage_value;
    private LinearLayout declarationLayout;

    protected InvestPresenter3 investPresenter;

    protected String sid;
    protected String productCode;
    protected String productId;
    protected String productName;
    protected String productCategory;
    protected String subProductCategory;
    protected String companyName;
    protected String companyPhone;
    protected String companyServiceTime;
    protected String productType;
    protected String investAmount;
    protected String fromSource;
    protected String hasInsurance;
    private String salesArea;
    protected String[] splitAmounts;
    protected String[] splitSids;
    protected boolean isSplitOrder;

    /**
     * Becomes true in lockInputs once the server has accepted the contact form. From then on, a
     * tap on the invest button skips the form step and goes straight to submitInvest, unless
     * autoCheck is set.
     */
    private boolean postingForm = false;
    /**
     * Lets onFinished pass the first message through unchanged for six-prefixed categories and
     * replace every later message.
     */
    private boolean firstTime = true;
    /**
     * Total deduction of the chosen coupons, subtracted from the trade total or the split total in
     * updateCoinValues. It is set from the preselected coupons when data loads and from the popup
     * when the user confirms.
     */
    private int coinDeduction = 0;
    /**
     * Coupon ids selected in both lists. submitInvest rebuilds it on every call, and goToPayment
     * sends it as a JSON array.
     */
    List<String> moreCoinIds = new ArrayList<>();
    /**
     * Builds the "|"-joined coupon id string. Each submitInvest call replaces it.
     */
    StringBuilder sb = null;
    private RuleSet areaSelection = null;
    String recommender_string = "";
    /**
     * Positions in splitAmounts of the larger and the smaller split amount. Both stay 0 when all
     * amounts are equal, and mMaxIndex is also handed to the payment as its request code.
     */
    private int mMinIndex = 0;
    private int mMaxIndex = 0;
    /**
     * Sum of the split order amounts. It is first taken from the arguments and then replaced by
     * sumSplitAmounts when the server returns its own split list.
     */
    private double splitTotal;
    /**
     * Created only when the arguments carry a promo rule. Every use below checks it for null
     * first.
     */
    private PointsPayment pointsPayment;
    /**
     * Selection flags keyed by position in trade.coinDetails and trade.onlyCoins respectively.
     * Both are filled on load and replaced wholesale by the popup's result.
     */
    private SparseBooleanArray moreCoinSelection;
    private SparseBooleanArray onlyCoinSelection;

    private List<ProductInvestPreCheckJsonDataModel.SplitOrder> splitOrderList;

    private CustomTextItem area_choose_layout;
    private View detailBgLayout;
    private View insuranceAmountLayout;
    private TextView insuranceAmountView;

    protected String coinNums;

    private View tipBottomLine;
    private View securityBottomLine;

    private InsuranceInvestDetailJsonDataModel detailModel;

    /**
     * Number of coupons offered across both lists, counted only when coinSwitch is "0". A value of
     * 0 makes the summary show the no-coupon text.
     */
    private int availableCoinCount;

    /**
     * Keys of the signing-province tree. It stays null unless the server sends a sign province
     * list that builds a tree.
     */
    private ArrayList<String> signProvinces = null;
    /**
     * When true, the invest button submits the contact form without validation, and the area
     * picker is not initialised on load.
     */
    private boolean autoCheck = false;

    /**
     * Running row index handed to and returned by the field layout helpers. It starts at 1, so
     * product, project and personal rows continue one numbering.
     */
    private int layoutIndex = 1;
    /**
     * Set once the protocol-signing page returns while the sign item is shown.
     */
    private boolean readAreementFlag = false;

    /**
     * Registers "product_invest" as the custom back tag. onBackToTarget matches that tag when the
     * protocol-signing page returns.
     */
    @Override
    public void initContent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.insurance_invest_layout,
                container);
        bindViews(view);

        setBackCustomTag("product_invest");
    }

    /**
     * Looks up each widget once and wires the click listeners to this fragment. onViewsBound is
     * called last, after every field here has been assigned.
     */
    private void bindViews(View view) {
        detailBgLayout = view.findViewById(R.id.product_invest_detail_bg_ll);

        cerName = (TextView) view.findViewById(R.id.title);
        agreement = (TextView) view.findViewById(R.id.agreement);
        email = (BasicEditItem) view.findViewById(R.id.email);
        address = (BasicEditItem) view.findViewById(R.id.address);
        recommender = (BasicEditItem) view.findViewById(R.id.recommender);
        this.addressContainer = view.findViewById(R.id.root_view);
        this.securityLayout = (LinearLayout) view
                .findViewById(R.id.security_layout);
        this.security_title = (TextView) view.findViewById(R.id.security_title);
        this.projectLayout = (LinearLayout) view
                .findViewById(R.id.project_layout);
        product_fields = (RelativeLayout) view.findViewById(R.id.product_fields);
        project_fields = (RelativeLayout) view.findViewById(R.id.project_fields);
        clientInfoLayout = (RelativeLayout) view
                .findViewById(R.id.personal_fields);
        this.tipBottomLine = view.findViewById(R.id.personal_fields_top_line);
        this.securityBottomLine = view.findViewById(R.id.personal_fields_bottom_line);
        choose_bonus_layout = (RelativeLayout) view
                .findViewById(R.id.bonus_choose_layout);
        area_choose_layout = (CustomTextItem) view.findViewById(R.id.area_choose_layout);
        // The right-hand text of both area items is left-aligned so the chosen region reads from
        // its start.
        area_choose_layout.getRightTextView().setGravity(Gravity.LEFT);
        sign_area_choose_layout = (CustomTextItem) view.findViewById(R.id.sign_area_choose_layout);
        sign_area_choose_layout.getRightTextView().setGravity(Gravity.LEFT);
        contactInfo = (LuFormLayout) view.findViewById(R.id.contact_layout);
        agreementLayout = (LinearLayout) view
                .findViewById(R.id.agreement_layout);
        declarationLayout = (LinearLayout) view.
                findViewById(R.id.declaration_layout);
        // The agreement and declaration blocks start hidden. onDataLoaded shows them only when the
        // detail carries contracts or a disclaimer.
        agreementLayout.setVisibility(View.GONE);
        declarationLayout.setVisibility(View.GONE);
        declaration = (TextView) view.findViewById(R.id.declaration);

        sign_area_choose_layout.setOnClickListener(this);
        choose_bonus_layout.setOnClickListener(this);
        area_choose_layout.setOnClickListener(this);
        btnInvest = (Button) view.findViewById(R.id.btn_invest);
        btnInvest.setOnClickListener(this);

        chkEnable = (CheckBox) view.findViewById(R.id.chkEnable);
        chkEnable
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean b) {
                        hideKeyboard();
                        // The button needs both a ticked box and enableLayout. Unticking always
                        // disables it, and while a required postal address is still unchosen,
                        // ticking the box alone cannot enable it.
                        if (b && enableLayout) {
                            btnInvest.setEnabled(true);
                        } else {
                            btnInvest.setEnabled(false);
                        }
                        GarriraUtils.postDoubleClick(getActivity(), 450);
                    }
                });
        top_tip_info = (TextView) view.findViewById(R.id.top_tip_info);
        payment_tip = (TextView) view.findViewById(R.id.payment_tip);
        project_title = (TextView) view.findViewById(R.id.project_title);
        invest_amount_layout = (RelativeLayout) view.findViewById(R.id.invest_amount_layout);
        invest_label1 = (TextView) view.findViewById(R.id.invest_label1);
        invest_label2 = (TextView) view.findViewById(R.id.invest_label2);
        // Sets the default coupon label. onDataLoaded replaces it with deductLabel, or with a
        // fixed text in split mode.
        CouponTextUtils.setCouponText(getActivity(), R.string.text_invest_coupon_pay, invest_label2);
        invest_value1 = (TextView) view.findViewById(R.id.invest_value1);
        invest_value2 = (TextView) view.findViewById(R.id.invest_value2);
        tip_arrow = (TextView) view.findViewById(R.id.tip_arrow);
        // The arrow and the risk stars are drawn as glyphs of the app's icon font, so both views
        // need that typeface.
        Typeface iconfont = GlobalApp.iconFont;
        tip_arrow.setText(getString(R.string.account_jiantouyou));
        tip_arrow.setTypeface(iconfont);

        invest_value3 = (TextView) view.findViewById(R.id.invest_value3);
        bottom_tip_info = (TextView) view.findViewById(R.id.bottom_tip_info);
        important_tip = (TextView) view.findViewById(R.id.important_tip);
        tv_contract_tip = (TextView) view.findViewById(R.id.tv_contract_tip);

        security_star = (TextView) view.findViewById(R.id.security_star);
        security_star.setTypeface(iconfont);
        security_content = (TextView) view.findViewById(R.id.security_content);

        pe_poundage_layout = view.findViewById(R.id.pe_poundage_layout);
        pe_poundage_title = (TextView) view.findViewById(R.id.pe_poundage_title);
        pe_poundage_value = (TextView) view.findViewById(R.id.pe_poundage_value);

        postAddressLayout = (RelativeLayout) view.findViewById(R.id.post_address_layout);
        postAddressLayout.setOnClickListener(this);
        invesetr_layout = (LinearLayout) view.findViewById(R.id.invester_layout);

        insuranceAmountLayout = view.findViewById(R.id.insurance_amount_layout);
        insuranceAmountView = (TextView) view.findViewById(R.id.insurance_amount);

        signProtocolsItem = (CustomTextItem) view.findViewById(R.id.sign_protocols);
        signProtocolsItem.setOnClickListener(this);

        onViewsBound();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing is requested and investPresenter stays null; only the product
        // view is tracked.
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
            investAmount = bundle.getString("amount");
            fromSource = bundle.getString("from");
            hasInsurance = bundle.getString("hasInsurance");
            salesArea = bundle.getString("salesArea");
            readPromoArguments(bundle);
            splitOrderList = (ArrayList<ProductInvestPreCheckJsonDataModel.SplitOrder>) bundle.getSerializable("splitOrderList");
            // A non-empty split list puts the whole fragment into split mode. Amounts and sids are
            // copied by position into parallel arrays, and splitTotal adds each non-empty amount:
            // "300" and "200" give 500.0. An empty amount keeps its array slot but adds nothing to
            // the total.
            if (splitOrderList != null && splitOrderList.size() > 0) {
                isSplitOrder = true;
                splitAmounts = new String[splitOrderList.size()];
                splitSids = new String[splitOrderList.size()];
                for (int i = 0; i < splitOrderList.size(); i++) {
                    ProductInvestPreCheckJsonDataModel.SplitOrder order = splitOrderList.get(i);
                    splitAmounts[i] = order.amount;
                    splitSids[i] = order.sid;
                    if (StringUtils.isNotEmpty(order.amount)) {
                        splitTotal = splitTotal + Double.parseDouble(order.amount);
                    }
                }
                jumpToInvest();
            } else {
                // A single order is only requested when a sid came in the arguments.
                if (StringUtils.isNotEmpty(sid)) {
                    setupSinglePayment();
                }
            }
            // The back target is chosen from the argument category for both order kinds.
            setupBackModel();
        }
        TrackingHelper.trackProductView(getScreenName(), productId);
    }

    /**
     * Parses the optional promo rule into a PointsPayment. Subclasses may override this to read
     * more arguments.
     */
    protected void readPromoArguments(Bundle args) {
        String promo = args.getString("promo");
        if (StringUtils.isNotEmpty(promo)) {
            pointsPayment = new PointsPayment();
            pointsPayment.parseRule(promo);
        }
    }

    /**
     * Creates the presenter bound to this fragment and its activity. It then requests the detail
     * of all split orders in one call, passing the parallel amount and sid arrays by position.
     */
    protected void jumpToInvest() {
        investPresenter = new InvestPresenter3(this, getActivity());
        investPresenter.splitOrderInvestDetail(productId, splitAmounts, splitSids, hasInsurance, productCode, null);
    }

    /**
     * Builds the sales info from the category and, when it is usable, the sales area joined with
     * "$$". Category "X" with area "Y" gives "X$$Y". An empty, missing or literal "null" area
     * leaves the category alone.
     */
    protected void setupSinglePayment() {
        String salesInfo = productCategory;
        if (StringUtils.isNotEmpty(this.productCategory)
                && StringUtils.isNotEmpty(salesArea)
                && !"null".equals(salesArea)) {
            salesInfo += "$$" + salesArea;
        }

        investPresenter = new InvestPresenter3(this, getActivity());
        investPresenter.getInvestDetail(productId, investAmount, sid, hasInsurance, productCode, salesInfo, null);
    }

    /**
     * Only lc categories and sub category "80602" get a custom back target. Every other product
     * keeps the default back behaviour.
     */
    protected void setupBackModel() {
        if (FinanceUtils.isLc(productCategory)) {
            setBackModel(new BackModel("lc_detail_page").setCustomTag(true));
        } else if (StringUtils.isNotEmpty(subProductCategory) && "80602".equals(subProductCategory)) {
            setBackModel(new BackModel("step_finance_2_detail_page").setCustomTag(true));
        }
    }

    /**
     * For six-prefixed categories, the first call keeps the caller's message. Every later call
     * replaces it with a fixed status text before the base class handles it.
     */
    @Override
    public void onFinished(boolean success, String msg) {
        if (FinanceUtils.isSixPrefixed(productCategory)) {
            if (!firstTime) {
                msg = "核保中";
            }
            firstTime = false;
        }
        super.onFinished(success, msg);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    protected void onDataLoaded(JsonModel model) {
        // A null model leaves the screen unchanged.
        if (model != null) {
            detailBgLayout.setVisibility(View.VISIBLE);
            detailModel = (InsuranceInvestDetailJsonDataModel) model;
            // Without product or extra, the background is already visible but no section is filled
            // in.
            if (detailModel.product == null || detailModel.product.extra == null) {
                return;
            }
            InsuranceInvestDetailJsonDataModel.Product.Extra extra = detailModel.product.extra;//简洁写法
            cerName.setText(extra.name);
            productName = detailModel.product.name;
            // A category in the response overrides the one from the arguments. The private equity,
            // fee and tracking checks below all see the new value.
            if (StringUtils.isNotEmpty(extra.productCategory)) {
                productCategory = detailModel.product.extra.productCategory;
            }
            titleView.setTitle(extra.productViewBarTitle);
            btnInvest.setText(extra.confirmBtnTitle);
            if (StringUtils.isNotEmpty(extra.insuranceAmount)) {
                insuranceAmountLayout.setVisibility(View.VISIBLE);
                // The insured amount row stays hidden unless the response gives a value.
                insuranceAmountView.setText(NumberUtils.getFormatter(2, true).formatAmount(extra.insuranceAmount) + "元");
            }
            if (StringUtils.isNotEmpty(extra.topTip)) {
                top_tip_info.setVisibility(View.VISIBLE);
                top_tip_info.setText(extra.topTip);
            }
            if (StringUtils.isNotEmpty(extra.paymentTip)) {
                payment_tip.setVisibility(View.VISIBLE);
                payment_tip.setText(extra.paymentTip);
            }
            // Every bottom tip is followed by a newline, including the last one, so the text ends
            // with a blank line.
            if (extra.bottomTip != null && extra.bottomTip.size() > 0) {
                bottom_tip_info.setVisibility(View.VISIBLE);
                String bottomTip = "";
                StringBuilder temp = new StringBuilder(bottomTip);
                for (String tmp : extra.bottomTip) {
                    temp.append(tmp + "\n");
                }
                bottom_tip_info.setText(temp);
            }
            if (StringUtils.isNotEmpty(extra.importantTip)) {
                important_tip.setText(extra.importantTip);
                important_tip.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotEmpty(extra.insuranceTip)) {
                tv_contract_tip.setVisibility(View.VISIBLE);
                tv_contract_tip.setText(extra.insuranceTip);
            }

            invest_label1.setText(extra.investAmountLabel);
            // The coupon row is shown only when a deduct label exists. In split mode both labels
            // are recoloured and the coupon label is replaced by a fixed text.
            if (StringUtils.isNotEmpty(extra.deductLabel)) {
                choose_bonus_layout.setVisibility(View.VISIBLE);
                if (isSplitOrder) {
                    invest_label2.setText("投资券仅抵扣第一份");
                    invest_label2.setTextColor(getResources().getColor(R.color.color_common_2));
                    invest_label1.setTextColor(getResources().getColor(R.color.color_common_2));
                } else {
                    invest_label2.setText(extra.deductLabel);
                }
            }
            if (isSplitOrder) {
                // Both calls must run before refreshCoinSection below. The first fixes splitTotal,
                // and the second puts the chosen split order's coupons into trade.coinDetails.
                sumSplitAmounts();
                pickFirstSplitCoins();
                if (splitAmounts != null && splitAmounts.length > 0) {
                    // Finds the first amount that differs from the first one and records which
                    // position holds the larger value. For ["1000","1000","500"], position 2
                    // differs and is smaller, so mMinIndex is 2 and mMaxIndex stays 0. The display
                    // then reads 1000 x 2 and 500 x 1. With all amounts equal, both lines show the
                    // same amount.
                    for (int i = 0; i < splitAmounts.length; i++) {
                        if (i > 0 && !splitAmounts[0].equals(splitAmounts[i])) {
                            float value = Float.parseFloat(splitAmounts[0]);
                            float nextValue = Float.parseFloat(splitAmounts[i]);
                            if (value < nextValue) {
                                mMaxIndex = i;
                            } else {
                                mMinIndex = i;
                            }
                            break;
                        }
                    }
                    invest_value1.setText(NumberUtils.getFormatter(2, false).formatAmount(splitAmounts[mMaxIndex]) + "元 x " + (splitAmounts.length - 1) + "份\n\n" +
                            NumberUtils.getFormatter(2, false).formatAmount(splitAmounts[mMinIndex]) + "元 x 1份");
                    invest_value1.setTextColor(Color.parseColor("#333333"));
                    // Two lines of amounts need a taller row, so the row height is set to 80dp.
                    invest_amount_layout.getLayoutParams().height = DensityUtil.dpToPxByApp(80);
                }
                invest_value3.setText(NumberUtils.getFormatter(2, true).formatValue(splitTotal));
            } else {
                // The argument amount is preferred. Otherwise the server's display amount is used
                // with its commas stripped, so "1,000.00" is formatted from "1000.00".
                if (StringUtils.isNotEmpty(investAmount)) {
                    invest_value1.setText(NumberUtils.getFormatter(2, true).formatAmount(investAmount) + "元");
                } else {
                    invest_value1.setText(NumberUtils.getFormatter(2, true).formatAmount(detailModel.trade.totalAmountDisplay.replaceAll(",", "")) + "元");
                }
                // The fee line is appended as a styled span, so the text is rebuilt as a
                // SpannableStringBuilder from the plain amount.
                SpannableStringBuilder ssb = new SpannableStringBuilder(invest_value1.getText().toString());
                appendFeeText(ssb);
                invest_value1.setText(ssb);
                // This total can be replaced moments later by updateCoinValues, which subtracts
                // the coupon deduction.
                invest_value3.setText(NumberUtils.getFormatter(2, true).formatAmount(detailModel.trade.totalAmountDisplay.replaceAll(",", "")));
            }
            // The coupon section runs after the totals are set, so its deduction overwrites the
            // total shown in invest_value3.
            refreshCoinSection();
            refreshRiskSection();
            List<InsuranceInvestDetailJsonDataModel.Item> item = detailModel.product.item;
            List<InsuranceInvestDetailJsonDataModel.Item> projectItem = null;
            if (detailModel.project != null) {
                projectItem = detailModel.project.item;
            }

            if (item != null && item.size() > 0) {
                int index = item.size();
                String[] fields = new String[index];
                for (int i = 0; i < index; i++) {
                    // Each row is passed as "key\nvalue", which the layout helpers receive as one
                    // string per field.
                    fields[i] = item.get(i).key + "\n" + item.get(i).value;
                }
                // The helper returns the next free row index, and that index is passed on to the
                // project and personal sections.
                layoutIndex = InsuranceDetailHelper.layoutTextViews(getActivity(), product_fields, fields, layoutIndex, true,
                        projectItem, detailModel.project == null ? "" : detailModel.project.name);
            }

            if (projectItem != null && projectItem.size() > 0) {
                int index = projectItem.size();
                String[] fields = new String[index];

                for (int i = 0; i < index; i++) {
                    fields[i] = projectItem.get(i).key + "\n" + projectItem.get(i).value;
                }
                // Project rows are laid out only when the project has a name.
                if (StringUtils.isNotEmpty(detailModel.project.name)) {
                    projectLayout.setVisibility(View.VISIBLE);
                    project_title.setText(detailModel.project.name);
                    layoutIndex = FinanceUtils.addTagViewsWithHint(getActivity(), project_fields, fields, layoutIndex, false,
                            null, detailModel.project.name);
                }
            }

            if (StringUtils.isNotEmpty(extra.disclaimerContent)) {
                declarationLayout.setVisibility(View.VISIBLE);
                declaration.setText(extra.disclaimerContent);
            }

            // Private equity products show a sign protocols item instead of the agreement text,
            // and the button is not enabled here. For those products it is enabled when the
            // signing page returns.
            if (FinanceUtils.isPrivateEquity(productCategory)) {
                signProtocolsItem.setTitle(extra.readSign);
                signProtocolsItem.setRightText(extra.toSign);
                signProtocolsItem.setVisibility(View.VISIBLE);
            } else if (detailModel.contract != null && detailModel.contract.size() > 0) {
                agreementLayout.setVisibility(View.VISIBLE);
                // The link list is final because the URL formatter below reads it by index to
                // track which contract was opened.
                final List<LinkSpanUtils.LinkItem> links = new ArrayList<LinkSpanUtils.LinkItem>();
                for (InsuranceInvestDetailJsonDataModel.Contract contract : detailModel.contract) {
                    LinkSpanUtils.LinkItem item2 = new LinkSpanUtils.LinkItem();
                    item2.url = contract.link;
                    item2.name = contract.name;
                    item2.enabled = contract.isDynamic;
                    links.add(item2);
                }
                LinkSpanUtils.setLinkText(getActivity(), agreement, extra.contractText,
                        links, new LinkSpanUtils.LinkUrlFormatter() {
                            @Override
                            public String formatUrl(int i, String url) {
                                TrackingHelper.trackFinancialDetail(productId, links.get(i).name);
                                return url;
                            }
                        });
            } else {
                // With no agreement to accept, the button is enabled directly without the
                // checkbox. refreshAddressSection can still disable it again.
                btnInvest.setEnabled(true);
            }
            // Runs last because it also refreshes the address section, which may override the
            // button state set above.
            refreshPersonalSection();
        }
    }

    /**
     * Appends a line with the fee amount, drawn in color_common_1 at 10dp. With an empty
     * feeTypeValue, the text is left as it is.
     */
    protected void appendFeeText(SpannableStringBuilder ssb) {
        if (StringUtils.isNotEmpty(detailModel.product.extra.feeTypeValue)) {
            String fee = "\n" + "含手续费" +
                    NumberUtils.getFormatter(2, true).formatAmount(detailModel.product.extra.feeTypeValue) + "元";
            int start = ssb.length();
            ssb.append(fee);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_common_1)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(10, true), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void refreshCoinSection() {//红包刷新
        int num = 0;
        int onlyAmount = 0;
        // Coupons count only when coinSwitch is "0". Each preselected coupon's currency is added
        // to onlyAmount from both lists, and num counts every coupon offered. For example, two
        // only-coins with one selected worth 5, plus one selected detail coin worth 10, give num 3
        // and onlyAmount 15.
        if (String.valueOf(0).equals(detailModel.trade.coinSwitch)
                && detailModel.trade.onlyCoins != null
                && detailModel.trade.onlyCoins.size() > 0) {
            if (onlyCoinSelection == null) {
                onlyCoinSelection = new SparseBooleanArray();
            }
            num = 0;
            for (int i = 0; i < detailModel.trade.onlyCoins.size(); i++) {
                onlyCoinSelection.put(i,
                        detailModel.trade.onlyCoins.get(i).isSelected);
                if (detailModel.trade.onlyCoins.get(i).isSelected) {
                    onlyAmount += detailModel.trade.onlyCoins.get(i).currency;
                }
                num++;
            }
        }
        if (String.valueOf(0).equals(detailModel.trade.coinSwitch)
                && detailModel.trade.coinDetails != null
                && detailModel.trade.coinDetails.size() > 0) {
            if (moreCoinSelection == null) {
                moreCoinSelection = new SparseBooleanArray();
            }
            for (int i = 0; i < detailModel.trade.coinDetails.size(); i++) {
                moreCoinSelection.put(i,
                        detailModel.trade.coinDetails.get(i).isSelected);
                if (detailModel.trade.coinDetails.get(i).isSelected) {
                    onlyAmount += detailModel.trade.coinDetails.get(i).currency;
                }
                num++;
            }
        }
        availableCoinCount = num;
        if (num > 0) {
            // A zero preselected total leaves coinDeduction at its previous value, which is 0 on
            // the first load.
            if (onlyAmount > 0) {
                coinDeduction = onlyAmount;
            }
            updateCoinValues();
            // With coupons on offer, the value text sits 5dp from the arrow glyph.
            ViewGroup.LayoutParams params = invest_value2.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                relativeLayoutParams.rightMargin = DensityUtil.dpToPx(getActivity(), 5);
            }
            tip_arrow.setVisibility(View.VISIBLE);
        } else {
            // Without coupons, the arrow is hidden and the value is pinned to the parent's right
            // edge with a 15dp margin.
            invest_value2.setText("无可用");
            tip_arrow.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = invest_value2
                    .getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayoutParams.rightMargin = DensityUtil.dpToPx(getActivity(), 15);
            }
        }
    }

    /**
     * The risk block is shown only when riskLevel exists and the star text built from it is
     * non-empty. The optional hint replaces the block title.
     */
    private void refreshRiskSection() {//风险提示刷新
        if (detailModel != null &&
                detailModel.product != null &&
                detailModel.product.extra != null &&
                detailModel.product.extra.riskLevel != null) {
            if (StringUtils.isNotEmpty(detailModel.product.extra.riskLevelHint)) {
                security_title.setText(detailModel.product.extra.riskLevelHint);
            }
            String stars = FinanceUtils.buildStarText(getActivity(), detailModel.product.extra.riskLevel);
            if (StringUtils.isEmpty(stars)) {
                securityLayout.setVisibility(View.GONE);
            } else {
                security_star.setText(stars);
                security_content.setText(detailModel.product.extra.riskDescription);
                securityLayout.setVisibility(View.VISIBLE);
            }
        } else {
            securityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out the personal rows, the fee row, the contact form and the area pickers, then
     * refreshes the address, investor and points sections. It relies on detailModel.product being
     * non-null, which onDataLoaded has already checked.
     */
    protected void refreshPersonalSection() {//个人信息刷新
        List<InsuranceInvestDetailJsonDataModel.ItemEntity> personalItems = detailModel.personalItem;
        if (personalItems != null && personalItems.size() > 0) {
            int index = personalItems.size();
            String[] fields = new String[index];

            for (int i = 0; i < index; i++) {
                fields[i] = personalItems.get(i).key + "\n" + personalItems.get(i).value;
            }
            clientInfoLayout.setVisibility(View.VISIBLE);
            tipBottomLine.setVisibility(View.VISIBLE);
            // Continues from the shared layoutIndex but does not store a new value, so nothing
            // after it depends on its rows.
            FinanceUtils.addTagViews(getActivity(), clientInfoLayout, fields, layoutIndex, R.color.color_common_1, R.color.color_strong_2);
        }

        if (detailModel.product.extra != null && StringUtils.isNotEmpty(detailModel.product.extra.feeRate)) {//公共部分:手续费
            pe_poundage_layout.setVisibility(View.VISIBLE);
            StringBuilder startSpanString = new StringBuilder();
            startSpanString.append("手续费").append("\n");
            // The start index points at the newline after the fee title. The 10dp span therefore
            // covers the newline and the bracketed formula, while the title keeps its normal size.
            int start = startSpanString.toString().length() - 1;

            // The rate is turned into a percentage and multiplied by the discount when one is
            // given. A feeRate of "0.015" with a discount of "0.8" gives 1.5 x 0.8 = 1.2 before
            // formatting.
            Double doubleFeeRate = Double.parseDouble(detailModel.product.extra.feeRate) * 100;
            //如果有折扣,则应该是折后*原手续费
            if (StringUtils.isNotEmpty(detailModel.product.extra.feeRateDiscount)) {
                doubleFeeRate *= Double.parseDouble(detailModel.product.extra.feeRateDiscount);
            }
            String feeRate = NumberUtils.getFormatter(2, true).formatValue(doubleFeeRate);
            startSpanString.append("(投资金额*手续费率").append(feeRate).append("%)");//拼接字符串

            int end = startSpanString.toString().length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(startSpanString.toString());
            ssb.setSpan(new AbsoluteSizeSpan(10, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pe_poundage_title.setText(ssb);

            // Without a trade fee amount, the value reads "--元", and feeTypeValue is set to the
            // same text.
            if (StringUtils.isEmpty(detailModel.product.extra.tradeFeeAmount)) {
                pe_poundage_value.setText("--元");
                detailModel.product.extra.feeTypeValue = "--元";
            } else {
                pe_poundage_value.setText(NumberUtils.getFormatter(2, true).formatAmount(detailModel.product.extra.tradeFeeAmount) + "元");
            }
        }

        // The form fields are set up before the area trees are built below.
        refreshFormFields();
        if (detailModel.product.extra.proCity != null) {
            if (detailModel.product.extra.proCity.locationProvinceList != null) {
                // Each province list from the response is turned into a RuleSet tree. The location
                // tree drives the area picker, and the sign tree's keys become the sign provinces.
                areaSelection = InsuranceDetailHelper.buildCityTree(detailModel.product.extra.proCity.locationProvinceList);
            }
            if (detailModel.product.extra.proCity.signProvinceList != null) {
                RuleSet signRuleSet = InsuranceDetailHelper.buildCityTree(detailModel.product.extra.proCity.signProvinceList);
                if (signRuleSet != null) {
                    signProvinces = new ArrayList<>();
                    signProvinces.addAll(signRuleSet.getKeys());
                    // The sign area item is shown only when a sign tree could be built.
                    sign_area_choose_layout.setVisibility(View.VISIBLE);
                }
            }
        }

        if (detailModel != null && detailModel.product != null && detailModel.product.extra != null
                && detailModel.product.extra.xzConfig != null
                && detailModel.product.extra.xzConfig.autoCheck != null) {
            // Only the exact string "true" turns autoCheck on.
            autoCheck = "true".equals(detailModel.product.extra.xzConfig.autoCheck);
        }

        // The area picker is bound only when a location tree exists and autoCheck is off. The sign
        // item then defaults to the first sign province.
        if (!autoCheck && areaSelection != null) {
            refreshAreaSelection(areaSelection, signProvinces, sign_area_choose_layout, area_choose_layout);
            addressSelector.initSignArea(signProvinces, sign_area_choose_layout, province);
            if (signProvinces != null && signProvinces.size() > 0) {
                sign_area_choose_layout.getRightTextView().setText(signProvinces.get(0));
            }
        }

        // The bottom separator is needed only when the personal section's line is shown and no
        // contact form follows it.
        if (tipBottomLine.getVisibility() == View.VISIBLE && contactInfo.getVisibility() == View.GONE) {
            securityBottomLine.setVisibility(View.VISIBLE);
        }
        // Clears focus on the inputs after the fields have been filled, so their focus-dependent
        // state starts unfocused.
        clearEditFocus();

        refreshAddressSection();//更新地址信息
        refreshInvesterSection();//投资详情部分
        // The promo deduction is shown once per load, and only when a promo rule came in the
        // arguments.
        if (pointsPayment != null) {
            pointsPayment.showDeduction(addressContainer);
        }
    }

    /**
     * The server's split list replaces the argument total only when it is non-empty. Otherwise the
     * sum computed in onViewCreated stays.
     */
    private void sumSplitAmounts() {
        List<InsuranceInvestDetailJsonDataModel.SplitOrder> orders = detailModel.splitOrderList;
        if (orders != null && orders.size() > 0) {
            splitTotal = 0.0d;
            for (int i = 0; i < orders.size(); i++) {
                if (StringUtils.isNotEmpty(orders.get(i).amount)) {
                    splitTotal = splitTotal + Double.parseDouble(orders.get(i).amount);
                }
            }
        }
    }

    /**
     * Finds the first split order whose amount differs from the first order's. It then puts the
     * coupons of whichever of the two is larger into trade.coinDetails. With equal amounts
     * everywhere, trade.coinDetails is left as the server sent it.
     */
    private void pickFirstSplitCoins() {
        List<InsuranceInvestDetailJsonDataModel.SplitOrder> chilidOrders = detailModel.splitOrderList;
        if (chilidOrders != null && chilidOrders.size() > 0) {
            for (int i = 0; i < chilidOrders.size(); i++) {
                if (i > 0 && !chilidOrders.get(0).amount.equals(chilidOrders.get(i).amount)) {
                    float amount = Float.parseFloat(chilidOrders.get(0).amount);
                    float amountNext = Float.parseFloat(chilidOrders.get(i).amount);
                    if (amount < amountNext) {
                        detailModel.trade.coinDetails = chilidOrders.get(i).coinDetails;
                    } else {
                        detailModel.trade.coinDetails = chilidOrders.get(0).coinDetails;
                    }
                    break;
                }
            }
        }
    }

    /**
     * JSON text of the chosen postal address. It is null when the server shows a default prompt
     * instead of an address, and it is replaced by restoreAddress.
     */
    private String address2String;
    /**
     * True when no postal address is required or one has been chosen. Both the checkbox listener
     * and the signing return require it before enabling the button.
     */
    private boolean enableLayout;

    private void refreshAddressSection() {//地址刷新
        // When the address block is missing or not switched on ("1"), no address is needed, so
        // enableLayout becomes true and the layout stays hidden.
        if (detailModel == null || detailModel.address == null || !"1".equals(detailModel.address.isOpen)) {
            enableLayout = true;
            return;
        }

        TextView postLable = (TextView) postAddressLayout.findViewById(R.id.post_lable);
        TextView postTip = (TextView) postAddressLayout.findViewById(R.id.post_tip);
        postTip.setText(detailModel.address.tip);

        // A non-empty defaultDisplay means no address is chosen yet. The button is then disabled
        // until the user picks one in the address manager, whose result arrives in restoreAddress.
        if (StringUtils.isNotEmpty(detailModel.address.defaultDisplay)) {
            address2String = null;
            enableLayout = false;
            btnInvest.setEnabled(false);
            postLable.setText(detailModel.address.defaultDisplay);
        } else {
            // Builds the address JSON by plain string formatting of the seven model fields, in the
            // shape that restoreAddress later reads back.
            address2String = String.format("{\"receiverName\":\"%s\",\"mobileNumber\":\"%s\",\"province\":\"%s\",\"city\":\"%s\",\"detail\":\"%s\",\"postCode\":\"%s\",\"district\":\"%s\"}",
                    detailModel.address.receiverName,
                    detailModel.address.mobileNumber,
                    detailModel.address.province,
                    detailModel.address.city,
                    detailModel.address.detail,
                    detailModel.address.postCode,
                    detailModel.address.district);
            enableLayout = true;
            // With an address present, the button follows the checkbox.
            btnInvest.setEnabled(chkEnable.isChecked());
            postLable.setText(String.format("%s  %s", detailModel.address.receiverName, detailModel.address.mobileNumber));
            String address = String.format("%s-%s-%s-%s，邮政编码%s",
                    detailModel.address.province,
                    detailModel.address.city,
                    detailModel.address.district,
                    detailModel.address.detail,
                    detailModel.address.postCode);

            TextView postAddress = (TextView) postAddressLayout.findViewById(R.id.post_address);
            postAddress.setText(address);
            postAddress.setVisibility(View.VISIBLE);
        }
        postAddressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one name/value line per investor item. Only the first line shows its top divider, and
     * every line except the last gets a 15dp margin.
     */
    private void refreshInvesterSection() {//投资信息内容
        if (detailModel == null || detailModel.invester == null || detailModel.invester.item == null) {
            return;
        }

        int size = detailModel.invester.item.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                InsuranceInvestDetailJsonDataModel.ItemEntity item = detailModel.invester.item.get(i);
                NameValueLineView line = new NameValueLineView(getActivity());
                line.setNameValue(item.key, item.value);
                line.setLineVisibility(i == 0, true);
                line.setLineMargin(0, i == size - 1 ? 0 : DensityUtil.dpToPx(getActivity(), 15));
                line.refreshView();
                invesetr_layout.addView(line);
            }
            invesetr_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按配置显示地址、邮箱和推荐人输入项
     */
    private void refreshFormFields() {
        // Without xzConfig, none of the contact, address or recommender inputs is touched and they
        // keep their layout defaults.
        if (detailModel.product.extra.xzConfig != null) {
            // With neither address nor email set to "1", both inputs are hidden and the contact
            // form is not made visible.
            if (!"1".equals(detailModel.product.extra.xzConfig.addressIsDispaly) && !"1".equals(detailModel.product.extra.xzConfig.emailIsDispaly)) {
                address.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
            } else {
                contactInfo.setVisibility(View.VISIBLE);

                // The area item is prefilled only when the saved province, city and town are all
                // non-empty.
                if (StringUtils.isNotEmpty(province)
                        && StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(town)) {
                    area_choose_layout.setRightText(province + "-" + city + "-" + town);
                    area_choose_layout.setRightTextColor(getResources().getColor(R.color.color_strong_2));
                }
                if ("1".equals(detailModel.product.extra.xzConfig.addressIsDispaly)) {
                    address.setVisibility(View.VISIBLE);
                    if (!"1".equals(detailModel.product.extra.xzConfig.addressIsRequired)) {
                        address.setHint("详细地址 (选填)");
                    }
                    // The saved detail address is restored only together with a complete saved
                    // area.
                    if (StringUtils.isNotEmpty(super.address) && StringUtils.isNotEmpty(province)
                            && StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(town)) {
                        address.setEditText(super.address);
                    }
                    address.getTitleView().setVisibility(View.INVISIBLE);

                } else {
                    address.setVisibility(View.GONE);
                }
                if ("1".equals(detailModel.product.extra.xzConfig.emailIsDispaly)) {
                    email.setVisibility(View.VISIBLE);
                    email.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    if (!"1".equals(detailModel.product.extra.xzConfig.emailIsRequired)) {
                        email.setHint("用于接收电子保单 (选填)");
                    }
                    // The server's user email is applied after the saved one, so it wins when both
                    // exist.
                    if (StringUtils.isNotEmpty(super.email)) {
                        email.setEditText(super.email);
                    }
                    if (detailModel.trade != null && detailModel.trade.userInfo != null
                            && StringUtils.isNotEmpty(detailModel.trade.userInfo.email)) {
                        email.setEditText(detailModel.trade.userInfo.email);
                    }
                } else {
                    email.setVisibility(View.GONE);
                }
            }
            if ("1".equals(detailModel.product.extra.xzConfig.recommenderIsDispaly)) {
                recommender.setVisibility(View.VISIBLE);

                // An optional recommender gets a different title and hint for private equity
                // products.
                if (!"1".equals(detailModel.product.extra.xzConfig.recommenderIsRequired)) {
                    if (FinanceUtils.isPrivateEquity(productCategory)) {
                        recommender.setTitle("推荐人");
                        recommender.setHint("请填写推荐人编号(选填)");
                    } else {
                        recommender.setHint("请填写客户经理工号 (选填)");
                    }
                }
                if (StringUtils.isNotEmpty(insuranceRecommender)) {
                    recommender.setEditText(insuranceRecommender);
                }
            } else {
                recommender.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        // The coupon popup opens only when coinSwitch is "0" and at least one list has entries.
        if (v.getId() == R.id.bonus_choose_layout) {
            if (detailModel != null
                    && detailModel.trade != null
                    && (String.valueOf(0).equals(detailModel.trade.coinSwitch)
                    && ((detailModel.trade.coinDetails != null && detailModel.trade.coinDetails
                    .size() > 0) || (detailModel.trade.onlyCoins != null && detailModel.trade.onlyCoins
                    .size() > 0)))) {
                // The popup gets the current selections, the current deduction and the title from
                // the product extra. On confirm, the returned maps and deduction replace this
                // fragment's state and the summary and total are redrawn.
                BonusPopupHelper.show(addressContainer, getActivity(),
                        detailModel.product.extra.coinViewTitle,
                        buildBonusParams(), buildCoinMap(),
                        coinDeduction, -1,
                        new BonusPopupHelper.BonusSelectListener() {
                            @Override
                            public void onConfirm(int i,
                                                  Map<String, SparseBooleanArray> map) {
                                moreCoinSelection = map.get(BONUS_MORE);
                                onlyCoinSelection = map.get(BONUS_ONLY);
                                coinDeduction = i;
                                updateCoinValues();
                                TrackingHelper.trackCoinChoose(getScreenName(), productId, "sure",
                                        productCategory, coinDeduction, detailModel.trade.totalCoinAmount);
                            }

                            @Override
                            public void onDismiss() {
                                TrackingHelper.trackProductType(getScreenName(), productId, "cancel",
                                        productCategory);
                            }
                        });
                TrackingHelper.trackProductType(getScreenName(), productId, "deduction",
                        productCategory);
            }
        } else if (v.getId() == R.id.area_choose_layout) {

            // The current province, city and town are passed to the picker as a JSON object built
            // by string concatenation. A parse failure is only logged.
            try {
                addressSelector.showAreaPicker(
                        areaSelection,
                        signProvinces,
                        sign_area_choose_layout,
                        area_choose_layout,
                        NBSJSONObjectInstrumentation.init("{\"province\":\"" + province + "\",\"city\":\"" + city + "\",\"town\":\"" + town + "\"}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_invest) {
            // The contact form is submitted first when autoCheck is on, or when the form is
            // visible and has not yet been accepted. Otherwise the tap goes straight to the coupon
            // and payment step.
            if (autoCheck||(contactInfo.getVisibility()==View.VISIBLE&&!postingForm)){
                String email_required = "";
                String address_required = "";
                String recommender_required = "";

                // Without xzConfig, the required flags stay empty strings when they are passed to
                // validation.
                if (detailModel.product.extra.xzConfig != null) {
                    email_required = detailModel.product.extra.xzConfig.emailIsRequired;
                    address_required = detailModel.product.extra.xzConfig.addressIsRequired;
                    recommender_required = detailModel.product.extra.xzConfig.recommenderIsRequired;
                }
                // With autoCheck, validation is skipped and the form is submitted as it is.
                if (autoCheck || validateAddressForm(email, address, recommender, area_choose_layout, email_required, address_required, recommender_required)) {
                    submitInvestForm();
                }
            }else {
                submitInvest();
            }
        } else if (v.getId() == R.id.sign_area_choose_layout) {
            addressSelector.showSignAreaPicker(signProvinces, sign_area_choose_layout);
        } else if (v.getId() == R.id.post_address_layout) {
            // Opens the address manager with the current address JSON and this fragment's tag.
            // That tag is how onBackToTarget recognises the result.
            BusFacade.goAddressManagerPage(getActivity(), address2String, getTag());
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Collects the contact form, sends it through submitAddressInfo, and continues to payment only
     * from the callback.
     */
    private void submitInvestForm() {
        String email = null;
        // The email comes from the server's user info when present, otherwise from the visible
        // input, otherwise it is empty.
        if (detailModel != null && detailModel.trade != null && detailModel.trade.userInfo != null && detailModel.trade.userInfo.email != null) {
            email = detailModel.trade.userInfo.email;
        } else {
            if (this.email.getVisibility() == View.VISIBLE) {
                email = this.email.getEditString();
            } else {
                email = "";
            }
        }

        // The area text is split on "-", so "A-B-C" gives province A, city B and country C.
        // Missing parts become empty, and a hidden area item sends all three as empty.
        String area = area_choose_layout.getRightTextView().getText().toString();
        String[] address = null;
        if (StringUtils.isNotEmpty(area)) {
            address = area.split("-");
        }
        final String province = area_choose_layout.getVisibility() == View.VISIBLE ? (address != null && address.length > 0 ? address[0] : "") : "";
        final String city = area_choose_layout.getVisibility() == View.VISIBLE ? (address != null && address.length > 1 ? address[1] : "") : "";
        final String countries = area_choose_layout.getVisibility() == View.VISIBLE ? (address != null && address.length > 2 ? address[2] : "") : "";

        String lineAddress = this.address.getVisibility() == View.VISIBLE ? this.address.getEditString() : "";
        String recommender = this.recommender.getVisibility() == View.VISIBLE ? this.recommender.getEditString() : "";
        String areaSign = this.sign_area_choose_layout.getVisibility() == View.VISIBLE ? this.sign_area_choose_layout.getRightTextView().getText().toString() : "";

        final String savedEmail = email;
        final String savedAddress = lineAddress;
        final String savedRecommender = recommender;

        // Runs when the presenter returns a result. It locks the inputs, saves the entered values
        // and only then continues to submitInvest.
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void onResult(JsonModel model) {
                lockInputs();
                saveUserInfo(savedEmail, savedAddress, savedRecommender);
                submitInvest();
            }
        };

        JSONObject params = new JSONObject();
        try {
            params.put("ver", "1.0");
            params.put("source", "2");
            params.put("productId", productId);
            params.put("email", email);
            params.put("province", province);
            params.put("city", city);
            // The country key is sent only when a third area part exists.
            if (StringUtils.isNotEmpty(countries)) {
                params.put("country", countries);
            }
            params.put("address", lineAddress);
            params.put("recommender", recommender);
            params.put("companyName", companyName);
            params.put("companyPhone", companyPhone);
            params.put("companyServiceTime", companyServiceTime);
            params.put("signProvince", areaSign);
            params.put("productCategory", productCategory);
            submitAddressInfo(modelCallback, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Split orders submit the address against all split sids. A single order adds its sid to the
     * parameters first. Both paths need investPresenter, which onViewCreated creates.
     */
    protected void submitAddressInfo(ModelCallback modelCallback, JSONObject params) throws JSONException {
        if (isSplitOrder) {
            investPresenter.splitOrderInvestSubmitAddress(modelCallback, splitSids, params);
        } else {
            params.put("sid", sid);
            investPresenter.investSubmitAddress(modelCallback, params);
        }
    }

    /**
     * Sets postingForm right away, then disables the inputs and pickers through runOnUiThread, so
     * the widget changes happen on the main thread whichever thread the callback ran on.
     */
    private void lockInputs() {
        postingForm = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                email.getEditText().setEnabled(false);
                address.getEditText().setEnabled(false);
                recommender.getEditText().setEnabled(false);
                area_choose_layout.setEnabled(false);
                sign_area_choose_layout.setEnabled(false);
                clearEditFocus();
            }
        });
    }

    /**
     * Collects the selected coupon ids by position from both lists, snapshots the recommender text
     * and starts payment if the base class allows it.
     */
    private void submitInvest() {
        moreCoinIds.clear();
        sb = new StringBuilder("");
        if (moreCoinSelection != null && detailModel.trade.coinDetails != null && detailModel.trade.coinDetails.size() > 0) {
            for (int i = 0; i < detailModel.trade.coinDetails.size(); i++) {
                // A SparseBooleanArray returns false for an index it has no entry for, so coupons
                // without a stored flag count as unselected.
                if (moreCoinSelection.get(i)) {
                    moreCoinIds.add(detailModel.trade.coinDetails.get(i).coinNum);
                    sb.append("|").append(detailModel.trade.coinDetails.get(i).coinNum);
                }
            }
        }
        if (onlyCoinSelection != null && detailModel.trade.onlyCoins != null && detailModel.trade.onlyCoins.size() > 0) {
            for (int i = 0; i < detailModel.trade.onlyCoins.size(); i++) {
                if (onlyCoinSelection.get(i)) {
                    moreCoinIds.add(detailModel.trade.onlyCoins.get(i).coinNum);
                    sb.append("|").append(detailModel.trade.onlyCoins.get(i).coinNum);
                }
            }
        }

        // The builder prefixes every id with "|", so the first character is dropped. Selected "a"
        // and "b" give "|a|b", which becomes "a|b". With nothing selected, coinNums is cleared.
        if (sb != null && sb.length() > 0) {
            this.coinNums = sb.substring(1);
        } else {
            this.coinNums = null;
        }
        // The recommender text is only refreshed while the input is visible. Otherwise the
        // previous value, initially "", is kept.
        if (recommender !=null && InsuranceInvestFragment.this.recommender.getVisibility() == View.VISIBLE) {
            recommender_string = recommender.getEditString();
        }
        TrackingHelper.trackProductType(getScreenName(), productId, "next_step",
                productCategory);
        if (canProceedToPay()) {
            goToPayment();
        }
    }

    /**
     * Packs the fragment's state into the payment parameters, builds the controller with listeners
     * for the payment results, and starts the flow.
     */
    private void goToPayment() {
        InvestPaymentController.ProductInvestParams params = new InvestPaymentController.ProductInvestParams();
        // The amount is read back from the displayed total, which already has the coupon deduction
        // subtracted.
        params.amount = invest_value3.getText().toString().trim();
        params.productName = investAmount;
        if (StringUtils.isNotEmpty(salesArea)) {
            params.subtitle = salesArea;
        }
        // The address JSON is added only when the address requirement is met and an address was
        // actually chosen.
        if (enableLayout) {
            if (address2String != null) {
                params.productStatus = address2String;
            }
        }
        params.extraItems = new JSONArray(moreCoinIds);
        params.protocolUrl = coinNums;
        params.protocolTitle = recommender_string;
        params.productSubType = productCategory;
        params.productId = productId;
        params.bankCardId = productName;
        params.channel = fromSource;
        params.userId = sid;

        // Split-order state travels with the parameters: the mode flag, the split sids and the
        // index of the larger amount.
        params.needRiskCheck = isSplitOrder;
        params.supportedMethods = splitSids;
        params.requestCode = mMaxIndex;
        // The listener forwards each JSON or payment result to pointsPayment when it exists, and
        // opens the success page on the invest result.
        httpHandler = new InvestPaymentController(getActivity(), (ViewGroup) addressContainer, params, new InvestPaymentController.InvestListener() {
            @Override
            public void onJsonSuccess(JSONObject jsonObject) {
                if (pointsPayment != null) {
                    pointsPayment.applyPoints(jsonObject);
                }
            }

            @Override
            public void onPaymentResult(ProductInvestPaymentJsonDataModel productInvestPaymentJsonDataModel) {
                if (pointsPayment != null) {
                    pointsPayment.applyDeduction(productInvestPaymentJsonDataModel);
                }
            }

            @Override
            public void onJsonFailure(JSONObject jsonObject) {
                if (pointsPayment != null) {
                    pointsPayment.buildPaymentDetails(jsonObject);
                }
            }

            @Override
            public void onInvestResult(ProductInvestJsonDataModel productInvestJsonDataModel) {
                InsuranceInvestFragment.this.openSuccessPage(productInvestJsonDataModel);

            }
        });
        // Runs after the controller is built and before startFlow, giving subclasses a place to
        // adjust the parameters.
        startPayment(params);//可接受额外参数
        httpHandler.startFlow();
    }

    protected void startPayment(InvestPaymentController.ProductInvestParams params) {
        //子类可在此补充参数
    }

    @Override
    protected boolean hasWebView() {
        return false;
    }

    /**
     * A null result opens nothing. Split orders also pass the split total and the number of splits
     * to the success page.
     */
    protected void openSuccessPage(ProductInvestJsonDataModel jsonDataModel) {
        if (jsonDataModel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("trxId", jsonDataModel.trxId);
            bundle.putString("productId", productId);
            bundle.putString("productType", jsonDataModel.productType);
            bundle.putString("productName", productName);
            bundle.putString("investmentRequestId", jsonDataModel.investmentRequestId);
            bundle.putString("productCategory", jsonDataModel.productCategory);
            bundle.putString("salesArea", jsonDataModel.salesArea);
            bundle.putString("from", fromSource);
            if (isSplitOrder) {
                String totalString = NumberUtils.getFormatter(2, true).formatValue(splitTotal);
                bundle.putString("totalAmount", totalString);
                bundle.putInt("totalCount", splitAmounts.length);//产品份数
            }
            JumpRouter.with(this)
                    .withBundle(bundle)
                    .startFragment(ProductApplySuccessFragment2.class);
        }
    }

    /**
     * Keys under which the two selection maps travel to and from the coupon popup.
     */
    private static final String BONUS_MORE = "MORE";
    private static final String BONUS_ONLY = "ONLY";

    /**
     * Puts the selection fields themselves into the map, so either value may be null before the
     * first load.
     */
    private Map<String, SparseBooleanArray> buildCoinMap() {
        Map<String, SparseBooleanArray> checkboxArray = new HashMap<>();
        checkboxArray.put(BONUS_MORE, moreCoinSelection);
        checkboxArray.put(BONUS_ONLY, onlyCoinSelection);
        return checkboxArray;
    }

    /**
     * Converts coinDetails into usable bonuses and onlyCoins into selected bonuses, with the same
     * field mapping for both. It reads trade.extra.maxCoinUseCount, so a trade needs its extra
     * block set.
     */
    private BonusPopupHelper.BonusSelection buildBonusParams() {
        BonusPopupHelper.BonusSelection selection = new BonusPopupHelper.BonusSelection();
        selection.usableBonuses = new ArrayList<>();
        selection.selectedBonuses = new ArrayList<>();
        InsuranceInvestDetailJsonDataModel.Trade trade = detailModel.trade;
        if (trade != null) {
            selection.investAmount = trade.totalAmount;
            selection.maxCount = trade.extra.maxCoinUseCount;
            if (trade.coinDetails != null && trade.coinDetails.size() > 0) {//普通红包
                for (InsuranceInvestDetailJsonDataModel.Trade.CoinDetails detail : trade.coinDetails) {
                    BonusPopupHelper.BonusSelection.BonusItem item = new BonusPopupHelper.BonusSelection.BonusItem();
                    item.sourceType = detail.currency;
                    item.bonusId = detail.coinNum;
                    item.enabled = detail.isSelected;
                    item.expireDate = detail.expireTimeStr;
                    item.valueUnit = detail.coinType;
                    item.prefixText = detail.amountPrefix;
                    item.category = detail.coinCategory;
                    item.amountText = detail.amount;
                    item.unitText = detail.amountSubfix;
                    item.brandName = detail.coinTypeDesc;
                    item.couponType = detail.rewardType;
                    item.nextUnitText = detail.amountDesc;
                    item.name = detail.rewardAmount;
                    item.fanxianText = detail.rewardAmountDesc;
                    item.ruleDescription = detail.rewardLimitation;
                    item.listText = detail.rewardTypeDesc;
                    item.configId = detail.rewardConfigId;
                    selection.usableBonuses.add(item);
                }
            }
            if (trade.onlyCoins != null && trade.onlyCoins.size() > 0) {
                for (InsuranceInvestDetailJsonDataModel.Trade.CoinDetails detail : trade.onlyCoins) {
                    BonusPopupHelper.BonusSelection.BonusItem item = new BonusPopupHelper.BonusSelection.BonusItem();
                    item.sourceType = detail.currency;
                    item.bonusId = detail.coinNum;
                    item.enabled = detail.isSelected;
                    item.expireDate = detail.expireTimeStr;//有效期
                    item.valueUnit = detail.coinType;
                    item.prefixText = detail.amountPrefix;
                    item.category = detail.coinCategory;
                    item.amountText = detail.amount;
                    item.unitText = detail.amountSubfix;
                    item.brandName = detail.coinTypeDesc;
                    item.couponType = detail.rewardType;
                    item.nextUnitText = detail.amountDesc;
                    item.name = detail.rewardAmount;
                    item.fanxianText = detail.rewardAmountDesc;
                    item.ruleDescription = detail.rewardLimitation;
                    item.listText = detail.rewardTypeDesc;
                    item.configId = detail.rewardConfigId;

                    selection.selectedBonuses.add(item);
                }
            }
        }
        return selection;
    }

    /**
     * Redraws the coupon summary and subtracts coinDeduction from the total. A split total of
     * 500.0 with a deduction of 15 is formatted from "485.0".
     */
    private void updateCoinValues() {
        invest_value2.setText(coinSummaryText());
        invest_value2.setTextColor(getResources().getColor(R.color.color_common_1));
        if (isSplitOrder) {
            invest_value3.setText(NumberUtils.getFormatter(2, true).formatAmount(String.valueOf(splitTotal - coinDeduction)));
        } else {
            invest_value3.setText(NumberUtils.getFormatter(2, true).formatAmount(String.valueOf(detailModel.trade.totalAmount - coinDeduction)));
        }
    }

    /**
     * Selected coupons of category "JX" add descriptive text made of prefix, amount, suffix and
     * description. Other selected coupons add their currency to usedCount. The result is the text
     * plus the deduction, the text alone, the deduction alone, or the "available" text when
     * nothing is selected. The deduction shown is coinDeduction, not usedCount.
     */
    private String coinSummaryText() {
        String text = null;
        if (availableCoinCount <= 0) {
            text = "无可用";
        } else {
            StringBuilder onlyCoins = new StringBuilder();
            int usedCount = 0;
            if (moreCoinSelection != null && detailModel.trade.coinDetails != null && detailModel.trade.coinDetails.size() > 0) {
                for (int i = 0; i < detailModel.trade.coinDetails.size(); i++) {
                    if (moreCoinSelection.get(i)) {
                        usedCount += detailModel.trade.coinDetails.get(i).currency;
                    }
                }
            }
            if (onlyCoinSelection != null && detailModel.trade.onlyCoins != null && detailModel.trade.onlyCoins.size() > 0) {
                for (int i = 0; i < detailModel.trade.onlyCoins.size(); i++) {
                    if (onlyCoinSelection.get(i)) {
                        if ("JX".equals(detailModel.trade.onlyCoins.get(i).coinCategory)) {
                            onlyCoins.append(detailModel.trade.onlyCoins.get(i).amountPrefix);
                            onlyCoins.append(detailModel.trade.onlyCoins.get(i).amount);
                            onlyCoins.append(detailModel.trade.onlyCoins.get(i).amountSubfix);
                            onlyCoins.append(detailModel.trade.onlyCoins.get(i).amountDesc);
                        } else {
                            usedCount += detailModel.trade.onlyCoins.get(i).currency;
                        }
                    }
                }
            }
            if (usedCount > 0 && StringUtils.isNotEmpty(onlyCoins.toString())) {
                text = onlyCoins.toString() + "；\n-" + NumberUtils.getFormatter(2, true).formatValue(coinDeduction) + "元";
            } else if (usedCount == 0 && StringUtils.isNotEmpty(onlyCoins.toString())) {
                text = onlyCoins.toString();
            } else if (usedCount > 0 && StringUtils.isEmpty(onlyCoins.toString())) {
                text = "-" + NumberUtils.getFormatter(2, true).formatValue(coinDeduction) + "元";
            } else if (usedCount == 0 && StringUtils.isEmpty(onlyCoins.toString())) {
                text = "有可用";
            }
        }

        return text;
    }

    private void restoreAddress(String json) {
        // Only applied while the postal address layout is shown and the JSON is non-empty.
        if (postAddressLayout != null && postAddressLayout.getVisibility() == View.VISIBLE && StringUtils.isNotEmpty(json)) {
            try {
                address2String = json;

                TextView postLable = (TextView) postAddressLayout.findViewById(R.id.post_lable);
                postLable.setVisibility(View.GONE);

                // Fields read with optString come back as "" when they are missing, and
                // jointAddress then skips them.
                JSONObject obj = NBSJSONObjectInstrumentation.init(json);
                String name = obj.optString("receiverName");
                String phone = obj.optString("mobileNumber");
                String address = obj.optString("detail");
                String province = obj.optString("province");
                String city = obj.optString("city");
                String countries = obj.optString("district");
                String postCode = obj.optString("postCode");

                postLable = (TextView) postAddressLayout.findViewById(R.id.post_lable);
                TextView postAddress = (TextView) postAddressLayout.findViewById(R.id.post_address);

                postLable.setText(name + "  " + phone);
                postLable.setVisibility(View.VISIBLE);
                // Joins the parts, skipping empty ones. Province P, city C, no district, detail D
                // and post code 100 give "P-C-D" followed by the postal-code label and 100.
                String addressString = jointAddress(null, province, null);
                addressString = jointAddress(addressString, city, "-");
                addressString = jointAddress(addressString, countries, "-");
                addressString = jointAddress(addressString, address, "-");
                addressString = jointAddress(addressString, postCode, "，邮政编码");

                postAddress.setText(addressString);
                postAddress.setVisibility(View.VISIBLE);
                // A chosen address satisfies the requirement, so the button now follows the
                // checkbox.
                enableLayout = true;
                btnInvest.setEnabled(chkEnable.isChecked());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns address unchanged when part is empty. The first non-empty part is taken without a
     * separator, and each later part is appended after the separator, if one is given.
     */
    private String jointAddress(String address, String part, String seperator) {
        if (StringUtils.isEmpty(part)) {
            return address;
        }
        if (StringUtils.isEmpty(address)) {
            address = part;
        } else {
            StringBuilder sb = new StringBuilder(address);
            if (StringUtils.isNotEmpty(seperator)) {
                sb.append(seperator);
            }
            sb.append(part);
            address = sb.toString();
        }
        return address;
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null) {
            // "product_invest" is the custom back tag set in initContent, so this branch
            // handles returning from the protocol signing page. That page marks the protocols as
            // read and enables the button if the address allows. A back tag equal to this
            // fragment's tag comes from the address manager and carries the chosen address JSON.
            if ("product_invest".equals(backModel.getBackTag())) {
                if (signProtocolsItem != null && signProtocolsItem.getVisibility() == View.VISIBLE) {
                    signProtocolsItem.setTitle(detailModel.product.extra.hadReadSign);
                    signProtocolsItem.setTitleColor(getResources().getColor(R.color.color_strong_2));
                    signProtocolsItem.setRightText("");
                    readAreementFlag = true;
                    if (enableLayout) {
                        btnInvest.setEnabled(true);
                    }
                }
            } else if (getTag().equals(backModel.getBackTag())) {
                restoreAddress(backModel.getArgumentTag());
            }
        }
        // The base class handles the back model after this fragment's own handling, in every
        // branch.
        super.onBackToTarget(backModel);
    }


    /**
     * Screen name reported with every tracking call in this fragment.
     */
    @Override
    public String getScreenName() {
        return "invest";
    }

    /**
     * Calls each ClearEditText's focus-change handler with false, as if each had just lost focus.
     * The casts require all three inputs to be ClearEditText.
     */
    private void clearEditFocus() {
        ((ClearEditText) address.getEditText()).onFocusChange(null, false);
        ((ClearEditText) email.getEditText()).onFocusChange(null, false);
        ((ClearEditText) recommender.getEditText()).onFocusChange(null, false);
    }

    /**
     * Drops a saved area that the new tree cannot hold before binding the tree and sign areas to
     * the address selector.
     */
    public void refreshAreaSelection(RuleSet ruleSet,
                                   ArrayList<String> signAreas,
                                   CustomTextItem signAreaItem, CustomTextItem areaItem) {
        clearIncompatibleAddress(ruleSet);//清除不匹配地址
        if (addressSelector != null) {
            addressSelector.bindAreaData(ruleSet, signAreas, signAreaItem,
                    areaItem);
        }
    }

    /**
     * The saved area is kept only when all three parts are filled, the tree's name contains the
     * province and the city, and the city's options list the town. The options come from the tree,
     * or from the app-wide area cache when the tree has none. A tree named "P C" with the city's
     * options lacking town T clears a saved P/C/T.
     */
    private void clearIncompatibleAddress(RuleSet newTree) {
        boolean allFilled = StringUtils.isNotEmpty(province)
                && StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(town);
        boolean invalidRegion = newTree == null
                || !allFilled;
        if (!invalidRegion) {
            String jointRegion = newTree.getName();
            if (!StringUtils.isNotEmpty(jointRegion)
                    || !jointRegion.contains(province)
                    || !jointRegion.contains(city)) {
                invalidRegion = true;
            } else {
                HashMap<String, ArrayList<String>> allOptions = newTree
                        .getOptionsByKey();

                if (allOptions.isEmpty()) {//如果被选择的newTree为空
                    allOptions = AppStateCache.getInstance().getAreaInfo()
                            .getOptionsByKey();
                }
                ArrayList<String> provinceOptions = allOptions
                        .get(city);
                invalidRegion = provinceOptions == null || !provinceOptions
                        .contains(town);
            }
        }

        if (!invalidRegion) {//区域有效
            return;
        }

        // A partial saved area is also invalid and is cleared. An area that is already empty is
        // left alone.
        if (StringUtils.isNotEmpty(province)
                || StringUtils.isNotEmpty(city)
                || StringUtils.isNotEmpty(town)) {
            clearAreaSelection();
        }
    }

    /**
     * Empties the saved province, city and town and pushes the empty area to the selector when one
     * exists.
     */
    private void clearAreaSelection() {
        province = "";
        city = "";
        town = "";
        if (addressSelector != null) {
            addressSelector.setSelectedArea(province, city, town);
        }
    }
}
