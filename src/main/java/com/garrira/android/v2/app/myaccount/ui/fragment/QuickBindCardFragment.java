/*
 * Runs the quick bank-card binding screen, which takes a phone number and an SMS code, confirms
 * the binding and opens the success screen. The card details arrive as string arguments in
 * onCreate and stay in fields. ensureUI builds the views, asks the OTP helper to send a code,
 * shows the card, and then starts an asynchronous channel lookup. The helper receives this
 * fragment as its QuickBindGetter. Through getCardNo, canSend and onResult it pulls the request
 * payload and returns bankAccountId. When the code request or the confirmation fails,
 * refreshTransferOption offers a transfer-based binding if the channel data lists channel "3".
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BankLogoView;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.BindCardOtpModel;
import com.garrira.android.v2.app.api.entity.finance.QuickBindValidateModel;
import com.garrira.android.v2.app.api.entity.user.BankCardChannelModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.QuickBindOTPHelper;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.util.BankCode;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.myaccount.service.ActivityCallback;
import com.garrira.android.v2.app.myaccount.service.BankCardBindService;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickBindCardFragment extends GarriraBaseUIFragment implements QuickBindOTPHelper.QuickBindGetter {
    private BankCardBindService bankCardBindService;
    private BasicEditItem phoneItem;
    private Button confirmButton;
    private QuickBindOTPHelper otpHelper;
    private BankLogoView bankLogoView;

    private String bankAccount;
    private String bankCode;
    private String bankName;
    private String cardPurposeList;
    private String quickBankLimitAmount;
    /**
     * Compared with "3" in refreshTransferOption. When it equals "3", the alternative option is
     * never shown or changed.
     */
    private String preChannel;

    private TextView tipView;
    /**
     * Null until loadBankChannel succeeds. A failed lookup leaves it unchanged, and
     * refreshTransferOption then treats the transfer option as unavailable.
     */
    private BankCardChannelModel channelModel;
    /**
     * Set only from the OTP result in onResult. Until a code request has returned data it is null,
     * and it is passed as null to validateQuickBind and to the transfer screen's arguments.
     */
    private String bankAccountId;

    private LinearLayout otherTypeLayout;
    private TextView channelTextView;
    private TextView channelDescView;

    /**
     * Keys must match the ones read back in onCreate. Any argument may be null, and the fragment
     * then holds a null field.
     */
    public static Bundle createArguments(String bankAccount, String bankCode,
                                         String bankName, String cardPurposeList,
                                         String quickBankLimitAmount,
                                         String preChannel) {
        Bundle args = new Bundle();
        args.putString("bankAccount", bankAccount);
        args.putString("bankCode", bankCode);
        args.putString("bankName", bankName);
        args.putString("cardPurposeList", cardPurposeList);
        args.putString("quickBankLimitAmount", quickBankLimitAmount);
        args.putString("preChannel", preChannel);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            bankAccount = args.getString("bankAccount");
            bankCode = args.getString("bankCode");
            bankName = args.getString("bankName");
            cardPurposeList = args.getString("cardPurposeList");
            quickBankLimitAmount = args.getString("quickBankLimitAmount");
            preChannel = args.getString("preChannel");
        }
        // Created here rather than in ensureUI, so that loadBankChannel and the confirm click,
        // both wired up in ensureUI, find it already set.
        bankCardBindService = new BankCardBindService();
    }

    @Override
    public String getScreenName() {
        return "fast_bind";
    }

    private void loadBankChannel(){
        if(bankCardBindService != null){
            // Only a successful response is stored. A failure keeps the earlier value, which is
            // null on first load, so later failures show no transfer option.
            bankCardBindService.bindBankCard(bankCode, bankAccount, cardPurposeList, new ActivityCallback<BankCardChannelModel, Activity>() {
                @Override
                public Activity getActivity() {
                    return QuickBindCardFragment.this.getActivity();
                }

                @Override
                public void onResult(BankCardChannelModel response, boolean isSuccess) {
                    if(isSuccess){
                        channelModel = response;
                    }
                }
            });
        }
    }

    private void refreshTransferOption() {
        // Example: preChannel "0", adviceChannel "1", otherAvailableChannels ["1","3"]. The loop
        // matches at index 1, so otherChannel becomes true and the layout is shown.
        if (!"3".equals(preChannel)) {
            // 这里计算是否可用转账渠道
            boolean otherChannel = false;
            // If the channel lookup has not returned yet, otherChannel stays false and the option
            // is hidden, even when the server would allow it.
            if (channelModel != null && channelModel.data != null) {
                // The advised channel is checked first. The list is scanned only when the advised
                // channel is not "3", and the scan stops at the first match.
                if ("3".equals(channelModel.data.adviceChannel)) {
                    otherChannel = true;
                } else if (channelModel.data.otherAvailableChannels != null) {
                    for (int i = 0; i < channelModel.data.otherAvailableChannels.size(); i++) {
                        if ("3".equals(channelModel.data.otherAvailableChannels.get(i))) {
                            otherChannel = true;
                            break;
                        }
                    }
                }
            }

            if (otherChannel) {
                otherTypeLayout.setVisibility(View.VISIBLE);
                channelTextView.setText("转账绑卡");
                channelDescView.setText("需用网银向示例平台小额转账验证");
                // The listener is set again on every call, which replaces the earlier one rather
                // than stacking them.
                channelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        EventTracker.trackSimpleEvent("fast_bind",
                                "transfer_bind",null);
                        Bundle args = new Bundle();
                        args.putString("bankName", bankName);
                        args.putString("bankAccountId", bankAccountId);
                        args.putString("bankCode", bankCode);
                        args.putString("bankAccount", bankAccount);
                        args.putString("cardPurposeList", cardPurposeList);
                        // The transfer screen is given preChannel "0", and the same "3" code
                        // tested above is passed as the channel to switch to.
                        args.putString("preChannel", "0");
                        BusFacade.switchAuthenticationChannelByBundle(getActivity(), "3", args);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                otherTypeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.fragment_quick_bind, parent);
        // A tap anywhere on the background hides the soft keyboard if a view has focus. With no
        // focused view, nothing happens.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tipView = (TextView) contentView.findViewById(R.id.tip);
        // Without a limit amount, the tip keeps whatever text the layout defines.
        if(StringUtils.isNotEmpty(quickBankLimitAmount)){
            tipView.setText(String.format(getString(R.string.asset_alarm), quickBankLimitAmount));
        }
        phoneItem = (BasicEditItem) contentView.findViewById(R.id.phone);
        phoneItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check on otpHelper covers edits made before otpHelper is assigned
                // below. The button needs both a non-blank phone number and a non-empty code from
                // the helper.
                if(s != null && s.toString().trim().length() > 0 && otpHelper != null && StringUtils.isNotEmpty(otpHelper.getOtpCode())){
                    confirmButton.setEnabled(true);
                }else{
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Map<String, Object> map = new HashMap<>();
                map.put("category", "fast_bind");
                map.put("title", "confirm");
                EventTracker.trackEvent("category", "title", null, null, map);
                // isPhoneValid shows its own toast on an empty phone number, so the request is
                // skipped with feedback to the user. The code itself is not checked here.
                if (isPhoneValid() && otpHelper != null) {
                    String code = otpHelper.getOTPViewHolder().codeItem.getEditString();
                    bankCardBindService.validateQuickBind(code, bankAccountId, phoneItem.getEditString(), new ActivityCallback<QuickBindValidateModel, Activity>() {
                        @Override
                        public Activity getActivity() {
                            return QuickBindCardFragment.this.getActivity();
                        }

                        @Override
                        public void onResult(QuickBindValidateModel response, boolean isSuccess) {
                            // On success the validation response is passed straight into the
                            // success screen's arguments. On failure the same fallback check as an
                            // OTP failure runs.
                            if (isSuccess) {
                                JumpRouter.from(getActivity())
                                        .withBundle(QuickBindSuccessFragment.newArguments(response))
                                        .to(QuickBindSuccessFragment.class);
                            } else {
                                refreshTransferOption();
                            }
                        }
                    });
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Must come after confirmButton is assigned, because the code watcher added next enables
        // and disables that button.
        otpHelper = new QuickBindOTPHelper(getActivity(), contentView, false, this);
        otpHelper.getOTPViewHolder().codeItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher mirrors the phone watcher. The code field must hold non-blank text
                // and the phone field must be non-empty.
                if(s != null && s.toString().trim().length() > 0 && !TextUtils.isEmpty(phoneItem.getEditString())){
                    confirmButton.setEnabled(true);
                }else{
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        otpHelper.getOTPViewHolder().codeItem.setHint("请输入手机动态码");
        bankLogoView = (BankLogoView) contentView.findViewById(R.id.bank_view);

        // Sends the first code request as soon as the screen is built. The helper's result comes
        // back through onResult, which sets bankAccountId.
        otpHelper.sendGetOTPVerifyInfo(true);

        otherTypeLayout = (LinearLayout) contentView.findViewById(R.id.other_type);
        channelTextView = (TextView) contentView.findViewById(R.id.channel_tv);
        channelDescView = (TextView) contentView.findViewById(R.id.channel_desc);
        // Starts hidden, so the option appears only after a failure whose channel data includes
        // "3".
        otherTypeLayout.setVisibility(View.GONE);
        titleView.setTitle("快捷绑卡");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);

        showBankInfo(bankCode, bankName, bankAccount);

        // Runs last and asynchronously, so channelModel may still be null when an early OTP
        // failure calls refreshTransferOption.
        loadBankChannel();
    }

    /**
     * The explicit bank name wins. Only when it is empty is the name looked up from the bank code,
     * and with both empty no name is set. The card number is shown formatted, and empty values
     * leave the view's defaults.
     */
    private void showBankInfo(String bankCode, String bankName, String bankAccount) {
        if (!TextUtils.isEmpty(bankName)) {
            bankLogoView.setBankName(bankName);
        } else {
            if (!TextUtils.isEmpty(bankCode)) {
                bankLogoView.setBankName(BankCode.getNameByCode(bankCode));
            }
        }

        if (!TextUtils.isEmpty(bankAccount)) {
            bankLogoView.setBankNo(FinanceUtils.formatCardNumber(bankAccount));
        }

        if (!TextUtils.isEmpty(bankCode)) {
            bankLogoView.setBankCode(bankCode);
        }
    }

    /**
     * An empty phone field counts as invalid and shows a toast. Any other non-empty text passes,
     * with no format check.
     */
    private boolean isPhoneValid() {
        if (TextUtils.isEmpty(phoneItem.getEditString())) {
            Toasts.showText("请输入手机号码");
            return false;
        }
        return true;
    }

    /**
     * Returns a JSON string rather than a card number. It holds the current phone field, the card
     * fields from the arguments, and fixed values for bankName, authChannel, terminal and source.
     * If JSONException occurs, the empty string is returned.
     */
    @Override
    public String getCardNo() {
        String mobileNo = phoneItem.getEditString();
        String cardNo = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("mobileNo", mobileNo);
            jb.put("bankAccount", bankAccount);
            jb.put("bankCode", bankCode);
            jb.put("bankName", "quick");
            jb.put("authChannel", "0");
            jb.put("terminal", "2");
            jb.put("source","24");
            jb.put("cardPurposeList", cardPurposeList);
            cardNo = NBSJSONObjectInstrumentation.toString(jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cardNo;

    }

    /**
     * Sending is allowed only with a non-empty phone number. A refused send still shows the
     * isPhoneValid toast.
     */
    @Override
    public boolean canSend() {
        return isPhoneValid();
    }

    @Override
    public void onResult(BindCardOtpModel response, boolean success) {
        // bankAccountId is taken whenever data is present, even on a failed result. A response
        // without data keeps the earlier id.
        if (response != null && response.data != null) {
            bankAccountId = response.data.bankAccountId;
        }

        if (!success) {
            refreshTransferOption();
        }
    }
}
