/*
 * Drives the confirmation step for buying a group of products under one trading order, from
 * showing the order details to placing the investment. The arguments give the order ids and a JSON
 * list of items, the presenter loads the group detail, and onDataLoaded renders one collapsible
 * panel per product plus totals, coin deductions, a disclaimer and a contract link. The invest
 * button first sends any address and email forms through checkInsurance and then asks for a KYC
 * risk check, whose result opens a PaymentConfirmWidget. That widget reloads payment types with
 * the selected coins when shown, may create an OTP helper, and passes the password on;
 * onWebMessage then builds the invest request and opens the success screen. The fields hold what
 * these steps share: the loaded detail, per-product maps of partner data, payment params and
 * selected coins, the latest payment options and chosen method, and whether the forms are locked.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.account.RuleSet;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.ViewSlideAnimation;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.ClearEditText;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.PayOTPHelper;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.GroupInvestPresenter;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveProjectProtocolsFragment;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.SpanClickableText;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members of InvestFlowBaseFragment such as addressContainer, addressSelector,
 * titleView, loadingView, insuranceRecommender, the province, city and town values,
 * validateAddressForm, saveUserInfo and runScript. The form fields for each product are created in
 * code and later found again by string tags, so the tag prefixes used in buildProductList,
 * submitWithAddress and lockEditFields must stay in step.
 */
public class GroupInvestDetailFragment extends InvestFlowBaseFragment {

    /**
     * Optional display total from the arguments; when non-empty it replaces
     * trade.totalPaymentAmount in the total row only, while the payable amount is still computed
     * from the trade total.
     */
    private String amount;
    /**
     * Identifies the order in every request made here: the detail load, the KYC check, the
     * payment-type reload and the invest call, and it is also handed to the success screen.
     */
    private String tradingOrderId;
    /**
     * Sent with the detail, insurance check, payment-type and invest requests, and also decides
     * through FinanceUtils.isPrivateEquity the flag given to the OTP helper.
     */
    private String productCategory;
    /**
     * Used only as virtualProductId in the invest request.
     */
    private String virtualProductId;
    /**
     * Passed to tracking, to the payment widget as its source tag, and on to the success screen.
     */
    private String packageId;
    /**
     * JSON array text read by jumpToInvest to fill partnerInfoMap; empty or missing means no
     * partner data is kept.
     */
    private String investItemParamGsonStr;

    /**
     * Created in onViewCreated only when arguments are present; every request in this fragment
     * goes through it.
     */
    private GroupInvestPresenter investPresenter;
    /**
     * Set by onDataLoaded and read by the coin, form, payment and invest steps; the methods that
     * walk productList or read trade assume it has been loaded.
     */
    private GroupInvestDetailJsonDataModel detailModel;

    private TextView declarationView;
    private TextView agreementView;
    private TextView topTipView;

    private LinearLayout declarationLayout;
    private LinearLayout agreementLayout;

    private CheckBox agreeCheckBox;
    private Button investButton;

    private CustomTextItem investTotalAmountItem;
    private CustomTextItem bonusItem;
    private CustomTextItem investAmountItem;

    private LinearLayout groupProductLayout;

    /**
     * Sum of the currency values of the selected coins, set by updateBonusText and subtracted from
     * the trade total in updatePaymentAmount; zero when nothing is selected.
     */
    private int deductedAmount = 0;

    /**
     * Maps productId to the first entry of that item's partner.data array, filled by jumpToInvest
     * and read in submitWithAddress for the company name, phone and service time.
     */
    private Map<String, JSONObject> partnerInfoMap = new HashMap<>();
    /**
     * Maps productId to the per-product payment parameters built by buildProductParams;
     * onReloadData adds the selected coins to these objects in place before sending them.
     */
    private Map<String, JSONObject> productParamsMap = new HashMap<>();
    /**
     * Maps productId to the coinNum values selected for it, rebuilt by setupCoinSection; a product
     * whose coins are all unselected maps to an empty list.
     */
    private Map<String, List<String>> coinsMap = new HashMap<>();

    /**
     * Set once any product has a proCity block, so the invest button must go through
     * submitWithAddress before payment.
     */
    private boolean hasAddressForm = false;
    /**
     * Set by lockEditFields after the insurance check answers; from then on the invest button
     * skips the form submission and goes straight to the risk check.
     */
    private boolean formLocked = false;
    /**
     * True when any coin group has detail or only coins, even if none are selected; the bonus row
     * opens the coin list only while it is set.
     */
    private boolean hasCoins = false;

    /**
     * Most recently submitted email and address, used to prefill new form fields and passed to
     * saveUserInfo; with several products the last product's values are kept.
     */
    private String email2;
    private String address2;

    /**
     * Created by the OTP factory in showRiskDialog and read by onWebMessage for the OTP type and
     * code; stays null when no OTP is needed.
     */
    private PayOTPHelper otpHelper;
    /**
     * Latest payment-type response; a null response leaves the previous value in place.
     */
    private ProductInvestPaymentJsonDataModel paymentModel;
    /**
     * JSON text from the payment widget's pay-data listener, sent as the invest paymentMethod and
     * also passed to the success screen.
     */
    private String paymentMethod;

    /**
     * Inflates the layout into the given parent and binds it; this has to run before onDataLoaded,
     * which writes into the bound views.
     */
    @Override
    public void initContent(LayoutInflater inflater, ViewGroup viewGroup) {
        View root = inflater.inflate(R.layout.group_invest_detail_layout, viewGroup);
        bindViews(root);
    }

