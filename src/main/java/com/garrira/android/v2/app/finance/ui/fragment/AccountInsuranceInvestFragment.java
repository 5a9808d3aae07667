/*
 * Shows a confirmation screen for an insurance purchase, then runs the purchase. onViewCreated
 * reads the launch arguments and calls requestInvestDetail, whose presenter load ends in
 * onDataLoaded; that method fills each section only when its data is present. Tapping the pay
 * button runs jumpToInvest as a gate, then submitInvest. Its callback stores the returned orderId
 * and calls onAddressSubmitted, which may start the InvestPaymentController flow, and a successful
 * invest result leads to navigateToSuccess. The fields productId, productCategory, sessionId,
 * amount and productName are shared across these steps, so the argument reads and onDataLoaded
 * must come before any submit.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InsuranceInfoRenderer;
import com.garrira.android.v2.app.finance.util.InvestPaymentController;
import com.garrira.android.v2.app.finance.util.InvestRequestBuilder;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class AccountInsuranceInvestFragment extends InvestFlowBaseFragment {
    private RelativeLayout providerLayout;
    private LinearLayout productInfoLayout;
    private RelativeLayout projectDetailsLayout;
    private RelativeLayout userNameLayout;

    private TextView titleText;
    private TextView providerName;
    private TextView amountText;
    private TextView projectTitle;
    private TextView contractPrompt;
    private TextView agreementText;

    private TextView policyHolderTitle;
    private TextView policyHolderName;

    /**
     * Holds the parsed detail response; onClick reads it for the product URL, so it stays null
     * until the first load completes.
     */
    private InsuranceInvestDetailJsonDataModel detailData;
    private InvestPresenter investPresenter;
    private LinearLayout userInfoLayout;
    private LinearLayout userInfoExpandLayout;
    private ImageView expandArrowView;
    /**
     * Lets onFinished keep the caller's header message on the first finish only.
     */
    private boolean firstLoad = true;
    /**
     * Tracks whether the policy-holder details panel is open; toggleUserInfo flips it on each tap
     * of the name row.
     */
    private boolean expanded = false;
    private LinearLayout guaranteeCaseLayout;
    private LinearLayout guaranteeCaseContainer;
    private LinearLayout agreementLayout;
    private CheckBox agreementCheckBox;
    private Button payButton;
    private IconFontTextView projectArrowRightIcon;
    private View bottomSubmitView;

    protected String skuCode;
    protected String amount;
    /**
     * Set from the address-submit response and later passed to the success page; it stays null if
     * the response carries no orderId.
     */
    protected String orderId;
    protected String productId;
    protected String productCategory;
    protected String sessionId;
    /**
     * Taken from the product extra in onDataLoaded; stays null when that name is empty.
     */
    private String productName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps list while
        // this screen is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup contanier) {
        super.ensureUI(inflater, contanier);
        // The bottom bar must be inflated here, before initView, because initView brings
        // bottomSubmitView to the front and would fail on a null view.
        vsBottom.setLayoutResource(R.layout.account_insurance_bottom_submit_layout);
        bottomSubmitView = vsBottom.inflate();
        amountText = (TextView) bottomSubmitView.findViewById(R.id.item_amount_tv);
        payButton = (Button) bottomSubmitView.findViewById(R.id.pay_btn);
        // The fragment itself handles clicks; onClick tells the pay button apart by its id.
        payButton.setOnClickListener(this);
    }

    @Override
    protected void initView(RelativeLayout layout, LayoutInflater inflater) {
        super.initView(layout, inflater);
        // Brought to the front so the submit bar draws over the content added by the base layout.
        bottomSubmitView.bringToFront();
    }

    @Override
    public void initContent(LayoutInflater inflater, ViewGroup contanier) {
        titleView.setTitle("账户安全险");
        View content = inflater.inflate(R.layout.account_insurance_invest_layout, contanier);
        bindViews(content);
        // Tag used by the back-navigation handling to name this screen.
        setBackCustomTag("account_insurance_invest");
    }

    private void bindViews(View contentView) {
        // addressContainer is a base-class field; startPaymentFlow later uses it as the parent
        // ViewGroup for the payment UI.
        addressContainer = contentView.findViewById(R.id.root_view);
        providerLayout = (RelativeLayout) contentView.findViewById(R.id.provider_layout);
        titleText = (TextView) contentView.findViewById(R.id.title);
        providerName = (TextView) contentView.findViewById(R.id.provider_name);
        projectTitle = (TextView) contentView.findViewById(R.id.project_title);
        projectArrowRightIcon = (IconFontTextView) contentView.findViewById(R.id.project_arrow_right_tv);
        projectDetailsLayout = (RelativeLayout) contentView.findViewById(R.id.project_details);
        projectDetailsLayout.setOnClickListener(this);
        productInfoLayout = (LinearLayout) contentView.findViewById(R.id.product_info_layout);
        userInfoLayout = (LinearLayout) contentView.findViewById(R.id.user_info_layout);
        userNameLayout = (RelativeLayout) contentView.findViewById(R.id.user_name_layout);
        userNameLayout.setOnClickListener(this);
        policyHolderTitle = (TextView) contentView.findViewById(R.id.policy_holder_title);
        policyHolderName = (TextView) contentView.findViewById(R.id.policy_holder_name);
        expandArrowView = (ImageView) contentView.findViewById(R.id.expand_arrow_view);
        userInfoExpandLayout = (LinearLayout) contentView.findViewById(R.id.user_info_expand_layout);
        contractPrompt = (TextView) contentView.findViewById(R.id.insurance_contract_prompt);
        guaranteeCaseLayout = (LinearLayout) contentView.findViewById(R.id.guarantee_case_layout);
        guaranteeCaseContainer = (LinearLayout) contentView.findViewById(R.id.guarantee_case_sub_contanier);
        agreementLayout = (LinearLayout) contentView.findViewById(R.id.agreement_layout);
        agreementText = (TextView) contentView.findViewById(R.id.agreement);
        agreementCheckBox = (CheckBox) contentView.findViewById(R.id.chkEnable);
        // Ticking the agreement box only hides the keyboard; jumpToInvest reads the checked state
        // directly when pay is pressed.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle exras = getArguments();
        // Without arguments nothing is requested, and the screen stays with no data.
        if (exras != null) {
            sessionId = exras.getString("sid");
            productId = exras.getString("productId");
            productCategory = exras.getString("productCategory");
            // The amount is normalised to two decimals before use, and this formatted string is
            // what the detail request and the submit request send.
            amount = NumberUtils.getFormatter(2, true).format(exras.getString("amount"));
            skuCode = exras.getString("skuCode");
            // Starts the load whose result later reaches onDataLoaded.
            requestInvestDetail();
        }
    }

    @Override
    public void onFinished(boolean success, String headerMessage) {
        // After the first load, this category shows the underwriting message instead
        if (FinanceUtils.isSixPrefixed(productCategory)) {
            // On the first call firstLoad is still true, so the caller's message is kept. On every
            // later call for this category the header text is replaced.
            if (!firstLoad) headerMessage = "核保中";
            firstLoad = false;
        }
        super.onFinished(success, headerMessage);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    protected void onDataLoaded(JsonModel data) {
        super.onDataLoaded(data);
        if (data != null) {
            // The cast assumes the presenter delivers this detail model type; any other JsonModel
            // subclass would throw here.
            detailData = (InsuranceInvestDetailJsonDataModel) data;
            if (detailData.product != null && detailData.product.extra != null) {
                // The provider block is shown only if at least one of name or label was filled, so
                // an empty product extra leaves the whole block hidden.
                boolean isSet = false;
                if (!TextUtils.isEmpty(detailData.product.extra.productName)) {
                    isSet = true;
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(detailData.product.extra.productName);
                    // Stored for the success page and the payment parameters, not only for
                    // display.
                    productName = detailData.product.extra.productName;
                }
                if (!TextUtils.isEmpty(detailData.product.extra.productLabel)) {
                    isSet = true;
                    providerName.setVisibility(View.VISIBLE);
                    providerName.setText(detailData.product.extra.productLabel);
                }
                if (isSet) providerLayout.setVisibility(View.VISIBLE);
            }
            if (detailData.product != null && detailData.product.extra != null) {
                if (!TextUtils.isEmpty(detailData.product.extra.productDesc)) {
                    projectDetailsLayout.setVisibility(View.VISIBLE);
                    projectTitle.setText(detailData.product.extra.productDesc);
                }
                // The right arrow appears only when a URL exists, which matches the condition
                // onClick checks before opening the product page.
                if (!TextUtils.isEmpty(detailData.product.extra.productUrl)) {
                    projectArrowRightIcon.setVisibility(View.VISIBLE);
                }
            }
            if (detailData.product != null && detailData.product.item != null && detailData.product.item.size() > 0) {
                productInfoLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPixels(42.0f));
                InsuranceInfoRenderer.fillInfoRows(getActivity(), detailData.product.item, productInfoLayout, R.layout.account_insurance_product_info_item, productParams);
            }
            // Memo and name row both count toward isSet; the expandable item rows do not, so items
            // alone leave userInfoLayout hidden.
            if (detailData.userinfo != null && detailData.userinfo.extra != null) {
                boolean isSet = false;
                // The name row needs both the section title and the user name; one without the
                // other shows nothing.
                if (!TextUtils.isEmpty(detailData.userinfo.name) && !TextUtils.isEmpty(detailData.userinfo.extra.userName)) {
                    isSet = true;
                    userNameLayout.setVisibility(View.VISIBLE);
                    policyHolderTitle.setText(detailData.userinfo.name);
                    policyHolderName.setText(detailData.userinfo.extra.userName);
                }
                if (detailData.userinfo.item != null && detailData.userinfo.item.size() > 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPixels(29.0f));
                    InsuranceInfoRenderer.fillInfoRows(getActivity(), detailData.userinfo.item, userInfoExpandLayout, R.layout.account_insurance_user_info_item, params);
                    // A 2px divider with a 9dp top and 15dp left margin is appended after the user
                    // rows inside the collapsible panel.
                    LinearLayout divider = new LinearLayout(getActivity());
                    divider.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    lineParams.topMargin = DensityUtil.dipToPixels(9.0f);
                    lineParams.leftMargin = DensityUtil.dipToPixels(15.0f);
                    userInfoExpandLayout.addView(divider, lineParams);
                }
                if (!TextUtils.isEmpty(detailData.userinfo.extra.memo)) {
                    isSet = true;
                    contractPrompt.setVisibility(View.VISIBLE);
                    contractPrompt.setText(detailData.userinfo.extra.memo);
                }
                if (isSet) userInfoLayout.setVisibility(View.VISIBLE);
            }
            if (detailData.product != null && detailData.insuranceCoverage != null && detailData.insuranceCoverage.size() > 0) {
                // The container is cleared first so a repeated load does not duplicate the
                // coverage entries.
                guaranteeCaseContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for (InsuranceInvestDetailJsonDataModel.InsuranceCoverage coverage : detailData.insuranceCoverage) {
                    // Entries missing either a title or a content are skipped, yet the section is
                    // still made visible if the list is non-empty.
                    if (!TextUtils.isEmpty(coverage.title) && !TextUtils.isEmpty(coverage.content)) {
                        View guaranteeCaseView = inflater.inflate(R.layout.account_insurance_guarantee_case_item, guaranteeCaseContainer, false);
                        guaranteeCaseContainer.addView(guaranteeCaseView);
                        TextView titleTextView = (TextView) guaranteeCaseView.findViewById(R.id.guarantee_case_title);
                        titleTextView.setText(coverage.title);
                        TextView detailText = (TextView) guaranteeCaseView.findViewById(R.id.guarantee_case_details);
                        detailText.setText(coverage.content);
                    }
                }
                guaranteeCaseContainer.setVisibility(View.VISIBLE);
                guaranteeCaseLayout.setVisibility(View.VISIBLE);
            }
            // The agreement needs a contract list and a contract text. Without them the layout is
            // set GONE, which also makes jumpToInvest skip the checkbox check.
            if (detailData.contract != null && detailData.contract.size() > 0 && detailData.product != null && detailData.product.extra != null && !TextUtils.isEmpty(detailData.product.extra.contractText)) {
                agreementLayout.setVisibility(View.VISIBLE);
                List<LinkSpanUtils.LinkItem> linkItems = new ArrayList<LinkSpanUtils.LinkItem>();
                for (InsuranceInvestDetailJsonDataModel.Contract contract : detailData.contract) {
                    LinkSpanUtils.LinkItem linkItem = new LinkSpanUtils.LinkItem();
                    linkItem.url = contract.link;
                    linkItem.name = contract.name;
                    // isDynamic decides whether the link for this contract is enabled.
                    linkItem.enabled = contract.isDynamic;
                    linkItems.add(linkItem);
                }
                // The formatter returns each URL unchanged, so links open exactly the
                // contract.link values.
                LinkSpanUtils.LinkUrlFormatter formatter = new LinkSpanUtils.LinkUrlFormatter() {
                    @Override
                    public String formatUrl(int index, String url) {
                        return url;
                    }
                };
                LinkSpanUtils.setLinkText(getActivity(), agreementText, detailData.product.extra.contractText, linkItems, formatter);
            } else {
                agreementLayout.setVisibility(View.GONE);
            }
            // The bottom submit bar, and with it the pay button, becomes visible only when an
            // amount was passed in.
            if (!TextUtils.isEmpty(amount)) {
                bottomSubmitView.setVisibility(View.VISIBLE);
                amountText.setText(NumberUtils.getFormatter(2, true).format(amount));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click-trace enter and exit calls wrap all handling so the monitoring agent records
        // the whole click.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.project_details) {
            // The product page opens only when a URL is present; otherwise the tap does nothing.
            if (detailData.product != null && detailData.product.extra != null && !TextUtils.isEmpty(detailData.product.extra.productUrl)) {
                JSONObject pageData = new JSONObject();
                try {
                    // These keys describe how the H5 container loads the web page at webUrl.
                    pageData.put("webViewLoadType", "1");
                    pageData.put("refreshType", "0");
                    pageData.put("webUrl", detailData.product.extra.productUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                H5PageBuilder.of(getActivity())
                        .setPageClass(GarriraRootViewController.class)
                        .setPageData(pageData)
                        .setTitleStyleWhite(true)
                        .setUseRootActivity(true)
                        .launch();
                trackEvent("acct_ins", "产品详情", "product_detail");
            }
        } else if (id == R.id.user_name_layout) {
            toggleUserInfo();
        } else if (id == R.id.pay_btn) {
            // Submission goes ahead only if the agreement gate passes; the event is tracked after
            // submitInvest starts the async request, not after it succeeds.
            if (jumpToInvest()) {
                submitInvest();
                trackEvent("acct_ins", "立即投保", "invest");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected boolean hasWebView() {
        return false;
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        super.onBackToTarget(backModel);
    }

    @Override
    public String getScreenName() {
        return "acct_ins";
    }

    /**
     * Both branches set the arrow first and then animate the panel height; the arrow jump is
     * immediate because rotateArrow uses duration 0.
     */
    private void toggleUserInfo() {
        expanded = !expanded;
        if (expanded) {
            rotateArrow(expandArrowView, 180f);
            expandView(userInfoExpandLayout);
        } else {
            rotateArrow(expandArrowView, 0);
            collapseView(userInfoExpandLayout);
        }
    }

    /**
     * Measures the full height, starts the view at 1px and grows it over the animation. For
     * example, a target of 300px at density 2 gives a 150ms animation, and at time 0.5 the height
     * is 150px.
     */
    private static void expandView(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height goes back to WRAP_CONTENT rather than the measured
                // pixels, so the panel can still resize if its rows change later.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to zero, then sets the view GONE. For example, 200px
     * at density 2 lasts 100ms and is 150px tall at time 0.25.
     */
    private static void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets only the visibility. The layout height is left at its
                // shrunken value, and expandView overwrites it on the next open.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private void rotateArrow(ImageView view, float toDegrees) {
        // Each call rotates from 0 degrees about the view centre. Passing 0 therefore resets the
        // arrow, and fillAfter keeps the end angle after the zero-length animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(0);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    protected void requestInvestDetail() {
        // A new presenter is created for each detail request; submitInvest reuses this instance,
        // so the detail request must run first.
        investPresenter = new InvestPresenter(this, getActivity());
        JSONObject params = new JSONObject();
        try {
            params.put("ver", "1.0");
            params.put("source", "2");
            params.put("productId", productId);
            params.put("amount", amount);
            params.put("sid", sessionId);
            params.put("skuCode", skuCode);
            // productCategory is passed separately from the JSON body; the presenter takes it as
            // its own argument.
            investPresenter.loadInvestDetail(params, productCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitInvest() {
        JSONObject params = new JSONObject();
        try {
            params.put("ver", "1.0");
            params.put("source", "2");
            params.put("productId", productId);
            params.put("sid", sessionId);
            params.put("amount", amount);
            ModelCallback callback = new ModelCallback() {
                @Override
                public void onResult(JsonModel data) {
                    if (data instanceof InsuranceInvestSubmitAddressJsonDataModel) {
                        InsuranceInvestSubmitAddressJsonDataModel addressData = (InsuranceInvestSubmitAddressJsonDataModel) data;
                        // An empty orderId leaves any earlier value in place instead of clearing
                        // it.
                        if (StringUtils.isNotEmpty(addressData.orderId)) {
                            orderId = addressData.orderId;
                        }
                    }
                    // Runs whatever the response type, so the next step starts even when no
                    // address model came back.
                    onAddressSubmitted();
                }
            };
            investPresenter.submitInvestAddress(callback, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAddressSubmitted() {
        TrackingHelper.trackProductType(getScreenName(), productId, "next_step", productCategory);
        // The payment flow starts only when the base class reports no web view; hasWebView here
        // returns false.
        if (lacksWebView()) {
            startPaymentFlow();
        }
    }

    private void startPaymentFlow() {
        final InvestPaymentController.ProductInvestParams params = new InvestPaymentController.ProductInvestParams();

        params.amount = amount;
        params.productName = amount;
        params.productSubType = productCategory;
        params.productId = productId;
        params.bankCardId = productName;
        params.sid = this.sessionId;
        params.needRiskCheck = false;
        // The controller is stored in the base httpHandler field. The interceptor below uses it to
        // reach the payment dialog, so it must be assigned before startFlow runs.
        httpHandler = new InvestPaymentController(getActivity(), (ViewGroup) addressContainer, params, new InvestPaymentController.PaymentInterceptor() {
            @Override
            public boolean interceptSubmit(InvestPaymentController.PaymentRequest request) {
                InvestPaymentController.InvestListener listener = new InvestPaymentController.InvestListener() {
                    @Override
                    public void onInvestResult(ProductInvestJsonDataModel data) {
                        // Only the invest result is acted on; the payment and raw JSON callbacks
                        // are left empty.
                        navigateToSuccess(data);
                    }

                    @Override
                    public void onPaymentResult(ProductInvestPaymentJsonDataModel data) {

                    }

                    @Override
                    public void onJsonSuccess(JSONObject json) {

                    }

                    @Override
                    public void onJsonFailure(JSONObject json) {

                    }
                };
                InvestRequestBuilder.submitInvestRequest(httpHandler.getPaymentDialog(), params, request, listener,
                        new InvestPresenter(AccountInsuranceInvestFragment.this, getActivity()));
                return true;
            }

            @Override
            public boolean interceptPayInfo(boolean success, InvestPaymentController.PaymentCallback payCallback) {
                // Returning false leaves the payment-info step to the controller's own handling.
                return false;
            }
        });
        httpHandler.startFlow();
    }

    protected void navigateToSuccess(ProductInvestJsonDataModel investResult) {
        // A null result means no navigation, so the user stays on this screen.
        if (investResult != null) {
            Bundle data = new Bundle();
            data.putString("trxId", investResult.trxId);
            data.putString("productId", productId);
            data.putString("productType", investResult.productType);
            data.putString("productName", productName);
            data.putString("investmentRequestId", investResult.investmentRequestId);
            data.putString("productCategory", productCategory);
            data.putString("orderId", orderId);
            JumpRouter.from(this).withExtras(data).jumpTo(InsuranceApplySuccessFragment2.class);
        }
    }

    protected boolean jumpToInvest() {
        boolean success = false;
        // The gate blocks only when the agreement is visible and unticked. A hidden agreement
        // always passes.
        if (agreementLayout.getVisibility() == View.VISIBLE && !agreementCheckBox.isChecked()) {
            Toasts.showText("请阅读相关条款，并勾选已读");
            if (scrollView.getChildCount() > 0) {
                // Scrolls to the bottom of the first child so the agreement checkbox comes into
                // view.
                scrollView.smoothScrollTo(scrollView.getScrollX(), scrollView.getChildAt(0).getHeight());
            }
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Builds an attribute map from only the non-empty arguments and sends an event only when at
     * least one remains, so three empty strings produce no event.
     */
    public static void trackEvent(String category, String action, String title) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        if (StringUtils.isNotEmpty(category)) attrs.put("category", category);
        if (StringUtils.isNotEmpty(action)) attrs.put("action", action);
        if (StringUtils.isNotEmpty(title)) attrs.put("title", title);
        if (attrs.size() > 0)
            EventTracker.trackEvent("category", "title", "address", null, attrs);
    }
}
