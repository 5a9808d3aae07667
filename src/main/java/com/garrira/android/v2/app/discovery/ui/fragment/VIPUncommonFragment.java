/*
 * Builds a membership page: a header that switches between a logged-in layout (name, tier,
 * contribution, four tier labels with progress bars and a bubble) and a logged-out layout, plus a
 * row of up to five channel entries, an ad banner and a product list. Data comes from
 * VipUncommonController, created in onCreate with this fragment and asked to reload via
 * loadData(maskView) on pull-from-start, in onViewAppear for logged-in users and once in ensureUI
 * for logged-out users. bindData, refreshHeader, setVipLevel, setNextVipLevel, setLoggedIn and
 * finishRefresh3 are public and are not called inside this class. Because refreshHeader and
 * bindData read the stored level, next level and login flag, those setters must run first. The
 * level, 0 to 3, indexes every per-level resource array.
 */
package com.garrira.android.v2.app.discovery.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.R;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.discovery.VipUncommonJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.discovery.data.VipUncommonController;
import com.garrira.android.v2.app.discovery.ui.widget.VIPUncommonBubbleLayout;
import com.garrira.android.v2.app.discovery.ui.widget.VipServicePopup;
import com.garrira.android.v2.app.discovery.ui.widget.VipUpgradeDialog;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.model.ProductItem;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jv.util.SizeUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP非凡会页面
 */

public class VIPUncommonFragment extends GarriraPullableFragment implements View.OnClickListener, PullableViewGroup.PullListener, FinanceListLoader.ArgsProvider,DataCallback<Object>{

    // 操作列表
    LinearLayout functionEntry;
    // 广告
    LinearLayout advertiseLayout;
    /**
     * Auto-scrolling ad strip; ensureUI sets its height once and refreshBanner reloads its pages
     * from advertisementList.
     */
    AutoScrollBanner banner;
    /**
     * Screen width times 0.21875, truncated to int; for example a 1080 px wide screen gives
     * 236.25, stored as 236 px.
     */
    private int bannerHeight;
    /**
     * refreshBanner assigns the controller data's own list here, not a copy, so clearBanner's
     * clear() empties that same list object.
     */
    private List<VipUncommonJsonDataModel.AdvertisementDataListBean> advertisementList;
    // 产品列表
    LinearLayout productList;
    // login header
    LinearLayout headerLayout;
    ImageView headerIcon;
    TextView usernameTitle;
    TextView vipLevelSubtitle;
    TextView vipLevelTitle;
    TextView contributionTitle;
    LinearLayout contributionSubtitleLayout;
    /**
     * Visible only when the data's bottomVisible is true; updateProgressBars uses that visibility
     * to decide whether to place its arrow.
     */
    VIPUncommonBubbleLayout bubbleLayout;
    /**
     * Shown exactly when the level icon is hidden, which setLevelIcon does for level 0.
     */
    View headerDivider;
    // unlogin header
    LinearLayout unloginHeader;
    TextView unloginHeaderIcon;
    TextView loginButton;

    /**
     * Iconfont glyph that opens VipServicePopup; refreshHeader hides it for level 0.
     */
    TextView serviceIcon;

    /**
     * Root of the inflated page; every findViewById goes through it, so ensureUI must have run
     * before any bind or refresh method.
     */
    private GarriraMaskView maskView;
    /**
     * Built in onCreate, so it already exists when ensureUI calls loadData on it.
     */
    private VipUncommonController presenter;

    /**
     * Range 0 to 3, set only by setVipLevel, and used directly as an index into every four-entry
     * array below.
     */
    private int vipLevel = 0;//用户VIP等级
    /**
     * Same 0 to 3 mapping as vipLevel; in updateProgressBars, bars below this index are hidden and
     * the bar at it is sized from the level-up ratio.
     */
    private int nextVipLevel = 0;//下一等级
    /**
     * Measured width of the progress container, 0 until the first layout pass; updateProgressWidth
     * only ever raises it.
     */
    private int progressWidth = 0;
    /**
     * Set only through setLoggedIn; refreshHeader reads this flag, while bindData, onViewAppear
     * and channel clicks ask GlobalApp.user instead.
     */
    private boolean loggedIn = false;

    /**
     * Four text colors indexed by vipLevel; refreshHeader applies the chosen one to each view in
     * headerTitleIds.
     */
    private int[] levelTitleColors = {R.color.color_vipuncommon_level_common_title,
            R.color.color_vipuncommon_level_gold_title,
            R.color.color_vipuncommon_level_platinum_title,
            R.color.color_vipuncommon_level_diamond_title};

