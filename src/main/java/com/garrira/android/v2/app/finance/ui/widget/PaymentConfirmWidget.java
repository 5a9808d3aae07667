/*
 * Builds the pages of a payment popup: optional risk-interception pages, a payment-type choice,
 * and a password confirmation that may also ask for a one-time code. Callers set flags, models and
 * listeners through the setters before the base popup asks createContentView for its first page.
 * That method picks the first page from interceptEnabled, the risk code and paymentTypeFirst.
 * Later pages are pushed onto the shared container with slide animations. bindPaymentData must
 * follow getContainer, because it fills the views that page looks up, and the confirm button hands
 * payment data, the chosen payment and the password to the registered listeners.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.OtpValidateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.PhoneConfirmJsonData;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.OTPUserVerifyDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.RiskConfirmOTPHelper;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.adapter.PaymentTypeAdapter;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.pingan.safekeyboard.keyborad.KeyBoardEditText;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BasePopup for activity, anchorView, container, containerParams, getHeight and the
 * slide animations. The view fields are reassigned each time a page is built, so they always refer
 * to the most recently built page of their kind.
 */
public class PaymentConfirmWidget extends BasePopup {
    /**
     * Set only in bindPaymentData. The next button skips its tracking while this is null, and the
     * confirm button reads the payment params and the selected payment from it.
     */
    private PaymentTypeAdapter paymentTypeAdapter = null;
    private RelativeLayout payAmountLayout;
    /**
     * Amount as text, possibly with thousands commas. Commas are stripped before it is formatted
     * or parsed, so "1,234.5" is parsed as 1234.5.
     */
    private String amount;
    private TextView payAmountText;
    private TextView topTipText;
    private TextView bottomTipText;
    private TextView extraTipText;
    private LinearLayout inputPwdLayout;
    private EditText pwPlaceholderEdit;
    private BasicEditItem otpCodeItem;
    private BasicEditPasswordItem pwdItem;
    private KeyBoardEditText safePwdEdit;
    private IconFontTextView safePwdEyeIcon;
    private TextView backButtonText;
    private TextView titleText;
    private Button confirmButton;
    /**
     * "1" while the password is shown in clear text and "0" while it is masked. The eye toggles
     * update it, the plain entry's eye state refreshes it on submit, and it is sent with the
     * submit tracking event.
     */
    private String pwdVisibility = "0";
    private ListView paymentTypeListView;
    private Button nextButton;
    private View lineView;
    private String pageTitle;
    private int backButtonTextRes;
    private String confirmText;
    private String sourceTag;
    private LinearLayout setPwdLayout;
    private RelativeLayout safePwdLayout;
    /**
     * Recomputed from the user's safe-keyboard permission and setup each time the confirm page is
     * built. It picks the secure field over pwdItem when passwordSet is false.
     */
    private boolean safeKeyboardMode = false;
    private View confirmRootView;
    /**
     * When true, the payment-type page shows an inner loading indicator after its first layout,
     * and bindPaymentData dismisses it.
     */
    private boolean scrollEnabled = true;
    /**
     * Chooses whether the payment-type page comes before the confirm page. It also picks the
     * confirm page's exit animation and gates isTopPageShowing.
     */
    private boolean paymentTypeFirst = false;
    /**
     * When true, createContentView reads riskModel.data.code, so setRiskModel must be called
     * first.
     */
    private boolean interceptEnabled = false;

    private TextView agreementText;
    private TextView riskContentText;
    private TextView riskLevelHintText;
    private IconFontTextView riskStarIcon;
    private ProductRiskJsonDataModel riskModel;
    private String bizId;
    private String flowId;

    /**
     * Performs the OTP validation and phone-confirm requests. validateOtp does nothing when this
     * is null, but the phone page's invest button calls it directly, so that page needs it set.
     */
    private InvestPresenter3 phoneConfirmLoader;

    private boolean ljbEnabled = false;

    /**
     * True only while the confirm page demands a one-time code. It is set in onVerifyInfoSuccess,
     * cleared by focusInputField, and read by the submit check, the scroll offsets and
     * resetPasswordInput.
     */
    boolean otpRequired = false;
    /**
     * Set once verify info reports otpSwitchFlag "1". The layout listener then scrolls further
     * when the set-password field holds focus.
     */
    boolean otpFieldFocused = false;
    /**
     * Copied from the bound model's isSetPassword being "1". When true, the confirm page shows
     * setPwdLayout and validates with checkPasswordValid; otherwise it shows inputPwdLayout and
     * only checks that the entry is non-empty. It stays false if no payment data was bound.
     */
    boolean passwordSet = false;
    /**
     * When present, the confirm page asks it for a verifier over its OTP area. With no factory, or
     * a null verifier, the code step is skipped.
     */
    OtpHelperFactory otpHelperFactory;
    private OtpVerifier otpHelper;
    private ProductInvestPaymentJsonDataModel paymentModel;
    OnPaymentSelectedListener paymentSelectedListener;
    OnPayDataListener payDataListener;
    OnShowListener showListener;
    OnPasswordSubmitListener passwordSubmitListener;
    OnDisplayListener displayListener;
    OnBackListener backListener;
    SafeClickListener clickListener;

