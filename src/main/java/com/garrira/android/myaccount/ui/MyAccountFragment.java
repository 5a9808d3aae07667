/*
 * Drives the account tab. It inflates a pull-to-refresh page and fires nine requests through one
 * AccountDataLoader built around the fragment's AccountState, and each request's callback redraws
 * only the section it owns. The account request's success runs refreshAll, which rebuilds the
 * title, notices, invest grid and amounts; its failure resets the model and shows a retry layout.
 * An eye toggle, stored per user id, switches every amount between formatted figures and a mask
 * string. Login, logout, card-binding and refresh events from two event buses trigger resets or
 * reloads, and onDestroy removes the avatar listener and three bus subscriptions.
 */
package com.garrira.android.myaccount.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.avatar.AvatarImageCache;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.facade.MyAccountRouter;
import com.garrira.android.myaccount.investdetail.AccountBillPresenter;
import com.garrira.android.myaccount.investdetail.AccountDataLoader;
import com.garrira.android.myaccount.model.AccountState;
import com.garrira.android.myaccount.model.AccountState.AssetCard;
import com.garrira.android.myaccount.model.CachedAssetData;
import com.garrira.android.myaccount.util.AccountTrackUtil;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.myaccount.widget.AccountAssetModuleView;
import com.garrira.android.myaccount.widget.InvestTypeView;
import com.garrira.android.ui.GuideView;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.ui.PopupManager;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBusinessModel;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.analytics.ListScrollListener;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.model.ProductItem;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.messagecenter.fragment.MessageCenterFragment;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.app.myaccount.ui.fragment.AccountSettingsFragment;
import com.garrira.android.v2.app.myaccount.ui.fragment.PABankEAccountOpenFragment;
import com.garrira.android.v2.app.myaccount.ui.widget.AccountRecommendContainer;
import com.zalderel.quote.view.CircleImageView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener.LoginResult;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.listener.HomeTabListener;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback.ResponseInfo;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.PullScrollView;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;

public class MyAccountFragment extends GarriraBaseFragmentV2 implements View.OnClickListener,FinanceListLoader.ArgsProvider, DataCallback, HomeTabListener {
    /**
     * The one model every draw method reads: the loader is built around this instance, and
     * callbacks read its fields rather than their result argument. It is reset in onCreateView, on
     * account-load failure, and through the loader on logout.
     */
    private AccountState accountData = new AccountState();

    //是否可见
    private boolean assetsVisible = true;
    //隐藏金额符号
    private String maskText;
    private RelativeLayout promotionTipLayout;
    private TextView promotionTipText;
    private IconFontTextView assetsEyeIcon;
    private TextView currentAssetsLabel;
    private ImageView tipCloseTvKyc;
    private LinearLayout tipContainer;
    private LinearLayout tipContainerLl2;
    private TextView tipLl2Tv;
    private IconFontTextView tipTvKyc;
    private TextView yesterdayProfitLabel;
    private TextView availableTotalLabel;
    private TextView couponLabel;
    private TextView couponValue;
    private TextView availableTotalValue;
    private TextView currentAssetsValue;
    private TextView yesterdayProfitValue;
    private TextView yesterdayProfitSymbol;

    private LinearLayout availableLayoutLl;
    private RelativeLayout currentAssetsContainerLl;
    private RelativeLayout yesterdayProfitContainerLl;
    private RelativeLayout insuranceSubLayout;
    private CircleImageView titleAvatar;
    private ImageView ivVipGroup;
    private TextView tvLevel;

    private LinearLayout nutLayout;
    private TextView nutTv;
    private RelativeLayout calendarLayout;
    private View titleLeftView;
    private ImageView promotionCloseTip;

    private TextView yesterdayProfitIconTv;
    private TextView investStatusChargeTv;


    private LinearLayout myaccountDefaultLayoutLl;

    /**
     * Built in onCreateView around accountData. Each load method takes one of the RequestCallback
     * fields below, so the callback decides which section is redrawn when that request returns.
     */
    private AccountDataLoader accountController;

    private LinearLayout investStatusContainer;
    private LinearLayout topPromotionContainerLl;
    private HorizontalScrollView recommendScrollView;
    private LinearLayout myAccountNoticeTipLinear;
    private TextView rechargeTv;

    private ImageView specialActivityImage;

    private LinearLayout recommendLayoutLl;
    private TextView recommendDescTv;
    private TextView recommendTv;
    private AccountRecommendContainer recommendContainer;
    /**
     * Created lazily by the banner method near the end and then reused, so a later refresh can
     * check isShowing instead of stacking a second dialog.
     */
    private PABankEAccountOpenFragment bankFragment;

    /**
     * Armed by clicks on the withdraw button and the promotion tip, which set a cash-in type and
     * an action callback. Its state callback, set in onCreateView, hides the promotion tip once
     * cash-in is reported as present.
     */
    private CashInController cashInController;

    private List<InvestTypeView> investTypeViews = new ArrayList<>();

    private LinearLayout contactVipLayout;
    private TextView contactVipTitle;
    private TextView contactVipInfo;

    private AccountAssetModuleView otherFundOtherAsset;
    private AccountAssetModuleView promoteIncomeAsset;
    private AccountAssetModuleView blessBannerAsset;
    private AccountAssetModuleView eventBannerAsset;
    private LinearLayout contentLl;

    private PullScrollView scrollview;
    private TitleView myaccountTitleview;

    /**
     * Set by the login-channel listener just before it reloads, and cleared in
     * refreshCallback.onStart. While it is true, onViewAppear skips its own reload, so one login
     * does not start two account loads.
     */
    private boolean needRefresh = false;

    /**
     * The order of steps matters here. accountData is reset before the loader is built around it,
     * and initViews binds every view before resetView touches them. resetView forces the eye to
     * visible, so the stored eye state is read only after it. The avatar listener, the login bus
     * target and the two string subscriptions set up here are removed again in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contentContainer, Bundle savedInstanceState) {
        accountData.reset();
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().register(loginStateListener);
        View bodyView = inflater.inflate(R.layout.myaccount_fragment_container, null);
        accountController = new AccountDataLoader(accountData);
        initViews(bodyView);
        resetView(false);
        AvatarImageCache.getInstance().addListener(avatarListener);
        // Acts only when the page is visible and resultCode is 1. It re-reads the stored eye flag
        // for the new user, scrolls to the top and reloads with the loading dialog, and it sets
        // needRefresh first so onViewAppear does not reload a second time.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                if (isVisible() && result != null && result.resultCode == 1) {
                    // The key is the user id followed by a fixed suffix, so each account keeps its
                    // own eye state. A user who never toggled gets the default true.
                    assetsVisible = PrefsManagerV2.getInstance().getBooleanOrDefault(GlobalApp.user.getUserId() + "KEY_ASSETS_EYE", true);
                    if (assetsEyeIcon != null)
                        assetsEyeIcon.setText(assetsVisible ? getResources().getString(R.string.assetcansee) : getResources().getString(R.string.assetcantsee));
                    needRefresh = true;
                    scrollview.smoothScrollTo(0, 0);
                    loadData(true);
                }
            }

            @Override
            public String getPageName() {
                return MyAccountFragment.class.getName();
            }
        });
        // Any event on the card-binding channel reloads the page. The other channel reloads only
        // on FRESH events, as its listener below shows.
        EventBus2.getInstance().subscribe("_user_card_bind_status_", cardBindListener);
        EventBus2.getInstance().subscribe("ljb_open", ljbOpenListener);
        // When logged out, the flag keeps the true value that resetView just set.
        if (GlobalApp.user.isLogin()) {
            assetsVisible = PrefsManagerV2.getInstance().getBooleanOrDefault(GlobalApp.user.getUserId() + "KEY_ASSETS_EYE", true);
        }
        cashInController = new CashInController(getActivity());
        // Only the positive case is handled, so a false report never brings the promotion tip
        // back; refreshNoticeBanner is what shows it again.
        cashInController.setStateCallback(new CashInController.CashInStateCallback() {
            @Override
            public void onStateChanged(boolean hasCashIn) {
                if (hasCashIn) {
                    promotionTipLayout.setVisibility(View.GONE);
                }
            }
        });
        return bodyView;
    }

    /**
     * Fires nine independent loads, each paired with its own callback. Only refreshCallback's
     * onStart dismisses the loading dialog and closes the pull header, so a showLoading call
     * depends on the account request to clear the dialog. A pull refresh passes false because the
     * header animation already shows progress.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            LoadingHelper.getInstance().show(getActivity());
        }
        accountController.loadAccount(getActivity(), refreshCallback);
        accountController.loadActivityRecommend(getActivity(), notifyCallback);
        accountController.loadRecommendBusiness(getActivity(), promotionCallback);
        accountController.loadFundModule(getActivity(), otherAssetCallback);
        accountController.loadIncomeModule(getActivity(), exchangeCallback);
        accountController.loadPromotionModule(getActivity(), investServiceCallback);
        accountController.loadBannerModule(getActivity(), activityRewardCallback);
        accountController.loadBillStatus(getActivity(), scoreCallback);
        //专属客服
        accountController.loadVipAgent(getActivity(), vipCallback);
    }

    /**
     * Re-sends recommend-card exposure tracking whenever the scroll view scrolls. It has no effect
     * until showRecommendList attaches it to the recommend container, and it reads
     * recommendScrollView and recommendContainer, which stay null until then.
     */
    private ListScrollListener scrollChangedListener = new ListScrollListener() {

        @Override
        public void onScrollUpdated() {
            AccountTrackUtil.trackRecommendAppear(recommendScrollView, recommendContainer, accountData);
        }
    };


