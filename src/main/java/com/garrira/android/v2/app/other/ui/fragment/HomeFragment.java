/*
 * Renders the home screen from the data held by a HomePresenter: banner, marquee, task banner,
 * feature area, recommend list, special or quick-entry section, and a title bar that changes with
 * login state. onCreate seeds the presenter's homeData and threeTreeData from the caches, ensureUI
 * builds the views and draws every section from that cached data, and then a network refresh is
 * requested. The public load methods and onDataLoaded redraw sections from the presenter fields at
 * any later time. Login changes arrive through a login listener and a bus target, and both refresh
 * the title bar and recommend list. Scroll and touch callbacks drive a polling runnable that
 * restarts the marquee and runs the exposure check once scrolling stops.
 */
package com.garrira.android.v2.app.other.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.activity.InvestPrepareActivity;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.gesturelock.GestureLockChecker;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.ui.VerticalScrollView;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.anydoor.AnyDoorHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StatusBars;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.visibility.ExposureTracker;
import com.garrira.android.util.visibility.IndexedVisibilityTracker;
import com.garrira.android.util.visibility.ViewVisibilityTracker;
import com.garrira.android.v2.app.api.entity.finance.ConfirmMessageModel;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.invest.InvestListPresenter;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListHorizontalScrollView;
import com.garrira.android.v2.app.other.home.HomeCacheManager;
import com.garrira.android.v2.app.other.home.HomeNoticeManager;
import com.garrira.android.v2.app.other.home.HomePresenter;
import com.garrira.android.v2.app.other.home.ThreeTreeCacheManager;
import com.garrira.android.v2.app.other.ui.wideget.HomeMarketingAreaAdapter;
import com.garrira.android.v2.app.other.ui.wideget.MarqueeHomeAdapter;
import com.garrira.android.v2.app.other.ui.wideget.MarqueeView;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.backtag.BackTagHost;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.listener.HomeTabListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.pingan.anydoor.PAAnydoor;

import extra.view.IconFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;
import service.garrira.location.LocationManager;

/**
 * Home page
 *
 */

