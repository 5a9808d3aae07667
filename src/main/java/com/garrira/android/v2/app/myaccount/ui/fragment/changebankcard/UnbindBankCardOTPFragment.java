/*
 * Collects a one-time code and, when the user's password flag is "1", a trade password, then
 * submits a bank-card unbind request. ensureUI builds the form and asks the OTP helper for
 * verification info straight away. onClick checks the code first and then the password, and hands
 * off to submitWithPassword. A non-empty password goes through the JavaScript bridge in the
 * WebView, whose callback returns to submitUnbind on the UI thread. navigateAfterCheck takes the
 * server's ChangeCardWayModel and chooses the next screen, or submits the card change directly;
 * bankAccountId and cardPurposeList from the arguments travel through every path.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.UnbindBankCardOTPHelper;
import com.garrira.android.v2.app.myaccount.bankcard.BankCardChangeRequests;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class UnbindBankCardOTPFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate and forwarded unchanged into the unbind request and into
     * every bundle for the next screen.
     */
    protected String bankAccountId;
    protected String cardPurposeList;
    private UnbindBankCardOTPHelper otpHelper;
    BasicEditPasswordItem passwordItem;
    private BankCardChangeRequests unbindRequester;
    /**
     * Set in ensureUI from the logged-in user's info. Only "1" shows the password row and requires
     * a password; it stays null when there is no user info, which hides the row.
     */
    private String pwdFlag;
    private WebView webView;
    private JsBridge webJsBridge;

    /**
     * The keys here must match the ones onCreate reads back.
     */
    public static Bundle createArguments(String bankAccountId, String cardPurposeList){
        Bundle bundle = new Bundle();
        bundle.putString("bankAccountId", bankAccountId);
        bundle.putString("cardPurposeList", cardPurposeList);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE covers the whole host window, so the OTP and password cannot be captured in
        // screenshots while this fragment exists.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        unbindRequester = new BankCardChangeRequests();
        Bundle args = getArguments();
        if (args != null) {
            bankAccountId = args.getString("bankAccountId");
            cardPurposeList = args.getString("cardPurposeList");
        }
    }

    @Override
    public String getScreenName() {
        return "my_bankcard_unbund_step1";
    }

    /**
     * JavaScript is enabled because JsBridge runs the encryption in page script. Its callback
     * passes only the encrypted value on to onPasswordEncrypted and ignores the original.
     */
    public void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.rsawebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webJsBridge = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(final String encrypted, String orignial) {
                onPasswordEncrypted(encrypted);
            }
        });
    }

    // A non-empty password is encrypted through the WebView bridge before submitting
    public void submitWithPassword(String password) {
        // An empty password skips encryption and submits "" directly; this is the usual path when
        // pwdFlag is not "1", because onClick then leaves pwd empty.
        if (StringUtils.isEmpty(password)) {
            submitUnbind(password);
        } else {
            webJsBridge.encrypt(password);
        }
    }

    /**
     * Returns false and shows a prompt toast when the password is empty; the caller then moves
     * focus to the field.
     */
    public boolean validatePassword(String password) {
        boolean result = true;
        if (StringUtils.isEmpty(password)) {
            Toasts.showText("请输入交易密码");
            result = false;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard, using the WebView as the anchor view.
        ViewUtils.toggleSoftInput(webView, false);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching and then added by hand, so rootView is the layout itself and
        // not the container.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_unbind_bank_card_otp, container, false);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("解绑银行卡");
        container.addView(rootView);
        // Called after addView, so findViewById on the container can also reach views inside
        // rootView.
        initWebView(container);
        rootView.setVisibility(View.INVISIBLE);
        passwordItem = (BasicEditPasswordItem) rootView.findViewById(R.id.pwd);
        if (GlobalApp.user != null && GlobalApp.user.getUserInfo() != null) {
            pwdFlag = GlobalApp.user.getUserInfo().getPasswordFlag();
        }
        // Any pwdFlag other than "1", including null, hides the password row.
        rootView.findViewById(R.id.pwd_layout).setVisibility("1".equals(pwdFlag) ? View.VISIBLE : View.GONE);
        otpHelper = new UnbindBankCardOTPHelper(getActivity(), rootView.findViewById(R.id.change_bank_card_root_ll), true);
        otpHelper.setOtpView(rootView);
        // Requests the OTP as soon as the UI is built, without waiting for any user action.
        otpHelper.sendGetOTPVerifyInfo(true);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The trace enter must be paired with an exit; each early return below calls
        // onClickEventExit itself.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_confirm) {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("category", "my_bankcard_unbund_step1");
            maps.put("title", "confirm");
            EventTracker.trackEvent("category", "title", null, null, maps);

            // The OTP is checked before the password, so a bad code focuses the OTP input, when
            // its holder exists, and the password is never read.
            if (!otpHelper.validateOTPCode()) {
                if (otpHelper.getOTPViewHolder() != null) otpHelper.getOTPViewHolder().otpInputItem.getEditText().requestFocus();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Defaults to "" so that accounts without the password flag reach the empty-password
            // branch of submitWithPassword.
            String pwd = "";
            if ("1".equals(pwdFlag)) {
                pwd = passwordItem.getEditString();
                if (!validatePassword(pwd)) {
                    passwordItem.getEditText().requestFocus();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
            }
            submitWithPassword(pwd);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * A second guard: an empty OTP drops the submit silently. Otherwise it sends the user's guid
     * and the local IP from AppStateCache, passing this fragment as the caller.
     */
    private void submitUnbind(String pwd) {
        String otpCode = otpHelper.getOtpCode();
        if(StringUtils.isEmpty(otpCode)){
            return;
        }
        unbindRequester.submitUnbindOtp(this, bankAccountId, cardPurposeList, otpHelper.getOtpType(), otpCode, pwd, GlobalApp.user.getGuid(), AppStateCache.getInstance().getLocalIpAddress());
    }

    /**
     * Posts to the UI thread, so the request starts on the main thread whichever thread the bridge
     * callback arrives on.
     */
    public void onPasswordEncrypted(final String pwd) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitUnbind(pwd);
            }
        });
    }

    /**
     * When overfulfil is false, the card change is submitted at once with the OTP, password, guid
     * and flowId. When it is true and either chinaPayCheckSupport or faceCompare is set, the
     * card-select screen opens. Otherwise an upload screen is chosen by idType, ignoring case: "1"
     * leads to CM, "O" or "o" to HK, "P" to TW. Any other idType does nothing.
     */
    public void navigateAfterCheck(ChangeCardWayModel entity, String otpCode, String otpType, String pwd, String guId) {
        if (entity.data.overfulfil) {
            if (!entity.data.chinaPayCheckSupport && !entity.data.faceCompare) {
                // These keys match the ones UploadDocForCMFragment reads in onCreate. No "from"
                // key is set, so that screen takes its bank-card unbind path.
                Bundle bundle = new Bundle();
                bundle.putString("bankAccountId", bankAccountId);
                bundle.putString("cardPurposeList", cardPurposeList);
                bundle.putString("flowId", entity.data.flowId);
                if ("1".equalsIgnoreCase(entity.data.idType)) {
                    JumpRouter.from(getActivity()).withBundle(bundle).to(UploadDocForCMFragment.class);
                } else if ("O".equalsIgnoreCase(entity.data.idType)) {
                    JumpRouter.from(getActivity()).withBundle(bundle).to(UploadDocForHKFragment.class);
                } else if ("P".equalsIgnoreCase(entity.data.idType)) {
                    JumpRouter.from(getActivity()).withBundle(bundle).to(UploadDocForTWFragment.class);
                }
            } else {
                JumpRouter.from(getActivity()).withBundle(ChangeCardSelectFragment.newArguments(entity.data, bankAccountId, cardPurposeList)).to(ChangeCardSelectFragment.class);
            }
        } else {
            unbindRequester.submitChangeCard(getActivity(), otpCode, otpType, pwd, guId, entity.data.flowId, bankAccountId, cardPurposeList);
        }
    }

    @Override
    public void onBackToTarget(BackModel entity) {
        // otpHelper is null until ensureUI runs; on returning to this screen the OTP state is
        // reset.
        if (otpHelper != null) {
            otpHelper.reset();
        }
    }
}