    /**
     * Looks up the fixed views, wires the click listeners to this fragment's onClick, and hides
     * the declaration and agreement blocks until loaded data supplies their text. The root is
     * stored as addressContainer, the view under which the per-product form fields are later found
     * by tag.
     */
    private void bindViews(View root) {
        addressContainer = root.findViewById(R.id.root_view);
        investTotalAmountItem = (CustomTextItem) root.findViewById(R.id.invest_total_amount);
        bonusItem = (CustomTextItem) root.findViewById(R.id.invest_bonus);
        bonusItem.setOnClickListener(this);
        bonusItem.setRightSingleLine(false);
        // The bonus value may span lines, e.g. reward labels, a line break and the deducted amount
        // written by updateBonusText.
        bonusItem.setRightTextViewTopMargin((int) getResources().getDimension(R.dimen.invest_layout));
        bonusItem.setRightTextViewLineSpace(DensityUtil.dipToPixels(5));

        investAmountItem = (CustomTextItem) root.findViewById(R.id.invest_amount);

        investButton = (Button) root.findViewById(R.id.btn_invest);
        investButton.setOnClickListener(this);

        groupProductLayout = (LinearLayout) root.findViewById(R.id.group_product_layout);

        agreementLayout = (LinearLayout) root.findViewById(R.id.agreement_layout);
        declarationLayout = (LinearLayout) root.findViewById(R.id.declaration_layout);

        agreementLayout.setVisibility(View.GONE);
        declarationLayout.setVisibility(View.GONE);

        topTipView = (TextView) root.findViewById(R.id.top_tip);

        declarationView = (TextView) root.findViewById(R.id.declaration);
        agreementView = (TextView) root.findViewById(R.id.agreement);
        agreeCheckBox = (CheckBox) root.findViewById(R.id.chkEnable);
        // While a contract link is shown this checkbox is what enables the invest button;
        // unchecking disables it again.
        agreeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    investButton.setEnabled(true);
                } else {
                    investButton.setEnabled(false);
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });

        // initBaseViews comes from the base fragment and runs after all local views are bound.
        initBaseViews();
    }

    /**
     * Reads the order arguments, parses the partner data, then starts the detail request; without
     * arguments no presenter is created and nothing is loaded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {

            amount = arguments.getString("amount");
            tradingOrderId = arguments.getString("tradingOrderId");
            productCategory = arguments.getString("productCategory");
            virtualProductId = arguments.getString("virtualProductId");
            packageId = arguments.getString("packageId");
            investItemParamGsonStr = arguments.getString("investItemParamGsonStr");
            // Parsing happens before the request, so partnerInfoMap is ready whenever the detail
            // arrives; it is only read later at form submission.
            jumpToInvest();

            // The presenter gets this fragment as its view; onDataLoaded is the override here that
            // consumes a GroupInvestDetailJsonDataModel.
            investPresenter = new GroupInvestPresenter(this, getActivity());
            investPresenter.getGroupInvestDetail(tradingOrderId, productCategory);
        }
    }

    /**
     * Collects partner data for the items in investItemParamGsonStr. Only entries whose
     * productCategory passes FinanceUtils.isSixPrefixed count, and only the first object of
     * partner.data is kept; entries with no partner object or an empty data array are skipped. A
     * later entry with the same productId overwrites an earlier one.
     */
    private void jumpToInvest() {
        try {
            if (StringUtils.isNotEmpty(investItemParamGsonStr)) {
                // Cleared first so a second call does not keep products from an earlier string;
                // when the string is empty the map is left untouched.
                partnerInfoMap.clear();

                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(investItemParamGsonStr);

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        if (jsonObj != null) {
                            if (FinanceUtils.isSixPrefixed(jsonObj.optString("productCategory"))) {
                                JSONObject partnerObj = jsonObj.optJSONObject("partner");
                                if (partnerObj != null) {
                                    JSONArray dataArr = partnerObj.optJSONArray("data");
                                    if (dataArr != null && dataArr.length() > 0) {
                                        partnerInfoMap.put(
                                                jsonObj.optString("productId"), dataArr.optJSONObject(0));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is logged and swallowed, leaving whatever entries were stored before
            // the failure.
            e.printStackTrace();
        }

    }

    /**
     * Also used as the screen name in the invest button's tracking call.
     */
    @Override
    public String getScreenName() {
        return "invest";
    }

    /**
     * Renders the loaded group detail; a null model is ignored. Products are built first, then the
     * per-product payment params, then the amounts and coin section, and last the disclaimer and
     * contract text, which also decide whether the invest button starts enabled.
     */
    @Override
    public void onDataLoaded(JsonModel jsonModel) {
        if (jsonModel != null) {

            detailModel = (GroupInvestDetailJsonDataModel) jsonModel;

            titleView.setTitle(detailModel.extra.productViewBarTitle);
            investButton.setText(detailModel.extra.confirmBtnTitle);

            // The top tip is only ever made visible here; with no tip it keeps its layout state.
            if (StringUtils.isNotEmpty(detailModel.extra.topTip)) {
                topTipView.setVisibility(View.VISIBLE);
                topTipView.setText(detailModel.extra.topTip);
            }

            // Builds the panels and forms; the fields it tags must exist before submitWithAddress
            // or lockEditFields look them up.
            buildProductList();

            // Must run before any onReloadData call, which reads productParamsMap for each
            // product.
            buildProductParams();

            // 投资金额
            investTotalAmountItem.setTitle(detailModel.extra.investAmountLabel);

            // 抵扣金额
            if (StringUtils.isNotEmpty(detailModel.extra.deductLabel)) {
                bonusItem.setVisibility(View.VISIBLE);
                bonusItem.setTitle(detailModel.extra.deductLabel);
            }

            // The argument amount, when given, wins over the trade total for this row only.
            if (StringUtils.isNotEmpty(amount)) {
                investTotalAmountItem.setRightText(NumberUtils.getFormatter(2, true).format(amount) + "");
            } else {
                investTotalAmountItem
                        .setRightText(NumberUtils.getFormatter(2, true).format(detailModel.trade.totalPaymentAmount) + "");
            }

            // Coins apply only when the switch is "0" and a coin list exists; otherwise the bonus
            // text is cleared and deductedAmount keeps its value.
            if ("0".equals(detailModel.trade.coinSwitch) && detailModel.coinList != null && detailModel.coinList.size() > 0) {
                setupCoinSection();
            } else {
                bonusItem.setRightText("");
            }

            // Recomputes the payable row from the trade total and the current deductedAmount; with
            // no deduction this shows the full total.
            updatePaymentAmount();

            if (StringUtils.isNotEmpty(detailModel.extra.disclaimerContent)) {
                declarationLayout.setVisibility(View.VISIBLE);
                declarationView.setText(detailModel.extra.disclaimerContent);
            }

            if (StringUtils.isNotEmpty(detailModel.extra.contractText)) {
                // The text must contain exactly one "$$" marker: the part before it, the clickable
                // contractLinkText and the part after it are joined into one line. For example
                // "Read $$ first" gives "Read ", the link, then " first". Any other count leaves
                // the agreement hidden and the button as it is; since String.split drops trailing
                // empty strings, a text ending in the marker also yields one part.
                String[] arr = detailModel.extra.contractText.split("\\$\\$");
                if (arr != null && arr.length == 2) {

                    // Converted into the list type ReserveProjectProtocolsFragment takes, one
                    // entry per contract group with its contracts as protocols; groups with no
                    // contracts are left out.
                    final List<ReserveDetailJsonDataModel.ProjectTypeList> projectTypes = new ArrayList<>();
                    agreementLayout.setVisibility(View.VISIBLE);

                    List<GroupInvestDetailJsonDataModel.ContractList> contractLists = detailModel.contractList;
                    if (contractLists != null && contractLists.size() > 0) {
                        for (GroupInvestDetailJsonDataModel.ContractList contractList : contractLists) {
                            if (contractList != null && contractList.contracts.size() > 0) {
                                ReserveDetailJsonDataModel.ProjectTypeList projectType = new ReserveDetailJsonDataModel.ProjectTypeList();
                                projectType.name = contractList.displayName;
                                projectType.protocols = new ArrayList<>();
                                for (GroupInvestDetailJsonDataModel.ContractList.Contract contract : contractList.contracts) {
                                    ReserveDetailJsonDataModel.ProjectTypeList.Protocols protocol = new ReserveDetailJsonDataModel.ProjectTypeList.Protocols();
                                    protocol.contractName = contract.name;
                                    protocol.contractLink = contract.link;
                                    projectType.protocols.add(protocol);
                                }
                                projectTypes.add(projectType);
                            }
                        }
                    }

                    // len marks where the link text starts, so the span covers exactly
                    // contractLinkText and not the text around it.
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    FinanceUtils.appendColoredText(getActivity(), ssb, arr[0], R.color.color_common_2, 12);
                    int len = ssb.length();
                    ssb.append(detailModel.extra.contractLinkText);
                    ssb.setSpan(new SpanClickableText(getActivity(), new SpanClickableText.SpanClickListener() {
                        @Override
                        public void onSpanClick() {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("projectTypeLists", (ArrayList) projectTypes);
                            JumpRouter.from(getActivity()).withExtras(bundle).to(ReserveProjectProtocolsFragment.class);
                        }
                    }), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    FinanceUtils.appendColoredText(getActivity(), ssb, arr[1], R.color.color_common_2, 12);
                    agreementView.setText(ssb);
                    // LinkMovementMethod lets the TextView pass taps on to the clickable span.
                    agreementView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                // With no contract text there is nothing to agree to, so the button is enabled
                // directly; when contract text is present the checkbox listener controls it.
                investButton.setEnabled(true);
            }
        }
    }

    /**
     * Builds one JSON object per product with its productId, productCategory and sid, keyed by
     * productId; a repeated productId overwrites the earlier object. A JSON error is logged and
     * leaves the map as built so far. The objects are later changed by onReloadData, which adds
     * the selected coins.
     */
    private void buildProductParams() {
        try {
            if (detailModel.productList != null && detailModel.productList.size() > 0) {
                productParamsMap.clear();
                for (int i = 0; i < detailModel.productList.size(); i++) {
                    JSONObject productParamObj = new JSONObject();
                    productParamObj.put("productId", detailModel.productList.get(i).extra.productId);
                    productParamObj.put("productCategory", detailModel.productList.get(i).extra.productCategory);
                    productParamObj.put("", detailModel.productList.get(i).extra.sid);
                    productParamsMap.put(detailModel.productList.get(i).extra.productId, productParamObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the selected coins from detailModel.coinList: for each group it sums the currency
     * of every selected entry in coinDetailList and onlyCoins into discount and records their
     * coinNum values under the group's productId. For example, selected coins worth 5 and 10 in
     * one group give discount 15 and a two-element list. Reward descriptions of some selected
     * onlyCoins become labels, deduplicated by using them as map keys. Nothing happens when the
     * detail is not loaded or the switch is "1".
     */
    private void setupCoinSection() {
        int discount = 0;
        // Reset on each call so hasCoins reflects only the current list.
        hasCoins = false;

        if (detailModel != null && !"1".equals(detailModel.trade.coinSwitch) && detailModel.coinList != null) {
            // Cleared so a product that lost its selection does not keep old coins; every group is
            // written back, possibly with an empty list.
            coinsMap.clear();

            Map<String, String> bonusTypes = new HashMap<>();

            if (detailModel.coinList != null && detailModel.coinList.size() > 0) {
                for (int i = 0; i < detailModel.coinList.size(); i++) {
                    List<String> coinList = new ArrayList<>();

                    // coinDetailList
                    if (detailModel.coinList.get(i).coinDetailList != null && detailModel.coinList.get(i).coinDetailList.size() > 0) {
                        hasCoins = true;
                        for (int j = 0; j < detailModel.coinList.get(i).coinDetailList.size(); j++) {
                            if (detailModel.coinList.get(i).coinDetailList.get(j).isSelected) {
                                discount += detailModel.coinList.get(i).coinDetailList.get(j).currency;
                                coinList.add(detailModel.coinList.get(i).coinDetailList.get(j).coinNum);
                            }
                        }
                    }

                    // onlyCoins
                    if (detailModel.coinList.get(i).onlyCoins != null && detailModel.coinList.get(i).onlyCoins.size() > 0) {
                        hasCoins = true;
                        for (int n = 0; n < detailModel.coinList.get(i).onlyCoins.size(); n++) {
                            if (detailModel.coinList.get(i).onlyCoins.get(n).isSelected) {
                                discount += detailModel.coinList.get(i).onlyCoins.get(n).currency;
                                coinList.add(detailModel.coinList.get(i).onlyCoins.get(n).coinNum);
                                if ("".equals(detailModel.coinList.get(i).onlyCoins.get(n).coinCategory)
                                        && StringUtils.isNotEmpty(detailModel.coinList.get(i).onlyCoins.get(n).rewardTypeDesc)) {
                                    if (!bonusTypes.containsKey(detailModel.coinList.get(i).onlyCoins.get(n).rewardTypeDesc)) {
                                        bonusTypes.put(
                                                detailModel.coinList.get(i).onlyCoins.get(n).rewardTypeDesc,
                                                detailModel.coinList.get(i).onlyCoins.get(n).rewardTypeDesc);
                                    }
                                }
                            }
                        }
                    }

                    // Groups sharing a productId overwrite each other here, so the last group's
                    // selection is what is kept.
                    coinsMap.put(detailModel.coinList.get(i).productId, coinList);
                }
            }

            // Runs even when no group has coins; updateBonusText then only clears the bonus text.
            updateBonusText(hasCoins, discount, bonusTypes.keySet());
        }
    }

    /**
     * Creates one panel per product under groupProductLayout. Each panel is a wrapper whose
     * children are, in order, a spacer, a header with the name and an arrow, the first tags, and a
     * holder with the extra tags, risk line, tips, address form and a divider. The header toggles
     * the holder with a slide animation, and products with isOpen false start collapsed.
     */
    private void buildProductList() {

        String iconArrow = getString(R.string.arrow_filter);

        int itemHeight = DensityUtil.dipToPixels(50); // 每个条目的高度
        int offsetLeft = DensityUtil.dipToPixels(75); // 条目左边的偏移距离
        int offsetRight = DensityUtil.dipToPixels(15); // 条目两侧的内边距
        int deltaSpace = DensityUtil.dipToPixels(3); // 上边的间隔
        int margin = DensityUtil.dipToPixels(5);

        // 条目参数
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.topMargin = margin;

        // 筛选图标参数
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the arrow at the header's right edge; the same params objects serve every panel.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Running id for FinanceUtils.addTagViewsSimple; each call's return value is fed into the
        // next call, so numbering carries on across both tag blocks and all products instead of
        // restarting.
        int subItemId = 1;

        if (detailModel.productList != null && detailModel.productList.size() > 0) {

            for (int i = 0; i < detailModel.productList.size(); i++) {

                final GroupInvestDetailJsonDataModel.ProductList item = detailModel.productList.get(i);

                // 标签文案
                String[] tips;
                // 折叠标签文案
                String[] moreTips;
                boolean hasMoreTips;

                // The first two item entries become the tags shown under the header and the rest
                // go into moreTips inside the collapsible holder; e.g. five entries give two tags
                // plus three more, while two or fewer give all tags and no moreTips. Each tag is
                // the key, a newline and the value.
                int tipsTotalLen = item.item.size();
                // 标签文案分类
                if (tipsTotalLen > 2) {
                    tips = new String[2];
                    hasMoreTips = true;
                    tips[0] = item.item.get(0).key + "\n" + item.item.get(0).value;
                    tips[1] = item.item.get(1).key + "\n" + item.item.get(1).value;

                    moreTips = new String[tipsTotalLen - 2];
                    for (int n = 2; n < tipsTotalLen; n++) {
                        moreTips[n - 2] = item.item.get(n).key + "\n" + item.item.get(n).value;
                    }
                } else {
                    hasMoreTips = false;
                    tips = new String[tipsTotalLen];
                    for (int m = 0; m < tipsTotalLen; m++) {
                        tips[m] = item.item.get(m).key + "\n" + item.item.get(m).value;
                    }
                    moreTips = null;
                }

                // 容器
                LinearLayout wrapper = new LinearLayout(getActivity());
                wrapper.setLayoutParams(itemParams);
                wrapper.setOrientation(LinearLayout.VERTICAL);

                // 头顶空隙
                TextView deltaTextView = new TextView(getActivity());
                deltaTextView.setHeight(deltaSpace);
                deltaTextView.setBackgroundColor(getResources().getColor(R.color.color_strong_3));

                // 条目标题切换外壳
                final RelativeLayout button = new RelativeLayout(getActivity());
                button.setBackgroundColor(getResources().getColor(R.color.white));
                button.setPadding(offsetRight, margin * 2, offsetRight, margin * 2);

                // 产品名称
                final TextView textView = new TextView(getActivity());
                textView.setText(item.extra.name);
                textView.setTextColor(getResources().getColor(R.color.color_strong_2));
                textView.setTextSize(13);

                // 展开与收起筛选图标
                final TextView arrowIcon = new TextView(getActivity());
                arrowIcon.setTypeface(GlobalApp.iconFont);
                arrowIcon.setText(iconArrow);
                arrowIcon.setTextColor(getResources().getColor(R.color.color_common_2));
                arrowIcon.setTextSize(13);

                // The header's tag holds a Boolean meaning expanded; panels start as true and the
                // tag is flipped only when a slide animation ends.
                button.setTag(true);
                button.addView(textView);
                button.addView(arrowIcon, iconParams);

                // 条目内容容器
                final LinearLayout holder = new LinearLayout(getActivity());
                holder.setOrientation(LinearLayout.VERTICAL);

                // 条目内容
                RelativeLayout relativeLayout1 = new RelativeLayout(getActivity());
                relativeLayout1.setBackgroundColor(getResources().getColor(R.color.white));
                // 折叠部分内容
                RelativeLayout relativeLayout2 = new RelativeLayout(getActivity());
                relativeLayout2.setBackgroundColor(getResources().getColor(R.color.white));

                subItemId = FinanceUtils.addTagViewsSimple(getActivity(), relativeLayout1, tips, subItemId, hasMoreTips);

                // The extra tags become the holder's first child, so collapsing the holder hides
                // them together with the rest.
                if (moreTips != null) {
                    subItemId = FinanceUtils.addTagViewsSimple(getActivity(), relativeLayout2, moreTips, subItemId, false);
                    holder.addView(relativeLayout2);
                }

                // 分割线
                if (StringUtils.isNotEmpty(item.extra.riskLevel) || StringUtils.isNotEmpty(item.extra.paymentTip)) {
                    // The divider is added only when a risk line or payment tip follows it.
                    RelativeLayout layout = new RelativeLayout(getActivity());
                    layout.setBackgroundColor(getResources().getColor(R.color.white));

                    layout.setPadding(offsetRight, 0, offsetRight, 0);

                    View line = new View(getActivity());
                    line.setMinimumHeight(1);
                    line.setBackgroundColor(getResources().getColor(R.color.color_weak_1));

                    layout.addView(line);

                    holder.addView(layout);
                }

                // 风险等级
                if (StringUtils.isNotEmpty(item.extra.riskLevel)) {
                    TextView textView1 = new TextView(getActivity());
                    // A null riskDescription is passed as an empty string so the risk text does
                    // not show "null".
                    setRiskText(textView1, item.extra.riskLevelHint, item.extra.riskLevel, item.extra.riskDescription == null ? "" : item.extra.riskDescription);
                    textView1.setLineSpacing(2, 1.2f);
                    textView1.setPadding(offsetRight, margin * 2, offsetRight, margin * 2);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    textView1.setBackgroundColor(getResources().getColor(R.color.white));

                    holder.addView(textView1);
                }

                //支付方式提示
                if (StringUtils.isNotEmpty(item.extra.paymentTip)) {
                    TextView tv = new TextView(getActivity());
                    tv.setText(item.extra.paymentTip);
                    tv.setTextColor(getResources().getColor(R.color.color_common_1));
                    tv.setTextSize(13);

                    tv.setPadding(offsetRight, margin * 2, offsetRight, margin * 2);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setBackgroundColor(getResources().getColor(R.color.white));

                    holder.addView(tv);
                }

                // 地址信息
                if (item.extra.proCity != null) {

                    // A proCity block turns on the address form and marks the fragment as needing
                    // submitWithAddress before payment; every form row is full width and
                    // itemHeight, 50dp, tall.
                    hasAddressForm = true;

                    LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                    LuFormLayout formLayout = new LuFormLayout(getActivity());
                    RuleSet ruleSet = null;

                    final CustomTextItem spinnerProduceLocation = new CustomTextItem(getActivity());
                    spinnerProduceLocation.setBackgroundColor(getResources().getColor(R.color.white));
                    spinnerProduceLocation.setPadding(offsetRight, 0, offsetRight, 0);
                    spinnerProduceLocation.setGravity(Gravity.CENTER_VERTICAL);
                    spinnerProduceLocation.setTitle("");
                    spinnerProduceLocation.setRightIcon(getResources().getString(R.string.arrow_down));
                    spinnerProduceLocation.setRightGravity(Gravity.LEFT);
                    // The tag prefixes area, signArea, address and email plus productId are how
                    // submitWithAddress and lockEditFields find these fields again, so they must
                    // match exactly.
                    spinnerProduceLocation.setTag("area" + item.extra.productId);
                    // Prefills the location from the base fragment's province and city, adding
                    // town when present, as "province-city" or "province-city-town";
                    // submitWithAddress later splits this text on "-".
                    if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
                        spinnerProduceLocation.setRightText(province + "-" + city + (StringUtils.isEmpty(town) ? "" : "-" + town));
                        spinnerProduceLocation.setRightTextColor(getResources().getColor(R.color.color_strong_2));
                    } else {
                        spinnerProduceLocation.setRightText("");
                        spinnerProduceLocation.setRightTextColor(getResources().getColor(R.color.color_edit_hint));
                    }

                    ArrayList<String> list = null;
                    final CustomTextItem spinnerSignLocation = new CustomTextItem(getActivity());
                    spinnerSignLocation.setBackgroundColor(getResources().getColor(R.color.white));
                    spinnerSignLocation.setPadding(offsetRight, 0, offsetRight, 0);
                    spinnerSignLocation.setGravity(Gravity.CENTER_VERTICAL);
                    spinnerSignLocation.setTitle("");
                    spinnerSignLocation.setRightIcon(getResources().getString(R.string.arrow_down));
                    spinnerSignLocation.setRightGravity(Gravity.LEFT);
                    spinnerSignLocation.setTag("signArea" + item.extra.productId);

                    // The location row, and the address and email rows that depend on it, are
                    // added only when the province list builds a RuleSet; otherwise ruleSet stays
                    // null when passed to bindRegions.
                    if (item.extra.proCity.locationProvinceList != null) {
                        ruleSet = FinanceUtils.buildGroupRegionData(item.extra.proCity.locationProvinceList);
                        if (ruleSet != null) {
                            formLayout.addView(spinnerProduceLocation, inputParams);
                            final RuleSet finalRuleSet = ruleSet;
                            spinnerProduceLocation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    addressSelector.showAreaPicker(finalRuleSet, null, spinnerSignLocation, spinnerProduceLocation, null);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });

                            // An xzConfig display flag of "1" shows the address or email row; the
                            // matching required flag only changes the hint, with any other value
                            // adding the optional suffix.
                            if (item.extra.xzConfig != null && ("1".equals(item.extra.xzConfig.addressIsDispaly) || "1".equals(item.extra.xzConfig.emailIsDispaly))) {

                                // 地址
                                if ("1".equals(item.extra.xzConfig.addressIsDispaly)) {
                                    BasicEditItem addressFormItem = new BasicEditItem(getActivity());
                                    addressFormItem.setPadding(offsetLeft, 0, offsetRight, 0);
                                    addressFormItem.setBackgroundColor(getResources().getColor(R.color.white));
                                    addressFormItem.setHint("详细地址，用于寄送保单");
                                    addressFormItem.setHintColor(getResources().getColor(R.color.color_edit_hint));
                                    addressFormItem.setTag("address" + item.extra.productId);
                                    // Prefilled with the address from the last submission.
                                    if (StringUtils.isNotEmpty(address2)) {
                                        addressFormItem.setEditText(address2);
                                    }
                                    formLayout.addView(addressFormItem, inputParams);
                                    if (!"1".equals(item.extra.xzConfig.addressIsRequired)) {
                                        addressFormItem.setHint("详细地址，用于寄送保单 (选填)");
                                    }
                                }

                                // 电子邮箱
                                if ("1".equals(item.extra.xzConfig.emailIsDispaly)) {
                                    BasicEditItem emailFormItem = new BasicEditItem(getActivity());
                                    emailFormItem.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                    emailFormItem.setTitle("");
                                    emailFormItem.setPadding(offsetRight, 0, offsetRight, 0);
                                    emailFormItem.setBackgroundColor(getResources().getColor(R.color.white));
                                    emailFormItem.setHint("用于接收电子保单");
                                    emailFormItem.setHintColor(getResources().getColor(R.color.color_edit_hint));
                                    emailFormItem.setTag("email" + item.extra.productId);
                                    if (StringUtils.isNotEmpty(email2)) {
                                        emailFormItem.setEditText(email2);
                                    }
                                    formLayout.addView(emailFormItem, inputParams);
                                    if (!"1".equals(item.extra.xzConfig.emailIsRequired)) {
                                        emailFormItem.setHint("用于接收电子保单 (选填)");
                                    }
                                }

                            }
                        }
                    }

                    // The sign-area row does not depend on the location list; its RuleSet keys
                    // become list, which stays null when there is no sign province list.
                    if (item.extra.proCity.signProvinceList != null) {
                        final RuleSet signRuleSet = FinanceUtils.buildGroupRegionData(item.extra.proCity.signProvinceList);
                        if (signRuleSet != null) {
                            formLayout.addView(spinnerSignLocation, inputParams);
                            list = signRuleSet.getKeys();
                            spinnerSignLocation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    addressSelector.showSignAreaPicker(signRuleSet.getKeys(), spinnerSignLocation);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        }
                    }
                    // Runs for every proCity product, even when ruleSet or list is null because
                    // the matching row was not added.
                    addressSelector.bindRegions(ruleSet, list, spinnerSignLocation, spinnerProduceLocation);
                    addressSelector.initSignArea(list, spinnerSignLocation, province);

                    holder.addView(formLayout);
                }

                // 保险提示
                if (StringUtils.isNotEmpty(item.extra.insuranceTip)) {
                    TextView tv = new TextView(getActivity());
                    tv.setText(item.extra.insuranceTip);
                    tv.setTextColor(getResources().getColor(R.color.color_common_1));
                    tv.setTextSize(13);

                    tv.setPadding(offsetRight, margin * 2, offsetRight, margin * 2);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setBackgroundColor(getResources().getColor(R.color.white));

                    holder.addView(tv);
                }

                // This divider is added to every holder, so a holder always has at least one
                // child.
                View line1 = new View(getActivity());
                line1.setMinimumHeight(1);
                line1.setBackgroundColor(getResources().getColor(R.color.color_weak_1));

                holder.addView(line1);

                // Toggles the panel: reads the expanded state from the tag, rotates the arrow and
                // slides the holder. The state is flipped in onAnimationEnd, so a tap while a
                // slide is still running still sees the old state.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // 是否为打开状态
                        final boolean flag = (Boolean) (v.getTag());

                        // 找到siblingView
                        LinearLayout parent = (LinearLayout) v.getParent();
                        // Index 3 is the holder, because the wrapper's children are added as
                        // spacer, header, tags, holder; reordering those addView calls would make
                        // this toggle the wrong view.
                        final View siblingView = parent.getChildAt(3);

                        // 筛选图标的旋转
                        arrowIcon.clearAnimation();
                        // An expanded panel (flag true) turns the arrow from 0 to 180 degrees and
                        // slides with direction 1, the same value the initial collapse below uses;
                        // a collapsed panel turns back to 0 and slides with 0 to expand.
                        rotateArrow(arrowIcon, flag, 350);

                        // 内容部分的隐藏展开
                        ViewSlideAnimation.slide(siblingView, flag ? 1 : 0, 700, 80, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //隐藏和展开触发前的状态
                                v.setTag(!flag);
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                wrapper.addView(deltaTextView);
                wrapper.addView(button);
                wrapper.addView(relativeLayout1);
                wrapper.addView(holder);

                groupProductLayout.addView(wrapper);
                // 判断默认是折叠还是展开的
                if (!item.extra.isOpen) {
                    // Panels meant to start closed run the same collapse with a duration of 1 so
                    // they look closed at once; onAnimationEnd then sets the header tag to false,
                    // so the first tap expands them.
                    arrowIcon.clearAnimation();
                    rotateArrow(arrowIcon, true, 1);

                    // 内容部分的隐藏展开
                    ViewSlideAnimation.slide(holder, 1, 1, 80, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //隐藏和展开触发前的状态
                            button.setTag(false);
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }

        }
    }

    /**
     * 旋转动画
     */
    private void rotateArrow(TextView textView, boolean flag, int duration) {
        //箭头旋转
        float start = flag ? 0 : 180;
        // flag true gives 0 to 180 degrees and false gives 180 to 0, so alternating calls swing
        // the arrow between its two positions.
        float end = !flag ? 0 : 180;
        // 以自身中心为旋转中心
        RotateAnimation r = new RotateAnimation(start, end,
                RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
        r.setDuration(duration);
        //是否在动画结束的时候停留在结束的时候的状态
        r.setFillAfter(true);
        // Because setFillAfter holds the end angle, the arrow stays rotated until the next
        // animation replaces it.
        textView.startAnimation(r);

    }

    /**
     * Builds a two-line risk text: the hint at 11sp, then the star text from
     * FinanceUtils.buildStarText followed by the description, both at 13sp. A null hint becomes
     * empty, and the icon font is set on the whole view, so every part of the text is drawn with
     * it.
     */
    private void setRiskText(TextView textView, String text, String star, String riskDescription) {
        textView.setTypeface(GlobalApp.iconFont);

        String stars = FinanceUtils.buildStarText(getActivity(), star);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (StringUtils.isEmpty(text)) {
            text = "";
        }
        FinanceUtils.appendColoredText(getActivity(), ssb, text, R.color.color_common_2, 11);
        ssb.append("\n");

        FinanceUtils.appendColoredText(getActivity(), ssb, stars, R.color.color_star, 13);
        FinanceUtils.appendColoredText(getActivity(), ssb, "" + riskDescription, R.color.color_common_1, 13);

        textView.setText(ssb);
    }


    /**
     * Shows the payable amount, the trade total minus deductedAmount; for example a total of 1000
     * with 15 deducted displays 985 through NumberUtils.getFormatter(2, true). This row's text is
     * later read back as the amount given to the payment widget and the OTP helper.
     */
    private void updatePaymentAmount() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        FinanceUtils.appendColoredText(getActivity(), stringBuilder,
                NumberUtils.getFormatter(2, true).format(detailModel.trade.totalPaymentAmount - deductedAmount),
                R.color.color_strong_1, 18);
        FinanceUtils.appendColoredText(getActivity(), stringBuilder, "",
                R.color.color_strong_2, 15);

        investAmountItem.setRightText(stringBuilder);
    }

    /**
     * Writes the bonus row and updates deductedAmount when flag is true. Labels are joined with
     * commas; if there is a discount, a semicolon and line break follow, then a minus sign and the
     * formatted discount, e.g. labels A and B with 15 give "A,B;", a newline and "-" with 15
     * formatted. A HashMap key set has no defined order, so label order may vary. With flag false
     * only the text is cleared and deductedAmount keeps its value.
     */
    private void updateBonusText(boolean flag, int discount, Set<String> textSet) {

        StringBuilder text = new StringBuilder();

        if (flag) {

            if (textSet != null && textSet.size() > 0) {
                for (String itemText : textSet) {
                    text.append(itemText);
                    text.append(",");
                }
                // Drops the trailing comma left by the loop.
                text.deleteCharAt(text.length() - 1);
            }

            if (discount > 0 && StringUtils.isNotEmpty(text.toString())) {
                text.append(";");
                text.append("\n");
            }

            if (discount > 0) {
                text.append("-" + NumberUtils.getFormatter(2, true).format(discount) + "");
            }

            if (StringUtils.isEmpty(text.toString())) {
                bonusItem.setRightText("");
            } else {
                bonusItem.setRightText(text.toString());
            }
            if (discount > 0) {
                deductedAmount = discount;
            } else {
                deductedAmount = 0;
            }
            bonusItem.setRightIcon(getResources().getString(R.string.right_arrow));

            // Recomputes the payable row right away so it matches the new deduction.
            updatePaymentAmount();
        } else {
            bonusItem.setRightText("");
        }
    }

    /**
     * Handles the invest button and the bonus row after the base class has seen the click. The
     * invest path submits the address form only while one exists and is not locked; otherwise it
     * goes straight to the risk check.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        if (R.id.btn_invest == v.getId()) {

            TrackingHelper.trackProductType(getScreenName(), packageId, "next_step", productCategory);

            // After a successful insurance check formLocked is true, so a later tap does not
            // resend the form.
            if (hasAddressForm && !formLocked) {
                submitWithAddress();
            } else {
                // 跳转支付
                requestRiskCheck();
            }
        } else if (R.id.invest_bonus == v.getId()) {
            // The coin list opens only when there are coins to choose from; its choices are read
            // again by setupCoinSection when onViewShown runs.
            if (hasCoins) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("coinList", (ArrayList) detailModel.coinList);
                JumpRouter.from(this).withExtras(bundle).to(BonusListFragment.class);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Collects one confirmInsuranceList entry per product with a proCity block from the fields
     * tagged in buildProductList and sends it through checkInsurance. Validation runs only for
     * products with a location list, using the required flags from xzConfig, empty when there is
     * none; the first failure stops the loop and nothing is sent. When the check answers, the
     * fields are locked, the email and address saved and the risk check started.
     */
    private void submitWithAddress() {
        try {

            final JSONObject parameters = new JSONObject();

            parameters.put("productCategory", productCategory);

            boolean invalid = false;

            JSONArray array = new JSONArray();
            if (detailModel.productList != null && detailModel.productList.size() > 0) {
                for (int i = 0; i < detailModel.productList.size(); i++) {
                    if (detailModel.productList.get(i).extra.proCity != null) {

                        JSONObject obj = new JSONObject();

                        String productId = detailModel.productList.get(i).extra.productId;

                        // Fields not shown for this product are not found, so the null checks
                        // below skip them.
                        BasicEditItem emailView = (BasicEditItem) addressContainer.findViewWithTag("email" + productId);
                        BasicEditItem addressView = (BasicEditItem) addressContainer.findViewWithTag("address" + productId);

                        CustomTextItem locationSpinner = (CustomTextItem) addressContainer.findViewWithTag("area" + productId);

                        if (detailModel.productList.get(i).extra.proCity.locationProvinceList != null) {
                            String required1 = "";
                            String required2 = "";
                            if (detailModel.productList.get(i).extra.xzConfig != null) {
                                required1 = detailModel.productList.get(i).extra.xzConfig.emailIsRequired;
                                required2 = detailModel.productList.get(i).extra.xzConfig.addressIsRequired;
                            }
                            // validateAddressForm comes from the base fragment; false means this
                            // product's form is incomplete and the whole submission is dropped.
                            if (!validateAddressForm(emailView, addressView, null, locationSpinner, required1, required2, "")) {
                                invalid = true;
                                break;
                            }
                        }

                        obj.put("productId", productId);
                        obj.put("", detailModel.productList.get(i).extra.sid);

                        if (emailView != null) {
                            // Trimmed values also go into email2 and address2, so with several
                            // products the last one found is what is saved and used to prefill.
                            email2 = emailView.getEditString().trim();
                            obj.put("email", email2);
                        }

                        if (addressView != null) {
                            address2 = addressView.getEditString().trim();
                            obj.put("address", address2);
                        }

                        if (locationSpinner != null) {
                            String locationStr = locationSpinner.getRightTextView().getText().toString();
                            // Splits the shown text on "-": "A-B" gives province A and city B,
                            // "A-B-C" also sets country C, and any other count of parts, such as
                            // an empty text, sends no location.
                            String[] areaData = locationStr.split("-");
                            if (areaData.length == 2) {
                                obj.put("province", areaData[0]);
                                obj.put("city", areaData[1]);
                            } else if (areaData.length == 3) {
                                obj.put("province", areaData[0]);
                                obj.put("city", areaData[1]);
                                obj.put("country", areaData[2]);
                            }
                        }

                        CustomTextItem signLocationSpinner = (CustomTextItem) addressContainer.findViewWithTag("signArea" + productId);

                        if (signLocationSpinner != null) {
                            String locationStr = signLocationSpinner.getRightTextView().getText().toString();
                            // The sign area is sent as the whole text shown in its row.
                            obj.put("signProvince", locationStr);
                        }
                        // Company details come from the partner data parsed in jumpToInvest and
                        // are empty strings when the product had none.
                        obj.put("companyName", partnerInfoMap.get(productId) == null ? "" : partnerInfoMap.get(productId).opt("institutionName"));
                        obj.put("companyPhone", partnerInfoMap.get(productId) == null ? "" : partnerInfoMap.get(productId).opt("serviceLine"));
                        obj.put("companyServiceTime", partnerInfoMap.get(productId) == null ? "" : partnerInfoMap.get(productId).opt("serviceTime"));

                        array.put(obj);
                    }
                }
            }

            if (!invalid) {
                parameters.put("confirmInsuranceList", array);
                this.investPresenter.checkInsurance(new ModelCallback() {
                    @Override
                    public void onResult(JsonModel jsonModel) {

                        // Locks first so the checked form cannot change, then saves the values and
                        // moves on to the risk check.
                        lockEditFields();

                        saveUserInfo(email2, address2, insuranceRecommender);

                        requestRiskCheck();
                    }
                }, NBSJSONObjectInstrumentation.toString(parameters));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the form locked at once, then disables the same tagged fields on the UI thread, where
     * Android requires view changes to happen. Only fields that exist are touched; for text fields
     * the ClearEditText focus handler is called with false before the field is disabled.
     */
    private void lockEditFields() {
        formLocked = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (detailModel.productList != null && detailModel.productList.size() > 0) {
                    for (int i = 0; i < detailModel.productList.size(); i++) {
                        if (detailModel.productList.get(i).extra.proCity != null) {

                            String productId = detailModel.productList.get(i).extra.productId;

                            if (detailModel.productList.get(i).extra.proCity.locationProvinceList != null) {

                                BasicEditItem emailView = (BasicEditItem) addressContainer.findViewWithTag("email" + productId);
                                BasicEditItem addressView = (BasicEditItem) addressContainer.findViewWithTag("address" + productId);

                                CustomTextItem locationSpinner = (CustomTextItem) addressContainer.findViewWithTag("area" + productId);

                                // 未显示的表单项不存在
                                if (emailView != null) {
                                    ((ClearEditText) emailView.getEditText()).onFocusChange(null, false);
                                    emailView.getEditText().setEnabled(false);
                                }
                                if (addressView != null) {
                                    ((ClearEditText) addressView.getEditText()).onFocusChange(null, false);
                                    addressView.getEditText().setEnabled(false);
                                }

                                if (locationSpinner != null) {
                                    locationSpinner.setEnabled(false);
                                }
                            }

                            if (detailModel.productList.get(i).extra.proCity.signProvinceList != null) {
                                CustomTextItem signLocationSpinner = (CustomTextItem) addressContainer.findViewWithTag("signArea" + productId);
                                if (signLocationSpinner != null) {
                                    signLocationSpinner.setEnabled(false);
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the KYC check for the order and opens the payment dialog afterwards either way; a null
     * result opens it without risk data.
     */
    private void requestRiskCheck() {
        investPresenter.checkKyc(new ModelCallback() {
            @Override
            public void onResult(JsonModel jsonModel) {
                if (jsonModel == null) {
                    showRiskDialog(null);
                } else {
                    ProductRiskJsonDataModel riskModel = (ProductRiskJsonDataModel) jsonModel;
                    showRiskDialog(riskModel);
                }
            }
        }, tradingOrderId);
    }

    /**
     * Requests the payment options for the order, sending each product's params with its selected
     * coins as a coins array; called from the payment widget's show listener with reset false. The
     * params objects are changed in place, so the coins key is replaced on each call. A null
     * response keeps the previous paymentModel, which is bound to the widget either way.
     */
    @Override
    protected void onReloadData(boolean reset) {
        try {

            JSONObject parameters = new JSONObject();
            parameters.put("tradingOrderId", tradingOrderId);
            parameters.put("productCategory", productCategory);

            JSONArray array = new JSONArray();

            if (detailModel.productList != null && detailModel.productList.size() > 0) {
                for (int i = 0; i < detailModel.productList.size(); i++) {
                    String productId = detailModel.productList.get(i).extra.productId;

                    // Only products present in coinsMap get a coins key, even when their list is
                    // empty.
                    if (coinsMap.get(productId) != null) {
                        productParamsMap.get(productId).put("coins", new JSONArray(coinsMap.get(productId)));
                    }

                    array.put(productParamsMap.get(productId));
                }
            }

            parameters.put("paymentParams", array);

            investPresenter.getPaymentType(new ModelCallback() {
                @Override
                public void onResult(JsonModel jsonModel) {
                    if (jsonModel != null) {
                        paymentModel = (ProductInvestPaymentJsonDataModel) jsonModel;
                    }
                    // In this class loadingView is set in showRiskDialog; the guard covers a
                    // reload with no widget.
                    if (loadingView != null) {
                        loadingView.bindPaymentData(paymentModel);
                    }
                }
            }, NBSJSONObjectInstrumentation.toString(parameters), reset);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh PaymentConfirmWidget over addressContainer, replacing any earlier one in
     * loadingView, wires its listeners and shows it. With risk data it also enables interception
     * and gives the widget a phone-confirmation loader, plus the flow and business ids from
     * riskModel.data when present.
     */
    private void showRiskDialog(ProductRiskJsonDataModel riskModel) {
        loadingView = new PaymentConfirmWidget(getActivity(), addressContainer);
        // 如果有风险数据则设置风险信息
        if (riskModel != null) {
            InvestPresenter3 loader = new InvestPresenter3(this, getActivity());
            loadingView.setInterceptEnabled(true);
            loadingView.setPhoneConfirmLoader(loader);
            loadingView.setRiskModel(riskModel);
            if (riskModel.data != null) {
                loadingView.setFlowId(riskModel.data.sid);
                loadingView.setBizId(riskModel.data.productId);
            }
        }
        loadingView.setPaymentTypeFirst(true);

        // The amount is the text of the payable row that updatePaymentAmount wrote.
        loadingView.setAmount(investAmountItem.getRightTextView().getText().toString().replace("", ""));
        loadingView.setSourceTag(packageId);
        loadingView.setBackListener(new PaymentConfirmWidget.OnBackListener() {
            @Override
            public void onBack() {
                EventTracker.track("pay_choose");
            }
        });
        loadingView.setClickListener(new PaymentConfirmWidget.SafeClickListener() {
        });
        loadingView.setDisplayListener(new PaymentConfirmWidget.OnDisplayListener() {
            @Override
            public void onDisplay() {
                EventTracker.track("pay_confirm");
            }
        });
        // Each time the widget is shown the payment options are reloaded; this reload is what
        // fills paymentModel for the OTP factory and the invest request.
        loadingView.setShowListener(new PaymentConfirmWidget.OnShowListener() {
            @Override
            public void onShow() {
                onReloadData(false);
            }
        });
        // The widget reports the chosen payment as JSON text, kept for the invest request and the
        // success screen.
        loadingView.setPayDataListener(new PaymentConfirmWidget.OnPayDataListener() {
            @Override
            public void onPayData(String json) {
                paymentMethod = json;
            }
        });
        // setup otp
        loadingView.setOtpHelperFactory(new PaymentConfirmWidget.OtpHelperFactory() {
            // Builds an OTP verifier only when paymentModel, as it stands when the widget calls
            // create, has isNeedOtp "1"; otherwise returns null. The helper is kept in otpHelper
            // for onWebMessage and immediately requests its OTP verify info.
            @Override
            public OtpVerifier create(View root) {
                OtpVerifier otpVerifier = null;
                // otp校验
                if (paymentModel != null && "1".equals(paymentModel.isNeedOtp)) {
                    otpHelper = new PayOTPHelper(getActivity(), root);
                    // An empty category gives false without calling FinanceUtils.isPrivateEquity.
                    boolean isPrivateEquity = StringUtils.isNotEmpty(productCategory) && FinanceUtils.isPrivateEquity(productCategory);
                    otpHelper.setSpecialInfo(
                            paymentModel.otpChannel,
                            isPrivateEquity,
                            "1".equals(paymentModel.isSetPassword),
                            investAmountItem.getRightTextView().getText().toString(),
                            detailModel.extra.name);
                    otpHelper.sendGetOTPVerifyInfo(false);
                    otpVerifier = otpHelper;
                }
                return otpVerifier;
            }
        });
        loadingView.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
            @Override
            public void onPasswordSubmit(String s) {
                submitPassword(s);
            }
        });
        loadingView.show();
    }

    /**
     * Hands the password to the base fragment's runScript; the invest request itself is built in
     * onWebMessage.
     */
    private void submitPassword(String password) { runScript(password); }

    /**
     * Builds and sends the invest request: order ids, the chosen paymentMethod, the supported
     * methods from paymentModel, and a security block with the password, the password-set flag and
     * the OTP type and code, each empty when its source is missing. On a non-null result the
     * payment widget is dismissed and the success screen opens with the order ids and payment
     * method.
     */
    @Override
    protected void onWebMessage(String password) {
        try {
            JSONObject parameters = new JSONObject();

            parameters.put("tradingType", "2");
            parameters.put("investSource", "2");
            parameters.put("tradingOrderId", tradingOrderId);
            parameters.put("productCategory", productCategory);
            //组装购买参数
            parameters.put("virtualProductId", virtualProductId);
            parameters.put("paymentMethod", paymentMethod == null ? "" : paymentMethod);
            // Withholding is requested only when the stored paymentMethod text equals "2".
            parameters.put("needWithholding", "2".equals(paymentMethod));
            parameters.put("supportedMethods", paymentModel == null ? "" : paymentModel.supportedMethods);

            JSONObject securityParamGson = new JSONObject();
            securityParamGson.put("password", password);
            securityParamGson.put("isSetPassword", paymentModel == null ? "" : paymentModel.isSetPassword);
            securityParamGson.put("", otpHelper == null ? "" : otpHelper.getOtpType());
            securityParamGson.put("", otpHelper == null ? "" : otpHelper.getOtpCode());

            parameters.put("securityParamGson", securityParamGson);

            JSONArray array = new JSONArray();

            // Only products with at least one selected coin get an entry, each with a single
            // COIN_TUNL payment detail listing those coins; when no product qualifies the list key
            // is left out of the request.
            if (detailModel.productList != null && detailModel.productList.size() > 0) {
                for (int i = 0; i < detailModel.productList.size(); i++) {
                    String productId = detailModel.productList.get(i).extra.productId;

                    if (coinsMap.get(productId) != null && coinsMap.get(productId).size() > 0) {
                        JSONObject productObj = new JSONObject();
                        productObj.put("productId", productId);

                        JSONArray detailsList = new JSONArray();

                        JSONObject coinUseInfo = new JSONObject();
                        coinUseInfo.put("paymentMethod", "COIN_TUNL");
                        coinUseInfo.put("selectedCoins", new JSONArray(coinsMap.get(productId)));
                        detailsList.put(coinUseInfo);

                        productObj.put("paymentDetailsList", detailsList);
                        array.put(productObj);
                    }
                }
            }

            if (array.length() > 0) {
                parameters.put("investItemParamGsonList", array);
            }

            investPresenter.invest(new ModelCallback() {
                @Override
                public void onResult(JsonModel jsonModel) {
                    // A null result leaves the widget open and stays on this screen.
                    if (jsonModel != null) {
                        GroupInvestJsonDataModel investResultModel = (GroupInvestJsonDataModel) jsonModel;

                        if (loadingView != null) {
                            loadingView.dismissPayment();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("tradingOrderId", tradingOrderId);
                        bundle.putString("productCategory", productCategory);
                        bundle.putString("packageId", packageId);
                        bundle.putString("paymentMethod", paymentMethod);
                        JumpRouter.from(getActivity()).withExtras(bundle).to(GroupInvestSuccessFragment.class);
                    }
                }
            }, NBSJSONObjectInstrumentation.toString(parameters));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the coin selection and amounts whenever the view is shown again, such as after
     * returning from the coin list; before the detail loads setupCoinSection does nothing.
     */
    @Override
    public void onViewShown() {
        setupCoinSection();
    }

}
