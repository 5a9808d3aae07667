/*
 * Shows the details and steps for turning on a mobile token, and runs the opening flow. The
 * details come either as JSON in the "KEY_DETAIL_MODEL" argument or from fetchMobileTokenStatus,
 * and bindTokenStatus renders them into the views found by initViews. Tapping the open button
 * sends a status request. Its success opens a PaymentConfirmWidget, with an OTP helper when
 * needed, and the submitted password goes through JsBridge, whose callback calls openMobileToken.
 * A successful open stores the returned token id and key for the current user, updates the cached
 * CardInfo2 and jumps to MobileTokenDisplayFragment.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.image.ImageDisplayer;
import com.garrira.android.account.CardInfo2;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.OpenMobileTokenResultModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.TokenStatusDetailModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.util.otp.OpenMobileTokenOTPHelper;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.myaccount.request.MobileTokenRequests;
import com.garrira.android.v2.app.myaccount.security.TokenTracker;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.app.user.remote.UserRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileTokenOpenFragment extends GarriraBaseFragmentV2 {

    public static final String TAG = MobileTokenOpenFragment.class.getSimpleName();

    /**
     * Assigned only inside the dialog's OTP factory and never reset, so openMobileToken adds an
     * otpCode exactly when some dialog has created a helper.
     */
    private OpenMobileTokenOTPHelper otpHelper;
    private JsBridge passwordHelper;//交易密码获取帮助类
    private View rootView;
    /**
     * Replaced by each showOpenDialog call and kept so that a successful open can dismiss the
     * dialog that is on screen.
     */
    private PaymentConfirmWidget popupDialog;


    private TitleView titleView;
    private TextView title;
    private TextView usageTipView;
    private LinearLayout stepInfoContent;
    private Button openButton;
    private TextView bottomTipView;
    private LinearLayout usersLayout;
    private TextView usersTitleView;
    private TextView usersView;
    /**
     * Null until it is parsed from the arguments or fetched; bindTokenStatus and every
     * TokenTracker call read it, including tokenStatus, so they expect it to be set.
     */
    private TokenStatusDetailModel detailModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while reading or parsing the argument is only printed, which leaves
        // detailModel null so that onCreateView falls back to a network fetch.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String str = bundle.getString("KEY_DETAIL_MODEL");
                Gson gson = new Gson();
                // A missing key gives a null string, which Gson turns into null, so it takes the
                // same fallback as a parse error.
                detailModel = gson.fromJson(str, TokenStatusDetailModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setBackCustomTag(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because showOpenDialog passes it to the
        // PaymentConfirmWidget.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mobile_token_open, null);
        initViews(rootView);

        // Details passed in the arguments are rendered at once with no request; only when they are
        // absent is the status fetched.
        if (detailModel != null) {
            bindTokenStatus();
        } else {
            this.loadTokenStatus();
        }

        return rootView;
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        super.onBackToTarget(backModel);
        // A refresh model of 1 from the page being returned from causes the status to be fetched
        // and rebound; any other value keeps what is shown.
        if (backModel.getRefreshModel() == 1) {
            this.loadTokenStatus();
        }
    }

    private void loadTokenStatus() {
        LoadingHelper.getInstance().show(getActivity());
        // Both result handlers cast the generic JsonModel to TokenStatusDetailModel, so this
        // request must yield that type.
        MobileTokenRequests.fetchMobileTokenStatus(new ResponseCallback(getActivity()){
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                this.onDetailFailure((TokenStatusDetailModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                this.onDetailSuccess((TokenStatusDetailModel) jsonModel, responseInfo);
            }

            public void onDetailSuccess(TokenStatusDetailModel detailModel, ResponseInfo responseInfo) {
                // The shared model is replaced before binding, so later tracking calls report the
                // fetched tokenStatus.
                MobileTokenOpenFragment.this.detailModel = detailModel;
                MobileTokenOpenFragment.this.bindTokenStatus();
            }

            public void onDetailFailure(TokenStatusDetailModel tokenStatusDetailModel, ResponseInfo responseInfo) {

            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // Hides the loading indicator shown at the start of loadTokenStatus, so each
                // request opens and closes it once.
                LoadingHelper.getInstance().dismiss(MobileTokenOpenFragment.this.getActivity());
            }
        });
    }

    /**
     * Renders upContent, then, based on tokenStatus, either enables opening or shows the
     * downContent user list; if upContent is null nothing is touched, not even the button state.
     */
    private void bindTokenStatus() {
        TokenStatusDetailModel.ContentEntity upContent = detailModel.upContent;
        if (upContent != null) {
            title.setText(upContent.title);
            if (upContent.tips != null) {
                // Joins the tips with newlines and no trailing one, for example ["a", "b", "c"]
                // becomes "a\nb\nc".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < upContent.tips.size(); i++) {
                    sb.append(upContent.tips.get(i));
                    if (i < upContent.tips.size() - 1) {
                        sb.append("\n");
                    }
                }
                usageTipView.setText(sb);
            }

            if (upContent.stepInfos != null) {
                // Clears the old step rows first, so a rebind after a refresh does not add them a
                // second time.
                stepInfoContent.removeAllViews();
                for (int i = 0; i < upContent.stepInfos.size(); i++) {
                    TokenStatusDetailModel.StepInfosEntity stepInfosEntity = upContent.stepInfos.get(i);
                    LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_mobile_token_open_steps, null);
                    SimpleDraweeView sdv = (SimpleDraweeView) ll.findViewById(R.id.icon_iv);
                    TextView tt = (TextView) ll.findViewById(R.id.tip_tv);

                    LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only rows after the first get a 30 dp top margin, converted to pixels, so
                    // the first step sits flush with the container top.
                    if (i != 0) {
                        ll_lp.topMargin = DensityUtil.dpToPx(30.0f);
                    }
                    ImageDisplayer.with(sdv)
                            .holderImage(R.drawable.lu_empty_pic)
                            .display(stepInfosEntity.icon);

                    // Strips every "$$" from info before styling; data becomes the leading,
                    // differently styled part of the same line.
                    tt.setText(this.buildTipText(stepInfosEntity.data, stepInfosEntity.info.replace("$$", "")));

                    stepInfoContent.addView(ll, ll_lp);
                }
            }

            // Only the exact string "0" counts as openable; any other value, null included,
            // disables the button and shows the users list and bottom tip.
            if ("0".equals(detailModel.tokenStatus)) {
                openButton.setText("立即开启");
                openButton.setEnabled(true);
                usersLayout.setVisibility(View.GONE);
                usersView.setVisibility(View.GONE);
                bottomTipView.setVisibility(View.GONE);
            } else {
                openButton.setText("暂无法开启");
                openButton.setEnabled(false);
                usersLayout.setVisibility(View.VISIBLE);
                usersView.setVisibility(View.VISIBLE);
                bottomTipView.setVisibility(View.VISIBLE);
                TokenStatusDetailModel.ContentEntity downContent = detailModel.downContent;
                if (downContent != null) {
                    bottomTipView.setText(downContent.title);
                    TokenStatusDetailModel.ContentDataEntity cde = downContent.data;
                    if (cde != null) {
                        usersTitleView.setText(cde.title);
                        if (cde.openedUsers != null) {
                            // Same newline join as the tips, applied to the users who have already
                            // opened a token.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < cde.openedUsers.size(); i++) {
                                sb.append(cde.openedUsers.get(i));
                                if (i < cde.openedUsers.size() - 1) {
                                    sb.append("\n");
                                }
                            }

                            usersView.setText(sb);
                        }
                    }
                }
            }
        }
    }

    private void trackEvent(String category, String action) {
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // TextUtils.isEmpty covers both null and "", so the openButton click, which passes "", is
        // tracked under "mobile_token".
        eventParams.put("category", TextUtils.isEmpty(category) ? "mobile_token" : category);
        eventParams.put("title", action);
        EventTracker.trackEvent(eventParams);
    }

    @Override
    public String getScreenName() {
        return "mobile_token";
    }

    private void initViews(View rootView) {
        usersTitleView = (TextView) rootView.findViewById(R.id.users_title_tv);
        usageTipView = (TextView) rootView.findViewById(R.id.usage_tip_tv);
        title = (TextView) rootView.findViewById(R.id.title_tv);
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        usersLayout = (LinearLayout) rootView.findViewById(R.id.users_ll);
        usersView = (TextView) rootView.findViewById(R.id.users_tv);
        openButton = (Button) rootView.findViewById(R.id.open_btn);
        bottomTipView = (TextView) rootView.findViewById(R.id.bottom_tip_tv);
        stepInfoContent = (LinearLayout) rootView.findViewById(R.id.step_info_content_ll);

        titleView.setTitle("手机令牌");
        ViewUtils.setTitleBarStyle(getActivity(), titleView, true);

        // The click does not check tokenStatus itself; it relies on bindTokenStatus having
        // disabled the button when opening is not allowed.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileTokenOpenFragment.this.trackEvent("", "open");
                TokenTracker.trackAction("open", detailModel.tokenStatus);
                requestOpenToken();
            }
        });

        // The bridge's result callback is the only way into openMobileToken: a submitted password
        // goes through process() and the resulting data comes back here.
        this.passwordHelper = new JsBridge(getActivity(), new JsBridge.JsCallback() {
            @Override
            public void onResult(String data, String url) {
                openMobileToken(data);
            }
        });
    }

    /**
     * For example, with data "Step1" and info "text", chars 0 to 5 get the first style and 5 to 9
     * the second.
     */
    private SpannableStringBuilder buildTipText(String data, String info) {
        SpannableStringBuilder tipSb = new SpannableStringBuilder(data + info);
        tipSb.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_16_FC7946), 0, data.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipSb.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_16_697d91), data.length(),
                data.length() + info.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return tipSb;
    }

    /**
     * First stage of opening: a status request built from the stored device id, the unique key and
     * the token_id that an earlier successful open saved for this user.
     */
    private void requestOpenToken() {
        LoadingHelper.getInstance().show(getActivity());
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("scenarioId", "2");
            requestObject.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            requestObject.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
            requestObject.put("tokenId", UserDatabase.getInstance().getValue(GlobalApp.user.getUserId(), "token_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TokenTracker.trackRequest("M7335", detailModel.tokenStatus);
        UserRequests.fetchTokenStatus(UrlBuilder.buildJsonParams(requestObject), new ResponseCallback(getActivity()){
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                this.onStatusFailure((TokenStatusDataModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                this.onStatusSuccess((TokenStatusDataModel) jsonModel, responseInfo);
            }

            public void onStatusSuccess(TokenStatusDataModel statusDataModel, ResponseInfo responseInfo) {
                // The server's needOtp flag decides whether the confirm dialog adds an OTP step.
                MobileTokenOpenFragment.this.showOpenDialog(statusDataModel.needOtp);
                TokenTracker.trackSuccess("M7335", detailModel.tokenStatus);
            }

            public void onStatusFailure(TokenStatusDataModel statusDataModel, ResponseInfo responseInfo) {
                TokenTracker.trackFailure("M7335", detailModel.tokenStatus, responseInfo.getCode(), responseInfo.getMessage());
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(MobileTokenOpenFragment.this.getActivity());
            }
        });
    }

    /**
     * Builds a new PaymentConfirmWidget on every call and replaces popupDialog, so only the latest
     * dialog is dismissed after a successful open.
     */
    private void showOpenDialog(boolean needOtpVerification) {
        EventTracker.trackPage("mobile_token_open");
        popupDialog = new PaymentConfirmWidget(getActivity(), rootView);
        popupDialog.setPageTitle("开启令牌");
        popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TokenTracker.trackAction("open_window_on_dismiss", detailModel.tokenStatus);
            }
        });

        popupDialog.setConfirmText("确定");
        // With OTP required, the widget calls the factory with its own view; the factory stores
        // the helper in otpHelper for openMobileToken and asks for a code right away.
        if (needOtpVerification) {
            popupDialog.setOtpHelperFactory(new PaymentConfirmWidget.OtpHelperFactory() {
                @Override
                public OtpVerifier create(View rootView) {
                    otpHelper = new OpenMobileTokenOTPHelper(MobileTokenOpenFragment.this.getActivity(), rootView);
                    otpHelper.setTokenStatus(detailModel.tokenStatus);
                    TokenTracker.trackRequest("M8008", detailModel.tokenStatus);
                    otpHelper.sendGetOTPVerifyInfo(false);
                    return otpHelper;
                }
            });
        }
        // Submitting the password starts the JsBridge step, whose callback leads to
        // openMobileToken; the two tracking calls follow.
        popupDialog.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
            @Override
            public void onPasswordSubmit(final String password) {
                submitTradingPassword(password);
                trackEvent("mobile_token_open", "confirm");
                TokenTracker.trackAction("confirm", detailModel.tokenStatus);
            }
        });
        popupDialog.show();
    }

    private void submitTradingPassword(String password) {
        this.passwordHelper.process(password);
    }

    /**
     * The password parameter holds the string JsBridge returned for the typed password, and it is
     * sent as tradingPassword.
     */
    private void openMobileToken(final String password) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("tradingPassword", password);
            if (otpHelper != null) {
                requestObject.put("otpCode", otpHelper.getOtpCode());
            }
            requestObject.put("deviceId", DeviceIdUtil.getStoredDeviceId());
            requestObject.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TokenTracker.trackRequest("M7339", detailModel.tokenStatus);
        LoadingHelper.getInstance().show(getActivity());
        MobileTokenRequests.openMobileToken(UrlBuilder.buildJsonParams(requestObject), new ResponseCallback(getActivity()){
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                this.onOpenFailure((OpenMobileTokenResultModel) jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                this.onOpenSuccess((OpenMobileTokenResultModel) jsonModel, responseInfo);
            }

            public void onOpenSuccess(OpenMobileTokenResultModel resultModel, ResponseInfo responseInfo) {
                TokenTracker.trackSuccess("M7339", detailModel.tokenStatus);
                // Id and key are saved under the current user's id; requestOpenToken reads
                // token_id back from this same store.
                UserDatabase.getInstance().putValue(GlobalApp.user.getUserId(), "token_id", resultModel.tokenId);
                UserDatabase.getInstance().putValue(GlobalApp.user.getUserId(), "token_key", resultModel.tokenKey);
                if (popupDialog != null) {
                    popupDialog.dismiss();
                    TokenTracker.trackAction("open_success_dismiss_window", detailModel.tokenStatus);
                }

                //跳转到令牌显示界面
                CardInfo2 cd = UserCache.getInstance().getMobileDynCode();
                // The cached CardInfo2 is given tokenKey as its icon URL and tokenId as its card
                // number before the jump to the display fragment.
                cd.setIconUrl(resultModel.tokenKey);
                cd.setCardNumber(resultModel.tokenId);
                JumpRouter.from(MobileTokenOpenFragment.this.getActivity()).jumpTo(MobileTokenDisplayFragment.class);

            }

            public void onOpenFailure(OpenMobileTokenResultModel resultModel, ResponseInfo responseInfo) {
                TokenTracker.trackFailure("M7339", detailModel.tokenStatus, responseInfo.getCode(), responseInfo.getMessage());
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(MobileTokenOpenFragment.this.getActivity());
            }
        });
    }
}