    public PaymentConfirmWidget(Activity activity, View anchorView) {
        super(activity, anchorView);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setRiskModel(ProductRiskJsonDataModel riskModel) {
        this.riskModel = riskModel;
    }

    public void setPhoneConfirmLoader(InvestPresenter3 loader) {
        this.phoneConfirmLoader = loader;
    }

    public void setPaymentTypeFirst(boolean paymentTypeFirst) {
        this.paymentTypeFirst = paymentTypeFirst;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setBackButtonTextRes(int textRes) {
        this.backButtonTextRes = textRes;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * These alias setters only forward to the setters above, so both names write the same field
     * and the last call wins.
     */
    public void setBackIcon(int textRes) {
        setBackButtonTextRes(textRes);
    }

    public void setTitle(String pageTitle) {
        setPageTitle(pageTitle);
    }

    public void setButtonText(String confirmText) {
        setConfirmText(confirmText);
    }

    public void setOnPasswordSubmitListener(OnPasswordSubmitListener listener) {
        setPasswordSubmitListener(listener);
    }

    public void setLjbEnabled(boolean ljbEnabled) {
        this.ljbEnabled = ljbEnabled;
    }

    public void setPaymentSelectedListener(OnPaymentSelectedListener listener) {
        this.paymentSelectedListener = listener;
    }

    public void setPayDataListener(OnPayDataListener listener) {
        this.payDataListener = listener;
    }

    public void setShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    public void setPasswordSubmitListener(OnPasswordSubmitListener listener) {
        this.passwordSubmitListener = listener;
    }

    public void setOtpHelperFactory(OtpHelperFactory factory) {
        this.otpHelperFactory = factory;
    }

    public void setDisplayListener(OnDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public void setClickListener(SafeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Like those above, these aliases forward. setSid and setTrxSid both write flowId, so
     * whichever runs last decides the flow id sent with the phone confirmation.
     */
    public void setPresenter(InvestPresenter3 loader) { setPhoneConfirmLoader(loader); }

    public void setSid(String sid) { setFlowId(sid); }

    public void setTrxSid(String trxSid) { setFlowId(trxSid); }

    public void setProductId(String productId) { setBizId(productId); }

    public void setShowRiskTip(boolean show) { setInterceptEnabled(show); }

    /** The payment types come first (their page loads the payment data), the password after them. */
    public void setShowPassword(boolean show) { setPaymentTypeFirst(show); }

    /** Pays from the account balance: its tips and amount are shown. */
    public void setCheckAccount(boolean check) { setLjbEnabled(check); }

    public void setCloseText(int textRes) { setBackButtonTextRes(textRes); }

    public void setTitleText(String title) { setPageTitle(title); }

    public void setHintText(String text) { setConfirmText(text); }

    public void setOnBackListener(OnBackListener listener) { setBackListener(listener); }

    public void setSafeClickListener(SafeClickListener listener) { setClickListener(listener); }

    public void setOnDisplayListener(OnDisplayListener listener) { setDisplayListener(listener); }

    public void setOnShowListener(OnShowListener listener) { setShowListener(listener); }

    public void setOnPayDataListener(OnPayDataListener listener) { setPayDataListener(listener); }

    /**
     * Chooses the first page. With interception on, risk code "01" gives the SMS page and "02" or
     * "03" gives the phone page, each with its own tracking event. Any other code returns the
     * popup's own container as the content. Without interception, paymentTypeFirst picks the
     * payment-type page over the confirm page.
     */
    @Override
    public View createContentView() {
        if (interceptEnabled) {
            if ("01".equals(riskModel.data.code)) {
                EventTracker.track("message_intercept");
                return buildSmsConfirmView();
            } else if ("02".equals(riskModel.data.code) || "03".equals(riskModel.data.code)) {
                EventTracker.track("call_intercept");
                return buildPhoneConfirmView();
            }
            return container;
        } else if (paymentTypeFirst) {
            return getContainer();
        } else {
            return buildPaymentConfirmView();
        }
    }

    /**
     * Inflates the SMS interception page and stores its risk views in fields before bindRiskModel
     * fills them, so the lookups must precede the bind. The agreement checkbox toggles the invest
     * button.
     */
    private View buildSmsConfirmView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View smsLayout = inflater.inflate(R.layout.sms_confirm_layout, null);
        final Button btnInvest = (Button) smsLayout.findViewById(R.id.btn_invest);
        riskStarIcon = (IconFontTextView) smsLayout.findViewById(R.id.risk_star);
        riskContentText = (TextView) smsLayout.findViewById(R.id.risk_content_2);
        riskLevelHintText = (TextView) smsLayout.findViewById(R.id.risk_level_hint);
        agreementText = (TextView) smsLayout.findViewById(R.id.agreement);
        bindRiskModel(riskModel);
        btnInvest.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tracks the amount, then adds the OTP page on top of this one in the shared
                // container, leaving this page beneath it, and slides it in from the right.
                TrackingHelper.trackInvestAmount("message_intercept", "smsverify_sms_kyc", sourceTag, amount);
                View smsOtpLayout = buildSmsOtpView();
                container.addView(smsOtpLayout, containerParams);
                EventTracker.track("message_intercept_confirm");
                smsOtpLayout.startAnimation(slideInFromRightAnimation);
            }
        });
        final CheckBox chkEnable = (CheckBox) smsLayout.findViewById(R.id.chkEnable);
        chkEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled state follows the checkbox both ways, so unchecking disables invest
                // again.
                if (isChecked) {
                    btnInvest.setEnabled(true);
                } else {
                    btnInvest.setEnabled(false);
                }
            }
        });

        // setAnimation attaches the slide-in to run when the page is first drawn, whereas cancel
        // starts the slide-out immediately.
        smsLayout.setAnimation(slideInAnimation);
        TextView cancelButton = (TextView) smsLayout.findViewById(R.id.cancelButton);
        cancelButton.setTypeface(GlobalApp.iconFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsLayout.startAnimation(slideOutAnimation);
            }
        });
        return smsLayout;
    }

    /**
     * Fills the SMS page's risk views: tips and level hint when non-empty, then the agreement
     * text, then the star description. It depends on the field lookups done in
     * buildSmsConfirmView.
     */
    public void bindRiskModel(ProductRiskJsonDataModel model) {
        if (model == null || riskModel.data == null) {
            return;
        }
        riskModel = model;
        if (StringUtils.isNotEmpty(riskModel.data.tips)) {
            riskContentText.setText(riskModel.data.tips);
        }
        if (StringUtils.isNotEmpty(riskModel.data.riskLevelHint)) {
            riskLevelHintText.setText(riskModel.data.riskLevelHint);
            riskLevelHintText.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(riskModel.data.contracText)) {
            // The agreement is plain text unless it contains "$$" and there is at least one
            // contract. In that case each contract's name and link become a LinkItem, and
            // LinkSpanUtils renders them as links, with URLs passed through unchanged by the
            // formatter.
            if (!riskModel.data.contracText.contains("$$")
                    || riskModel.data.contract == null || riskModel.data.contract.size() <= 0) {
                agreementText.setText(riskModel.data.contracText);
            } else {
                List<LinkSpanUtils.LinkItem> linkItems = new ArrayList<>();
                for (ProductRiskJsonDataModel.DataEntity.ContractEntity data : riskModel.data.contract) {
                    LinkSpanUtils.LinkItem item = new LinkSpanUtils.LinkItem();
                    item.url = data.link;
                    item.name = data.name;
                    linkItems.add(item);
                }
                LinkSpanUtils.setLinkText(activity, agreementText, riskModel.data.contracText, linkItems, new LinkSpanUtils.LinkUrlFormatter() {
                    @Override
                    public String formatUrl(int itemIndex, String url) {
                        return url;
                    }
                });
            }
        }
        fillRiskDesc(riskStarIcon);
    }

    // riskDesc holds a "$$" placeholder that is replaced by the highlighted risk level text
    private void fillRiskDesc(TextView view) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int startIndex = StringUtils.nullToEmpty(riskModel.data.riskDesc).indexOf("$$");
        // With no riskDesc, or no "$$" in it, a fixed default prefix stands in, and end below
        // becomes 0, so the whole riskDesc (empty when null) follows the stars.
        if (StringUtils.isNotEmpty(riskModel.data.riskDesc) && startIndex != -1) {
            builder.append(riskModel.data.riskDesc.substring(0, startIndex));
        } else {
            builder.append("本项目安全等级参考为");
        }
        String riskLevelText = FinanceUtils.buildStarText(activity, riskModel.data.productRiskLevel);
        int start = builder.length();
        // Example: riskDesc "Level $$ here" gives startIndex 6, so the prefix is "Level ". end is
        // 8, so " here" is appended after the space-padded star text.
        int end = startIndex == -1 ? 0 : startIndex + "$$".length();
        builder.append(" " + riskLevelText + " ");
        // Both spans cover only the padded star text, from start to the builder length before the
        // suffix is appended. With INCLUSIVE_EXCLUSIVE, text later appended at the end edge does
        // not take the colour or size.
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_star)), start, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.text_size_standard_5)),
                start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(StringUtils.nullToEmpty(riskModel.data.riskDesc).substring(end));
        view.setText(builder);
    }

    /**
     * Builds the one-time-code page for the SMS path. It uses its own RiskConfirmOTPHelper,
     * separate from the otpHelper field, and asks it for verify info straight away.
     */
    private View buildSmsOtpView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View otpLayout = inflater.inflate(R.layout.sms_otp_layout, null);
        final RiskConfirmOTPHelper otpHelper = new RiskConfirmOTPHelper(activity, otpLayout.findViewById(R.id.otp_root_view), true);

        otpHelper.sendGetOTPVerifyInfo(true);

        final BasicEditItem otpItem = otpHelper.getOTPViewHolder().codeItem;
        final Button button = (Button) otpLayout.findViewById(R.id.btn_confirm);

        // While the page background is pressed, the code field is made unfocusable and the
        // keyboard is hidden; focusability is restored on release. Returning false leaves the
        // event to normal handling.
        otpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        otpItem.getEditText().setFocusable(false);
                        InputMethodUtil.hideSoftInput(otpItem.getEditText());
                        break;
                    case MotionEvent.ACTION_UP:
                        otpItem.getEditText().setFocusable(true);
                        otpItem.getEditText().setFocusableInTouchMode(true);
                        break;

                }
                return false;
            }
        });

        otpHelper.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {
            @Override
            public void onResponseFinished() {

            }

            @Override
            public void onVerifyInfoSuccess(OTPUserVerifyDataModel result) {
                if (result == null) {
                    return;
                }

                // Only otpSwitchFlag "1" enables confirm and focuses the code field with the
                // keyboard; a null reply or any other flag leaves both as the layout set them.
                if ("1".equals(result.otpSwitchFlag)) {
                    button.setEnabled(true);
                    otpItem.getEditText().requestFocus();
                    InputMethodUtil.showSoftInput(otpItem.getEditText());
                }
            }

            @Override
            public void onMobileTokenEnabled() {

            }

            @Override
            public void onMobileTokenDisabled() {
                otpHelper.getOTPViewHolder().codeDescRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVerifyInfoFailure(OTPUserVerifyDataModel result, ResponseCallback.ResponseInfo info) {

            }
        });
        otpHelper.changeOTPAppearance();

        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Nothing is sent unless validateOTPCode passes. The tracking flag is "0" for an
                // empty code field and "1" otherwise, and then the code and its type go to
                // validateOtp.
                if (otpHelper.validateOTPCode()) {
                    if (StringUtils.isEmpty(otpHelper.getOTPViewHolder().codeItem.getEditString())) {
                        TrackingHelper.trackInvestOtp("message_intercept_confirm", "confirm_sms_kyc",
                                sourceTag, amount, "0");
                    } else {
                        TrackingHelper.trackInvestOtp("message_intercept_confirm", "confirm_sms_kyc",
                                sourceTag, amount, "1");
                    }

                    InputMethodUtil.hideSoftInput(otpItem.getEditText());
                    validateOtp(otpHelper.getOtpCode(), otpHelper.getOtpType());
                }
            }
        });

        TextView backButton = (TextView) otpLayout.findViewById(R.id.backButton);
        backButton.setTypeface(GlobalApp.iconFont);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, then slides the page out to the right, the way it came
                // in.
                InputMethodUtil.hideSoftInput(otpItem.getEditText());
                otpLayout.startAnimation(slideOutToRightAnimation);
            }
        });

        return otpLayout;
    }

    /**
     * Sends the code through phoneConfirmLoader. The reply is cast to OtpValidateJsonDataModel, so
     * the loader must deliver that type. Any reply other than retCode "000" leaves the OTP page in
     * place.
     */
    private void validateOtp(String sendByHand, String handSendType) {
        if (phoneConfirmLoader != null) {
            phoneConfirmLoader.validateOtp(new ModelCallback() {
                @Override
                public void onResult(JsonModel result) {
                    OtpValidateJsonDataModel dataModel = (OtpValidateJsonDataModel) result;
                    if (dataModel == null || !"000".equals(dataModel.retCode)) {
                        return;
                    }

                    // Removing every child first drops the interception and OTP pages, so the next
                    // page is the container's only child, which isTopPageShowing relies on when
                    // paymentTypeFirst is set.
                    container.removeAllViews();
                    View paymentContain = null;
                    if (paymentTypeFirst) {
                        paymentContain = getContainer();
                    } else {
                        paymentContain = buildPaymentConfirmView();
                    }
                    container.addView(paymentContain, containerParams);
                    paymentContain.startAnimation(slideInAnimation);
                }
            }, sendByHand, handSendType);
        }
    }

    /**
     * Builds the phone interception page, which holds two steps in one layout: step 1 shows the
     * risk text and the invest button, and step 2 replaces it after the server accepts. Its risk
     * views are locals, not the fields, but fillRiskDesc still reads riskModel.
     */
    private View buildPhoneConfirmView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View phoneLayout = inflater.inflate(R.layout.phone_confirm_layout, null);

        final View phoneStep1 = phoneLayout.findViewById(R.id.phone_step_1);
        final View phoneStep2 = phoneLayout.findViewById(R.id.phone_step_2);
        final IconFontTextView riskStarIcon = (IconFontTextView) phoneLayout.findViewById(R.id.risk_star);
        final TextView riskContentText = (TextView) phoneLayout.findViewById(R.id.risk_content_2);
        final TextView riskLevelHintText = (TextView) phoneLayout.findViewById(R.id.risk_level_hint);
        final LinkClickSpanTextView bottomTipInfoText = (LinkClickSpanTextView) phoneLayout.findViewById(R.id.bottom_tip_info);
        final Button closeButton = (Button) phoneLayout.findViewById(R.id.btn_close);
        final Button investButton = (Button) phoneLayout.findViewById(R.id.btn_invest);
        final TextView phoneContent1 = (TextView) phoneLayout.findViewById(R.id.phone_content_1);
        final TextView phoneContent2 = (TextView) phoneLayout.findViewById(R.id.phone_content_2);

        // Tips that contain "$$" are not set here, so the layout's own text remains.
        if (StringUtils.isNotEmpty(riskModel.data.tips) && !riskModel.data.tips.contains("$$")) {
            riskContentText.setText(riskModel.data.tips);
        }
        if (StringUtils.isNotEmpty(riskModel.data.riskLevelHint)) {
            riskLevelHintText.setText(riskModel.data.riskLevelHint);
            riskLevelHintText.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(riskModel.data.contactTips)) {
            // the phone number inside contactTips is wrapped in "$...$"
            int startIndex = riskModel.data.contactTips.indexOf("$");
            // Example: "Call $123$ now" gives startIndex 5 and endIndex 9. phone is then "123",
            // and the shown text is "Call 123 now" with 123 linked to the dialler. Without a
            // closing "$", the raw tips are shown.
            int endIndex = riskModel.data.contactTips.indexOf("$", startIndex + 1);
            if (startIndex != -1 && endIndex != -1) {
                final String phone = riskModel.data.contactTips.substring(startIndex + 1, endIndex);
                StringBuilder contactTipBuilder = new StringBuilder(riskModel.data.contactTips.substring(0, startIndex)).append(phone);
                contactTipBuilder.append(riskModel.data.contactTips.substring(endIndex + 1));
                bottomTipInfoText.setTextWithLinks(contactTipBuilder.toString(), phone);
                bottomTipInfoText.setOnLinkClickListener(new LinkClickSpanTextView.OnLinkClickListener() {
                            @Override
                            public void onLinkClick(LinkClickSpanTextView view, int linkIndex) {
                                if (phone != null) {
                                    IntentUtils.dial(activity, phone);
                                }
                            }
                        }).applyLinks();
            } else {
                bottomTipInfoText.setText(riskModel.data.contactTips);
            }
        }

        // Step-2 texts and the close button come from secondInfo. The entry's schemaUrl is stored
        // as the button's tag for the close click to read.
        if (riskModel.data.secondInfo != null) {
            phoneContent1.setText(riskModel.data.secondInfo.title);
            phoneContent2.setText(riskModel.data.secondInfo.secondTips);
            if (riskModel.data.secondInfo.entryInfo != null) {
                closeButton.setText(riskModel.data.secondInfo.entryInfo.title);
                closeButton.setTag(riskModel.data.secondInfo.entryInfo.schemaUrl);
            }
        }
        fillRiskDesc(riskStarIcon);
        investButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TrackingHelper.trackInvestAmount("call_intercept", "contactme_tel_kyc", sourceTag, amount);
                // Sends flowId, bizId and the risk code. The reply is cast to
                // PhoneConfirmJsonData, and only retCode "00" swaps step 1 for step 2.
                phoneConfirmLoader.confirmPhone(new ModelCallback() {
                    @Override
                    public void onResult(JsonModel result) {
                        PhoneConfirmJsonData dataModel = (PhoneConfirmJsonData) result;
                        if (dataModel != null && "00".equals(dataModel.retCode)) {
                            phoneStep1.setVisibility(View.GONE);
                            phoneStep2.setVisibility(View.VISIBLE);
                        }
                    }
                }, flowId, bizId, riskModel.data.code);
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View clickView) {
                TrackingHelper.trackInvestAmount("call_intercept_confirm", "viewproduct_tel_kyc", sourceTag, amount);
                // Without a schema URL the close click only tracks. With one, the page slides out
                // and JumpRouter opens the URL.
                if (clickView.getTag() != null) {
                    phoneLayout.startAnimation(slideOutAnimation);
                    JumpRouter.route(activity, (String) clickView.getTag());
                }
            }
        });
        phoneLayout.setAnimation(slideInAnimation);
        TextView cancelButton = (TextView) phoneLayout.findViewById(R.id.cancelButton);
        cancelButton.setTypeface(GlobalApp.iconFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLayout.startAnimation(slideOutAnimation);
            }
        });
        return phoneLayout;
    }

    /**
     * Builds the payment-type page: it notifies showListener, looks up the views that
     * bindPaymentData later fills, formats the amount, and wires next to push a confirm page.
     * backListener is also notified while the page is built. The list stays empty until
     * bindPaymentData sets its adapter.
     */
    public View getContainer() {
        final View paymentTypeLayout = LayoutInflater.from(activity).inflate(R.layout.payment_type_confirm_layout, null);
        if (showListener != null) {
            showListener.onShow();
        }
        topTipText = (TextView) paymentTypeLayout.findViewById(R.id.top_tip_info);
        bottomTipText = (TextView) paymentTypeLayout.findViewById(R.id.bottom_tip_info);
        paymentTypeListView = (ListView) paymentTypeLayout.findViewById(R.id.payment_type_listview);
        lineView = paymentTypeLayout.findViewById(R.id.line);
        payAmountLayout = (RelativeLayout) paymentTypeLayout.findViewById(R.id.pay_amount_layout);
        extraTipText = (TextView) paymentTypeLayout.findViewById(R.id.extra_tip);
        payAmountText = (TextView) paymentTypeLayout.findViewById(R.id.pay_amount);
        if (StringUtils.isNotEmpty(amount)) {
            // Commas are stripped and the rest is formatted with the pattern ",##0.00", which asks
            // for grouped thousands and two decimals.
            payAmountText.setText(NumberUtils.newFormatter(",##0.00", false).format(amount.replaceAll(",", "")));
        }
        TextView cancelButton = (TextView) paymentTypeLayout.findViewById(R.id.cancelButton);
        cancelButton.setTypeface(GlobalApp.iconFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentTypeLayout.startAnimation(slideOutAnimation);
            }
        });
        nextButton = (Button) paymentTypeLayout.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Each press builds a new confirm page and stacks it on this page before tracking
                // the choice.
                View paymentConfirmLayout = buildPaymentConfirmView();
                container.addView(paymentConfirmLayout, containerParams);
                if (paymentTypeAdapter != null) {
                    // trackFlag is hasBalancePayment, then method "2", then method "6". Method "2"
                    // with a balance option gives "1_1_0", method "6" without one gives "0_0_1",
                    // and any other method gives "0_0_0" whatever hasBalancePayment says.
                    String trackFlag = "0_0_0";
                    String selectedPaymentMethod = paymentTypeAdapter.getSelectedPaymentMethod();
                    boolean hasBalancePay = paymentTypeAdapter.hasBalancePayment();
                    if ("2".equals(selectedPaymentMethod)) {
                        trackFlag = hasBalancePay ? "1_1_0" : "0_1_0";
                    } else if ("6".equals(selectedPaymentMethod)) {
                        trackFlag = hasBalancePay ? "1_0_1" : "0_0_1";
                    }
                    TrackingHelper.trackPayStyle("pay_choose", sourceTag, "next_step", trackFlag,
                            paymentTypeAdapter.getRechargeFlag());
                }

                paymentConfirmLayout.startAnimation(slideInFromRightAnimation);
            }
        });
        if (backListener != null) {
            backListener.onBack();
        }
        if (scrollEnabled) {
            // Posted so it runs after layout, when getHeight reflects the popup. It passes the
            // screen height minus that height as the offset.
            paymentTypeLayout.post(new Runnable() {
                @Override
                public void run() {
                    LoadingHelper.getInstance().showInnerProgress(activity, AppStateCache.getInstance().getScreenHeight() - getHeight(), 0);
                }
            });
        }
        return paymentTypeLayout;
    }


    /**
     * Dismisses the loading first, even for a null model, which otherwise changes nothing. amount
     * is read without a null check, so it must be set before this is called.
     */
    public void bindPaymentData(ProductInvestPaymentJsonDataModel model) {
        LoadingHelper.getInstance().dismiss(activity);
        if (model != null) {
            paymentModel = model;
            if (ljbEnabled) {
                // Only in ljb mode are the top tips (split-styled in two colours at size 13) and
                // the warm prompt shown. The amount row, below, is shown only outside that mode.
                if (paymentModel.ljbPayment != null && StringUtils.isNotEmpty(paymentModel.ljbPayment.paymentTips)) {
                    topTipText.setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    FinanceUtils.appendSplitStyledText(activity, builder, model.ljbPayment.paymentTips, "", R.color.color_common_1, 13,
                            R.color.color_strong_1, 13);
                    topTipText.setText(builder);
                }
                if (StringUtils.isNotEmpty(model.warmPrompt)) {
                    bottomTipText.setVisibility(View.VISIBLE);
                    bottomTipText.setText(model.warmPrompt);
                }
            }

            // Fixed here, before the confirm page is built, so it decides which password layout
            // that page shows.
            passwordSet = "1".equals(model.isSetPassword);
            // The adapter gets the amount as a number, with commas stripped and 0.0 as the default
            // passed to parseDouble.
            paymentTypeAdapter = new PaymentTypeAdapter(activity, model, this.extraTipText, NumberUtils.parseDouble(amount.replaceAll(",", ""), 0.0));
            paymentTypeListView.setAdapter(paymentTypeAdapter);
            // Next stays disabled while isRecharge is "1" and is enabled otherwise.
            if ("1".equals(model.isRecharge)) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
            extraTipText.setText(model.extraTips);
            // The separator line appears only when at least one payment is present.
            if (model.payment != null && model.payment.size() > 0) {
                lineView.setVisibility(View.VISIBLE);
            }

            if (!ljbEnabled && StringUtils.isNotEmpty(amount)) {
                payAmountLayout.setVisibility(View.VISIBLE);
            }
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the confirm page and decides, possibly after an asynchronous verify-info reply, which
     * password entry shows and where focus goes. When a verifier exists, updateConfirmVisibility
     * runs only in its callbacks, so the password area and confirm button are revealed only once
     * the code outcome is known.
     */
    private View buildPaymentConfirmView() {
        safeKeyboardMode = GlobalApp.user.getUserInfo().isAllowedSafeKeyboard() && GlobalApp.user.getUserInfo().isSafeKeyboardSet();
        confirmRootView = LayoutInflater.from(activity).inflate(R.layout.payment_confirm_layout, null);
        final View otpRootView = confirmRootView.findViewById(R.id.otp_root_view);
        backButtonText = (TextView) confirmRootView.findViewById(R.id.backButton);
        titleText = (TextView) confirmRootView.findViewById(R.id.title);
        // The caller's title replaces the layout's only when non-empty, and the back text only
        // when its resource id is positive.
        if (StringUtils.isNotEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }
        if (backButtonTextRes > 0) {
            backButtonText.setText(backButtonTextRes);
        }

        inputPwdLayout = (LinearLayout) confirmRootView.findViewById(R.id.input_pwd_layout);
        setPwdLayout = (LinearLayout) confirmRootView.findViewById(R.id.set_pwd_layout);
        pwdItem = (BasicEditPasswordItem) inputPwdLayout.findViewById(R.id.pwd);
        safePwdLayout = (RelativeLayout) inputPwdLayout.findViewById(R.id.safe_pwd_layout);
        safePwdEdit = (KeyBoardEditText) safePwdLayout.findViewById(R.id.safe_pwd_edit);
        safePwdEdit.setRootView(anchorView);
        safePwdEdit.setTextSize(15);
        safePwdEyeIcon = (IconFontTextView) safePwdLayout.findViewById(R.id.safe_pwd_eye);
        safePwdEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips pwdVisibility, switches the secure field between masked and clear text,
                // and recolours the eye.
                if ("0".equals(pwdVisibility)) {
                    pwdVisibility = "1";
                    safePwdEyeIcon.setText(R.string.cansee);
                    safePwdEyeIcon.setTextColor(container.getResources().getColor(R.color.color_strong_1));
                    safePwdEdit.setPassword(false);
                } else {
                    pwdVisibility = "0";
                    safePwdEyeIcon.setText(R.string.canotsee);
                    safePwdEyeIcon.setTextColor(container.getResources().getColor(R.color.color_common_2));
                    safePwdEdit.setPassword(true);
                }
                // Moves the cursor to the end of the password after the toggle.
                Selection.setSelection(safePwdEdit.getText(), safePwdEdit.getText().toString().length());

            }
        });
        final ScrollView scrollView = (ScrollView) confirmRootView.findViewById(R.id.scroll_body);
        final LinearLayout rootPaymentLayout = (LinearLayout) confirmRootView.findViewById(R.id.root_view);
        // Scroll offsets of 50dp for the code row and 40dp for the password row.
        final int focusScrollOffset_verify = DensityUtil.dp2px(50);
        final int focusScrollOffset_pwd = DensityUtil.dp2px(40);
        rootPaymentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On every layout pass, for example when the keyboard resizes the popup, the
                // scroll view is pinned. It goes to 90dp when the set-password field has focus and
                // a code is required, 40dp when no code is required, and 50dp when the plain entry
                // has focus under a required code.
                if (otpFieldFocused && pwPlaceholderEdit != null && pwPlaceholderEdit.isFocused()) {
                    if (otpRequired) {
                        scrollView.scrollTo(0, focusScrollOffset_verify + focusScrollOffset_pwd);
                    } else {
                        scrollView.scrollTo(0, focusScrollOffset_pwd);
                    }
                } else if (otpRequired && pwdItem != null && pwdItem.getEditText().isFocused()) {
                    scrollView.scrollTo(0, focusScrollOffset_verify);
                }
            }
        });

        backButtonText.setTypeface(GlobalApp.iconFont);
        backButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPayment();
            }
        });
        confirmButton = (Button) confirmRootView.findViewById(R.id.btn_confirm);
        if (otpHelperFactory != null) {
            // Loading shows while the verifier fetches its info. A null verifier dismisses it and
            // falls straight to the password path.
            LoadingHelper.getInstance().showInnerProgress(activity, AppStateCache.getInstance().getScreenHeight() - getHeight(), 0);
            otpHelper = otpHelperFactory.create(otpRootView);
            if (otpHelper == null) {
                LoadingHelper.getInstance().dismiss(activity);
                updateConfirmVisibility();
                focusInputField();
            } else {
                otpCodeItem = otpHelper.getOTPViewHolder().codeItem;
                otpHelper.setVerifyInfoCallback(new OtpVerifier.VerifyInfoCallback() {
                    @Override
                    public void onResponseFinished() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }

                    @Override
                    public void onMobileTokenEnabled() {
                        // Adds 10dp of top padding to the code description and keeps its other
                        // paddings.
                        LinkClickSpanTextView smsTipText = otpHelper.getOTPViewHolder().codeDesc;
                        if (smsTipText != null) {
                            smsTipText.setPadding(smsTipText.getPaddingLeft(), DensityUtil.dp2px(activity, 10f), smsTipText.getPaddingRight(),
                                    smsTipText.getPaddingBottom());
                        }
                    }

                    @Override
                    public void onMobileTokenDisabled() {
                        otpHelper.getOTPViewHolder().codeDescRoot.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onVerifyInfoSuccess(OTPUserVerifyDataModel result) {
                        // A null reply or a switch flag other than "1" goes straight to the
                        // password. With flag "1", a tokenStatus other than "1" makes the code
                        // required and focuses it, while "1" focuses the password, and
                        // focusInputField clears otpRequired.
                        if (result == null || !"1".equals(result.otpSwitchFlag)) {
                            updateConfirmVisibility();
                            focusInputField();
                        } else {
                            updateConfirmVisibility();
                            otpFieldFocused = true;
                            if (!"1".equals(result.tokenStatus)) {
                                otpRequired = true;
                                otpCodeItem.getEditText().requestFocus();
                                InputMethodUtil.showSoftInput(otpCodeItem.getEditText());
                            } else {
                                focusInputField();
                            }
                        }
                    }

                    @Override
                    public void onVerifyInfoFailure(OTPUserVerifyDataModel result, ResponseCallback.ResponseInfo info) {
                        updateConfirmVisibility();
                        focusInputField();
                    }
                });
            }
        } else {
            updateConfirmVisibility();
            focusInputField();
        }
        if (StringUtils.isNotEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Submit goes ahead when no code is required, when there is no verifier, or when
                // the code validates.
                boolean shouldSubmit = !otpRequired || otpHelper == null || otpHelper.validateOTPCode();
                if (shouldSubmit) {
                    String password = null;
                    // In both branches the listeners fire only when passwordSubmitListener is set:
                    // payment data first, then the selected payment, then the password. Here the
                    // set-password value must pass checkPasswordValid.
                    if (passwordSet) {
                        InputMethodUtil.hideSoftInput(pwPlaceholderEdit);
                        if (checkPasswordValid() && passwordSubmitListener != null) {
                            if (payDataListener != null) {
                                payDataListener.onPayData(paymentTypeAdapter.getPaymentParams(ljbEnabled));
                            }
                            if (paymentSelectedListener != null) {
                                paymentSelectedListener.onPaymentSelected(paymentTypeAdapter.getSelectedPayment());
                            }
                            password = pwPlaceholderEdit.getText().toString().trim();
                            passwordSubmitListener.onPasswordSubmit(password);
                        }
                    } else {
                        // The password is read before the keyboard is hidden. For the plain entry,
                        // pwdVisibility is refreshed from its eye state for tracking.
                        if (safeKeyboardMode) {
                            password = safePwdEdit.getPwd();
                            safePwdEdit.hideKeyBoard();
                            safePwdEdit.clearFocus();
                        } else {
                            password = pwdItem.getEditString().trim();
                            pwdVisibility = pwdItem.getSeePwdTextView().isSelected() ? "1" : "0";
                            InputMethodUtil.hideSoftInput(pwdItem.getEditText());
                        }
                        if (checkPasswordFilled() && passwordSubmitListener != null) {
                            if (payDataListener != null) {
                                payDataListener.onPayData(paymentTypeAdapter.getPaymentParams(ljbEnabled));
                            }
                            if (paymentSelectedListener != null) {
                                paymentSelectedListener.onPaymentSelected(paymentTypeAdapter.getSelectedPayment());
                            }
                            passwordSubmitListener.onPasswordSubmit(password);
                        }
                    }
                    // Tracking runs whenever the code check passes, even if the password checks
                    // fail or no listener is set.
                    TrackingHelper.trackFirstPay("pay_confirm", sourceTag, "pay", pwdVisibility, otpRequired ? "1" : "0",
                            passwordSet ? "1" : "0");
                }
            }
        });

        if (displayListener != null) {
            displayListener.onDisplay();
        }

        return confirmRootView;
    }

    /**
     * Reveals either the set-password layout, wiring its field through addContent, or the input
     * layout with one of its two entries, and then the confirm button. Every caller runs this
     * before focusInputField, which needs the pwPlaceholderEdit that addContent looks up.
     */
    private void updateConfirmVisibility() {
        if (passwordSet) {
            setPwdLayout.setVisibility(View.VISIBLE);
            addContent(confirmRootView);
        } else {
            inputPwdLayout.setVisibility(View.VISIBLE);
            if (safeKeyboardMode) {
                safePwdLayout.setVisibility(View.VISIBLE);
                pwdItem.setVisibility(View.GONE);
            } else {
                safePwdLayout.setVisibility(View.GONE);
                pwdItem.setVisibility(View.VISIBLE);
            }
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears otpRequired and moves focus and keyboard to the entry in use: pwPlaceholderEdit with
     * the system keyboard, the secure field with its own keyboard view, or the plain entry. The
     * visibility calls repeat the choice updateConfirmVisibility made.
     */
    private void focusInputField() {
        otpRequired = false;
        if (passwordSet) {
            pwPlaceholderEdit.requestFocus();
            InputMethodUtil.showSoftInput(pwPlaceholderEdit);
        } else if (safeKeyboardMode) {
            safePwdLayout.setVisibility(View.VISIBLE);
            pwdItem.setVisibility(View.GONE);
            safePwdEdit.requestFocus();
            safePwdEdit.showKeyBoardView();
        } else {
            safePwdLayout.setVisibility(View.GONE);
            pwdItem.setVisibility(View.VISIBLE);
            pwdItem.getEditText().requestFocus();
            InputMethodUtil.showSoftInput(pwdItem.getEditText());
        }
    }

    /**
     * Looks up the set-password field and wires three things to it: a clear button, a watcher that
     * shows the clear button only while text exists, and an eye button.
     */
    private void addContent(View view) {
        pwPlaceholderEdit = (EditText) view.findViewById(R.id.pwPlaceHodler);

        final TextView clearButton = (TextView) view.findViewById(R.id.pwClear);
        clearButton.setTypeface(GlobalApp.iconFont);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only when there is text, so the watcher is not triggered on an empty
                // field.
                if (pwPlaceholderEdit != null && StringUtils.isNotEmpty(pwPlaceholderEdit.getText().toString())) {
                    pwPlaceholderEdit.setText("");
                }
            }
        });

        pwPlaceholderEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final Button seePwdButton = (Button) view.findViewById(R.id.pwButton);
        seePwdButton.setTypeface(GlobalApp.iconFont);
        seePwdButton.setTag("0");
        // The field starts in clear text, because HideReturnsTransformationMethod hides only line
        // breaks; tag "0" marks clear and "1" masked.
        pwPlaceholderEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        seePwdButton.setText(R.string.cansee);
        seePwdButton.setTextColor(0xFFFC7946);
        Selection.setSelection(pwPlaceholderEdit.getText(), pwPlaceholderEdit.getText().toString().length());
        seePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "0" yields false, so the press masks the field, stores "1" and sets
                // pwdVisibility to "0". Tag "1" yields true, which shows clear text and stores
                // "0". A missing or non-string tag counts as true.
                boolean seePwdButtonTag = true;
                Object tagObj = seePwdButton.getTag();
                if (tagObj != null && tagObj instanceof String) {
                    seePwdButtonTag = !tagObj.equals("0");
                }
                seePwdButton.setTag(seePwdButtonTag ? "0" : "1");
                if (seePwdButtonTag) {
                    pwPlaceholderEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePwdButton.setText(R.string.cansee);
                    seePwdButton.setTextColor(0xFFFC7946);
                    pwdVisibility = "1";
                } else {
                    pwPlaceholderEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePwdButton.setText(R.string.cantsee);
                    seePwdButton.setTextColor(0xFF9DACB6);
                    pwdVisibility = "0";
                }
                Selection.setSelection(pwPlaceholderEdit.getText(), pwPlaceholderEdit.getText().toString().length());
            }
        });
    }

    /**
     * Checks only that the active entry is non-empty: the plain entry after trimming, the secure
     * entry as returned. A failure shows a toast and returns false.
     */
    private boolean checkPasswordFilled() {
        if (safeKeyboardMode) {
            String password = safePwdEdit.getPwd();
            if (StringUtils.isEmpty(password)) {
                Toasts.showText("");
                return false;
            }
        } else {
            String password = pwdItem.getEditString().trim();
            if (StringUtils.isEmpty(password)) {
                Toasts.showText("");
                return false;
            }
        }
        return true;
    }

    /**
     * Rules in order: non-empty after trim, no inner space, length 6 to 16, then
     * StringUtils.isStrongPassword. The first failure shows a toast and returns false. Example:
     * "abc 123" fails on the space before length is checked, and "abc12" fails on length at 5.
     */
    private boolean checkPasswordValid() {
        String payPwd = pwPlaceholderEdit.getText().toString().trim();
        if (StringUtils.isEmpty(payPwd)) {
            Toasts.showText("");
            return false;
        } else {
            if (payPwd.contains(" ")) {
                Toasts.showText("交易密码不能包含空格");
                return false;
            }
            if (payPwd.length() < 6 || payPwd.length() > 16) {
                Toasts.showText("");
                return false;
            }
            if (!StringUtils.isStrongPassword(payPwd)) {
                Toasts.showText("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the keyboard of the focused field, checked in order: set-password, plain, code, then
     * the secure keyboard. It needs a confirm page to have been built, since confirmRootView is
     * used directly.
     */
    public void dismissPayment() {
        if (pwPlaceholderEdit != null && pwPlaceholderEdit.isFocused()) {
            InputMethodUtil.hideSoftInput(pwPlaceholderEdit);
        } else if (pwdItem != null && pwdItem.getEditText().isFocused()) {
            InputMethodUtil.hideSoftInput(pwdItem.getEditText());
        } else if (otpCodeItem != null && otpCodeItem.getEditText().isFocused()) {
            InputMethodUtil.hideSoftInput(otpCodeItem.getEditText());
        } else if (safeKeyboardMode && safePwdEdit != null) {
            safePwdEdit.hideKeyBoard();
        }

        if (paymentTypeFirst) {
            // Over the payment-type page the confirm page leaves with slideOutToRightAnimation; as
            // the first page it uses slideOutAnimation.
            confirmRootView.startAnimation(slideOutToRightAnimation);
        } else {
            confirmRootView.startAnimation(slideOutAnimation);
        }
        TrackingHelper.trackProductTitle("pay_confirm", sourceTag, "return");
    }

    /** Takes the confirm page away, as its back button does. */
    public void hideConfirm() {
        dismissPayment();
    }

    /** A failed submit: the password (and code) are cleared for another try. */
    public void showError() {
        resetPasswordInput();
    }

    public void showErrorTip() { showError(); }

    /** A submit that failed on the server: its loading goes away. */
    public void showFailTip() { onSubmitFinished(); }

    /**
     * Clears input after a failed attempt. A required code is cleared and takes focus, and the
     * password is then cleared without taking focus; with no code required, the password entry
     * takes focus.
     */
    public void resetPasswordInput() {
        if (otpRequired) {
            otpCodeItem.getEditText().setText("");
            otpCodeItem.requestFocus();
            InputMethodUtil.showSoftInput(otpCodeItem.getEditText());
        }
        // The entry to clear is chosen by the bound model's isSetPassword, then by safe-keyboard
        // mode, then the plain entry.
        if (pwPlaceholderEdit != null && paymentModel != null && "1".equals(paymentModel.isSetPassword)) {
            pwPlaceholderEdit.setText("");
            if (!otpRequired) {
                pwPlaceholderEdit.requestFocus();
                InputMethodUtil.showSoftInput(pwPlaceholderEdit);
            }
        } else if (safeKeyboardMode && safePwdEdit != null) {
            safePwdEdit.setText("");
            if (!otpRequired) {
                safePwdEdit.showKeyBoardView();
                // The secure field shows its keyboard view first and requests focus 200ms later.
                safePwdEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        safePwdEdit.requestFocus();
                    }
                }, 200);
            }
        } else if (pwdItem != null) {
            pwdItem.getEditText().setText("");
            if (!otpRequired) {
                pwdItem.requestFocus();
                InputMethodUtil.showSoftInput(pwdItem.getEditText());
            }
        }
    }

    /**
     * Uses the same offset as the page builders: screen height minus popup height.
     */
    public void showLoading() {
        LoadingHelper.getInstance().showInnerProgress(activity, AppStateCache.getInstance().getScreenHeight() - getHeight(), 0, "", false);
    }

    /** A submit has ended: its loading goes away. */
    public void onSubmitFinished() {
        hideLoading();
    }

    public void hideLoading() {
        LoadingHelper.getInstance().dismiss(activity);
    }

    /**
     * True only in payment-type-first mode while the container holds exactly one child, that is,
     * before a confirm page has been pushed on top.
     */
    public boolean isTopPageShowing() {
        return paymentTypeFirst && container != null && container.getChildCount() == 1;
    }

    /**
     * Only the secure keyboard is hidden here; the system keyboard is left as it is.
     */
    public void hideKeyboard() {
        if (safeKeyboardMode && safePwdEdit != null) {
            safePwdEdit.hideKeyBoard();
        }

    }

    /**
     * Receives the adapter's selected payment just before the password is submitted.
     */
    public interface OnPaymentSelectedListener {
        void onPaymentSelected(ProductInvestPaymentJsonDataModel.Payment payment);
    }

    /**
     * Receives the adapter's payment params, built with the ljb flag, before the selected payment
     * and the password.
     */
    public interface OnPayDataListener {
        void onPayData(String payData);
    }

    /**
     * Notified each time the payment-type page is built.
     */
    public interface OnShowListener {
        void onShow();
    }

    /**
     * Receives the password, trimmed from the set-password or plain entry and as returned from the
     * secure entry.
     */
    public interface OnPasswordSubmitListener {
        void onPasswordSubmit(String password);
    }

    /**
     * Builds the code verifier over the confirm page's OTP area; returning null skips the code
     * step.
     */
    public interface OtpHelperFactory {
        OtpVerifier create(View container);
    }

    /**
     * Notified at the end of every confirm-page build, before any verify-info reply arrives.
     */
    public interface OnDisplayListener {
        void onDisplay();
    }

    /**
     * Called while the payment-type page is being built, not from a back button shown here.
     */
    public interface OnBackListener {
        void onBack();
    }

    /**
     * Declares no methods; setClickListener only stores it.
     */
    public interface SafeClickListener {
    }
}