    private int[] levelSubtitleColors = {R.color.color_vipuncommon_level_common_subtitle,
            R.color.color_vipuncommon_level_gold_subtitle,
            R.color.color_vipuncommon_level_platinum_subtitle,
            R.color.color_vipuncommon_level_diamond_subtitle};

    /**
     * The three header text views recolored together by refreshHeader; headerSubtitleIds below
     * works the same way with levelSubtitleColors.
     */
    private int[] headerTitleIds = {R.id.vip_login_header_username_title,
            R.id.txt_vip_login_header_vip_level_title,
            R.id.txt_vip_login_header_contribution_title};

    private int[] headerSubtitleIds = {R.id.txt_vip_login_header_vip_level_subtitle,
            R.id.txt_vip_login_header_contribution_subtitle,
            R.id.txt_vip_login_header_contribution_subtitle_question};

    /**
     * One icon per level; for level 0 the icon is still set but setLevelIcon then hides the view.
     */
    private int[] levelIcons = {R.drawable.vip_common_icon, R.drawable.vip_gold_icon,
            R.drawable.vip_platinum_icon, R.drawable.vip_diamond_icon};

    /**
     * The four tier labels on the level track, one per level; refreshHeader compares each index
     * with vipLevel, and updateProgressBars uses the label at bar index plus one as the bubble
     * arrow anchor.
     */
    private int[] loginButtonIds = {R.id.txt_common_login, R.id.txt_gold_login,
            R.id.txt_platinum_login, R.id.txt_diamond_login};

    private int[] unloginButtonIds = {R.id.txt_common_unlogin, R.id.txt_gold_unlogin,
            R.id.txt_platinum_unlogin, R.id.txt_diamond_unlogin};

    // 未达到等级背景
    private int[] unachievedBackgrounds = {R.drawable.vip_identity_bluebg_unachieve,
            R.drawable.vip_identity_darkbluebg_unachieve,
            R.drawable.vip_identity_darkbluebg_unachieve,
            R.drawable.vip_identity_darkbluebg_unachieve};

    // 当前等级背景
    private int[] currentBackgrounds = {R.drawable.vip_identity_bg_common_current,
            R.drawable.vip_identity_bg_gold_current,
            R.drawable.vip_identity_bg_platinum_current,
            R.drawable.vip_identity_bg_diamond_current};

    // 已达成目标的背景
    private int[] achievedBackgrounds = {R.drawable.vip_identity_bg_common_achieve,
            R.drawable.vip_identity_bg_gold_achieve,
            R.drawable.vip_identity_bg_platinum_achieve,
            R.drawable.vip_identity_bg_diamond_achieve};

    // 已达目标等级的文字颜色
    private int[] achievedProgressColors = {R.color.color_vipuncommon_common_achieve_progress_txt_color,
            R.color.color_vipuncommon_gold_achieve_progress_txt_color,
            R.color.color_vipuncommon_platinum_achieve_progress_txt_color,
            R.color.color_vipuncommon_diamond_achieve_progress_txt_color};

    // 当前等级的文字颜色
    private int[] currentProgressColors = {R.color.color_strong_2,
            R.color.color_strong_2,
            R.color.color_strong_2,
            R.color.color_strong_2};

    // 未达成等级的文字颜色
    private int[] unachievedProgressColors = {R.color.color_vipuncommon_common_unachieve_progress_txt_color,
            R.color.color_vipuncommon_common_unachieve_progress_txt_color,
            R.color.color_vipuncommon_common_unachieve_progress_txt_color,
            R.color.color_vipuncommon_common_unachieve_progress_txt_color};

    private int[] levelDotColors = {R.color.color_strong_3,
            R.color.color_vipuncommon_level_gold_subtitle,
            R.color.color_vipuncommon_level_platinum_subtitle,
            R.color.color_vipuncommon_level_diamond_subtitle};

    /**
     * Three bars for the four tier labels; with at most index 2 here, the anchor lookup at index
     * plus one stays within loginButtonIds.
     */
    private int[] progressIds = {R.id.progress1, R.id.progress2, R.id.progress3};

    /**
     * Five entry slots, with matching positions in the image and title arrays below;
     * bindChannelEntries leaves entries beyond the fifth without a slot.
     */
    private int[] functionItemIds = {R.id.function_item1, R.id.function_item2, R.id.function_item3, R.id.function_item4, R.id.function_item5};
    private int[] functionItemImageIds = {R.id.function_item_image_1, R.id.function_item_image_2, R.id.function_item_image_3, R.id.function_item_image_4, R.id.function_item_image_5};
    private int[] functionItemTitleIds = {R.id.function_item_title_1, R.id.function_item_title_2, R.id.function_item_title_3, R.id.function_item_title_4, R.id.function_item_title_5};

    /**
     * Normalized to an empty string by setCsadName and passed with hotLine to VipServicePopup on a
     * service icon tap.
     */
    private String csadName;
    private String hotLine;

