/*
 * Shows the account settings screen and keeps it in step with one AccountModel that the
 * UserInfoLoader is built around and that refreshViews reads. A reload with the fields
 * "userInfo,currentUserStatus" starts each time the view appears and on a pull from the top; the
 * callback redraws every row whether the request succeeds or fails. The avatar comes in
 * separately: refreshViews starts a background download into the shared AvatarImageCache, and the
 * listener registered in onCreate and removed in onDestroy sets the image. Row clicks report an
 * "account_setting" event, then open a page through JumpRouter, the event bus or a launcher.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.view.WeChatUtils;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LinearLayoutWithLine;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.common.TaskExecutor;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.myaccount.model.AccountModel;
import com.garrira.android.v2.app.myaccount.service.MobileTokenLauncher;
import com.garrira.android.v2.app.myaccount.service.UserInfoLoader;
import com.zalderel.quote.view.CircleImageView;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import service.garrira.common.RootControllerActivity;

public class AccountSettingsFragment extends GarriraPullableFragment implements View.OnClickListener {

    private RelativeLayout accountInfoLayout;
    private RelativeLayout pwdManagerLayout;
    private RelativeLayout safeQuestionLayout;
    private RelativeLayout phoneTokenLayout;
    private RelativeLayout kycLayout;
    private RelativeLayout onlineServiceLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout msgSettingLayout;

    private CircleImageView avatar;
    private TextView nameText;
    private TextView accountText;
    private TextView statusText;

    private LinearLayoutWithLine membershipSksLayout;
    private TextView levelText;
    private TextView profileText;
    private TextView profileUpdateVip;
    private LinearLayoutWithLine membershipOldLayout;
    private TextView profileOldText;
    private TextView profileOldUpdateVip;

    private LinearLayout levelLayout;
    private LinearLayout profileLayout;

    private TextView pwdStatusText;

    private TextView safeQuestionStatus;

    private TextView phoneTokenStatus;
    private TextView phoneTokenTips;
    private IconFontTextView phoneTokenArrow;

    private TextView riskLabel;
    private TextView riskTips;
    private TextView kycStatus;
    private TextView kycExpireDate;

    private TextView logoutText;

    private TextView subscribeLabel;
    private TextView subLabelDisplay;

    private UserInfoLoader accountPresenter;
    private AccountModel accountModel;

    /**
     * The model is created here, before onCreate hands it to the loader, so the loader and
     * refreshViews share this one instance for the fragment's whole life.
     */
    public AccountSettingsFragment() {
        accountModel = new AccountModel();
    }

    //刷新成功或者刷新失败都要重新刷Views
    private RequestCallback refreshCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object response, ResponseCallback.ResponseInfo responseInfo) {
            refreshViews();
        }

        @Override
        public void onFailure(ResponseCallback.ResponseInfo responseInfo) {
            refreshViews();
        }

        // The loading overlay from onViewAppear and the pull indicator are both cleared here, so
        // neither one waits for the response; clearing both is harmless when only one of them was
        // showing.
        @Override
        public void onStart() {
            LoadingHelper.getInstance().dismiss(getActivity());
            pullableViewGroup.onRefreshComplete();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must exist before ensureUI's refresh listener or onViewAppear can run, since
        // both call it without a null check.
        accountPresenter = new UserInfoLoader(accountModel);
        // Registration is paired with removeListener in onDestroy; the same final instance is used
        // both times.
        AvatarImageCache.getInstance().addListener(avatarListener);

        setBackCustomTag("accountSettingsFragment");
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // With a non-null container, inflate attaches the layout to it and returns the container
        // itself, so bindViews searches the container for the row views.
        final View masterView = inflater.inflate(R.layout.fragment_account_settings, container);
        setRefreshMode(1);
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                // Only a pull from the top reloads; a pull from the end is accepted but does
                // nothing.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        // The field list matches onViewAppear's, so a pull and a reappearance fill
                        // the model with the same data; no overlay is shown here because the pull
                        // indicator is already visible.
                        accountPresenter.loadUserInfo(getActivity(), "userInfo,currentUserStatus", refreshCallback);
                        break;
                    case PULL_FROM_END:
                        break;
                }
            }
        });
        // titleView and pullableViewGroup are supplied by the pullable base fragment.
        setupTitle(titleView);
        bindViews(masterView);
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // The overlay goes up before the request and is dismissed in refreshCallback.onStart;
        // reloading on every appearance also refreshes the statuses after returning from a
        // sub-page.
        LoadingHelper.getInstance().show(getActivity());
        accountPresenter.loadUserInfo(getActivity(), "userInfo,currentUserStatus", refreshCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AvatarImageCache.getInstance().removeListener(avatarListener);
    }


    /**
     * Looks up each row once and makes this fragment the click handler for most of them. The phone
     * token row gets no listener here because refreshViews attaches or removes it depending on
     * hasToken. On the newer membership block only the level and profile children take clicks, not
     * the block itself.
     */
    private void bindViews(View masterView) {
        accountInfoLayout = (RelativeLayout) masterView.findViewById(R.id.account_info_layout);
        accountInfoLayout.setOnClickListener(this);
        avatar = (CircleImageView) masterView.findViewById(R.id.account_avatar);

        nameText = (TextView) masterView.findViewById(R.id.account_name);
        accountText = (TextView) masterView.findViewById(R.id.account_account);
        statusText = (TextView) masterView.findViewById(R.id.account_status);

        membershipOldLayout = (LinearLayoutWithLine) masterView.findViewById(R.id.account_membership_old_layout);
        membershipOldLayout.setOnClickListener(this);
        membershipSksLayout = (LinearLayoutWithLine) masterView.findViewById(R.id.account_membership_sks_layout);
        levelLayout = (LinearLayout) masterView.findViewById(R.id.account_level_layout);
        levelLayout.setOnClickListener(this);
        levelText = (TextView) masterView.findViewById(R.id.account_level_text);
        profileLayout = (LinearLayout) masterView.findViewById(R.id.account_profile_layout);
        profileLayout.setOnClickListener(this);
        profileText = (TextView) masterView.findViewById(R.id.account_profile_text);
        profileUpdateVip = (TextView) masterView.findViewById(R.id.account_profile_update_vip);
        profileOldText = (TextView) masterView.findViewById(R.id.account_profile_old_text);
        profileOldUpdateVip = (TextView) masterView.findViewById(R.id.account_profile_old_update_vip);

        pwdManagerLayout = (RelativeLayout) masterView.findViewById(R.id.account_pwd_manager_layout);
        pwdManagerLayout.setOnClickListener(this);
        pwdStatusText = (TextView) masterView.findViewById(R.id.account_pwd_status_text);

        safeQuestionLayout = (RelativeLayout) masterView.findViewById(R.id.account_safe_question_layout);
        safeQuestionLayout.setOnClickListener(this);
        safeQuestionStatus = (TextView) masterView.findViewById(R.id.account_save_question_status);

        phoneTokenLayout = (RelativeLayout) masterView.findViewById(R.id.account_phone_token_layout);
        phoneTokenStatus = (TextView) masterView.findViewById(R.id.account_phone_token_status);
        phoneTokenTips = (TextView) masterView.findViewById(R.id.account_phone_token_tips);
        phoneTokenArrow = (IconFontTextView) masterView.findViewById(R.id.account_phone_token_right_arrow);

        kycLayout = (RelativeLayout) masterView.findViewById(R.id.account_kyc_layout);
        kycLayout.setOnClickListener(this);
        riskLabel = (TextView) masterView.findViewById(R.id.account_risk_label);
        riskTips = (TextView) masterView.findViewById(R.id.account_risk_tips);
        kycStatus = (TextView) masterView.findViewById(R.id.account_kyc_status);
        kycExpireDate = (TextView) masterView.findViewById(R.id.account_kyc_expire_date);

        onlineServiceLayout = (RelativeLayout) masterView.findViewById(R.id.account_online_service_layout);
        onlineServiceLayout.setOnClickListener(this);
        aboutUsLayout = (RelativeLayout) masterView.findViewById(R.id.account_about_us_layout);
        aboutUsLayout.setOnClickListener(this);

        logoutText = (TextView) masterView.findViewById(R.id.account_logout_text);
        logoutText.setOnClickListener(this);

        msgSettingLayout = (RelativeLayout) masterView.findViewById(R.id.account_msg_setting_layout);
        msgSettingLayout.setOnClickListener(this);

        subscribeLabel = (TextView) masterView.findViewById(R.id.account_subscribe_label);
        subLabelDisplay = (TextView) masterView.findViewById(R.id.account_sub_label_display);
    }

    private void setupTitle(TitleView titleView) {
        titleView.setTitle("账户设置");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setLeftVisible(true);
    }

    /**
     * Redraws every row from accountModel; it runs on both success and failure, so after a failed
     * load it shows whatever the model already held.
     */
    private void refreshViews() {
        // With an empty URL no download starts and the avatar keeps whatever image it already had.
        if(!TextUtils.isEmpty(accountModel.headUrl)) {
            loadAvatar(accountModel.headUrl);
        }
        if(!TextUtils.isEmpty(accountModel.userName)) {
            nameText.setText(accountModel.userName);
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(accountModel.mobileNo)) {
            accountText.setText(accountModel.mobileNo);
            accountText.setVisibility(View.VISIBLE);
        } else {
            accountText.setVisibility(View.GONE);
        }
        // The status text is blanked rather than hidden so an old status can't stay on screen.
        if(!TextUtils.isEmpty(accountModel.nameStatusHtml)) {
            statusText.setText(Html.fromHtml(accountModel.nameStatusHtml));
        } else {
            statusText.setText("");
        }
        // Exactly one of the two membership blocks is visible. The newer block hides its expiry
        // prompt when the prompt is empty; the older block always sets it, even to an empty value.
        if(accountModel.sksVisible) {
            membershipSksLayout.setVisibility(View.VISIBLE);
            membershipOldLayout.setVisibility(View.GONE);
            levelText.setText(accountModel.level);
            profileText.setText(accountModel.vipGroupName);

            if(StringUtils.isNotEmpty(accountModel.vipExpiredPrompt)) {
                profileUpdateVip.setVisibility(View.VISIBLE);
                profileUpdateVip.setText(accountModel.vipExpiredPrompt);
            } else {
                profileUpdateVip.setVisibility(View.GONE);
            }
        } else {
            membershipSksLayout.setVisibility(View.GONE);
            membershipOldLayout.setVisibility(View.VISIBLE);
            profileOldText.setText(accountModel.vipGroupName);
            profileOldUpdateVip.setText(accountModel.vipExpiredPrompt);
        }

        pwdStatusText.setText(Html.fromHtml(accountModel.tradingPasswordHtml));
        safeQuestionStatus.setText(Html.fromHtml(accountModel.securityQuestionHtml));
        phoneTokenStatus.setText(Html.fromHtml(accountModel.tokenDesc));

        //手机令牌是否动态显示
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) phoneTokenLayout.getLayoutParams();
        // A row with tips is 60dp tall and one without is 50dp; for example, if tips arrive after
        // an empty load, the row grows from 50dp to 60dp and the tips view appears.
        if(!TextUtils.isEmpty(accountModel.phoneTokenTips)) {
            param.height = DensityUtil.dpToPx(60.0F);
            phoneTokenTips.setVisibility(View.VISIBLE);
            phoneTokenTips.setText(Html.fromHtml(accountModel.phoneTokenTips));
        } else {
            param.height = DensityUtil.dpToPx(50.0F);
            phoneTokenTips.setVisibility(View.GONE);
        }
        // The height was changed on the existing params object, and passing it back through
        // setLayoutParams makes the view lay out again at the new height.
        phoneTokenLayout.setLayoutParams(param);
        // Without a token the row's click listener is removed and the arrow is made INVISIBLE
        // rather than GONE, so the status text keeps its position.
        if(accountModel.hasToken) {
            phoneTokenLayout.setOnClickListener(this);
            phoneTokenArrow.setVisibility(View.VISIBLE);
        } else {
            phoneTokenLayout.setOnClickListener(null);
            phoneTokenArrow.setVisibility(View.INVISIBLE);
        }

        if(accountModel.hasKyc) {
            kycLayout.setVisibility(View.VISIBLE);
            riskLabel.setText(accountModel.kycLabel);
            kycStatus.setText(accountModel.kycStatusDisplay);
            kycExpireDate.setText(accountModel.riskExpiryDate);
            // Only the value "1" turns the expiry date orange; other values leave the text colour
            // untouched.
            if("1".equals(accountModel.overemphasize)) {
                kycExpireDate.setTextColor(Color.parseColor("#FC7946"));
            }
            if(!TextUtils.isEmpty(accountModel.nutsTips)) {
                riskTips.setText(accountModel.nutsTips);
                riskTips.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tips' space, so the other KYC texts don't shift when the
                // tips are missing.
                riskTips.setVisibility(View.INVISIBLE);
            }
        } else {
            kycLayout.setVisibility(View.GONE);
        }

        // The message settings row appears only when there is a subscribe label; the secondary
        // label is updated only when non-empty, so otherwise it keeps the text it had before.
        if(StringUtils.isNotEmpty(accountModel.msgSubscribeLabel)) {
            msgSettingLayout.setVisibility(View.VISIBLE);
            subscribeLabel.setText(accountModel.msgSubscribeLabel);
            if(StringUtils.isNotEmpty(accountModel.msgSubLabel)) {
                subLabelDisplay.setText(accountModel.msgSubLabel);

            }
        } else {
            msgSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the avatar cache with the loaded bitmap; a null bitmap shows the unset-head
     * placeholder instead of leaving the previous image.
     */
    private final AvatarImageCache.BitmapCallback avatarListener = new AvatarImageCache.BitmapCallback() {
        @Override
        public void onLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            } else {
                avatar.setImageResource(R.drawable.user_security_head_for_unset);
            }
        }
    };

    /**
     * Runs the download on TaskExecutor so the network fetch stays off the UI thread. It never
     * touches the avatar view; it only puts a non-null bitmap into the cache, and the registered
     * avatarListener is what displays it.
     */
    private void loadAvatar(final String url) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = BitmapDownloadUtil.getBitmap(url, false);
                if (bmp != null) {
                    AvatarImageCache.getInstance().setBitmap(bmp);
                }
            }
        });
    }

    /**
     * The checks are separate ifs, not else-ifs, but each compares the clicked view's id with a
     * different resource id, so at most one branch runs. The NBS trace enter and exit calls
     * bracket all of them.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if(id == R.id.account_info_layout) {
            UserInfoLoader.reportEvent("account_setting", "profile");
            EventBus2.getInstance().post("MyAccountFacade/gotoUserInfo", getActivity());

        }
        // Each membership row opens its own schema URL; when that URL is empty the click does
        // nothing and no event is reported.
        if(id == R.id.account_membership_old_layout && !TextUtils.isEmpty(accountModel.schemaUrl)) {
            UserInfoLoader.reportEvent("account_setting", "memberlevel");
            JumpRouter.open(getActivity(), accountModel.schemaUrl);
        }
        if(id == R.id.account_level_layout && !TextUtils.isEmpty(accountModel.h5RightSchemaUrl)) {
            UserInfoLoader.reportEvent("account_setting", "memberlevel");
            JumpRouter.open(getActivity(), accountModel.h5RightSchemaUrl);
        }
        if(id == R.id.account_profile_layout && !TextUtils.isEmpty(accountModel.sksRightSchemaUrl)) {
            UserInfoLoader.reportEvent("account_setting", "membership");
            JumpRouter.open(getActivity(), accountModel.sksRightSchemaUrl);
        }
        if(id == R.id.account_pwd_manager_layout) {
            UserInfoLoader.reportEvent("account_setting", "pwdmgr");
            JumpRouter.with(getActivity()).fragment(PasswordManagerFragment.class).launch(CommonActivity.class);
        }
        if(id == R.id.account_safe_question_layout) {
            UserInfoLoader.reportEvent("account_setting", "securityquestion");
            setBackCustomTag("accountSettingsFragment");
            // The status comes from the global user, not accountModel. With the safe-verify switch
            // on, status "1" opens the manage page directly and any other value posts the question
            // page with 0. With it off, the page is posted with 1 for status "1", otherwise 0; for
            // example, status "1" with the switch off posts 1.
            String securityQuestionStatus = GlobalApp.user.getUserStatus().getSecurityQuestionStatus();
            if(AppStateCache.getInstance().isSafeVerifySwitch()) {
                if("1".equals(securityQuestionStatus)) {
                    JumpRouter.with(getActivity()).fragment(SecurityQuestionManageFragment.class).launch(RootControllerActivity.class);
                } else {
                    EventBus2.getInstance().post("MyAccountFacade/gotoAccountSecurityQuestion", getActivity(), 0);
                }
            } else {
                EventBus2.getInstance().post("MyAccountFacade/gotoAccountSecurityQuestion", getActivity(), "1".equals(securityQuestionStatus) ? 1 : 0);
            }
        }
        if(id == R.id.account_phone_token_layout) {
            UserInfoLoader.reportEvent("account_setting", "mobiletoken");
            MobileTokenLauncher.openMobileToken(getActivity());
        }
        if(id == R.id.account_kyc_layout) {
            UserInfoLoader.reportEvent("account_setting", "riskrating");
            EventBus2.getInstance().post("MyAccountFacade/gotoKyc", getActivity());
        }
        if(id == R.id.account_about_us_layout) {
            UserInfoLoader.reportEvent("account_setting", "about");
            EventBus2.getInstance().post("MyAccountFacade/gotoAbout", getActivity());
        }
        if(id == R.id.account_logout_text) {
            UserInfoLoader.reportEvent("account_setting", "logout");
            EventBus2.getInstance().post("MyAccountFacade/logout", getActivity());
        }
        if(id == R.id.account_online_service_layout) {
            UserInfoLoader.reportEvent("account_setting", "onlineservice");
            // The fragment's simple class name is passed to the guide as its source.
            WeChatUtils.showWeChatGuide(getActivity(), AccountSettingsFragment.class.getSimpleName());
        }
        // This is the only row that opens a page without reporting an event first.
        if(id == R.id.account_msg_setting_layout) {
            JumpRouter.open(getActivity(), "garrira://msgsubscribelist");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public String getScreenName() {
        // The same string is used as the event category in reportEvent.
        return "account_setting";
    }

    @Override
    public boolean onKeyBack(boolean fromDevice) {
        // The back event is reported before delegating, so it is sent whatever the base class
        // returns.
        UserInfoLoader.reportEvent("account_setting", "back");
        return super.onKeyBack(fromDevice);
    }
}