    /**
     * The content layout is inflated on its own and placed inside the pull scroll view's root
     * container, so content views and header views both come from bodyView. scrollview and
     * myaccountTitleview must be found before initTitleBar and initPullHeader run, because both
     * use them.
     */
    private void initViews(View bodyView) {
        scrollview = (PullScrollView) bodyView.findViewById(R.id.myaccount_scrollview);
        myaccountTitleview = (TitleView) bodyView.findViewById(R.id.myaccount_titleview);

        contentLl = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_fragment_content, null);
        scrollview.getRootContainer().addView(contentLl);
        scrollview.setVerticalScrollBarEnabled(false);
        insuranceSubLayout = (RelativeLayout) bodyView.findViewById(R.id.insurance_sub_layout);
        tipContainer = (LinearLayout) bodyView.findViewById(R.id.tip_container_ll);
        tipContainerLl2 = (LinearLayout) bodyView.findViewById(R.id.tip_container_ll2);
        tipLl2Tv = (TextView) bodyView.findViewById(R.id.tip_tv);
        availableLayoutLl = (LinearLayout) bodyView.findViewById(R.id.available_total_amount_ll);
        yesterdayProfitIconTv = (TextView) bodyView.findViewById(R.id.yesterday_profit_icon_tv);
        tipTvKyc = (IconFontTextView) bodyView.findViewById(R.id.tip_tv_kyc);
        promotionTipLayout = (RelativeLayout) bodyView.findViewById(R.id.ljb_promotion_tip_ll);
        promotionTipText = (TextView) bodyView.findViewById(R.id.ljb_promotion_tip_tv);
        promotionCloseTip = (ImageView) bodyView.findViewById(R.id.ljb_promotion_close);

        assetsEyeIcon = (IconFontTextView) bodyView.findViewById(R.id.current_assets_eye_tv);
        currentAssetsValue = (TextView) bodyView.findViewById(R.id.current_assets_value_tv);
        yesterdayProfitValue = (TextView) bodyView.findViewById(R.id.yesterday_profit_value_tv);
        yesterdayProfitLabel = (TextView) bodyView.findViewById(R.id.yesterday_profit_lable_tv);
        availableTotalLabel = (TextView) bodyView.findViewById(R.id.available_total_amount_label_tv);
        availableTotalValue = (TextView) bodyView.findViewById(R.id.available_total_amount_value_tv);
        couponValue = (TextView) bodyView.findViewById(R.id.usable_invest_coupon_value_tv);
        couponLabel = (TextView) bodyView.findViewById(R.id.usable_invest_coupon_label_tv);
        rechargeTv = (TextView) bodyView.findViewById(R.id.charge_tv);
        investStatusChargeTv = (TextView) bodyView.findViewById(R.id.withdraw_tv);
        investStatusContainer = (LinearLayout) bodyView.findViewById(R.id.invest_status_container_ll);
        topPromotionContainerLl = (LinearLayout) bodyView.findViewById(R.id.top_promotion_container_ll);
        recommendLayoutLl = (LinearLayout) bodyView.findViewById(R.id.recommend_layout_ll);
        recommendDescTv = (TextView) bodyView.findViewById(R.id.recommend_desc_tv);
        recommendTv = (TextView) bodyView.findViewById(R.id.recommend_icon_tv);
        currentAssetsLabel = (TextView) bodyView.findViewById(R.id.current_assets_label_tv);
        myAccountNoticeTipLinear = (LinearLayout) bodyView.findViewById(R.id.notice_tip_linear);
        tipCloseTvKyc = (ImageView) bodyView.findViewById(R.id.tip_close_tv_kyc);
        currentAssetsContainerLl = (RelativeLayout) bodyView.findViewById(R.id.current_assets_container_ll);
        yesterdayProfitContainerLl = (RelativeLayout) bodyView.findViewById(R.id.yesterday_profit_container_ll);
        myaccountDefaultLayoutLl = (LinearLayout) bodyView.findViewById(R.id.myaccount_default_layout_ll);
        yesterdayProfitSymbol = (TextView) bodyView.findViewById(R.id.yesterday_profit_symbol_tv);
        initTitleBar();
        initPullHeader();
        // These targets all route to this fragment's onClick, which dispatches on the view id. The
        // title's right-side listener set here is later replaced by refreshTitleAndLevel.
        assetsEyeIcon.setOnClickListener(this);
        investStatusChargeTv.setOnClickListener(this);
        rechargeTv.setOnClickListener(this);
        myaccountTitleview.setLeftOnClickListener(this);
        myaccountTitleview.setRightOnClickListener(this);
        tipCloseTvKyc.setOnClickListener(this);
        promotionTipLayout.setOnClickListener(this);
        promotionCloseTip.setOnClickListener(this);
        bodyView.findViewById(R.id.usable_invest_coupon_layout_ll).setOnClickListener(this);
        bodyView.findViewById(R.id.available_total_amount_ll).setOnClickListener(this);
        currentAssetsContainerLl.setOnClickListener(this);
        yesterdayProfitContainerLl.setOnClickListener(this);
        //初始化监听
        scrollview.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

        // Hidden or shown by refreshVipContact. Its click opens the call dialog only when a
        // hotline is present.
        contactVipLayout = (LinearLayout) bodyView.findViewById(R.id.myaccount_contact_vip);
        contactVipLayout.setOnClickListener(this);
        contactVipTitle = (TextView) bodyView.findViewById(R.id.myaccount_contact_vip_title);
        contactVipInfo = (TextView) bodyView.findViewById(R.id.myaccount_contact_vip_info);