public class HomeFragment extends GarriraPullableFragment implements ViewPager.OnPageChangeListener, VerticalScrollView.TouchListener,
        VerticalScrollView.ScrollListener, PullableViewGroup.PullListener, InvestListPresenter.Callback , FinanceListHorizontalScrollView.ScrollListener, MarqueeView.OnShowNextListener, MarqueeHomeAdapter.MarqueeCallback, HomeTabListener {
    //head

    private LinearLayout titleBar;
    /**
     * Title-bar views, all bound in ensureUI. updateLoginState shows loginLayout for logged-out
     * users and loginContainer plus messageContainer for logged-in users; loginContainer's click
     * opens the calendar route.
     */
    private TextView loginIcon;
    private LinearLayout loginLayout;
    private LinearLayout loginSubLayout;
    private TextView loginText;
    private RelativeLayout loginContainer;
    private TextView calendarIcon;
    private TextView calendarDot;
    private RelativeLayout messageContainer;
    private TextView messageIcon;
    private TextView messageDot;
    private TextView messageNum;
    /**
     * Set in ensureUI to screen width × 0.378125, so a 1080 px wide screen gives 408 px. It sizes
     * the banner, sets the scroll distance over which the title bar fades in, and sizes the
     * network-error placeholder image.
     */
    private int bannerHeight;
    //end


    private ExposureTracker exposureTracker;
    /**
     * Fills fastInvestLayout in loadSpecialList and reports item clicks back through
     * onSpecialItemClick. onBackToTarget also checks it for non-null as a sign that ensureUI has
     * run.
     */
    private InvestListPresenter specialAdapter;
    private AutoScrollBanner bannerView;
    private LinearLayout advImageLayout;
    private LinearLayout advContainer;
    private View networkErrorView;
    private MarqueeView marqueeView;
    private LinearLayout marqueeLayout;
    private MarqueeHomeAdapter marqueeAdapter;
    /**
     * The list handed to the banner. It is either the presenter's advertisementList or a one-entry
     * placeholder built in loadBanner.
     */
    private List<HomeJsonDataModel.AdvertisementEntity> advertisements;
    private VerticalScrollView scrollView;
    private RelativeLayout list1Layout;
    private RelativeLayout list2Layout;
    private LinearLayout part1Layout;
    private LinearLayout fastInvestLayout;
    private FinanceListHorizontalScrollView horizontalScroll;
    private RelativeLayout list3Layout;
    private LinearLayout part3Layout;
    private LinearLayout marketingArea;

    private ViewGroup rootView;
    /**
     * Set in openAccountPage when a logged-out user taps the login area. loginStateListener reads
     * it to decide whether to show the authorization popup, then clears it.
     */
    private boolean pendingAccountJump;
    private View alertLine;
    /**
     * Tracks whether alertLine is currently shown, so updateAlert only calls hideAlert when there
     * is something to hide.
     */
    private boolean hasAlert;
    /**
     * Created lazily in showAuthorizationPopup and set back to null after each dismiss in this
     * class, so the next show starts from the null branch.
     */
    private PopupWindow authorizationPopup;
    private HomePresenter homeController;
    private HomeMarketingAreaAdapter featureListAdapter;

    /**
     * Bus handler for "onLoginStateChanged" that acts only on logout events (fromLogin false). It
     * checks that the activity is still alive both before and after a 200 ms delay, and reports
     * "before" or "after" depending on which check fails.
     */
    private BusTarget busTarget = new BusTarget() {
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(final boolean fromLogin) {
            if (!fromLogin) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    reportLoginBus("before");//上报登出
                    return;
                }
                // The second activity check is needed because the activity can finish during the
                // 200 ms wait; after that, the title bar and recommend list are redrawn for the
                // logged-out state.
                postRunable(new Runnable() {
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            reportLoginBus("after");//上报登出
                            return;
                        }
                        updateLoginState();
                        loadRecommendList();
                    }
                }, 200);
            }
        }
    };

    /**
     * Sends a "loginBus" event tagged with when the activity was found gone. Any exception is
     * swallowed so tracking can never break the bus callback.
     */
    private void reportLoginBus(String when) {
        try {
            Map<String, Object> trackParams = new HashMap<String, Object>();
            trackParams.put("when", when);
            EventTracker.trackEvent("home", "loginBus", trackParams);
        } catch (Exception e) {

        }
    }

    /**
     * Every login result redraws the title bar and recommend list. Only resultCode 1 also reloads
     * home data and, if the user started login from the title bar, shows the authorization popup.
     * pendingAccountJump is cleared after any result, so a failed or cancelled login does not
     * leave it set for the next one.
     */
    private LoginStateListener loginStateListener = new LoginStateListener() {
        @Override
        public void onLoginResult(LoginResult loginResult) {
            updateLoginState();
            loadRecommendList();
            switch (loginResult.resultCode) {
                case 1:
                    requestHomeData(false);
                    if (pendingAccountJump) {
                        showAuthorizationPopup();
                    }
                    break;
                default:
                    break;
            }
            pendingAccountJump = false;
        }

        public String getListenerTag() {
            return HomeFragment.class.getName();
        }
    };

    /**
     * Both start at Integer.MIN_VALUE, which no real scroll offset matches. The first
     * scrollChecker run therefore never counts as settled and always schedules at least one more
     * check.
     */
    int lastScrollY = Integer.MIN_VALUE;
    int lastScrollX = Integer.MIN_VALUE;

    /**
     * Polls until both scroll views stop moving, then checks exposure; the marquee only runs while idle.
     */
    private Runnable scrollChecker = new Runnable() {
        // Example: onTouchUp posts this check 300 ms later. The run reads y=800 against the stored
        // 600, so the marquee stops and the check is reposted. The next run reads 800 again, so
        // the marquee starts if it has more than one child, and if x is also unchanged the
        // exposure check runs and polling ends.
        @Override
        public void run() {
            int scrollY = scrollView.getScrollY();
            if (scrollY == lastScrollY && marqueeView.getChildCount() > 1) {
                marqueeView.start();
            } else {
                marqueeView.stop();
            }
            int scrollX = horizontalScroll.getScrollX();
            // Exposure needs both axes settled and a built tracker. While exposureTracker is null,
            // this else branch keeps rescheduling every 300 ms.
            if (scrollX == lastScrollX && scrollY == lastScrollY && exposureTracker != null) {
                exposureTracker.checkExposure();
            } else {
                postRunable(HomeFragment.this.scrollChecker, 300);
            }
            lastScrollX = scrollX;
            lastScrollY = scrollY;
        }
    };

    /**
     * Registers the login listener, builds the presenter, loads cached data into it, builds the
     * feature adapter and registers the bus target, in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerChannel(LoginConstants.loginType, loginStateListener);
        initController();
        // Seeding from the caches before ensureUI lets loadAllModules draw cached content at once
        // instead of empty sections.
        getHomeController().homeData = HomeCacheManager.getInstance().getHomeData();
        getHomeController().threeTreeData = ThreeTreeCacheManager.getInstance().getTreeData();
        // Created after initController because the adapter takes the presenter instance, and
        // initController replaces that instance.
        featureListAdapter = new HomeMarketingAreaAdapter(getActivity(), getHomeController());
        EventBus2.getInstance().registerTarget(busTarget);
    }

    /**
     * Setting the banner to the automatic scrolling state or not
     */
    private void setBannerScrolling(boolean isScoll) {
        if (bannerView != null) {
            bannerView.setAutoScrolling(isScoll);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner auto-scroll stops while paused; onViewAppear turns it back on.
        setBannerScrolling(false);
    }

    private void updateStatusBarPadding() {
        // Top padding equals the status bar height only on API 23+ when the window is full-screen;
        // otherwise it is 0. This keeps the title bar's content below the status bar when the
        // layout draws under it.
        int padding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && StatusBars.isFullScreen(getActivity().getWindow()) ? AppStateCache.getInstance().getStatusBarHeight() : 0;
        titleBar.setPadding(0, padding, 0, 0);
    }

    /**
     * Bottom padding of the scroll content is 20 dp by default. It becomes 50 dp when the user is
     * logged in and AnyDoorHelper.isFinanceUser is true, or logged out and
     * AnyDoorHelper.isLoggedIn is true, unless AnyDoorHelper is initialised and PAAnydoor has no
     * view. At density 3 this is 60 px versus 150 px.
     */
    private void updateBottomPadding() {
        if (scrollView == null || scrollView.getChildCount() == 0) return;
        View child = scrollView.getChildAt(0);
        int currentPadding = child.getPaddingBottom();
        int newPadding = DensityUtil.dp2px(getActivity(), 20);
        // && binds tighter than ||, so this reads as (logged in and isFinanceUser) or (logged out
        // and isLoggedIn).
        if (GarriraApplication.user.isLogin() && AnyDoorHelper.isFinanceUser || !GarriraApplication.user.isLogin() && AnyDoorHelper.isLoggedIn) {
            if (AnyDoorHelper.isInitialized && PAAnydoor.getInstance().getAnydoorView() == null) {
                newPadding = DensityUtil.dp2px(getActivity(), 20);
            } else {
                newPadding = DensityUtil.dp2px(getActivity(), 50);
            }
        }
        // Padding is set only when it changes, which avoids a needless relayout on every
        // appearance.
        if (currentPadding != newPadding) {
            child.setPadding(0, 0, 0, newPadding);
        }
    }

    @Override
    public void onDestroy() {
        // The bus target is removed before super.onDestroy so no logout callback is delivered to a
        // destroyed fragment; the back-stack report is sent on the way out.
        EventBus2.getInstance().unregister(busTarget);
        reportHomeDestroy();
        super.onDestroy();
    }

    /**
     * Lazily builds the presenter, so callers never need a null check. Each initController call
     * replaces the presenter and with it any homeData already loaded.
     */
    private HomePresenter getHomeController() {
        if (homeController == null) {
            initController();
        }
        return homeController;
    }

    /** Asks again for the unread message count; the badge follows (AppFacade/updateMessageCenterData). */
    public void requestUnReadMessages() {
        getHomeController().requestUnReadMessages();
    }

    private void initController() {
        // The presenter receives this fragment and the current activity; getActivity() is only
        // non-null once the fragment is attached.
        homeController = new HomePresenter(getActivity(), this);
    }

    /**
     * Sends one "homeDestory" event whose info string lists each back-stack entry on its own line.
     * Any exception is swallowed so destroy always continues.
     */
    private void reportHomeDestroy() {
        try {
            Map<String, Object> trackParams = new HashMap<String, Object>();
            StringBuilder builder = new StringBuilder();
            if (BackStackManager.getBackStack() != null) {
                for (WeakReference<BackTagHost> stackInfo : BackStackManager.getBackStack()) {
                    builder.append(stackInfo.toString());
                    builder.append("\n");
                }
            }
            trackParams.put("info", "activity stack =  "+builder.toString());
            EventTracker.trackEvent("home", "homeDestory", trackParams);
        } catch (Exception e) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding is handled here: the banner stops, the three home guides are dismissed by
        // key, the authorization popup is dismissed and dropped, and the home notice is removed
        // from the decor view's frame layout.
        if (hidden) {
            setBannerScrolling(false);
            GuideManager.getInstance().dismiss("show_home_guide");
            GuideManager.getInstance().dismiss("HomeFreshGuideFirstKey");
            GuideManager.getInstance().dismiss("HomeFreshGuideSecondKey");
            if (authorizationPopup != null && authorizationPopup.isShowing()) {
                authorizationPopup.dismiss();
                authorizationPopup = null;
            }
            HomeNoticeManager.getInstance().hide(ViewUtils.findAncestorFrameLayout(getActivity().getWindow().getDecorView(), 20));
        }
    }

    @Override
    public void onViewAppear() {
        setBannerScrolling(true);
        refreshTitle();
        updateLoginText();
        updateBottomPadding();
        // A stored BackHomeTime of 0 means none was recorded, so both the location request and the
        // stale-data check are skipped.
        long backHomeTime = SharedPrefsHelper.getInstance().getLong2("BackHomeTime",0l);
        if (backHomeTime!=0){
            LocationManager.getInstance().requestLocation(false);
            // Whole minutes since BackHomeTime. For example, 2,700,000 ms gives 45, which is above
            // 30 and triggers a reload; exactly 30 minutes does not.
            long billmin = (System.currentTimeMillis()-backHomeTime)/1000/60;
            if (billmin>30){
                requestHomeData(false);
            }
        }
        if (GarriraApplication.user.isLogin()) {
            // Called on every appearance for logged-in users; showAuthorizationPopup itself limits
            // the popup to users with incomplete verification who have not seen it yet.
            showAuthorizationPopup();
        }
        getHomeController().requestThreeTreeData(false);
        getHomeController().requestNoticeData();
        updateExposureTracker();
        // Because updateExposureTracker can leave the tracker null, the delayed check runs 150 ms
        // later and is guarded by a null check.
        postRunable(new Runnable() {
            @Override
            public void run() {
                if (exposureTracker != null) {
                    exposureTracker.checkExposure();
                }
            }
        }, 150);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        LayoutInflater inflaterTmp = getActivity().getLayoutInflater();
        specialAdapter = new InvestListPresenter(getActivity(), this);
        rootView = (ViewGroup) inflaterTmp.inflate(R.layout.home_fragment, null);
        marqueeView = (MarqueeView) rootView.findViewById(R.id.marqueeview);
        marqueeLayout = (LinearLayout) rootView.findViewById(R.id.marquee_ll);
        marqueeView.setOnShowNextListener(this);
        marqueeAdapter = new MarqueeHomeAdapter(null, null, getActivity(), this);
        // Only pulls from the start trigger a refresh, and they request with needWait true so
        // three-tree data is reloaded as well; other modes are ignored.
        this.setRefreshMode(1);
        this.pullableViewGroup.setmPullListener(this);
        this.pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        requestHomeData(true);
                        break;
                }
            }
        });
        this.scrollView = (VerticalScrollView) rootView.findViewById(R.id.vertical_scroll);
        this.scrollView.setOnScrollListener(this);
        this.scrollView.setOnKeyUpDownListener(this);
        // The base fragment's title view is hidden; the custom titleBar from this layout is used
        // instead.
        titleView.setVisibility(View.GONE);
        this.titleBar = (LinearLayout) rootView.findViewById(R.id.home_titl_view);
        this.loginIcon = (TextView) rootView.findViewById(R.id.home_title_login_iconfont);
        this.loginLayout = (LinearLayout) rootView.findViewById(R.id.home_title_login_ll);
        this.loginSubLayout = (LinearLayout) rootView.findViewById(R.id.home_title_login_subll);
        this.loginText = (TextView) rootView.findViewById(R.id.home_title_login);
        this.loginContainer = (RelativeLayout) rootView.findViewById(R.id.home_title_login_rl);
        this.calendarIcon = (TextView) rootView.findViewById(R.id.home_title_calendar);
        this.calendarDot = (TextView) rootView.findViewById(R.id.home_title_calendar_dot);
        this.messageContainer = (RelativeLayout) rootView.findViewById(R.id.home_title_message_rl);
        this.messageIcon = (TextView) rootView.findViewById(R.id.home_title_message);
        this.messageDot = (TextView) rootView.findViewById(R.id.home_title_message_dot);
        this.messageNum = (TextView) rootView.findViewById(R.id.home_title_message_num);
        titleBar.setVisibility(View.VISIBLE);
        initTitleBar();
        this.advImageLayout = (LinearLayout) rootView.findViewById(R.id.adv_image_layout);
        this.advContainer = (LinearLayout) rootView.findViewById(R.id.adv_ll_continer);
        this.marketingArea = (LinearLayout) rootView.findViewById(R.id.marketing_area);
        bannerView = (AutoScrollBanner) rootView.findViewById(R.id.layout_advertise);
        // For example, a screen width of 720 gives (int) 272.25 = 272 px of banner height.
        bannerHeight = (int) (AppStateCache.getInstance().getScreenWidth() * 0.378125f);
        bannerView.setBannerHeight(bannerHeight);
        bannerView.setPageListener(this);
        list1Layout = (RelativeLayout) rootView.findViewById(R.id.list_layout_1);
        list2Layout = (RelativeLayout) rootView.findViewById(R.id.list_layout_2);
        part1Layout = (LinearLayout) rootView.findViewById(R.id.list_part1);
        fastInvestLayout = (LinearLayout) rootView.findViewById(R.id.fastInvestLayout);
        horizontalScroll = (FinanceListHorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        horizontalScroll.setOnScrollListener(this);
        list3Layout = (RelativeLayout) rootView.findViewById(R.id.list_layout_3);
        part3Layout = (LinearLayout) rootView.findViewById(R.id.list_part3);
        alertLine = rootView.findViewById(R.id.alert_line);
        // Draws every section from whatever the presenter holds, which right after onCreate is the
        // cached data.
        loadAllModules();

        Bundle args = getArguments();
        // A launch that came from a click, with a gesture password set, refreshes with needWait
        // true; every other start uses false.
        if (args != null && args.getBoolean("extra_key_launch_click", false) && GestureLockChecker.hasGesturePassword()) {
            requestHomeData(true);
        } else {
            requestHomeData(false);
        }
        // A minimum height of one screen keeps the content at least full-screen even when few
        // sections are shown.
        rootView.setMinimumHeight(AppStateCache.getInstance().getScreenHeight());
        container.addView(rootView);
        updateStatusBarPadding();
    }

    private void updateLoginText() {
        // Shows the shorter "login" label when a session exists, and the "login/register" label
        // otherwise.
        if (LoginNavigator.hasLoginSession()) {
            loginText.setText("登录");
        } else {
            loginText.setText("登录/注册");
        }
    }

    public void updateAlert(final List<ConfirmMessageModel.DataEntity> dataList, String displayMessage) {
        // A non-empty list shows the alert; a null or empty list hides it, but only if one is
        // currently shown.
        if (dataList != null && dataList.size() > 0) {
            showAlert(dataList, displayMessage);
        } else {
            if (hasAlert) {
                hideAlert();
            }
        }
    }

    public void showAlert(final List<ConfirmMessageModel.DataEntity> dataList, String displayMessage) {
        // Does nothing before ensureUI has bound alertLine. displayMessage must not be null when
        // the list is non-empty, because indexOf is called on it.
        if (dataList == null || dataList.size() == 0 || this.alertLine == null) return;
        hasAlert = true;
        TextView alertTextView = (TextView) rootView.findViewById(R.id.alert_text);
        // The text between the first two '$' is coloured. For "Please $confirm$ now", text1 is
        // "Please ", text2 is "confirm" and text3 is " now", so the span covers characters 7 to
        // 14. With fewer than two '$' the message is shown as-is, and any text after a third '$'
        // stays literal.
        int index1 = displayMessage.indexOf("$");
        if (index1 != -1) {
            int index2 = displayMessage.indexOf("$", index1 + 1);
            if (index2 != -1) {
                String text1 = displayMessage.substring(0, index1);
                String text2 = displayMessage.substring(index1 + 1, index2);
                String text3 = "";
                // When the second '$' is the last character, nothing follows it and text3 stays
                // empty.
                if (index2 < displayMessage.length() - 1) {
                    text3 = displayMessage.substring(index2 + 1);
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(text1 + text2 + text3);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_weak_3)),
                        text1.length(), text1.length() + text2.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                alertTextView.setText(ssb);
            } else {
                alertTextView.setText(displayMessage);
            }
        } else {
            alertTextView.setText(displayMessage);
        }

        // Both click handlers capture this dataList, so a tap hides the alert and saves the
        // confirm status of exactly the entries that were shown. The main tap also reports the
        // click and opens RootControllerActivity, but only for logged-in users.
        this.alertLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                hideAlert();
                getHomeController().saveConfirmStatus(dataList);
                if (GarriraApplication.user.isLogin()) {
                    getHomeController().reportClick("home", "continueinvest_my_kyc");
                    JumpRouter.with(getActivity()).start(RootControllerActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        IconFontTextView closeButton = (IconFontTextView) rootView.findViewById(R.id.alert_close);
        // Closing reports the close action before hiding and saving, and never navigates.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                getHomeController().reportClick("home", "continueinvest_my_kyc_down");
                hideAlert();
                getHomeController().saveConfirmStatus(dataList);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        this.alertLine.setVisibility(View.VISIBLE);
    }

    public void hideAlert() {
        if (this.alertLine != null) {
            hasAlert = false;
            this.alertLine.setVisibility(View.GONE);
        }
    }

    public void loadAllModules() {
        // Each call empties and refills its own container from the presenter's current data. Both
        // the special list and the quick entries are drawn here; switchSectionLayout later keeps
        // only one of them.
        loadBanner();
        loadFeatureList();
        loadRecommendList();
        loadSpecialList();
        loadQuickEntries();
        loadMarquee();
        loadTaskBanner();
    }

    public void refreshAdAndTask(boolean needWait) {
        // Reloads the marquee and task banner only when needWait is true; a false call does
        // nothing.
        if (needWait) {
            loadMarquee();
            loadTaskBanner();
        }
    }

    public void onDataLoaded(boolean success, String template, String bannerStrategyCode, String featureList, String recommendName, int templateType) {
        // The string arguments act as switches: template "1" reloads the banner, featureList "1"
        // reloads the feature area, and recommendName chooses between the recommend list, the
        // special/quick section, or both. On failure the network error view is shown and the
        // sections keep their current content.
        if (success) {
            hideNetworkError();
            refreshTitle();
            if ("1".equals(template)) {
                loadBanner();
            }
            if ("1".equals(featureList)) {
                loadFeatureList();
            }
            if ("ALL".equals(recommendName)) {
                loadRecommendList();
                switchSectionLayout(templateType);
            } else if ("WEEK_RECOMMAND".equals(recommendName)) {
                loadRecommendList();
            } else if ("SPECIAL_RECOMMEND".equals(recommendName)) {
                switchSectionLayout(templateType);
            }

            //update confirm info
            getHomeController().requestConfirmMessages();
            updateCalendarDot();
            updateExposureTracker();
            // The exposure tracker was just rebuilt against the redrawn views; the check itself
            // runs 150 ms later with a null guard.
            postRunable(new Runnable() {
                @Override
                public void run() {
                    if (exposureTracker != null) {
                        exposureTracker.checkExposure();
                    }
                }
            }, 150);
        } else {
            showNetworkError();
        }
    }

    private void switchSectionLayout(int templateType) {
        // Template 1 shows the special list (list2) and empties the quick entries (list3); any
        // other value does the reverse. For example, templateType 2 draws the quick entries and
        // clears fastInvestLayout.
        if (templateType == 1) {
            loadSpecialList();
            part3Layout.removeAllViews();
            list3Layout.setVisibility(View.GONE);
            list2Layout.setVisibility(View.VISIBLE);
        } else {
            loadQuickEntries();
            fastInvestLayout.removeAllViews();
            list2Layout.setVisibility(View.GONE);
            list3Layout.setVisibility(View.VISIBLE);
        }
    }

    public void loadMarquee() {
        // Removes the old items first so entries are not duplicated. The section is shown only
        // when taskAndAward exists and the adapter actually adds at least one child.
        if (marqueeView != null) {
            marqueeView.removeAllViews();
        }
        if (null != getHomeController().threeTreeData
                && null != getHomeController().threeTreeData.taskAndAward) {
            marqueeLayout.setVisibility(View.VISIBLE);
            marqueeAdapter.setMarqueeData(getHomeController().threeTreeData.taskAndAward, marqueeView, getActivity());
            if (marqueeView.getChildCount() == 0) {
                marqueeLayout.setVisibility(View.GONE);
            }
        } else {
            marqueeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Request home data
     */
    public void requestHomeData(boolean needWait) {
        // Always asks the presenter to refresh and requests notice data. Three-tree data is
        // fetched here only when needWait is true; otherwise onViewAppear requests it.
        getHomeController().refresh(needWait);
        if (needWait) {
            getHomeController().requestThreeTreeData(needWait);
        }
        getHomeController().requestNoticeData();
    }

    public void finishRefresh4() {
        // Ends the pull-to-refresh indicator started by the PULL_FROM_START refresh.
        this.pullableViewGroup.onRefreshComplete();
    }

    /**
     * A ColorStateList uses the first state set that matches, so order decides the colour. Pressed
     * and enabled gives pressed; enabled and focused gives focused; enabled alone gives normal;
     * focused gives focused; window-focused gives unable; the empty set catches the rest and gives
     * normal. initTitleBar passes (up, down, down, up), so only pressed or focused states use the
     * down colour.
     */
    public ColorStateList createTextColorStateList(int normal, int pressed,
                                               int focused, int unable) {
        int[] colors = new int[] { pressed, focused, normal, focused, unable,
                normal };
        int[][] states = new int[6][];
        states[0] = new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled };
        states[1] = new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused };
        states[2] = new int[] { android.R.attr.state_enabled };
        states[3] = new int[] { android.R.attr.state_focused };
        states[4] = new int[] { android.R.attr.state_window_focused };
        states[5] = new int[] {};
        return new ColorStateList(states, colors);
    }

    /**
     * 根据登录状态刷新标题栏
     */
    private void updateLoginState() {
        // Bus or login callbacks can arrive before ensureUI has bound the views, so the method
        // returns quietly until they exist.
        if (loginLayout == null || messageContainer == null || calendarIcon == null) {
            return;
        }
        if (!GarriraApplication.user.isLogin()) {
            loginLayout.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.GONE);
            // messageContainer was hidden just above, so updateMessageBadge returns at its first
            // check and hides both badges without clearing the presenter's unReadMessage.
            updateMessageBadge(true);
            hideCalendarDot();
        } else {
            loginLayout.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.VISIBLE);
            updateMessageBadge(false);
            updateCalendarDot();
        }
    }

    public void updateCalendarDot() {
        // The dot shows only when the calendar icon is visible and the presenter's
        // collectionCalendar.hasCollection equals "1"; any missing link in the chain hides it.
        if (calendarIcon.getVisibility() == View.VISIBLE &&
                getHomeController().homeData != null &&
                getHomeController().homeData.collectionCalendar != null &&
                getHomeController().homeData.collectionCalendar.hasCollection != null) {
            calendarDot.setVisibility("1".equals(getHomeController().homeData.collectionCalendar.hasCollection) ? View.VISIBLE : View.GONE);
        } else {
            calendarDot.setVisibility(View.GONE);
        }
    }

    public void hideCalendarDot() {
        // Clearing collectionCalendar keeps updateCalendarDot from showing the dot again until new
        // home data supplies it.
        calendarDot.setVisibility(View.GONE);
        if (getHomeController().homeData != null) {
            getHomeController().homeData.collectionCalendar = null;
        }
    }

    /**
     *  未读消息计数，超过2位数后显示为99+
     */
    public String formatBadgeCount(int count) {
        // 99 gives "99", 100 gives "99+", and zero or negative counts are printed as they are.
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public void updateMessageBadge(boolean hide) {
        // With the message area hidden or no unread data loaded, both badges are hidden and the
        // stored count is left untouched.
        if (messageContainer.getVisibility() != View.VISIBLE || getHomeController().unReadMessage == null) {
            messageDot.setVisibility(View.GONE);
            messageNum.setVisibility(View.GONE);
            return;
        }

        // hide=true also drops the presenter's unReadMessage, so later calls fall into the early
        // return until the presenter loads the count again.
        if (hide) {
            getHomeController().unReadMessage = null;
            messageDot.setVisibility(View.GONE);
            messageNum.setVisibility(View.GONE);
        } else if (getHomeController().unReadMessage.count > 0) {
            messageDot.setVisibility(View.GONE);
            messageNum.setVisibility(View.VISIBLE);
            String countStr = formatBadgeCount(getHomeController().unReadMessage.count);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dipToPx(12));
            TextPaint paint = new TextPaint();
            paint.setTextSize(DensityUtil.dipToPx(10));
            // The badge is at least 12 dp wide, and its left margin is chosen so its centre sits
            // at 30 dp. At density 3, text measuring 15 px gives 15 + 12 = 27 px, which is raised
            // to 36 px, so the margin is 90 − 18 = 72 px.
            int textWidth = (int) paint.measureText(countStr)+ DensityUtil.dipToPx(4);
            if (textWidth <= DensityUtil.dipToPx(12)) {
                textWidth = DensityUtil.dipToPx(12);
            }
            params.leftMargin = DensityUtil.dipToPx(30) - textWidth /2;
            messageNum.setMinWidth(DensityUtil.dipToPx(12));
            messageNum.setLayoutParams(params);
            messageNum.setText(countStr);
            messageNum.invalidate();
        } else if (getHomeController().unReadMessage.count == 0) {
            messageDot.setVisibility(View.VISIBLE);
            messageNum.setVisibility(View.GONE);
        } else {
            messageDot.setVisibility(View.GONE);
            messageNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullStarted() {
        // The title bar is hidden while the pull gesture is active and shown again, with login
        // state redrawn, once it ends.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onPullFinished() {
        titleBar.setVisibility(View.VISIBLE);
        refreshTitle();
    }

    private void initTitleBar() {
        // The three title icons are icon-font glyphs, so they need the app's icon typeface to
        // render.
        loginIcon.setTypeface(GlobalApp.iconFont);
        messageIcon.setTypeface(GlobalApp.iconFont);
        calendarIcon.setTypeface(GlobalApp.iconFont);
        this.loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openAccountPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The dot is cleared before navigating, so the calendar shows no dot when the user
                // comes back.
                hideCalendarDot();
                EventTracker.trackAction("category", "address", "url_point", null, getHomeController().buildTrackParams("calendar", null, null, null, null, null));
                JumpRouter.open(getActivity(), "garrira://calendar");
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                EventTracker.trackAction("category", "", "", null, getHomeController().buildTrackParams("msg_tab", null, null, null, null, null));
                getHomeController().openMessageCenter();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Sets the initial title-bar visibility for the current login state before any callback
        // arrives.
        updateLoginState();
        int upColor = getResources().getColor(R.color.bg_main_color6);
        int downdColor = getResources().getColor(R.color.text_main_color3);
        ColorStateList rightTextColor = createTextColorStateList(upColor, downdColor, downdColor, upColor);
        titleView.setRightTextColor(rightTextColor);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openAccountPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollView.getScrollY() > 0) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // The title bar starts fully transparent; onScrolled2 raises its background alpha as the
        // page scrolls past the banner.
        titleBar.setBackgroundColor(getResources().getColor(R.color.color_title_bar));
        titleBar.getBackground().setAlpha(0);
        // Once the page is scrolled, the parent is asked not to intercept touches on the bar.
        // Returning true on ACTION_DOWN makes the bar take the whole gesture, so taps on it do not
        // reach the content below.
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollView.getScrollY() > 0) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                }
                return false;
            }
        });
    }

    private void openAccountPage() {
        // Acts only for logged-out users. It sets pendingAccountJump so that a successful login in
        // the listener then offers the authorization popup, and opens the login page with two
        // flags in its arguments.
        if (!GarriraApplication.user.isLogin()) {
            pendingAccountJump = true;
            EventTracker.trackAction("category", "address", "url_point", null, getHomeController().buildTrackParams("land", null, null, null, null, null));
            Bundle args = new Bundle();
            args.putBoolean("isAccountTabClick", true);
            args.putBoolean("SkipIntoNewInvestor", true);
            LoginNavigator.openLoginPage(getActivity(), args);
        }
    }

    private void clearBanner() {
        if (bannerView != null) {
            bannerView.clearAdapter();
        }
        if (advertisements != null) {
            advertisements.clear();
        }
    }

    @Override
    public String getScreenName() {
        return "home";
    }

    public void loadBanner() {
        // When the presenter has no ads, one empty AdvertisementEntity is added so the banner
        // still shows a single page; createView then finds no showUrl and displays the default
        // image.
        clearBanner();
        if (getHomeController().homeData != null && getHomeController().homeData.advertisementList != null) {
            advertisements = getHomeController().homeData.advertisementList;
        }
        if (advertisements == null || advertisements.size() == 0) {
            advertisements = new ArrayList();
            HomeJsonDataModel.AdvertisementEntity advertisement = new HomeJsonDataModel.AdvertisementEntity();
            advertisements.add(advertisement);
        }

        bannerView.loadBanner(getActivity(), advertisements, adClickListener);

    }

    public void loadTaskBanner() {
        // Hides the task banner area when there is no homeTaskModel, or when the presenter cannot
        // build a view for it.
        if (getHomeController().threeTreeData == null || getHomeController().threeTreeData.homeTaskModel == null) {
            advImageLayout.setVisibility(View.GONE);
            return;
        }
        advContainer.removeAllViews();
        HomeThreeTreeDataModel.SpecialActivitiesEntity taskBanner = getHomeController().threeTreeData.homeTaskModel;
        if (taskBanner != null) {
            advImageLayout.setVisibility(View.VISIBLE);
            View view = getHomeController().createActivityView(taskBanner);
            if (view != null) {
                String adNo = "";
                String treeTaskNo = null;
                String trackType;
                // Type "0" is tracked as an ad carrying adNo; any other type is tracked as a
                // three-tree task, reusing the same adNo field as treeTaskNo.
                if ("0".equals(taskBanner.type)) {
                    trackType = "ad";
                    adNo = taskBanner.adNo;
                } else {
                    trackType = "threetreetask";
                    treeTaskNo = taskBanner.adNo;
                }
                // The click tag on the view is read by adClickListener. The copy stored under
                // R.id.log_point on advContainer goes with the container that
                // updateExposureTracker hands to createTagClickListener.
                view.setTag(getHomeController().buildFullTrackParams("banner2", null, taskBanner.scheamUrl, taskBanner.bgPath, null, adNo, -1, 1, treeTaskNo, null, trackType, null));
                view.setOnClickListener(adClickListener);
                advContainer.addView(view);
                advContainer.setTag(R.id.log_point, getHomeController().buildFullTrackParams("banner2", null, taskBanner.scheamUrl, taskBanner.bgPath, null, adNo, -1, 1, treeTaskNo, null, trackType, null));
            } else {
                advImageLayout.setVisibility(View.GONE);
            }
        } else {
            advImageLayout.setVisibility(View.GONE);
        }
    }

    public void loadFeatureList() {
        // Always cleared first. The area is shown only when a templateType exists and the adapter
        // reports enough data; every other path hides it and clears the adapter's items.
        marketingArea.removeAllViews();
        HomeJsonDataModel homeJsonDataModel = getHomeController().homeData;
        if (homeJsonDataModel != null) {
            HomeJsonDataModel.FeatureListEntity entity = homeJsonDataModel.featureList;
            if (entity == null ||
                    StringUtils.isEmpty(entity.templateType)) {
                marketingArea.setVisibility(View.GONE);
                featureListAdapter.clearItems();
            } else {
                // templateType must be a decimal integer string; anything else makes
                // Integer.parseInt throw NumberFormatException.
                int templateType = Integer.parseInt(entity.templateType);
                View view = featureListAdapter.inflateArea(templateType);
                if (featureListAdapter.hasEnoughData(entity.data)) {
                    // The area is framed by two 1-pixel divider views, one above and one below the
                    // adapter's view.
                    View lableview = new View(getActivity());
                    lableview.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    marketingArea.addView(lableview, layoutParams);
                    featureListAdapter.bindData(entity.data);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marketingArea.addView(view, lp);
                    View lableview2 = new View(getActivity());
                    lableview2.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    marketingArea.addView(lableview2, layoutParams1);
                    marketingArea.setVisibility(View.VISIBLE);
                } else {
                    marketingArea.setVisibility(View.GONE);
                    featureListAdapter.clearItems();
                }
            }
        } else {
            marketingArea.setVisibility(View.GONE);
            featureListAdapter.clearItems();
        }
    }

    public void loadRecommendList() {
        // Returns before ensureUI, because the bus and login callbacks can call it that early.
        if (part1Layout == null) {
            return;
        }
        part1Layout.removeAllViews();
        if (getHomeController() != null && getHomeController().homeData != null &&
                getHomeController().homeData.recommendData != null &&
                getHomeController().homeData.recommendData.recommend != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0, length = getHomeController().homeData.recommendData.recommend.size(); i < length; i++) {
                HomeJsonDataModel.RecommendDataEntity.RecommendEntity recommendEntity = getHomeController().homeData.recommendData.recommend.get(i);
                // Non-IMAGE entries become product views, and entries the presenter cannot build
                // (null) are skipped. IMAGE entries without an imagePath are skipped by the
                // continue below.
                if (!"IMAGE".equals(recommendEntity.contentType)) {
                    View view = getHomeController().createProductView(recommendEntity.productInfoGson, i);
                    if (view != null) {
                        part1Layout.addView(view, layoutParams);
                    }
                } else {
                    //静态图片
                    if (recommendEntity.content == null || StringUtils.isEmpty(recommendEntity.content.imagePath)) {
                        continue;
                    }
                    View lableview = new View(getActivity());
                    lableview.setBackgroundColor(getResources().getColor(R.color.color_weak_1));
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    part1Layout.addView(lableview, layoutParams2);

                    //图片控件，高度按图片宽高比计算
                    SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
                    // The click tag goes on the image view, and a matching copy under
                    // R.id.log_point goes on the wrapping frame for exposure tracking; the loop
                    // index becomes the position string.
                    imageView.setTag(getHomeController().buildIndexedTrackParams("select", String.valueOf(i), recommendEntity.content.link, recommendEntity.content.imagePath, null, null, 0));
                    // The default height is width × 200/640, so 1080 gives 337. When the content
                    // gives both sizes, the height follows their ratio instead; for example
                    // 750×300 at width 1080 gives 1080 × 300 / 750 = 432.
                    int imageHeight = (int) (AppStateCache.getInstance().getScreenWidth() * 200.0 / 640.0);
                    if (recommendEntity.content.width > 0 && recommendEntity.content.height > 0) {
                        imageHeight = (int) (AppStateCache.getInstance().getScreenWidth() * recommendEntity.content.height / recommendEntity.content.width);
                    }
                    ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
                    FrameLayout homeImageFrameLayout = new FrameLayout(getActivity());
                    homeImageFrameLayout.setLayoutParams(imageViewLayoutParams);

                    //添加默认图，放在imageView之下，相当于占位图
                    ImageView defaultImageView = new ImageView(getActivity());
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageParams.gravity = Gravity.CENTER;
                    defaultImageView.setLayoutParams(imageParams);
                    defaultImageView.setImageResource(R.drawable.lu_empty_pic);
                    // The placeholder is added first, so it lies under the loaded image and shows
                    // only until the image draws over it.
                    homeImageFrameLayout.addView(defaultImageView);
                    homeImageFrameLayout.addView(imageView, imageViewLayoutParams);
                    homeImageFrameLayout.setTag(R.id.log_point, getHomeController().buildIndexedTrackParams("select", String.valueOf(i), recommendEntity.content.link, recommendEntity.content.imagePath, null, null, 0));

                    part1Layout.addView(homeImageFrameLayout, imageViewLayoutParams);
                    imageView.setOnClickListener(adClickListener);
                    ImageDisplayer.with(imageView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(recommendEntity.content.imagePath);
                }
            }

        }
        // The title is read only when rows were added, which can only happen after the data checks
        // above passed.
        if (part1Layout.getChildCount() == 0) {
            list1Layout.setVisibility(View.GONE);
        } else {
            list1Layout.setVisibility(View.VISIBLE);
            TextView title = (TextView) list1Layout.findViewById(R.id.title_text1);
            title.setText(getHomeController().homeData.recommendData.title);
        }
    }

    public void loadSpecialList() {
        // The section is filled by specialAdapter, and list2 stays visible only if that adapter
        // actually added children to fastInvestLayout.
        if (getHomeController() != null && getHomeController().homeData != null &&
                getHomeController().homeData.specialData != null &&
                getHomeController().homeData.specialData.special != null) {
            list2Layout.setVisibility(View.VISIBLE);
            specialAdapter.bindSpecialList(getHomeController().homeData.specialData.special, fastInvestLayout);
            if (fastInvestLayout.getChildCount() == 0) {
                list2Layout.setVisibility(View.GONE);
            } else {
                list2Layout.setVisibility(View.VISIBLE);
                TextView title = (TextView) list2Layout.findViewById(R.id.title_text);
                title.setText(getHomeController().homeData.specialData.title);
            }
        } else {
            fastInvestLayout.removeAllViews();
            list2Layout.setVisibility(View.GONE);
        }
    }

    public void loadQuickEntries() {
        // Builds one 72 dp row per special entry. Each row is tagged "quick" with its index and
        // link and uses the shared adClickListener, so taps follow the same URL rules as banner
        // taps.
        if (getHomeController() != null && getHomeController().homeData != null &&
                getHomeController().homeData.specialData != null &&
                getHomeController().homeData.specialData.special != null) {
            part3Layout.removeAllViews();
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getActivity(), 72));
            for (int i = 0, length = getHomeController().homeData.specialData.special.size(); i < length; i++) {
                View view = getHomeController().createFinanceItemView(i, true, false);
                if (view != null) {
                    part3Layout.addView(view, itemLayoutParams);
                    view.setTag(getHomeController().buildTrackParams("quick", String.valueOf(i), getHomeController().homeData.specialData.special.get(i).link, null, null, null));
                    view.setOnClickListener(adClickListener);
                }
            }
            if (part3Layout.getChildCount() == 0) {
                list3Layout.setVisibility(View.GONE);
            } else {
                list3Layout.setVisibility(View.VISIBLE);
                TextView title = (TextView) list3Layout.findViewById(R.id.title_text3);
                title.setText(getHomeController().homeData.specialData.title);
            }
        } else {
            part3Layout.removeAllViews();
            list3Layout.setVisibility(View.GONE);
        }
    }

    public void refreshTitle() {
        updateLoginState();
    }

    public void showNetworkError() {
        // The first call inflates the stub, which makes the inflated view visible, sets icon
        // typefaces and sizes the placeholder banner to bannerHeight. Later calls only make it
        // visible again. Tapping retries both the home and three-tree requests.
        if (this.networkErrorView == null) {
            this.networkErrorView = ((ViewStub) rootView.findViewById(R.id.layout_network_error)).inflate();
            ((TextView) rootView.findViewById(R.id.image)).setTypeface(GarriraApplication.iconFont);
            ((TextView) rootView.findViewById(R.id.icon)).setTypeface(GarriraApplication.iconFont);
            ((ImageView) rootView.findViewById(R.id.banner)).getLayoutParams().height = bannerHeight;
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    requestHomeData(false);
                    getHomeController().requestThreeTreeData(false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            this.networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNetworkError() {
        if (this.networkErrorView != null) {
            this.networkErrorView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onScrolled2(int scrollTop, int slop) {
        // The title bar fades in over the banner height minus its own height. Example: 408 − 120 =
        // 288, so a scrollTop of 144 gives 144 × 255 / 288 = 127, and the alpha is clamped to
        // 0–255.
        int distance = bannerHeight - titleBar.getHeight();
        if (distance > 0) {
            int alphaTmp = scrollTop * 255;
            int alpha = Math.max(0, Math.min(alphaTmp / distance, 255));
            titleBar.getBackground().setAlpha(alpha);
        } else {
            titleBar.getBackground().setAlpha(0);
        }
        // The icons' own backgrounds show only at the very top and disappear once the page scrolls
        // at all.
        if (scrollTop > 0) {
            setTitleAlpha(0);
        } else {
            setTitleAlpha(255);
        }
    }

    private void setTitleAlpha(int value) {
        // Assumes all three views have a background drawable in the layout, since getBackground()
        // is used directly.
        calendarIcon.getBackground().setAlpha(value);
        messageIcon.getBackground().setAlpha(value);
        loginSubLayout.getBackground().setAlpha(value);
    }

    private void showAuthorizationPopup() {
        // Shows nothing unless the fragment is visible, the account has name verification status
        // "0" or card binding status "-1", and the popup has not yet been recorded as shown for
        // this user id.
        if (!isVisible() || isHidden()) {
            return;
        }
        AccountInfo accountInfo = GarriraApplication.user.getAccountInfo();
        if (accountInfo != null && ("0".equals(accountInfo.getNameAuthStatus())
                || "-1".equals(accountInfo.getCardBindStatus()))
                && !GuideManager.getInstance().isShown(GarriraApplication.user.getUserId(), true)) {
            // Any loading indicator is dismissed first, then the full-screen popup is anchored to
            // the decor view at 0,0.
            LoadingHelper.getInstance().dismiss(getActivity());
            View content = getActivity().getLayoutInflater().inflate(R.layout.authorization_layout, null);
            if (authorizationPopup == null) {
                authorizationPopup = new PopupWindow(content, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            } else if (authorizationPopup.isShowing()) {
                authorizationPopup.dismiss();
            }
            TextView closeButton = (TextView) content.findViewById(R.id.close);
            closeButton.setTypeface(GarriraApplication.iconFont);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (authorizationPopup != null && authorizationPopup.isShowing()) {
                        authorizationPopup.dismiss();
                        authorizationPopup = null;
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            content.findViewById(R.id.author_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    JumpRouter.with(getActivity()).start(InvestPrepareActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (authorizationPopup != null && authorizationPopup.isShowing()) {
                        authorizationPopup.dismiss();
                        authorizationPopup = null;
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            authorizationPopup.setFocusable(true);
            authorizationPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            // Recording the popup as shown means later calls for the same user return at the
            // isShown check.
            GuideManager.getInstance().setShown(GarriraApplication.user.getUserId(), true);
        }
    }

    @Override
    public void onDoubleClicked() {
        // Double-tapping the home tab smoothly scrolls back to the top.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptShow(HomeJumpModel jumpModel) {
        // Never intercepts tab jumps, so every jump model proceeds as normal.
        return false;
    }

    @Override
    public void onTabShow(Bundle bundle) {

    }

    @Override
    public boolean onKeyBack(boolean doubleClick) {
        return super.onKeyBack(doubleClick);
    }

    @Override
    public void onSpecialItemClick(FastInvestDataModel.SpecialEntity specialEntity) {
        // Builds the same "quick" tracking map used for quick rows and applies the same rule as
        // adClickListener. A URL without "from=" gets "&from=home" if it has "?" and "?from=home"
        // otherwise; an empty URL neither navigates nor tracks.
        Map<String, Object> trackParams = getHomeController().buildTrackParams("quick", String.valueOf(specialEntity.address), specialEntity.link, null, null, null);
        String url = (String) trackParams.get("url_point");
        if (StringUtils.isNotEmpty(url) && !url.contains("from=")) {
            if (url.contains("?")) {
                url += "&from=home";
            } else {
                url += "?from=home";
            }
        }
        if (StringUtils.isNotEmpty(url)) {
            JumpRouter.open(getActivity(), url);
            EventTracker.trackAction("category", "title", "address", null, trackParams);
        }
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // The marquee pauses during the touch. Cancelling before reposting keeps at most one
        // scrollChecker pending, so repeated touches do not stack polls.
        if (marqueeView != null) {
            marqueeView.stop();
        }
        if (this.marqueeView != null) {
            cancleRunable(this.scrollChecker);
        }
        postRunable(this.scrollChecker, 300);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        // Restarts the 300 ms settle check from the release, so the marquee and exposure resume
        // only after any fling has stopped.
        if (this.marqueeView != null) {
            cancleRunable(this.scrollChecker);
        }
        postRunable(this.scrollChecker, 300);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // The selected page's tag map is also the one adClickListener reads on tap. "click" is set
        // to "0" for this page-view report and restored to "1" afterwards.
        View view = ((AutoScrollBanner.BannerPagerAdapter) bannerView.getAdapter()).getItem(position);
        if (view.getTag() instanceof Map) {
            Map trackParams = (Map) view.getTag();
            if (trackParams != null) {
                trackParams.remove("click");
                trackParams.put("click", "0");
            }
            // Reports only while the page is scrolled no more than half the banner height, for
            // example 204 px on a 1080 px wide screen.
            if (scrollView.getScrollY() <= AppStateCache.getInstance().getScreenWidth() * 0.378125f * 0.5) {
                EventTracker.trackAction("category", "title", "address", null, trackParams);
            }
            if (trackParams != null) {
                trackParams.remove("click");
                trackParams.put("click", "1");
            }
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackToTarget(BackModel backToModel) {
        // Returning from the message centre re-requests the unread count. The specialAdapter check
        // limits this to a fragment whose UI has been built.
        if (backToModel != null && StringUtils.isNotEmpty(backToModel.getArgumentTag())) {
            if ("MessageCenterFragment".equals(backToModel.getArgumentTag())) {
                if (specialAdapter != null) {
                    getHomeController().requestUnReadMessages();
                }
            }
        }
    }

    @Override
    public void onScrolled(int XScroll, int oldXScroll) {

    }

    @Override
    public void onShowNext() {
        // Each marquee advance reruns the exposure check, so the newly shown item is counted.
        exposureTracker.checkExposure();
    }

    private void updateExposureTracker() {
        // Rebuilds all five visibility trackers against the current views and adapter items, which
        // is why it runs after each data load and on each appearance.
        if (getHomeController() == null) {
            exposureTracker = null;
            return;
        }
        ViewVisibilityTracker visibilityTracker1 = getHomeController().createQuickInvestListener(this.fastInvestLayout, null, 0.5f);
        ViewVisibilityTracker visibilityTracker2 = getHomeController().createClickListener(this.part1Layout, null, 0.5f);
        IndexedVisibilityTracker visibilityTracker3 = getHomeController().createMarqueeListener(this.scrollView, marqueeView, 0.5f);
        ViewVisibilityTracker visibilityTracker4 = getHomeController().createTagClickListener(this.scrollView, advContainer, 0.5f);
        ViewVisibilityTracker visibilityTracker5 = getHomeController().createMarketingClickListener(this.scrollView, featureListAdapter.getItems(), 0.5f);
        List<ViewVisibilityTracker> visibilityTrackers = new ArrayList<>();
        visibilityTrackers.add(visibilityTracker1);
        visibilityTrackers.add(visibilityTracker2);
        visibilityTrackers.add(visibilityTracker3);
        visibilityTrackers.add(visibilityTracker4);
        visibilityTrackers.add(visibilityTracker5);

        exposureTracker = new ExposureTracker(visibilityTrackers);
    }

    public void trackPageDelayed(final String pageName) {

        // Logged-in users wait 100 ms, others 0. The notice is shown only if the fragment is not
        // hidden, no notice is already attached and the activity window still exists.
        int delay = GlobalApp.user.isLogin() ? 100 : 0;
        if (getView() != null) {
            getView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isHidden() && !HomeNoticeManager.getInstance().isAttached() && getActivity() != null && getActivity().getWindow() != null) {
                        HomeNoticeManager.getInstance().show(pageName, ViewUtils.findAncestorFrameLayout(getActivity().getWindow().getDecorView(), 20));
                    }
                }
            }, delay);
        }
    }

    /**
     * Serves two roles: it creates banner page views, and it is the shared click listener for
     * banner pages, the task banner, recommend images and quick entries. Every view it handles
     * carries a tracking map as its tag.
     */
    private AutoScrollBanner.ItemCreator adClickListener = new AutoScrollBanner.ItemCreator<SimpleDraweeView,HomeJsonDataModel.AdvertisementEntity>() {

        @Override
        public SimpleDraweeView createView(Context context, int p,HomeJsonDataModel.AdvertisementEntity advertisementEntity) {
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            // The page index p becomes the position string, and showUrl is also the image source.
            imageView.setTag(getHomeController().buildTrackParams("banner1",
                    String.valueOf(p),
                    advertisementEntity.clickUrl,
                    advertisementEntity.showUrl, null,advertisementEntity.adNo));
            // An empty showUrl shows the default banner image directly; otherwise that image
            // serves as the placeholder while showUrl loads.
            if(StringUtils.isEmpty(advertisementEntity.showUrl)){
                ImageDisplayer.with(imageView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.banner_default);
            }else{
                ImageDisplayer.with(imageView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.banner_default).display(advertisementEntity.showUrl);
            }
            return imageView;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Navigates to the tag's "url_point", adding "&from=home" or "?from=home" unless
            // "from=" is already present. An empty URL neither navigates nor tracks, and views
            // whose tag is not a Map are ignored.
            if (view.getTag() instanceof Map) {
                Map trackParams = (Map) view.getTag();
                String url = (String) trackParams.get("url_point");
                if (StringUtils.isNotEmpty(url) && !url.contains("from=")) {
                    if (url.contains("?")) {
                        url += "&from=home";
                    } else {
                        url += "?from=home";
                    }
                }
                if (StringUtils.isNotEmpty(url)) {
                    JumpRouter.open(getActivity(), url);
                    EventTracker.trackAction("category", "title", "address", null, trackParams);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