    /**
     * Source of the raw JSON for FundGuiderView; while null, tapping the contribution subtitle
     * does nothing.
     */
    private VipUncommonJsonDataModel.ContributionScreenGuide contributionScreenGuide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLoggedIn()) {

        }
        // The controller gets this fragment so it can drive the public bind and refresh methods
        // after loading.
        presenter = new VipUncommonController(this);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {

        // Inflated with no parent, so it only appears once parent.addView below attaches it.
        maskView = (GarriraMaskView) getActivity().getLayoutInflater().inflate(R.layout.vip_uncommon_fragment_layout, null);
        setRefreshMode(1);
        pullableViewGroup.setmPullListener(this);
        // Only a pull from the top reloads data; a pull from the end and any other mode are
        // ignored.
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_END:
                        break;
                    case PULL_FROM_START:
                        presenter.loadData(maskView);
                        break;
                    default:

                        break;
                }
            }
        });
        // Must happen before the lookups below only for display; findViewById works on maskView
        // itself either way.
        parent.addView(maskView);

        serviceIcon = (TextView) maskView.findViewById(R.id.img_service);
        loginButton = (TextView) maskView.findViewById(R.id.vip_unlogin_header_btn_login);
        headerLayout = (LinearLayout) maskView.findViewById(R.id.vip_header);
        unloginHeader = (LinearLayout) maskView.findViewById(R.id.vip_unlogin_header);
        headerIcon = (ImageView) maskView.findViewById(R.id.vip_login_header_icon);
        usernameTitle = (TextView) maskView.findViewById(R.id.vip_login_header_username_title);
        vipLevelTitle = (TextView) maskView.findViewById(R.id.txt_vip_login_header_vip_level_title);
        contributionTitle = (TextView) maskView.findViewById(R.id.txt_vip_login_header_contribution_title);
        banner = (AutoScrollBanner) maskView.findViewById(R.id.layout_advertise);
        advertiseLayout = (LinearLayout) maskView.findViewById(R.id.linear_advertise);
        productList = (LinearLayout) maskView.findViewById(R.id.list);
        unloginHeaderIcon = (TextView) maskView.findViewById(R.id.vip_unlogin_header_icon);
        functionEntry = (LinearLayout) maskView.findViewById(R.id.function_entry);
        headerDivider = maskView.findViewById(R.id.vip_login_header_divider);
        contributionSubtitleLayout = (LinearLayout) maskView.findViewById(R.id.txt_vip_login_header_contribution_subtitle_layout);
        bubbleLayout = (VIPUncommonBubbleLayout) maskView.findViewById(R.id.vip_bubble);
        vipLevelSubtitle = (TextView) maskView.findViewById(R.id.txt_vip_login_header_vip_level_subtitle);

        // The iconfont typeface has to be applied before the glyph string is set, or the text
        // shows as plain characters.
        GarriraUtils.buildIconfontTypeface(serviceIcon, getResources()).setText(getString(R.string.vip_service));
        GarriraUtils.buildIconfontTypeface(unloginHeaderIcon, getResources()).setText(getString(R.string.vip_unlogin_header_icon));

        bannerHeight = (int) (AppStateCache.getInstance().getScreenWidth() * 0.21875F);
        banner.setBannerHeight(bannerHeight);

        // Logged-out users load once here, since onViewAppear only reloads for logged-in users.
        if (!GlobalApp.user.isLogin()) {
            presenter.loadData(maskView);
        }

        // titleView comes from the base fragment; the title bar is configured after the body is
        // attached.
        setupTitleBar(titleView);
    }

    /**
     * Refreshes the banner even when no data is loaded yet, then fills text, bubble, progress,
     * entries and products from the controller's data, and finally runs the upgrade-dialog check.
     */
    public void bindData() {

        refreshBanner();

        VipUncommonJsonDataModel vipUncommonJsonDataModel = presenter.getVipData();
        if (vipUncommonJsonDataModel != null) {
            // Null or empty fields are shown as an empty string, not left holding earlier text.
            usernameTitle.setText(StringUtils.isEmpty(vipUncommonJsonDataModel.name) ? "" : vipUncommonJsonDataModel.name);
            vipLevelTitle.setText(StringUtils.isEmpty(vipUncommonJsonDataModel.vipGroupDesc) ? "" : vipUncommonJsonDataModel.vipGroupDesc);
            contributionTitle.setText(StringUtils.isEmpty(vipUncommonJsonDataModel.aum) ? "" : vipUncommonJsonDataModel.aum);
            // Bubble visibility is set before updateProgressBars so that the layout listener it
            // installs sees the current value when it fires.
            bubbleLayout.setVisibility(vipUncommonJsonDataModel.bottomVisible ? View.VISIBLE : View.GONE);
            setBubbleText(StringUtils.isEmpty(vipUncommonJsonDataModel.nextLevelDesc) ? "" : vipUncommonJsonDataModel.nextLevelDesc);
            // levelUpPercent is later parsed with Double.valueOf as a fraction such as "0.4";
            // empty becomes "0".
            updateProgressBars(StringUtils.isEmpty(vipUncommonJsonDataModel.levelUpPercent) ? "" : vipUncommonJsonDataModel.levelUpPercent);
            setCsadName(vipUncommonJsonDataModel.CSADName);
            setHotLine(vipUncommonJsonDataModel.hotLine);
            setContributionScreenGuide(vipUncommonJsonDataModel.contributionScreenGuide);

            // A null or empty entry list hides the whole row instead of leaving stale slots.
            if (null != vipUncommonJsonDataModel.channelEntryList && vipUncommonJsonDataModel.channelEntryList.size() > 0) {
                functionEntry.setVisibility(View.VISIBLE);
                bindChannelEntries(vipUncommonJsonDataModel.channelEntryList);
            } else {
                functionEntry.setVisibility(View.GONE);
            }

            // Same rule for products: a null or empty list hides the product section.
            if(null != vipUncommonJsonDataModel.products && vipUncommonJsonDataModel.products.size() > 0){
                productList.setVisibility(View.VISIBLE);
                bindProducts(vipUncommonJsonDataModel.products);
            }else{
                productList.setVisibility(View.GONE);
            }
        }

        // Stored level defaults to 0. Example: stored 1, current 2 shows the upgrade dialog once,
        // then 2 is saved so it does not repeat; a lower current level is simply saved with no
        // dialog. The current level must already be set.
        int vipStatus = PrefsManagerV2.getInstance().getIntOrDefault("vipStatus", 0);
        if (GlobalApp.user.isLogin() && vipStatus < getVipLevel()) {
            new VipUpgradeDialog(GlobalApp.topActivity, getVipLevel()).showDialog();
        }
        if (GlobalApp.user.isLogin()) {
            PrefsManagerV2.getInstance().setInt("vipStatus", getVipLevel());
        }
    }

    /**
     * Chooses the header by the loggedIn flag; for logged-in users it recolors texts, sets the
     * icon, background and per-tier label styles from vipLevel.
     */
    public void refreshHeader() {
        if (isLoggedIn()) {
            headerLayout.setVisibility(View.VISIBLE);
            unloginHeader.setVisibility(View.GONE);
            serviceIcon.setVisibility(getVipLevel() == 0 ? View.GONE : View.VISIBLE);

            for (int i = 0; i < headerTitleIds.length; i++) {
                setLevelTextColor(getVipLevel(), headerTitleIds[i], levelTitleColors);
            }
            for (int i = 0; i < headerSubtitleIds.length; i++) {
                setLevelTextColor(getVipLevel(), headerSubtitleIds[i], levelSubtitleColors);
            }
            VipUncommonJsonDataModel vipUncommonJsonDataModel = presenter.getVipData();
            if (vipUncommonJsonDataModel != null) {
                // The group label is only restyled when data exists; otherwise the subtitle keeps
                // its layout text.
                updateVipGroupLabel(vipUncommonJsonDataModel.updateVipGroup);

            }

            // login header
            setLevelIcon(getVipLevel(), R.id.vip_login_header_icon, levelIcons);

            // Header background depends only on whether vipLevel is 0.
            updateHeaderBackground();

            // Example for vipLevel 2: labels 0 and 1 get achieved styles, label 2 the current
            // style, label 3 unachievedBackgrounds[3]; at level 0 every higher label uses
            // unachievedBackgrounds[0] instead of its own entry.
            for (int i = 0; i < loginButtonIds.length; i++) {
                if (i > getVipLevel()) {
                    if (getVipLevel() != 0) {
                        setTextBackground(getVipLevel(), loginButtonIds[i], unachievedBackgrounds[i]);
                    } else {
                        setTextBackground(getVipLevel(), loginButtonIds[i], unachievedBackgrounds[0]);
                    }
                    setProgressTextColor(i, loginButtonIds[i], unachievedProgressColors);
                } else if (i == getVipLevel()) {
                    setTextBackground(getVipLevel(), loginButtonIds[i], currentBackgrounds[i]);
                    setProgressTextColor(i, loginButtonIds[i], currentProgressColors);
                } else {
                    setTextBackground(getVipLevel(), loginButtonIds[i], achievedBackgrounds[i]);
                    setProgressTextColor(i, loginButtonIds[i], achievedProgressColors);
                }
            }
        } else {
            headerLayout.setVisibility(View.GONE);
            unloginHeader.setVisibility(View.VISIBLE);
        }

        // Listeners are attached on both branches and on every call; re-setting the same listener
        // is harmless.
        serviceIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        contributionSubtitleLayout.setOnClickListener(this);
    }

    /**
     * Fills slots in list order and stops at the first null entry rather than skipping it; slots
     * with no matching entry keep their previous content.
     */
    private void bindChannelEntries(List<VipUncommonJsonDataModel.ChannlEntryListBean> entrys) {
        for(int i=0; i<entrys.size() && entrys.get(i) != null; i++){
            VipUncommonJsonDataModel.ChannlEntryListBean bean = entrys.get(i);
            if(i < functionItemIds.length){
                LinearLayout functionEntryItem = (LinearLayout) maskView.findViewById(functionItemIds[i]);
                SimpleDraweeView functionItemPic = (SimpleDraweeView) maskView.findViewById(functionItemImageIds[i]);
                TextView functionItemTitle = (TextView) maskView.findViewById(functionItemTitleIds[i]);
                // With no picture URL the slot keeps whatever image it already shows.
                if(StringUtils.isNotEmpty(bean.pictureUrl)){
                    ImageDisplayer.with(functionItemPic).holderImage(
                            R.drawable.lu_empty_pic_circle).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(
                            bean.pictureUrl);
                }

                functionItemTitle.setText(StringUtils.isEmpty(bean.title) ? "" : bean.title);
                // The tag map from buildTrackingParams is read by channelClickListener via the
                // keys url_point, clickable, toasttext and usergroup; slot numbers start at 1, so
                // the first slot is tracked as icon1.
                functionEntryItem.setTag(VipUncommonController.buildTrackingParams("icon", "icon"+(i+1), String.valueOf(i+1), bean.redirectUrl, "", "", "", "", "", bean.clickable, bean.toastText, bean.userGroup));
                functionEntryItem.setOnClickListener(channelClickListener);
            }

        }
    }

    /**
     * Wraps the products in a ProductListGson to reuse ItemListFactory; getArgs passes this
     * fragment as the callback, so product clicks come back through onData.
     */
    private void bindProducts(List<Product> list){
        ProductListGson gson = new ProductListGson();
        gson.products = list;
        List<ViewItem> viewItems = ItemListFactory.buildItemsWith(gson, ItemListFactory.ItemType.ProductItemModel,getArgs());
        if(null != viewItems && viewItems.size() > 0){
            // Old rows are removed only when the factory returns items; an empty result leaves the
            // previous rows in place.
            productList.removeAllViews();;
            // Counts only product adapters, so the first product gets the FIRST divider style even
            // if other item types come before it.
            int label = 0;
            for(int i = 0;i<viewItems.size();i++){
                ViewItem item = viewItems.get(i);
                if(item instanceof ProductItemAdapter){
                    label ++;
                    ProductItem model = ((ProductItemAdapter)item).getModel();
                    // The last-item flag uses the position in the whole item list, not among
                    // products only.
                    if(i == viewItems.size() - 1){
                        model.divider.setLastItem(true);
                    }else{
                        model.divider.setLastItem(false);
                    }
                    model.divider.setConfig(label == 1? FinanceListDivider.DividerConfig.FIRST: FinanceListDivider.DividerConfig.FOLLOWING);
                }
                // Each row is created without a parent and appended, so row order matches the
                // factory's order.
                View view = item.createView(null,getActivity().getLayoutInflater(),i);
                productList.addView(view);
            }
        }
    }

    /**
     * Reads the tag map set in bindChannelEntries; entries tagged with user group "3" require
     * login, others act on the clickable flag.
     */
    private View.OnClickListener channelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if(v.getTag() != null){
                HashMap<String, String> params = (HashMap<String, String>) v.getTag();
                String redirectUrl = params.get("url_point");
                String clickable = params.get("clickable");
                String toastText = params.get("toasttext");
                String userGroup = params.get("usergroup");

                // Not logged in and group "3" goes to login; otherwise clickable "0" with a toast
                // shows the toast, "1" opens the URL, and any other value does nothing but is
                // still tracked.
                if(!"3".equals(userGroup) || GlobalApp.user.isLogin()){
                    if (StringUtils.isNotEmpty(toastText) && "0".equals(clickable)) {
                        Toasts.showText(toastText);
                    } else if ("1".equals(clickable)) {
                        JumpRouter.open(getActivity(), redirectUrl);
                    }
                }else{
                    // 该入口需要登录，未登录时跳转登录页且不上报埋点
                    LoginNavigator.openLoginPage(getActivity());
                    // Exit is reported before the early return so every enter is paired with an
                    // exit.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                VipUncommonController.trackEvent(params);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Serves as both the factory for banner page views and their click handler, with each page's
     * tracking map stored in its tag.
     */
    private AutoScrollBanner.ItemCreator bannerClickListener = new AutoScrollBanner.ItemCreator<SimpleDraweeView, VipUncommonJsonDataModel.AdvertisementDataListBean>() {
        @Override
        public SimpleDraweeView createView(Context context, int pos, VipUncommonJsonDataModel.AdvertisementDataListBean data) {
            final SimpleDraweeView pic = new SimpleDraweeView(context);
            // Positions are 0-based, so the first page is tracked as banner1 with position "1".
            pic.setTag(VipUncommonController.buildTrackingParams("banner", "banner"+(pos+1), String.valueOf(pos+1), data.clickUrl, "", "", "", "", "", true, "", ""));
            // With no image URL the default banner drawable is shown directly instead of loading.
            if (StringUtils.isEmpty(data.showUrl)) {
                ImageDisplayer.with(pic).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.banner_default_vipuncommon);
            } else {
                ImageDisplayer.with(pic)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                        .holderImage(R.drawable.banner_default_vipuncommon)
                        .display(data.showUrl);
            }
            return pic;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The instanceof check keeps the unchecked cast below from failing on views with
            // another tag.
            if (view.getTag() instanceof Map) {
                HashMap<String, String> params = (HashMap<String, String>) view.getTag();
                String url = params.get("url_point");
                // The event is tracked before navigation and even when the URL is empty.
                VipUncommonController.trackEvent(params);
                if (StringUtils.isNotEmpty(url)) {
                    JumpRouter.open(getActivity(), url);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 产品item点击事件处理
     * @param itemModel
     * @param eventType
     * @param buyed
     * @param position
     */
    @Override
    public void onData(Object itemModel, String eventType, boolean buyed, int position) {
        // Tracking is sent before the click is handed to the finance module with "vip" as the
        // source.
        reportProductClick(itemModel, buyed, position);
        FinanceAppFacade.financeListItemClick(this, itemModel, eventType, buyed, position, "vip", "clickFromVip",false);
    }
    @Override
    public ProductItemContext getArgs() {
        // A fresh context on each call, each carrying this fragment as its callback.
        ProductItemContext context = new ProductItemContext();
        context.setCallback(this);
        return context;
    }

    private void setLevelTextColor(int level, int id, int[] colors) {
        // level must be 0 to 3 because it indexes the four-entry color array directly.
        ColorStateList csl = getActivity().getResources().getColorStateList(colors[level]);
        TextView text = (TextView) maskView.findViewById(id);
        text.setTextColor(csl);
    }

    /**
     * Level 0 hides the icon and shows the divider in its place; higher levels do the reverse.
     */
    private void setLevelIcon(int level, int id, int[] icons) {
        ImageView imgView = (ImageView) maskView.findViewById(id);
        imgView.setImageResource(icons[level]);
        if (level == 0) {
            imgView.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.GONE);
        }
    }

    private void updateHeaderBackground() {
        LinearLayout layout = (LinearLayout) maskView.findViewById(R.id.vip_header);
        if (getVipLevel() == 0) {
            layout.setBackgroundResource(R.drawable.vip_uncommon_header_background_selector_blue);
        } else {
            layout.setBackgroundResource(R.drawable.vip_uncommon_header_background_selector_darkblue);
        }
    }

    private void setTextBackground(int level, int id, int drawable) {
        // Looks the view up in maskView by id and sets the drawable as its background.
        TextView text = (TextView) maskView.findViewById(id);
        text.setBackgroundResource(drawable);
    }

    private void setProgressTextColor(int level, int id, int[] colors) {
        // Here the index is the label's position, not the user's level, so each label takes the
        // color for its own tier.
        ColorStateList csl = getActivity().getResources().getColorStateList(colors[level]);
        TextView progress = (TextView) maskView.findViewById(id);
        progress.setTextColor(csl);
    }

    /**
     * An empty string leaves the bubble's previous text unchanged.
     */
    private void setBubbleText(String text) {
        if (!StringUtils.isEmpty(text)) {
            bubbleLayout.setText(text);
        }
    }

    /**
     * A null label changes nothing. Highlighted labels get 10sp white text, 5dp side and 0.5dp
     * vertical padding and a background; otherwise 11sp with no padding or background.
     */
    private void updateVipGroupLabel(VipUncommonJsonDataModel.UpdateVipGroup label) {
        if (label != null) {
            vipLevelSubtitle.setText(label.text);
            if (label.highlight) {
                vipLevelSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                vipLevelSubtitle.setTextColor(Color.WHITE);
                vipLevelSubtitle.setPadding((int) SizeUtility.getDp(5, getContext()), (int) SizeUtility.getDp(0.5f, getContext()),
                        (int) SizeUtility.getDp(5, getContext()), (int) SizeUtility.getDp(0.5f, getContext()));
                vipLevelSubtitle.setBackgroundResource(R.drawable.vip_uncommon_level_subtitle_bg);
            } else {
                vipLevelSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                vipLevelSubtitle.setPadding(0, 0, 0, 0);
                vipLevelSubtitle.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Widths are not known until layout, so each bar registers a one-shot layout listener on the
     * container. Example with nextVipLevel 1 and ratio "0.4": bar 0 is hidden, bar 1 gets 0.6 of
     * the width (600 px gives 360), and bar 2 fills the parent.
     */
    private void updateProgressBars(final String ratio) {
        for (int i = 0; i < progressIds.length; i++) {
            final View progressBar = maskView.findViewById(progressIds[i]);
            final View progressContainer = maskView.findViewById(R.id.progress_container1);
            final int index = i;
            progressContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The container width is captured on the first layout that reports a positive
                    // width and reused after that.
                    if (progressWidth <= 0) {
                        if (progressContainer.getMeasuredWidth() > 0) {
                            updateProgressWidth(progressContainer.getMeasuredWidth());
                        }
                    }
                    // Bar color only distinguishes level 0 from every higher level.
                    progressBar.setBackgroundColor(getVipLevel() == 0 ? Color.parseColor("#404E9F") : Color.parseColor("#131347"));

                    if (index < getNextVipLevel()) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (index > getNextVipLevel()) {
                            progressBar.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            progressBar.setLayoutParams(params);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            Double offset = 1 - Double.valueOf(StringUtils.isEmpty(ratio) ? "0" : ratio);
                            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                            final int width = (int) (getProgressWidth() * offset);
                            // A ratio of 0 gives an offset of 1, so the bar uses MATCH_PARENT
                            // instead of a pixel width that might still be 0.
                            params.width = offset < 1 ? width : LinearLayout.LayoutParams.MATCH_PARENT;
                            progressBar.setLayoutParams(params);
                            if (bubbleLayout.getVisibility() == View.VISIBLE) {
                                // The bubble arrow is placed relative to the next tier label's
                                // window x minus the bar width, using the values captured when
                                // this listener ran.
                                View btn = maskView.findViewById(loginButtonIds[index + 1]);
                                final int[] arrayOfInt = new int[2];
                                btn.getLocationInWindow(arrayOfInt);
                                final int left = arrayOfInt[0];
                                progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        bubbleLayout.setArrowPosition(left - width, getVipLevel() > 0);
                                        // API 16 renamed the removal method; the older call is
                                        // kept for earlier versions.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Removing the listener makes each updateProgressBars call apply its sizing
                    // only once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        progressContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        progressContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

        }
    }

    private void updateProgressWidth(int maxWidth) {
        // Keeps the largest width seen, so a smaller later measurement never shrinks the bars.
        if (maxWidth >= progressWidth) {
            progressWidth = maxWidth;
        }
    }

    private int getProgressWidth() {
        return progressWidth;
    }

    public String getHotLine() {
        return hotLine;
    }

    public void setHotLine(String line) {
        // Null or empty becomes an empty string so the service popup always gets a value.
        hotLine = StringUtils.isEmpty(line) ? "" : line;
    }

    public String getCsadName() {
        return csadName;
    }

    public void setCsadName(String name) {
        // Same normalization as setHotLine.
        csadName = StringUtils.isEmpty(name) ? "" : name;
    }

    private void setContributionScreenGuide(VipUncommonJsonDataModel.ContributionScreenGuide data) {
        contributionScreenGuide = data;
    }

    /**
     * The right text opens the rights page first and then sends the identity_rights event.
     */
    private void setupTitleBar(final TitleView mTitleView) {
        mTitleView.setRightText("身份权益");
        mTitleView.setTitle("VIP非凡会");
        mTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openVipRights();
                VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("identity", "identity_rights", "", "", "", "", "", "", "", true, "", ""));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ViewUtils.setDefaultTitleBarStyle(getActivity(), mTitleView);
    }

    private void openVipRights() {
        // Does nothing until data has loaded or when the rights schema is empty.
        if (presenter == null || presenter.vipData == null) {
            return;
        }
        String url = presenter.vipData.vipRightsSchema;
        if (!StringUtils.isEmpty(url)) {
            JumpRouter.open(getActivity(), url);
        }
    }

    //region banner
    public void refreshBanner() {
        // Clearing first empties the banner adapter and the held list before the new list is taken
        // from the data.
        clearBanner();
        // Without data or an ad list, advertisementList keeps its previous, now cleared, list.
        if (null != presenter.vipData) {
            if (null != presenter.vipData
                    .advertisementDataList) {
                advertisementList = presenter.vipData
                        .advertisementDataList;
            }
        }

        // The item creator supplies each page's view and click handling.
        banner.loadBanner(getActivity(),
                advertisementList,
                bannerClickListener);
    }

    private void clearBanner() {
        if (banner != null) {
            banner.clearAdapter();
        }
        if (advertisementList != null) {
            advertisementList.clear();
        }
    }

    /**
     * Toggles the whole ad container, not only the banner.
     */
    public void setAdvertiseVisible(boolean visible) {
        if (visible) {
            advertiseLayout.setVisibility(View.VISIBLE);
        } else {
            advertiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turned on in onViewAppear and off in onPause and when hidden; null-safe before ensureUI.
     */
    private void setBannerAutoScroll(boolean autoScroll) {
        if (banner != null) {
            banner.setAutoScrolling(autoScroll);
        }
    }
    //endregion

    private void reportProductClick(Object layout, boolean buyed, int position) {
        // info stays null unless the clicked model is a ProductInfo.
        ProductInfo info = null;
        if (layout instanceof ProductInfo) {
            info = layout != null ? (ProductInfo) layout : null;
        }
        // Bought items report product_more; otherwise positions 0 to 2 report product plus the
        // position, and from 3 on product_preview plus position minus 3, so position 5 gives
        // product_preview2.
        if (buyed) {
            VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("product_vip", "product_more", "", "", "", "", "", "", "", true, "", ""));
        } else {
            if (position <= 2) {
                VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("product_vip", "product" + position, "", "", "", "", info.id, "", "", true, "", ""));
            } else {
                VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("product_preview", "product_preview" + (position - 3), "", "", "", "", "", "", "", true, "", ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Handles the service icon, contribution subtitle and login button; all three are
        // registered in refreshHeader.
        switch (v.getId()) {
            case R.id.img_service:
                VipUncommonController.trackEvent(VipUncommonController.buildTrackingParams("identity", "identity_rights_call", "", "", "", "", "", "", "", true, "", ""));
                VipServicePopup popup = new VipServicePopup(getActivity(), getCsadName(), getHotLine(), presenter);
                popup.show();
                break;
            case R.id.txt_vip_login_header_contribution_subtitle_layout:
                openContributionScreen();
                break;
            case R.id.vip_unlogin_header_btn_login:
                LoginNavigator.openLoginPage(getActivity());
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void openContributionScreen() {
        // Uses the fragment's root view as the guide's container; malformed JSON is only printed
        // and no guide appears.
        if (contributionScreenGuide != null) {
            try {
                ViewGroup parentContainer = (ViewGroup) getView();
                JSONObject data = NBSJSONObjectInstrumentation.init(contributionScreenGuide.getRawJsonString());
                new FundGuiderView(this, parentContainer, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean login) {
        loggedIn = login;
    }

    private int getVipLevel() {
        return vipLevel;
    }

    /**
     * RANK_02, RANK_03 and RANK_04 map to 1, 2 and 3; any other string gives 0.
     */
    public void setVipLevel(String level) {
        switch (level) {
            case "RANK_02":
                vipLevel = 1;
                break;
            case "RANK_03":
                vipLevel = 2;
                break;
            case "RANK_04":
                vipLevel = 3;
                break;
            default:
                vipLevel = 0;
        }
    }

    private int getNextVipLevel() {
        return nextVipLevel;
    }

    /**
     * Same mapping as setVipLevel, kept separately for the next tier.
     */
    public void setNextVipLevel(String level) {
        switch (level) {
            case "RANK_02":
                nextVipLevel = 1;
                break;
            case "RANK_03":
                nextVipLevel = 2;
                break;
            case "RANK_04":
                nextVipLevel = 3;
                break;
            default:
                nextVipLevel = 0;
        }
    }

    @Override
    public void onViewAppear() {
        // The loading indicator is shown on every appearance and is dismissed outside this class.
        LoadingHelper.getInstance().show(getActivity());
        setBannerAutoScroll(true);
        // Logged-in users reload on every appearance; logged-out users rely on the load in
        // ensureUI and on pull-to-refresh.
        if (GlobalApp.user.isLogin()) {
            presenter.loadData(maskView);
        }
    }

    @Override
    public void onPullStart() {

    }
    @Override
    public void onPullEnd() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only stops scrolling; it restarts in onViewAppear, not here.
        if (hidden) {
            setBannerAutoScroll(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner timer while the page is not in the foreground.
        setBannerAutoScroll(false);
    }

    public void finishRefresh3(){
        // Ends the pull indicator; it has to be called after a pull-triggered load completes, or
        // the spinner stays visible.
        pullableViewGroup.onRefreshComplete();
    }
}