        // Four asset modules, each redrawn by its own callback through bindAssetModule and hidden
        // when its data has no items.
        otherFundOtherAsset = (AccountAssetModuleView) bodyView.findViewById(R.id.myaccount_other_asset_View);
        promoteIncomeAsset = (AccountAssetModuleView) bodyView.findViewById(R.id.myaccount_asset_exchange_View);
        blessBannerAsset = (AccountAssetModuleView) bodyView.findViewById(R.id.myaccount_invest_service_View);
        eventBannerAsset = (AccountAssetModuleView) bodyView.findViewById(R.id.myaccount_activity_reward_View);
    }

    /**
     * Reloads each time the tab appears while logged in, unless a login-triggered load is already
     * pending. Clearing shouldShowOnLogin here stops a login callback still waiting in
     * onInterceptShow from relaunching its jump model.
     */
    @Override
    public void onViewAppear() {
        super.onViewAppear();
        if (isAfterOnCreate && !needRefresh && GlobalApp.user.isLogin()) {
            shouldShowOnLogin = false;
            loadData(true);
        }
        // In state 2 the recommend exposure is tracked once more on appear, because no scroll
        // event fires when the tab only becomes visible again.
        if (scrollChangedListener.getState() == 2) {
            AccountTrackUtil.trackRecommendAppear(recommendScrollView, recommendContainer, accountData);
        }
    }


    /**
     * Removes the listeners added in onCreateView so bus events and avatar loads no longer reach
     * this destroyed fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AvatarImageCache.getInstance().removeListener(avatarListener);
        com.garrira.android.v2.base.component.bus.EventBus2.getInstance().unregister(loginStateListener);
        EventBus2.getInstance().unsubscribe("_user_card_bind_status_", cardBindListener);
        EventBus2.getInstance().unsubscribe("ljb_open", ljbOpenListener);
    }
    /**
     * 初始化title
     */
    private void initTitleBar() {
        // The right text gets a color state list built from normal and disabled colors, and it
        // starts as the message icon. It stays hidden until refreshTitleAndLevel finds bill data.
        int normal = getResources().getColor(R.color.bg_main_color6);
        int disabled = getResources().getColor(R.color.text_main_color5);
        myaccountTitleview.setRightTextColor(ViewUtils.createColorStateList(normal, disabled, disabled, normal));
        GarriraUtils.buildIconfontTypeface(myaccountTitleview.getRightTv(), getResources()).setText(getString(R.string.icon_message));
        myaccountTitleview.setRightVisible(false);
        myaccountTitleview.setLeftClickAsBack(false);
        myaccountTitleview.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The title's default left content is removed and replaced by an inflated avatar, level
        // and score layout, wrapped in height and vertically centred.
        myaccountTitleview.getLeftContainer().removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLeftView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_view_title_left, null);
        myaccountTitleview.getLeftContainer().addView(titleLeftView, layoutParams);

        // These lookups go through the title view because the inflated left layout now sits inside
        // it. They must run after addView, or they would return null.
        titleAvatar = (CircleImageView) myaccountTitleview.findViewById(R.id.title_avatar);
        titleAvatar.setOnClickListener(this);
        ivVipGroup = (ImageView) myaccountTitleview.findViewById(R.id.iv_vip_group);
        tvLevel = (TextView) myaccountTitleview.findViewById(R.id.tv_level);
        nutLayout = (LinearLayout) myaccountTitleview.findViewById(R.id.nut_layout);
        nutTv = (TextView) myaccountTitleview.findViewById(R.id.nut_tv);
        nutLayout.setVisibility(View.GONE);

    }

    /**
     * Pull-header parts are kept as fields because the pull listener and refreshCallback.onStart
     * both change them. pullStartMillis records when the last pull began so the header can close
     * at the end of an animation cycle.
     */
    private View pullRefreshText;
    private View pullRefreshPig;
    private View pullRefreshDot;
    private long pullStartMillis;

    /**
     * A pull fades the text and image in fully, starts the looping dot animation, records the
     * start time and reloads without the loading dialog.
     */
    private void initPullHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_view_pull_header, null);
        pullRefreshText = header.findViewById(R.id.pull_torefresh_text);
        pullRefreshPig = header.findViewById(R.id.account_pull_refresh_pig);
        pullRefreshDot = header.findViewById(R.id.account_pull_refresh_animation_dot);
        scrollview.setHeader(header);
        scrollview.setPullListener(new PullScrollView.OnPullListener() {
            @Override
            public void onPullRefresh() {
                pullRefreshText.setAlpha(1f);
                pullRefreshPig.setAlpha(1f);
                pullRefreshDot.setVisibility(View.VISIBLE);
                startPullAnimation(pullRefreshDot);
                pullStartMillis = System.currentTimeMillis();
                loadData(false);
            }
        });
        // The description is read once, at setup time, from accountData after its reset. A later
        // response does not update it here.
        scrollview.setPullRefreshDesc(accountData.pullRefreshDesc);
    }

    /**
     * The alpha and translate animations both run 750 ms and repeat Integer.MAX_VALUE times, so in
     * practice the dot pulses downward by 35 dp until refreshCallback.onStart clears the
     * animation. The 750 here must match the 750 used there to align the close.
     */
    private void startPullAnimation(View targetView) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(750);
        alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
        set.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, targetView.getY(),
                Animation.ABSOLUTE, targetView.getY() + DensityUtil.dpToPx(35)
        );
        translateAnimation.setDuration(750);
        translateAnimation.setRepeatCount(Integer.MAX_VALUE);
        set.addAnimation(translateAnimation);
        targetView.startAnimation(set);
    }


    /**
     * 未登录和未获取信息之前的状态
     */
    private void resetView(boolean showError) {
        // Used for the logged-out state (showError false) and after a failed account load
        // (showError true). With an error the title is kept; otherwise it is cleared. Either way
        // the avatar falls back to the placeholder and the level, VIP badge, tips and invest grid
        // are removed.
        if (!showError) {
            myaccountTitleview.setTitle("");
        }
        titleAvatar.setImageResource(R.drawable.user_security_head_for_unset);
        tvLevel.setVisibility(View.GONE);
        ivVipGroup.setVisibility(View.GONE);
        //隐藏上层的提示
        promotionTipLayout.setVisibility(View.GONE);
        //隐藏状态栏补醒
        tipContainer.setVisibility(View.GONE);
        tipContainerLl2.setVisibility(View.GONE);

        // refreshAssets runs before assetsVisible is forced to true, so it draws with whatever eye
        // state was current; the eye icon text is then set to the visible glyph.
        refreshAssets();
        assetsVisible = true;
        assetsEyeIcon.setText(getResources().getString(R.string.assetcansee));
        investStatusContainer.removeAllViews();

        // Closing the header here also ends any pull in progress when the load fails or the user
        // logs out.
        scrollview.animateHeaderClose();

        myaccountDefaultLayoutLl.setVisibility(View.VISIBLE);
        final View whiteLayout = myaccountDefaultLayoutLl.findViewById(R.id.white_layout_ll);
        final View failedLayout = myaccountDefaultLayoutLl.findViewById(R.id.failed_layout_ll);
        if (showError) {
            failedLayout.setVisibility(View.VISIBLE);
            whiteLayout.setVisibility(View.GONE);
        } else {
            failedLayout.setVisibility(View.GONE);
            whiteLayout.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the old one on every call, so each retry uses the current
        // fragment state.
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reloads with the loading dialog and hides the error layout at once.
                // The stored eye state is re-read first, because resetView forced it to visible.
                if (GlobalApp.user.isLogin()) {
                    assetsVisible = PrefsManagerV2.getInstance().getBooleanOrDefault(GlobalApp.user.getUserId() + "KEY_ASSETS_EYE", true);
                    assetsEyeIcon.setText(assetsVisible ? getResources().getString(R.string.assetcansee) : getResources().getString(R.string.assetcantsee));
                }
                loadData(true);
                failedLayout.setVisibility(View.GONE);
            }
        });
        recommendLayoutLl.setVisibility(View.GONE);

        topPromotionContainerLl.removeAllViews();

        // Each module is bound with accountData's current asset data, which after a reset hides
        // any module whose item list is empty or null.
        bindAssetModule(otherFundOtherAsset, accountData.assetOther);
        bindAssetModule(promoteIncomeAsset, accountData.assetExchange);
        bindAssetModule(blessBannerAsset, accountData.assetInvest);
        bindAssetModule(eventBannerAsset, accountData.assetActivity);
    }

    /**
     * 加载引导气泡key
     */
    private String[] guideKeys = new String[]{"lujinbao_balance_merge"};

    /**
     * fragment被隐藏时，关闭引导
     *
     * @param hidden true 被隐藏
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // With more than one key, the loop would stop at the first guide that is not showing and
        // leave later keys untouched. With the single key here it just dismisses the bubble that
        // showGuideBubble may have shown.
        super.onHiddenChanged(hidden);
        if (hidden) {
            for (String key : guideKeys) {
                if (!GuideManager.getInstance().isShowing(key)) {
                    break;
                }
                GuideManager.getInstance().dismiss(key);
            }
        }
    }

    /**
     * 账户数据加载成功后刷新整个页面
     */
    private void refreshAll() {
        // Runs after the account response succeeds. The placeholder is hidden first so the filled
        // sections show, and the guide bubble is posted last so it anchors to the laid-out
        // available-balance row.
        myaccountDefaultLayoutLl.setVisibility(View.GONE);
        refreshTitleAndLevel();
        showKycNotice();
        showInsuranceSection();
        showInvestSection();
        showSpecialActivity();
        setCornerVisible(accountData.assetPage.showMessageCorner);

        // refreshAssets must follow showInvestSection. buildInvestGrid stores each card's view and
        // creates calendarLayout, and refreshAssets writes figures or the mask into those views.
        refreshAssets();
        refreshNoticeBanner();
        //弹出平安开户引导
        showPingAnBanner();
        showGuideBubble();
    }

    /**
     * The invest section is rebuilt here too, because its new-customer branch reads
     * recommendState.productInfos alongside the fields this callback refreshes.
     */
    private void refreshRecommendSection() {
        showRecommendDesc();
        showRecommendList();
        showInvestSection();
    }

    /**
     * The entry shows only when isShow is exactly "1". An empty title keeps whatever text the view
     * had, and an empty subtitle hides the info line. This method also runs on request failure, so
     * the entry follows whatever vipAgent holds then.
     */
    private void refreshVipContact() {
        if (accountData.vipAgent != null) {
            if ("1".equals(accountData.vipAgent.isShow)) {
                contactVipLayout.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(accountData.vipAgent.title)) {
                    contactVipTitle.setText((accountData.vipAgent.title));
                }
                if (StringUtils.isNotEmpty(accountData.vipAgent.subTitle)) {
                    contactVipInfo.setVisibility(View.VISIBLE);
                    contactVipInfo.setText(accountData.vipAgent.subTitle);
                } else {
                    contactVipInfo.setVisibility(View.GONE);
                }
            } else {
                contactVipLayout.setVisibility(View.GONE);
            }
        } else {
            contactVipLayout.setVisibility(View.GONE);
        }
    }

    private void refreshNoticeBanner() {
        if (accountData != null && accountData.assetPage.lujinbaoTip != null && StringUtils.isNotEmpty(accountData.assetPage.lujinbaoTip.text)) {
            promotionTipLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) promotionTipLayout.getLayoutParams()).width = (int) (AppStateCache.getInstance().getScreenWidth() * 0.9);
            promotionTipText.setText(accountData.assetPage.lujinbaoTip.text);
            EventTracker.trackPage("Master_account_notice");
        } else {
            promotionTipLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTitleAndLevel() {

        // With a non-blank current month, the right title entry becomes the bill entry. Its red
        // dot follows isNewBillMonth, and its click listener replaces the one set in initViews, so
        // the message-center branch of onClick is no longer reached through it. The cover image is
        // prefetched before the user taps.
        if (accountData.billStatus != null && !StringUtils.isBlank(accountData.billStatus.currentMonth)) {

            boolean newBillAvailable = AccountBillPresenter.isNewBillMonth(accountData.billStatus);
            myaccountTitleview.setRightText("\ue758");
            myaccountTitleview.setRightTextColor(Color.WHITE);
            myaccountTitleview.setRightTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            myaccountTitleview.setRightVisible(true);
            // 有新账单未读则显示右上角红点
            myaccountTitleview.setCorner(newBillAvailable);
            if (newBillAvailable) {
                View leftTv = myaccountTitleview.getCornerView();
                if (leftTv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) leftTv.getLayoutParams()).rightMargin = -DensityUtil.dpToPx(3);
                    ((ViewGroup.MarginLayoutParams) leftTv.getLayoutParams()).bottomMargin = -DensityUtil.dpToPx(6);
                }
            }
            myaccountTitleview.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountBillPresenter.openBillPage(MyAccountFragment.this, accountData.billStatus);
                }
            });
            AccountBillPresenter.prefetchCoverImage();
        } else {
            // 没有账单信息时隐藏右上角入口
            myaccountTitleview.setRightOnClickListener(null);
            myaccountTitleview.setRightVisible(false);
        }

        //等级
        if (StringUtils.isNotEmpty(accountData.assetPage.userInfo.level)) {
            // A level of 5 shows as "Lv.5"; an empty level hides the label.
            tvLevel.setText("Lv." + accountData.assetPage.userInfo.level);
            tvLevel.setVisibility(View.VISIBLE);
        } else {
            tvLevel.setVisibility(View.GONE);
        }
        // The badge is made visible first and hidden again in the default case, so only ranks 02,
        // 03 and 04 keep a badge.
        ivVipGroup.setVisibility(View.VISIBLE);
        switch (GlobalApp.user.getUserInfo().getVipRank()) {
            case "RANK_02":
                ivVipGroup.setImageResource(R.drawable.vip_rank_2);
                break;
            case "RANK_03":
                ivVipGroup.setImageResource(R.drawable.vip_rank_3);
                break;
            case "RANK_04":
                ivVipGroup.setImageResource(R.drawable.vip_rank_4);
                break;
            default:
                ivVipGroup.setVisibility(View.GONE);
                break;
        }

        //'风险类果仁'
        if (accountData.assetPage.userInfo != null && accountData.assetPage.userInfo.scoreInfo != null && StringUtils.isNotEmpty(accountData.assetPage.userInfo.scoreInfo.text)) {
            // The label's exposure is tracked here with click "0", and onClick tracks the same
            // title with "1" when a score schema is present.
            nutTv.setText(accountData.assetPage.userInfo.scoreInfo.text);
            nutLayout.setOnClickListener(this);
            nutLayout.setVisibility(View.VISIBLE);
            trackClick("risknuts_label", false);
        } else {
            nutLayout.setOnClickListener(null);
            nutLayout.setVisibility(View.GONE);
        }
    }


    private void trackClick(String title, boolean isClick) {
        Map<String, Object> extraMap = new HashMap<>();
        // The flag is sent as the string "1" or "0", not as a boolean.
        extraMap.put("click", isClick ? "1" : "0");
        EventTracker.trackPageEvent(getScreenName(), title, extraMap);
    }

    /**
     * 显示特殊活动引导
     */
    private void showSpecialActivity() {
        // The floating image is added to the fragment's root view only when that root is a
        // ViewGroup. It is created, and its exposure tracked, only when none exists, and the
        // parent check keeps repeated refreshes from adding it twice.
        View rootView = getView();
        if (rootView instanceof ViewGroup) {
            if (accountData.activityRecommend != null && "1".equals(accountData.activityRecommend.display)) {
                if (specialActivityImage == null) {
                    EventTracker.trackPage("specialactivity");
                    specialActivityImage = new ImageView(getActivity());
                    specialActivityImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    specialActivityImage.setImageResource(R.drawable.account_activity_recommend);
                    specialActivityImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (accountData.activityRecommend != null) {
                                TrackingHelper.trackCategoryTitle("my_account", "specialactivity");
                                // The link carries the history flag from the latest response and
                                // asks for login, and it reads accountData when tapped, not when
                                // the image was built.
                                String schema = "garrira://myactivityrecommend?ishistoryact=" + accountData.activityRecommend.isHistoryAct + "&needlogin=1";
                                JumpRouter.open(getActivity(), schema);
                            }
                        }
                    });
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.bottomMargin = DensityUtil.dpToPx(25);
                lp.rightMargin = DensityUtil.dpToPx(15);
                if (specialActivityImage.getParent() == null) {
                    ((ViewGroup) rootView).addView(specialActivityImage, lp);
                }
            } else {
                // Removing the image and nulling the field means a later display of "1" builds a
                // new image and tracks its exposure again.
                if (specialActivityImage != null) {
                    ((ViewGroup) rootView).removeView(specialActivityImage);
                    specialActivityImage = null;
                }
            }
        }
    }

    /**
     * 显示推荐位
     */
    private void showRecommendList() {
        // Only for users whose newUser flag is "0" and who have recommend products. The container
        // is rebuilt on each call, so recommendContainer and recommendScrollView always point at
        // the newest instance, and the scroll listener is re-attached to match.
        if ("0".equals(GlobalApp.user.getUserInfo().newUser) && accountData.recommendState.products != null && accountData.recommendState.products.size() > 0) {
            topPromotionContainerLl.removeAllViews();
            topPromotionContainerLl.setVisibility(View.VISIBLE);
            recommendContainer = new AccountRecommendContainer(getActivity());
            recommendContainer.setData(accountData.recommendState.products);
            recommendScrollView = (HorizontalScrollView) recommendContainer.findViewById(R.id.recommend_scrollview);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topPromotionContainerLl.addView(recommendContainer, params);
            //更新滚动监听位置
            scrollChangedListener.attach(1, topPromotionContainerLl, scrollview);
            accountController.trackModule("推荐位");
        } else {
            topPromotionContainerLl.setVisibility(View.GONE);
        }
    }

    /**
     * 显示推荐位上部描述
     */
    private void showRecommendDesc() {
        // The description line shows tip.url and its click opens tip.tag. An empty title keeps the
        // icon text the layout already had.
        if (accountData.recommendState.tip != null) {
            recommendLayoutLl.setVisibility(View.VISIBLE);
            recommendDescTv.setText(accountData.recommendState.tip.url);
            if (StringUtils.isNotEmpty(accountData.recommendState.tip.title)) {
                recommendTv.setText(accountData.recommendState.tip.title);
            }
            recommendLayoutLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpRouter.open(getActivity(), accountData.recommendState.tip.tag);
                }
            });
        } else {
            recommendLayoutLl.setVisibility(View.GONE);
        }
    }

    /**
     * A module shows only when its data has at least one item. setActivity is called on each bind,
     * so a module that was hidden gets the current activity when it returns.
     */
    private void bindAssetModule(AccountAssetModuleView moduleView, CachedAssetData data) {
        if (data != null && data.items != null && !data.items.isEmpty()) {
            moduleView.setVisibility(View.VISIBLE);
            moduleView.setData(data);
            moduleView.setActivity(getActivity());
        } else {
            moduleView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示投资情况 新客专享or投资数据Grid
     */
    private void showInvestSection() {
        // The container is cleared first so repeated calls, from refreshAll and from the recommend
        // callback, never stack two sections. Users flagged "1" with at least one productInfo get
        // the single-product card; everyone else gets the grid.
        investStatusContainer.removeAllViews();
        if ("1".equals(GlobalApp.user.getUserInfo().newUser) && accountData != null && accountData.recommendState.productInfos != null && accountData.recommendState.productInfos.size() > 0) {
            buildNewCustomerPromotion();
        } else {
            buildInvestGrid();
        }
    }

    @Override
    public String getScreenName() {
        return "my_account";
    }

    /**
     * 投资信息Grid
     */
    private void buildInvestGrid() {
        // Fills up to six fixed slots from the asset cards and, when a status is present, adds a
        // calendar row inside a LuFormLayout. The form is added only if the calendar row went into
        // it.
        LuFormLayout lf = new LuFormLayout(getActivity());
        if (accountData.assetPage.assetCards != null && accountData.assetPage.assetCards.size() > 0) {
            ViewGroup investHolder = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_myaccount_invest_type_grid, null);
            List<InvestTypeView> investTypeViews = new ArrayList<>();
            investTypeViews.add((InvestTypeView) investHolder.findViewById(R.id.first_invest_v));
            investTypeViews.add((InvestTypeView) investHolder.findViewById(R.id.second_invest_v));
            investTypeViews.add((InvestTypeView) investHolder.findViewById(R.id.third_invest_v));
            investTypeViews.add((InvestTypeView) investHolder.findViewById(R.id.fourth_invest_v));
            investTypeViews.add((InvestTypeView) investHolder.findViewById(R.id.fifth_invest_v));
            investTypeViews.add((InvestTypeView) investHolder.findViewById(R.id.sixth_invest_v));
            int innerSize = accountData.assetPage.assetCards.size();
            // The loop is bounded by both counts: eight cards fill the six slots and drop the last
            // two, and three cards leave slots four to six showing their layout defaults.
            for (int i = 0; i < innerSize && i < investTypeViews.size(); i++) {
                InvestTypeView typeView = investTypeViews.get(i);
                final AccountBusinessModel.AssetEntity entity = accountData.assetPage.assetCards.get(i).asset;
                // Storing the view on the card lets refreshAssets switch it between figure and
                // mask later without rebuilding the grid.
                accountData.assetPage.assetCards.get(i).view = typeView;
                typeView.setTagInfo(entity.tag);
                typeView.setTitle(entity.remark);
                try {
                    // A positive value gets the darker color and zero or a negative value the
                    // lighter one. Text that does not parse leaves the color unchanged, and the
                    // value is still formatted and shown below.
                    if (Double.parseDouble(entity.text) > 0) {
                        typeView.setValueTextCorlor(getResources().getColor(R.color.color_697D91));
                    } else {
                        typeView.setValueTextCorlor(getResources().getColor(R.color.color_9dacb6));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                typeView.setValue(NumberUtils.formatDecimal(entity.text));
                typeView.setUnit(entity.unit);
                typeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountTrackUtil.trackCategory(entity.remark, "");
                        JumpRouter.open(getActivity(), entity.schema);
                    }
                });
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            investStatusContainer.addView(investHolder, layoutParams);
        }
        if (accountData.assetPage.status != null) {
            // calendarLayout is kept as a field so refreshAssets can rewrite its tip text when the
            // eye is toggled. The month and day labels show only when status.selected is true.
            calendarLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_view_info_bar_calendar, null);
            LinearLayout calendarLayoutLl = (LinearLayout) calendarLayout.findViewById(R.id.calendar_layout_ll);
            TextView calendarMonthTv = (TextView) calendarLayout.findViewById(R.id.calendar_month_tv);
            TextView calendarDayTv = (TextView) calendarLayout.findViewById(R.id.calendar_day_tv);
            TextView calendarContentTv = (TextView) calendarLayout.findViewById(R.id.content_tv);
            if (accountData.assetPage.status.selected) {
                calendarLayoutLl.setVisibility(View.VISIBLE);
                calendarMonthTv.setText(accountData.assetPage.status.hint);
                calendarDayTv.setText(accountData.assetPage.status.subHint);
            } else {
                calendarLayoutLl.setVisibility(View.GONE);
            }

            calendarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountTrackUtil.trackCategory("next_get", "");
                    openCalendarCollection();
                }
            });
            calendarContentTv.setText(accountData.assetPage.status.tip);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(55));
            lf.addView(calendarLayout, layoutParams);
        }
        if (lf.getChildCount() > 0)
            investStatusContainer.addView(lf);
    }

    /**
     * 新客专享推荐
     */
    private void buildNewCustomerPromotion() {
        // Wraps only the first productInfo in a one-entry ProductListGson, so the shared finance
        // item factory builds the same row the product lists use. getArgs makes this fragment the
        // row's callback, so taps come back through onData.
        LinearLayout financeListContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_view_new_customer_promotion, null);
        LinearLayout recommendListLayout = (LinearLayout) financeListContainer.findViewById(R.id.recommend_layout_ll);
        RelativeLayout recommendLayoutDivider = (RelativeLayout) financeListContainer.findViewById(R.id.recommend_layout_divider);
        if (accountData != null && accountData.recommendState.productInfos != null && accountData.recommendState.productInfos.size() > 0) {
            recommendLayoutLl.setVisibility(View.GONE);
            recommendLayoutDivider.setVisibility(View.VISIBLE);
            recommendListLayout.setVisibility(View.VISIBLE);
            ProductListGson gson = new ProductListGson();
            List<Product> list = new ArrayList<>();
            Product product = new Product();
            List<ProductInfo> productInfoList = new ArrayList<>();
            productInfoList.add(accountData.recommendState.productInfos.get(0));
            product.productList = productInfoList;
            list.add(product);
            gson.products = list;
            // The item list is expected to hold a ProductItemAdapter at index 0; its divider is
            // switched to the account style before the view is created.
            List<ViewItem> items = ItemListFactory.buildItemsWith(gson, ItemListFactory.ItemType.ProductItemModel, getArgs());
            View financeView = null;

            if (items != null && items.size() > 0) {
                ViewItem item;
                item = items.get(0);
                ProductItemAdapter adapter = (ProductItemAdapter) item;
                ProductItem itemModel = adapter.getModel();
                itemModel.divider.bind(FinanceListDivider.DividerConfig.ACCOUNT_PRODUCT);
                itemModel.divider.setVisible(true);
                financeView = item.createView(null, getActivity().getLayoutInflater(), 0);
            }
            recommendListLayout.addView(financeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            recommendLayoutDivider.setVisibility(View.GONE);
            recommendListLayout.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        investStatusContainer.addView(financeListContainer, params);
    }

    /**
     * A new context on each call, with this fragment as the data callback.
     */
    @Override
    public ProductItemContext getArgs() {
        ProductItemContext mContext = new ProductItemContext();
        mContext.setCallback(this);
        return mContext;
    }

    /**
     * Tracks the tap, then hands the item to the finance facade with "account" and this class's
     * simple name as the source.
     */
    @Override
    public void onData(Object obj, String spm, boolean isHit, int userData) {
        trackNewCustomerProduct(obj);
        FinanceAppFacade.financeListItemClick(this, obj, spm, isHit, userData, "account", MyAccountFragment.class.getSimpleName(), false);

    }

    /**
     * product_id is sent only when the tapped entity is a ProductInfo with a non-empty id; other
     * entities are tracked without it.
     */
    private void trackNewCustomerProduct(Object entity) {
        String id = "";
        if (entity instanceof ProductInfo) {
            ProductInfo info = (ProductInfo) entity;
            id = info.id;
        }
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("category", "my_account");
        extraMap.put("title", "new_customer_product");
        if (StringUtils.isNotEmpty(id))
            extraMap.put("product_id", id);
        EventTracker.trackFullEvent("category", "title", "address", null, extraMap);
    }

    /**
     * Two variants. A tip with a suffix gets the closable bar with an inline link; a tip without
     * one gets the plain bar that opens the schema on tap. No tip text hides both.
     */
    private void showKycNotice() {
        if (accountData.assetPage.attentionTip != null && StringUtils.isNotEmpty(accountData.assetPage.attentionTip.attentionTip)) {
            if (StringUtils.isNotEmpty(accountData.assetPage.attentionTip.tipsSubfix)) {
                // The closable bar is shown while the "iskyctipshow" preference is true (default
                // true) or whenever attentionType is set, so closing a tip without a type hides it
                // on later loads, while a typed tip keeps returning.
                if (PrefsManagerV2.getInstance().getBooleanOrDefault("iskyctipshow", true) || !TextUtils.isEmpty(accountData.assetPage.attentionTip.attentionType)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", accountData.assetPage.attentionTip.burialSiteType);
                    EventTracker.trackPageEvent("kyc_caizhifen_notice", "", map);

                    tipContainerLl2.setVisibility(View.VISIBLE);
                    tipContainer.setVisibility(View.GONE);
                    tipContainerLl2.setOnClickListener(this);
                    SpannableStringBuilder str = buildSpannableNotice(accountData.assetPage.attentionTip.attentionTip, accountData.assetPage.attentionTip.tipsSubfix);
                    tipTvKyc.setText(str);
                    // LinkMovementMethod is what lets the ClickableSpan inside the text receive
                    // taps.
                    tipTvKyc.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                // The plain bar re-reads the schema when tapped and does nothing when it is empty.
                tipContainer.setVisibility(View.VISIBLE);
                tipContainerLl2.setVisibility(View.GONE);
                tipContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(accountData.assetPage.attentionTip.schema)) {
                            JumpRouter.open(getActivity(), accountData.assetPage.attentionTip.schema);
                        }
                    }
                });
                tipLl2Tv.setText(accountData.assetPage.attentionTip.attentionTip);
            }
        } else {
            //隐藏状态栏补醒
            tipContainer.setVisibility(View.GONE);
            tipContainerLl2.setVisibility(View.GONE);
        }
    }

    /**
     * The link text is a space, the suffix and an arrow string from resources, appended after the
     * head. Span offsets add the head length: with a 5-character head, a match at index 3 of the
     * appended text covers positions 8 to 9. The clickable span covers the whole appended part,
     * colored and without underline.
     */
    private SpannableStringBuilder buildSpannableNotice(String head, String link) {
        String aroww = " " + link + getActivity().getResources().getString(R.string.account_jiantouyou);
        SpannableStringBuilder ssb = new SpannableStringBuilder(head);
        int linkstartLen = ssb.length();
        ssb.append(aroww);
        int linkEndLen = ssb.length();
        // Finds each single 'x' in the appended part only, never in the head, and gives each one
        // its own one-character typeface span.
        Pattern p = Pattern.compile("([x]{1})");
        Matcher lufaxicon = p.matcher(aroww);
        while (lufaxicon.find()) {
            ssb.setSpan(new TypefaceSpan(""), lufaxicon.start() + linkstartLen, lufaxicon.start() + linkstartLen + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#55ACEE"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (!TextUtils.isEmpty(accountData.assetPage.attentionTip.schema)) {
                    JumpRouter.open(getActivity(), accountData.assetPage.attentionTip.schema);
                }
            }
        }, linkstartLen, linkEndLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void refreshAssets() {
        // The income icon follows a remote config flag that defaults to shown.
        boolean isShov = ConfigStorage.getBoolean("isShowAccountSevenIncome", true);
        if (isShov) {
            yesterdayProfitIconTv.setVisibility(View.VISIBLE);
        } else {
            yesterdayProfitIconTv.setVisibility(View.GONE);
        }
        // Labels and the coupon count are written whatever the eye state; only the money values
        // are masked.
        currentAssetsLabel.setText(accountData.assetPage.currentAsset.remark);
        availableTotalLabel.setText(accountData.assetPage.availableTotal.remark);
        couponLabel.setText(accountData.assetPage.investCoupon.remark);
        couponValue.setText(NumberUtils.formatTrimmedString(accountData.assetPage.investCoupon.text));
        if (assetsVisible) {
            //完全显示余额
            if (accountData.assetPage.assetCards != null) {
                for (AssetCard card : accountData.assetPage.assetCards) {
                    if (card.view != null && card.asset != null) {
                        card.view.setValue(NumberUtils.formatDecimal(card.asset.text));
                        card.view.setUnit(card.asset.unit);
                    }
                }
            }
            String assetsVisibleText = NumberUtils.formatDecimal(accountData.assetPage.currentAsset.text);
            int textsize;
            // Longer totals get smaller text. A 17-character string gets 19 sp, a 13-character
            // string such as "12,345,678.90" gets 21 sp, and 11 characters or fewer get 26 sp. The
            // yesterday figure uses the same size when it is currency.
            if (!TextUtils.isEmpty(assetsVisibleText) && assetsVisibleText.length() > 16) {
                textsize = 19;
            } else if (!TextUtils.isEmpty(assetsVisibleText) && assetsVisibleText.length() > 11) {
                textsize = 21;
            } else {
                textsize = 26;
            }
            currentAssetsValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            currentAssetsValue.setText(assetsVisibleText);
            if ("currency".equals(accountData.assetPage.yesterdayIncome.textType)) {
                // The single-argument setTextSize takes sp, matching the unit set for the total
                // above.
                yesterdayProfitValue.setTextSize(textsize);
                //去除正负号 加正负号
                String amount = NumberUtils.formatDecimal(accountData.assetPage.yesterdayIncome.text);
                String sign = "";
                try {
                    // Splits the sign from the magnitude so the sign sits in its own view. "-12.5"
                    // gives sign "-" and formats "12.5"; "0" gives "+". Text that does not parse
                    // leaves the sign empty and shows the raw formatted text.
                    double num = Double.valueOf(accountData.assetPage.yesterdayIncome.text);
                    double num1 = Math.abs(num);
                    if (num < 0) {
                        sign = "-";
                    } else {
                        sign = "+";
                    }
                    amount = NumberUtils.formatDecimal(String.valueOf(num1));
                } catch (Exception e) {

                }
                yesterdayProfitSymbol.setVisibility(View.VISIBLE);
                yesterdayProfitSymbol.setText(sign);
                yesterdayProfitValue.setTextColor(getResources().getColor(R.color.white));
                yesterdayProfitValue.setText(amount);
            } else {
                yesterdayProfitSymbol.setVisibility(View.GONE);
                yesterdayProfitValue.setTextColor(getResources().getColor(R.color.color_a7b1ec));
                yesterdayProfitValue.setTextSize(19);
                yesterdayProfitValue.setText(accountData.assetPage.yesterdayIncome.text);
            }
            if (!TextUtils.isEmpty(accountData.assetPage.yesterdayIncome.remark)) {
                yesterdayProfitLabel.setText(accountData.assetPage.yesterdayIncome.remark);
            }
            availableTotalValue.setTextSize(15);
            availableTotalValue.setText(NumberUtils.formatDecimal(accountData.assetPage.availableTotal.text));
            // The calendar tip is restored only if the grid created the calendar row; a null
            // calendarLayout means no status row exists.
            if (calendarLayout != null && accountData.assetPage.status != null) {
                TextView calendarContentTv = (TextView) calendarLayout.findViewById(R.id.content_tv);
                calendarContentTv.setText(accountData.assetPage.status.tip);
            }
        } else {
            yesterdayProfitSymbol.setVisibility(View.GONE);
            //隐藏金额显示
            if (TextUtils.isEmpty(maskText)) {
                maskText = getResources().getString(R.string.mask_star);
            }
            if (accountData.assetPage.assetCards != null) {
                for (AssetCard card : accountData.assetPage.assetCards) {
                    if (card.view != null) {
                        // Masked cards drop their unit and shrink to 14 so the mask fits the slot.
                        card.view.setValue(maskText);
                        card.view.setValueTextSize(14);
                        card.view.setUnit("");
                    }
                }
            }
            currentAssetsValue.setText(maskText);
            yesterdayProfitValue.setText(maskText);
            availableTotalValue.setTextSize(14);
            availableTotalValue.setText(maskText);
            yesterdayProfitValue.setTextColor(getResources().getColor(R.color.white));
            yesterdayProfitValue.setTextSize(21);
            currentAssetsValue.setTextSize(21);
            SpannableStringBuilder ss = SpannableUtil.buildStyledText(maskText, R.style.text_14_FC7946);
            // Unlike the visible branch, the mask goes into the calendar tip only when
            // status.selected is true; otherwise the tip keeps its last text.
            if (calendarLayout != null && accountData.assetPage.status != null && accountData.assetPage.status.selected) {
                TextView calendarContentTv = (TextView) calendarLayout.findViewById(R.id.content_tv);
                calendarContentTv.setText(ss);
            }
        }
    }

    /**
     * Dispatches every click registered with this fragment by view id. Ids not listed, including
     * the title's right entry after refreshTitleAndLevel replaced its listener, fall through
     * without action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.current_assets_eye_tv) {
            // The toggle is saved under the same per-user key that onCreateView and the login
            // listener read, then the amounts and the eye glyph are redrawn.
            assetsVisible = !assetsVisible;
            PrefsManagerV2.getInstance().setBoolean(GlobalApp.user.getUserId() + "KEY_ASSETS_EYE", assetsVisible);
            refreshAssets();
            assetsEyeIcon.setText(assetsVisible ? getResources().getString(R.string.assetcansee) : getResources().getString(R.string.assetcantsee));
        } else if (id == R.id.charge_tv) {  //充值
            AccountTrackUtil.trackCategory("recharge", null);
            RouteFacade.goToCharge(getActivity(), 0.0);
        } else if (id == R.id.withdraw_tv) { //提现
            // This only arms the controller with a type and callback. The withdraw page opens from
            // onAction.
            cashInController.setType(CashInType.CASH_IN.getValue());
            cashInController.setActionCallback(new CashInController.CashInActionCallback() {
                @Override
                public void onAction() {
                    MyAccountRouter.openWithdraw(getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AccountTrackUtil.trackCategory("take", null);
                }
            });
        } else if (id == R.id.usable_invest_coupon_layout_ll) {  //投资券
            AccountTrackUtil.trackCategory(accountData.assetPage.investCoupon.remark, accountData.assetPage.investCoupon.schema);
            JumpRouter.open(getActivity(), accountData.assetPage.investCoupon.schema);
        } else if (id == R.id.available_total_amount_ll) { //账户余额
            AccountTrackUtil.trackCategory(accountData.assetPage.availableTotal.remark, accountData.assetPage.availableTotal.schema);
            JumpRouter.open(getActivity(), accountData.assetPage.availableTotal.schema);
        } else if (id == R.id.title_bar_right_container) { //消息通知中心
            // The red dot is cleared before the jump, so returning from the message center does
            // not show it again until a response sets it.
            AccountTrackUtil.trackCategory("message_center", "");
            setCornerVisible(false);
            JumpRouter.from(getActivity())
                    .to(MessageCenterFragment.class)
                    .via(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (id == R.id.title_avatar) {
            AccountTrackUtil.trackCategory("account_set", "");
            MyAccountRouter.openSecurity(getActivity());
        } else if (id == R.id.current_assets_container_ll) {
            AccountTrackUtil.trackCategory("all_worth", "");
            JumpRouter.open(getActivity(), accountData.assetPage.currentAsset.schema);
        } else if (id == R.id.yesterday_profit_container_ll) {
            AccountTrackUtil.trackCategory("yesterdayincome", "");
            JumpRouter.open(getActivity(), accountData.assetPage.yesterdayIncome.schema);
        } else if (id == R.id.tip_container_ll) {
            if (accountData.assetPage.attentionTip != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "kyc_notice_click");
                EventTracker.trackEvent(map);
                JumpRouter.open(getActivity(), accountData.assetPage.attentionTip.schema);
            }
        } else if (id == R.id.tip_close_tv_kyc) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", "kyc_caizhifen_notice_close");
            EventTracker.trackEvent(map);
            // The close tracks first. The kyc2ScorePage type is reported to the server; any other
            // type only sets the local preference that showKycNotice checks. The bar is hidden at
            // once in both cases.
            if (StringUtils.isNotEmpty(accountData.assetPage.attentionTip.attentionType) && "kyc2ScorePage".equals(accountData.assetPage.attentionTip.attentionType)) {
                submitKycScore();
            } else {
                PrefsManagerV2.getInstance().setBoolean("iskyctipshow", false);
            }
            tipContainerLl2.setVisibility(View.GONE);
        } else if (id == R.id.tip_container_ll2) {
            if (accountData.assetPage.attentionTip != null && StringUtils.isNotEmpty(accountData.assetPage.attentionTip.schema)) {
                Map<String, Object> kycClickMap = new HashMap<>();
                kycClickMap.put("title", "kyc_caizhifen_notice_click");
                EventTracker.trackEvent(kycClickMap);
                JumpRouter.open(getActivity(), accountData.assetPage.attentionTip.schema);
            }
        } else if (id == R.id.ljb_promotion_tip_ll) {
            // Like the withdraw branch, this only sets the type and a null action callback on the
            // controller; the click itself opens nothing here.
            CashInController.trackCashIn(CashInType.HOME.getValue(), "Master_account_notice", "my_account");
            cashInController.setType(CashInType.HOME.getValue());
            cashInController.setActionCallback((CashInController.CashInActionCallback) null);
        } else if (id == R.id.ljb_promotion_close) {
            promotionTipLayout.setVisibility(View.GONE);
            CashInController.trackCashIn(CashInType.HOME.getValue(), "Master_account_notice_close", "my_account");
            // Closing hides the tip, tracks the close and clears the HOME type from the
            // controller.
            cashInController.clearType(CashInType.HOME.getValue());
        } else if (id == R.id.myaccount_contact_vip) {
            // The dialog opens only when a hotline number is present; the button labels are passed
            // in as "取消" and "呼叫".
            if (accountData.vipAgent != null && StringUtils.isNotEmpty(accountData.vipAgent.hotLine)) {
                showCallDialog(accountData.vipAgent.hotLine, "取消", "呼叫");
                trackVipClick("dialVIPCM");
            }
        } else if (id == R.id.nut_layout) {
            if (accountData.assetPage.userInfo != null && accountData.assetPage.userInfo.scoreInfo != null) {
                if (StringUtils.isNotEmpty(accountData.assetPage.userInfo.scoreInfo.schema)) {
                    JumpRouter.open(getActivity(), accountData.assetPage.userInfo.scoreInfo.schema);
                    trackClick("risknuts_label", true);
                }
            }
        }
    }

    private void showCallDialog(final String phoneNumber, String cancel, String confirm) {
        PopupManager.getInstance().showHintDialog(getActivity(), R.layout.view_popupwindow2, -1, phoneNumber, "", cancel, confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.getInstance().dismiss();
                trackVipClick("dialVIPCMcancle");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once and needs the call permission; the catch below handles
                // the case without it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    // Without the permission the dialer is opened with the number instead.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                }
                PopupManager.getInstance().dismiss();
                trackVipClick("dialVIPCMconfirm");
            }
        }, null);
    }

    /**
     * Both flags go out as "1" or "0": VIP follows isShow, and VIPCM follows whether a subtitle
     * exists.
     */
    private void trackVipClick(String titleName) {
        HashMap<String, Object> map = new HashMap<>();
        if (accountData.vipAgent != null && "1".equals(accountData.vipAgent.isShow)) {
            map.put("VIP", "1");
        } else {
            map.put("VIP", "0");
        }
        if (accountData.vipAgent != null && StringUtils.isNotEmpty(accountData.vipAgent.subTitle)) {
            map.put("VIPCM", "1");
        } else {
            map.put("VIPCM", "0");
        }
        EventTracker.trackPageEvent("my_account", titleName, map);
    }

    private void submitKycScore() {
        // Sends {"type":"kyc2ScorePage"} as a JSON string; the put cannot normally fail for a
        // string value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "kyc2ScorePage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both outcomes are ignored, since the bar was already hidden locally by the caller.
        AccountRequests.submitOperation(jsonObject.toString(), new ResponseCallback<JsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo info) {
            }

            @Override
            public void onMappFailure(JsonModel error, ResponseInfo info) {
            }
        });
    }


    /**
     * 打开日历下一笔回款
     */
    private void openCalendarCollection() {
        Bundle bundle = new Bundle();
        // The first collection day is added only when a status exists; the "collection" target is
        // always sent, and the flags reuse an existing calendar page.
        if (accountData.assetPage.status != null)
            bundle.putString("CALENDAR_FIRST_COLLECTION_DAY", accountData.assetPage.status.text);
        bundle.putString("JUMP_TO", "collection");
        MyAccountRouter.openCalendar(getActivity(), bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Drives the whole page: success redraws everything from accountData, and failure clears the
     * model and shows the retry layout.
     */
    private RequestCallback refreshCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            refreshAll();
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void onStart() {
            needRefresh = false;
            // Delays the header close to the end of the current 750 ms animation cycle. A pull
            // started 1900 ms ago gives 1900 % 750 = 400, so the delay is 350 ms and the dot stops
            // after three full cycles. The delay always falls between 1 and 750 ms.
            long elapsed = System.currentTimeMillis() - pullStartMillis;
            long delay = 750 - (elapsed % 750);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollview.animateHeaderClose();
                    pullRefreshDot.setVisibility(View.GONE);
                    pullRefreshDot.clearAnimation();
                }
            }, delay);
            // The loading dialog shown by loadData(true) is dismissed only here.
            LoadingHelper.getInstance().dismiss(getActivity());
        }

        @Override
        public void onFailure(ResponseInfo info) {
            // Resetting before resetView means the asset modules and figures redraw from empty
            // data under the error layout.
            accountData.reset();
            resetView(true);
        }
    };
    /**
     * Redraws only the floating activity image; failures leave the page as it was.
     */
    private RequestCallback notifyCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            showSpecialActivity();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    /**
     * Redraws the recommend header, the card list and the invest section; failures leave them as
     * they were.
     */
    private RequestCallback promotionCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            refreshRecommendSection();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    /**
     * The only secondary callback that redraws on failure too, so the VIP entry is recomputed from
     * accountData either way.
     */
    private RequestCallback vipCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            refreshVipContact();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
            refreshVipContact();
        }
    };

    /**
     * This and the next three callbacks each rebind one asset module from its own field of
     * accountData and ignore failures.
     */
    private RequestCallback otherAssetCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            bindAssetModule(otherFundOtherAsset, accountData.assetOther);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    private RequestCallback exchangeCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            bindAssetModule(promoteIncomeAsset, accountData.assetExchange);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    private RequestCallback investServiceCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            bindAssetModule(blessBannerAsset, accountData.assetInvest);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    private RequestCallback activityRewardCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            bindAssetModule(eventBannerAsset, accountData.assetActivity);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    /**
     * Bill status arrives separately from the account data, so it redraws only the title bar,
     * level and score label.
     */
    private RequestCallback scoreCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object result, ResponseInfo info) {
            refreshTitleAndLevel();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(ResponseInfo info) {
        }
    };

    /**
     * 设置右上角红点是否可见
     *
     * @param b 是否可见
     */
    public void setCornerVisible(boolean b) {
        // Nothing happens without a left text view. true shows the corner; false acts only when
        // the right corner is showing, in which case it refreshes message-center data and removes
        // the dot from the left text view.
        if (myaccountTitleview != null && myaccountTitleview.getLeftTextView() != null)
            if (b) {
                myaccountTitleview.setCorner(true);
            } else if (myaccountTitleview.isRightCornerShow()) {
                RouteFacade.updateMessageCenterData();
                myaccountTitleview.getLeftTextView().dismissRightTopDot();
            }
    }

    /**
     * Logout clears the view, the loader and the bill entry. Login only scrolls to the top; the
     * data reload comes from the login-channel listener registered in onCreateView.
     */
    private BusTarget loginStateListener = new BusTarget() {

        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean isLogin) {
            if (isLogin) {
                scrollview.smoothScrollTo(0, 0);
            } else {
                resetView(false);
                accountController.reset();
                if (myaccountTitleview != null) {
                    myaccountTitleview.setRightVisible(false);
                }
                // Dropping billStatus keeps a later refreshTitleAndLevel from bringing back the
                // previous user's bill entry.
                if (accountData != null && accountData.billStatus != null) {
                    accountData.billStatus = null;
                }
            }
        }
    };

    @Override
    public void onDoubleClicked() {

    }

    /**
     * Set when onInterceptShow sends the user to login and cleared by onViewAppear, so the held
     * jump model is relaunched only if the page has not appeared logged in in the meantime.
     */
    private boolean shouldShowOnLogin = true;

    /**
     * A null bitmap puts the placeholder avatar back.
     */
    private final AvatarImageCache.BitmapCallback avatarListener = new AvatarImageCache.BitmapCallback() {
        @Override
        public void onLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                titleAvatar.setImageBitmap(bitmap);
            } else {
                titleAvatar.setImageResource(R.drawable.user_security_head_for_unset);
            }
        }
    };

    EventBus2.Listener cardBindListener = new EventBus2.Listener() {
        @Override
        public void channel(String event, EventBus2.EventType eventType, Object obj) {
            loadData(true);
        }
    };

    /**
     * Reloads with the loading dialog on FRESH events only; every other event type is ignored.
     */
    EventBus2.Listener ljbOpenListener = new EventBus2.Listener() {
        @Override
        public void channel(String event, EventBus2.EventType eventType, Object obj) {
            // 只处理刷新事件
            switch (eventType) {

                case FRESH:
                    loadData(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onInterceptShow(final HomeJumpModel model) {
        // Returning true stops the tab from showing while logged out and opens login with the
        // account-tab flag. On resultCode 1, if the flag is still set, the original jump model is
        // relaunched so the user reaches the same tab after logging in.
        if (!GlobalApp.user.isLogin()) {
            Bundle bundle = new Bundle();
            shouldShowOnLogin = true;
            bundle.putBoolean("isAccountTabClick", true);
            LoginNavigator.openLoginPage(getActivity(), bundle, new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    if (result.resultCode == 1 && shouldShowOnLogin) {
                        HomeJumpBuilder.copyFrom(getActivity(), model).launch();
                    }
                }

                @Override
                public String getPageName() {
                    return "onTabShow";
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTabShow(Bundle bundle) {
        // Opens account settings when the tab is shown with "backtoaccountsetting" set to "1"; any
        // other bundle is ignored.
        if (bundle != null && "1".equals(bundle.getString("backtoaccountsetting"))) {
            JumpRouter.from(getActivity())
                    .to(AccountSettingsFragment.class)
                    .launch(CommonActivity.class);
        }
    }

    private void showPingAnBanner() {
        // When the page is hidden or no account model came back, any open dialog is closed
        // instead.
        if (!isVisible() || accountData == null || accountData.assetPage.pingAnAccount == null) {
            if (bankFragment != null && bankFragment.isShowing()) {
                bankFragment.dismiss();
            }
            return;
        }
        long now = System.currentTimeMillis();
        long lastShowTime = PrefsManagerV2.getInstance().getLongOrDefault("pingAnAccDTO.lastShowTime", 0L);
        long lastShowFrequency = PrefsManagerV2.getInstance().getLongOrDefault("pingAnAccDTO.lastShowFrequency", 0L);
        // A newer model version resets the interval to frequency days in seconds (3 gives 259200)
        // and shows at once. Otherwise, a dialog last shown 2 days ago (172800 s, which is ≤
        // 259200) is skipped. A stored time of 0 means never shown, so the dialog appears.
        if (accountData.assetPage.pingAnAccount.version > PrefsManagerV2.getInstance().getIntOrDefault("pingAnAccDTO.version", 0)) {
            PrefsManagerV2.getInstance().setInt("pingAnAccDTO.version", accountData.assetPage.pingAnAccount.version);
            lastShowFrequency = accountData.assetPage.pingAnAccount.frequency * 24 * 60 * 60;
        } else if (lastShowTime > 0 && (now - lastShowTime) / 1000 <= lastShowFrequency) {
            return;
        }
        // Time and interval are stored before the isShowing check, so a call that finds the dialog
        // already open still restarts the interval.
        PrefsManagerV2.getInstance().setLong("pingAnAccDTO.lastShowTime", now);
        PrefsManagerV2.getInstance().setLong("pingAnAccDTO.lastShowFrequency", lastShowFrequency);
        if (bankFragment == null) {
            bankFragment = new PABankEAccountOpenFragment();
        } else if (bankFragment.isShowing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("model", accountData.assetPage.pingAnAccount);
        bankFragment.setArguments(args);
        bankFragment.showFragment(getActivity().getSupportFragmentManager(), bankFragment.getClass().getName());
    }

    private void showInsuranceSection() {
        // The layout is cleared and hidden only when it is visible or has children, which avoids
        // repeat work on each refresh; otherwise the router fills it with the insurance entrance.
        if (!accountData.assetPage.showInsurance) {
            if (insuranceSubLayout != null && (insuranceSubLayout.getVisibility() != View.GONE || insuranceSubLayout.getChildCount() > 0)) {
                insuranceSubLayout.removeAllViews();
                insuranceSubLayout.setVisibility(View.GONE);
            }
        } else {
            MyAccountRouter.initAccountInsuranceEntrance(getActivity(), insuranceSubLayout);
        }
    }

    private void showGuideBubble() {
        // Posted through availableLayoutLl with a 100 ms delay, so it runs on the UI thread after
        // the refresh has updated the target row. It uses the same key that onHiddenChanged
        // dismisses, so hiding the tab closes this bubble.
        availableLayoutLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideManager.GuideParams params = new GuideManager.GuideBuilder(getActivity(), getView(), guideKeys[0], R.drawable.account_new_guide)
                        .setTarget(availableLayoutLl)
                        .setOffsetY(1)
                        .setOffset(0, DensityUtil.convertToPx(2.0F))
                        .setOffsetX(DensityUtil.dpToPx(5))
                        .setFragment(MyAccountFragment.this)
                        .setGravity(GuideView.TipPosition.BELOW)
                        .build();
                GuideManager.getInstance().show(params);
            }
        }, 100);
    }
}
