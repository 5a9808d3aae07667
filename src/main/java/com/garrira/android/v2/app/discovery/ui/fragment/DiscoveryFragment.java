/*
 * Builds the Discovery tab from server-configured sections: a top market block, a marketing block,
 * function entries, a banner carousel, a today entry and a mission reward row. onCreate seeds
 * DiscoveryDataManager with the model held by DiscoveryDataCache. refreshData and onViewAppear ask
 * the manager to reload. renderData reads the manager's model, or the cache's when that is null,
 * and hands each present section to its own renderer. Each renderer clears its container before
 * re-adding views, so repeated renders replace content rather than stack it. Taps go through
 * JumpRouter and report events. A hidden network-diagnosis link appears only after a config flag
 * is set and enough volume-down presses are counted by EntranceGate.
 */
package com.garrira.android.v2.app.discovery.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.account.UserSession;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.networkdiag.EntranceGate;
import com.garrira.android.networkdiag.NetworkDiagFragment;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.ui.GuideView;
import com.garrira.android.ui.VerticalScrollView;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryMissionRewardDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.discovery.data.DiscoveryDataCache;
import com.garrira.android.v2.app.discovery.data.DiscoveryDataManager;
import com.garrira.android.v2.app.discovery.ui.widget.DiscoveryMarketAreaBuilder;
import com.garrira.android.v2.app.other.GarriraTestSettingFragment;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.listener.HomeTabListener;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.garrira.common.RootControllerActivity;

/**
 * 发现页面
 */
public class DiscoveryFragment extends GarriraPullableFragment implements PullableViewGroup.PullListener, HomeTabListener {
    private LinearLayout discoveryContainer;
    private VerticalScrollView scrollView;
    private ViewGroup rootView;

    private LinearLayout topMarketArea;
    private LinearLayout marketingArea;
    private LinearLayout functionEntryArea;
    private LinearLayout todayEntryArea;
    private LinearLayout missionRewardArea;
    private LinearLayout todayEntryContainer;
    private LinearLayout marketingAreaParent;
    /**
     * Holds the view last inflated for the marketing block; it is replaced on every
     * renderMarketingArea call.
     */
    private View templateView;

    /**
     * Created in code rather than found in the layout and reused across renders:
     * renderFunctionItems empties it and attaches it again to functionEntryArea each time.
     */
    private LinearLayout functionContainer;
    private RelativeLayout viewHolder;
    private AutoScrollBanner sessionThreeBanner;
    private LinearLayout sessionThreeTitle;
    private LinearLayout sessionThreeRoot;
    private DiscoveryMarketAreaBuilder sectionBuilder;
    private DiscoveryDataManager dataManager;
    private Button testButton;
    /**
     * The function-entry list from the latest renderFunctionItems call; its size decides which row
     * counts as the last one for the divider.
     */
    private List<DiscoveryJsonDataModel.SessionTwoBean.SubComponentsBean> subComponents;
    private TextView netDiagView;
    /**
     * Counts volume-down presses for the hidden diagnosis entry. updateNetDiagVisibility resets
     * it, so the presses must all fall between two refreshes or tab shows.
     */
    private EntranceGate netDiagHelper = new EntranceGate();
    /**
     * Evaluated once, when the class is initialised. It keeps one value for the whole process,
     * differs between process starts, and is the key handed to the guide in showGuide.
     */
    private static final String guiderTag = "REFRESH_GUIDER_THREE_TREE"+System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionBuilder = new DiscoveryMarketAreaBuilder(getActivity(), this);
        dataManager = new DiscoveryDataManager(this);
        // Takes whatever model the shared cache already holds, possibly null; renderData falls
        // back to the cache again when this field is still null.
        dataManager.discoveryData=DiscoveryDataCache.getInstance().getDataModel();
        // Unless the preference holds exactly the string "true" (a missing value counts as not
        // true), the manager loads the default discovery data.
        if(!"true".equals(PrefsManagerV2.getInstance().getString("hasDiscoveryCache"))){
            dataManager.loadDefaultDiscovery();
        }
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent and attached to the container by hand further down, after the
        // refresh listener is set.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.discovery_fragment, null);
        setRefreshMode(1);
        pullableViewGroup.setmPullListener(this);
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                // Only a pull from the top reloads the data, with the progress bar shown; every
                // other mode is ignored.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        refreshData(true);
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        });
        container.addView(rootView);

        discoveryContainer = (LinearLayout) rootView.findViewById(R.id.discovery_container);
        scrollView = (VerticalScrollView) rootView.findViewById(R.id.vertical_scroll);
        topMarketArea = (LinearLayout) rootView.findViewById(R.id.top_market_area);
        marketingArea = (LinearLayout) rootView.findViewById(R.id.marketing_area);
        functionEntryArea = (LinearLayout) rootView.findViewById(R.id.function_entry_area);
        todayEntryArea = (LinearLayout) rootView.findViewById(R.id.today_entry);
        missionRewardArea = (LinearLayout) rootView.findViewById(R.id.mission_reward_area);
        marketingAreaParent = (LinearLayout) rootView.findViewById(R.id.marketing_area_parent);

        // Not part of the inflated layout; it only reaches the screen when renderFunctionItems
        // adds it to functionEntryArea.
        functionContainer = new LinearLayout(getActivity());
        viewHolder = (RelativeLayout) rootView.findViewById(R.id.viewHolder);
        sessionThreeBanner = (AutoScrollBanner) rootView.findViewById(R.id.layout_sessionthree);
        // The carousel does not rotate by itself; the user swipes between banners.
        sessionThreeBanner.setAutoScrollEnable(false);
        sessionThreeBanner.setIndicatorColors(R.drawable.cycle_white, R.drawable.cycle_translucent);
        sessionThreeTitle = (LinearLayout) rootView.findViewById(R.id.sessionthree_title);
        sessionThreeRoot = (LinearLayout) rootView.findViewById(R.id.sessionthree_root);
        // Stays hidden until renderSessionThree finds at least one banner item.
        sessionThreeRoot.setVisibility(View.GONE);
        testButton = (Button) rootView.findViewById(R.id.test_btn);
        netDiagView = (TextView) rootView.findViewById(R.id.network_diag);

        // These three calls run after all lookups above, because their handlers use testButton,
        // netDiagView and the title fields found there.
        initTitleView(titleView);
        initTestButton();
        initNetDiagButton();
    }

    /**
     * 开发配置开启时显示测试设置入口
     */
    private void initTestButton() {
        // The test-settings button appears only when the developer config has been loaded. In that
        // case the user name and device id are also reported, once per UI build.
        if (DebugConfig.devConfigLoaded) {
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_SINGLE_TOP avoids stacking a second test-settings screen if
                    // one is already on top.
                    JumpRouter.with(getActivity())
                            .to(GarriraTestSettingFragment.class)
                            .launch(CommonActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            });
            trackDevJarUser(LoginPrefs.getUserName(), DensityUtil.getDeviceId());
        } else {
            testButton.setVisibility(View.GONE);
        }
    }

    private void initNetDiagButton() {
        netDiagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the network check, so it is counted even when the
                // dialog blocks the jump.
                EventTracker.reportEvent("networkDiag", "click", null);
                // Without a network connection only a dialog is shown; the diagnosis screen opens
                // only when a network is available.
                if (!DensityUtil.isNetworkAvailable(GlobalApp.getApp())) {
                    AlertHelper.newBuilder(getActivity())
                            .setPositiveButton("确定")
                            .setMessage("网络异常 \n 请稍后重试").show();
                } else {
                    JumpRouter.with(getActivity()).to(NetworkDiagFragment.class).host(RootControllerActivity.class);
                }
            }
        });
    }

    /**
     * 上报开发包用户的用户名和设备标识
     */
    private void trackDevJarUser(String userName, String imei) {
        // The map carries the real values under the keys category, action, label and value.
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("category", "devJar");
        customParams.put("action", "logDevJarUserInfo");
        customParams.put("label", userName);
        customParams.put("value", imei);
        // The four positional arguments are the literal key names, not values; the actual data
        // travels in customParams under those same keys.
        EventTracker.trackEvent("category", "action", "label", "value", customParams);
    }

    /**
     * Starts the discovery and sign-in status loads but renders nothing itself. Mission reward is
     * requested only for a logged-in user. The diagnosis link is hidden and its press counter
     * reset on every refresh.
     */
    public void refreshData(boolean showProgressBar) {
        dataManager.loadDiscovery(showProgressBar);
        dataManager.loadSignInStatus();
        if (GlobalApp.user.isLoggedIn()) {
            dataManager.loadMissionReward();
        }
        updateNetDiagVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("dev ", "onResume");
    }

    /**
     * The check-in page opens through a custom scheme URL with a needlogin query. The click is
     * reported both through EventReporter and through the manager's event params.
     */
    private void initTitleView(final TitleView title) {
        title.setRightText("签到");
        title.setTitle("发现");
        title.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The corner badge is cleared as soon as the user taps check-in, before the page
                // opens.
                title.setCorner(false);
                JumpRouter.open(getActivity(), "garrira://lumicheckin?needlogin=1");
                EventReporter.trackSignInClick(getActivity());
                DiscoveryDataManager.trackEvent(DiscoveryDataManager.buildEventParams("find", "sign_in", "", "", "", "", "", ""));
            }
        });
        title.setLeftVisible(false);
        title.setRightVisible(true);
    }

    /**
     * Forwards the flag unchanged to the title's corner badge.
     */
    public void setTitleCorner(boolean upside) {
        if (upside) {
            titleView.setCorner(true);
        } else {
            titleView.setCorner(false);
        }
    }

    public void renderData() {
        try {
            // The manager's model wins. The cache is read only when the manager has none, for
            // example before any load has finished.
            DiscoveryJsonDataModel data = null;
            if (dataManager.discoveryData != null) {
                data = dataManager.discoveryData;
            } else {
                data = DiscoveryDataCache.getInstance().getDataModel();
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (data != null) {
                DiscoveryJsonDataModel.LuTouSheConfigBean luTouSheDataObject = data.luTouSheConfig;
                DiscoveryJsonDataModel.SessionTwoBean sessionTwoObject = data.sessionTwo;
                DiscoveryJsonDataModel.SessionThreeBean sessionThreeObject = data.sessionThree;

                // The two blocks come from the same innermost list, three levels deep, and only
                // the first entry is read at each level.
                DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3 topMarketObject = null;
                DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3 markertingObject = null;
                if (data.firstLevelMenu != null && data.firstLevelMenu.subComponents != null
                        && data.firstLevelMenu.subComponents.size() > 0) {
                    // Index 0 of the innermost list becomes the top market block and index 1, when
                    // present, the marketing block. For example, an innermost list of one item
                    // gives a top market object but no marketing object.
                    DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1 temp = data.firstLevelMenu.subComponents.get(0);
                    if (temp.subComponents != null && temp.subComponents.size() > 0) {
                        DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2 groupObject = temp.subComponents.get(0);
                        if (groupObject != null && groupObject.subComponents != null && groupObject.subComponents.size() > 0) {
                            topMarketObject = groupObject.subComponents.get(0);
                            if (groupObject.subComponents.size() > 1) {
                                markertingObject = groupObject.subComponents.get(1);
                            }
                        }
                    }
                }

                // Both blocks must exist for either to render; with only one, both areas keep
                // whatever they showed before.
                if (topMarketObject != null && markertingObject != null) {
                    renderTopMarket(inflater, topMarketObject);
                    renderMarketingArea(inflater, markertingObject);
                }

                if (sessionTwoObject != null) {
                    renderSessionTwo(sessionTwoObject, inflater);
                }
                if (sessionThreeObject != null) {
                    renderSessionThree(sessionThreeObject, inflater);
                } else {
                    // No banner section at all hides the carousel, the same as an empty one does
                    // in renderSessionThree.
                    sessionThreeRoot.setVisibility(View.GONE);
                }


                if (luTouSheDataObject != null) {
                    renderTodayEntry(luTouSheDataObject, inflater);
                    // The placeholder holder is shown only when there is no today-entry config,
                    // and hidden once that section renders.
                    viewHolder.setVisibility(View.GONE);
                } else {
                    viewHolder.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 顶部营销区
     */
    private void renderTopMarket(LayoutInflater inflater, DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3 topMarketObject) {
        if (topMarketObject != null) {
            // Cleared first, so each call leaves exactly one top-market view in the area.
            topMarketArea.removeAllViews();
            View view = null;
            // Template "1" selects area 7, "2" selects 8, and every other value selects 9.
            if (topMarketObject.layoutTemplate.equals("1")) {
                view = sectionBuilder.inflateArea(7);
            } else if (topMarketObject.layoutTemplate.equals("2")) {
                view = sectionBuilder.inflateArea(8);
            } else {
                view = sectionBuilder.inflateArea(9);
            }
            // Items are bound after the area is inflated, the same order renderMarketingArea uses.
            sectionBuilder.bindTopItems(topMarketObject.subComponents);
            topMarketArea.addView(view);
            topMarketArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 营销区，布局由 layoutTemplate 决定
     */
    private void renderMarketingArea(LayoutInflater inflater, DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3 markertingObject) {
        if (markertingObject != null) {

            // Cleared before parsing the template, so a parse failure leaves this area empty
            // rather than stale.
            marketingAreaParent.removeAllViews();
            // Here the template string itself is the area number: "3" inflates area 3. A
            // non-numeric value throws, and renderData catches it.
            templateView = sectionBuilder.inflateArea(Integer.parseInt(markertingObject.layoutTemplate));
            // The title is added before the template view, so it sits above the items in the
            // vertical parent.
            addMarketTitle(inflater, marketingAreaParent, markertingObject.title);
            sectionBuilder.bindItems(markertingObject.subComponents);
            marketingAreaParent.addView(templateView);
            marketingAreaParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 任务奖励区
     */
    public void renderMissionReward(final DiscoveryMissionRewardDataModel missionRewardObject) {
        // A hidden reward clears and hides the area and returns before any inflation or guide
        // handling.
        if (!missionRewardObject.visible) {
            missionRewardArea.removeAllViews();
            missionRewardArea.setVisibility(View.GONE);
            return;
        }
        // Cleared again on the visible path, so repeated calls show a single reward row.
        missionRewardArea.removeAllViews();
        RelativeLayout relativeLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.discovery_mission_reward_item, null);
        SimpleDraweeView imageView = (SimpleDraweeView) relativeLayout.findViewById(R.id.item_image);
        TextView arrowView = (TextView) relativeLayout.findViewById(R.id.arrow_right);
        TextView arrowTitle = (TextView) relativeLayout.findViewById(R.id.mission_item_arrowTitle);
        TextView titleView = (TextView) relativeLayout.findViewById(R.id.mission_item_title);
        TextView subTitleView = (TextView) relativeLayout.findViewById(R.id.mission_item_subTitle);

        // With no icon link the image view keeps whatever the layout gives it.
        if (StringUtils.isNotEmpty(missionRewardObject.iconLink)) {
            ImageDisplayer.with(imageView).holderImage(R.drawable.lu_empty_pic).failureImage(getResources().getDrawable(R.drawable.lu_empty_pic), com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(missionRewardObject.iconLink);
        }

        // The arrow is an icon-font glyph, so the typeface must be set before the string resource
        // is shown.
        GarriraUtils.buildIconfontTypeface(arrowView, getResources()).setText(getString(R.string.account_jiantouyou));

        // The text beside the arrow is shown only when enterDesc is non-empty; otherwise it is
        // removed from the layout.
        if (StringUtils.isNotEmpty(missionRewardObject.enterDesc)) {
            arrowTitle.setVisibility(View.VISIBLE);
            arrowTitle.setText(missionRewardObject.enterDesc);
        } else {
            arrowTitle.setVisibility(View.GONE);
        }

        // A null title becomes an empty string, so any earlier text is not left behind.
        titleView.setText(missionRewardObject.title == null ? "" : missionRewardObject.title);
        if (missionRewardObject.num > 0) {
            // With a positive count the number is put in front of the content and the span 0 to 1,
            // the first character, is coloured. For example, num 3 and content "x" render "3x"
            // with the "3" coloured.
            new SpanBuilder(missionRewardObject.num + missionRewardObject.content).foregroundColor(0, 1, -231098).into(subTitleView);
        } else {
            // With a count of zero or less, only the content is shown, or an empty string when it
            // is null.
            subTitleView.setText(missionRewardObject.content == null ? "" : missionRewardObject.content);
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the reward's schemaUrl and reports the count together with the
                // last user id.
                JumpRouter.open(getActivity(), missionRewardObject.schemaUrl);
                DiscoveryDataManager.trackEvent(DiscoveryDataManager.buildEventParams("find", "three_tree", String.valueOf(missionRewardObject.num), "", "", GlobalApp.user.getLastUserId(), "", ""));
            }
        });
        missionRewardArea.addView(relativeLayout);
        missionRewardArea.setVisibility(View.VISIBLE);
        // The first-use guide is requested only when the server marks the pop-up as visible.
        if(missionRewardObject.popVisible){
            showGuide();
        }
    }


    private void showGuide(){
        // The guide is shown only while the reward area is visible, and 500 ms later, after the
        // row has been posted to the view.
        if(missionRewardArea.getVisibility()==View.VISIBLE) {
            missionRewardArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay; without an activity
                    // the guide is skipped.
                    if(getActivity()==null){
                        return;
                    }
                    // The guide points at the reward area, sits above it and is shifted 5 dp right
                    // and 1 px down.
                    GuideManager.GuideParams params = new GuideManager.GuideBuilder(getActivity(), getView(), guiderTag, R.drawable.fresh_guide_three_tree)
                            .setOffsetY(1)
                            .setTarget(missionRewardArea)
                            .setOffsetX(DensityUtil.dp2px(5.0F))
                            .setFragment(DiscoveryFragment.this)
                            .setGravity(GuideView.TipPosition.ABOVE)
                            .build();
                    GuideManager.getInstance().show(params);
                }
            }, 500);
        }
    }


    /**
     * 广告轮播区
     */
    private void renderSessionThree(DiscoveryJsonDataModel.SessionThreeBean sessionThreeObject, LayoutInflater inflater) {
        // The carousel shows only with a non-empty item list; a null or empty list hides the whole
        // block.
        if (sessionThreeObject != null && sessionThreeObject.subComponents != null && sessionThreeObject.subComponents.size() > 0) {
            sessionThreeRoot.setVisibility(View.VISIBLE);
            // Each banner view is built by sessionThreeAdapter from one list item.
            sessionThreeBanner.loadBanner(getActivity(), sessionThreeObject.subComponents, sessionThreeAdapter);
            //设置标题
            ((TextView) sessionThreeTitle.findViewById(R.id.txt_market_title)).setText(sessionThreeObject.title);
            //设置图片高度
            float ratio = calcBannerRatio(sessionThreeObject);
            // Height is screen width times the ratio. For example, a 1080 px wide screen with
            // bannerType "2" gives ratio 0.5 and a 540 px banner.
            int bannerHeight = (int) (AppStateCache.getInstance().getScreenWidth() * ratio);
            sessionThreeBanner.setBannerHeight(bannerHeight);
        } else {//如果没数据，那么不显示这个块
            sessionThreeRoot.setVisibility(View.GONE);
        }
    }

    // 计算Banner的宽高比
    private float calcBannerRatio(DiscoveryJsonDataModel.SessionThreeBean sessionThreeObject) {
        // 默认4:1的比例
        float defaultRatio = 0.25f;
        // bannerType holds width divided by height. For example, "4" gives 1/4 = 0.25 and "2"
        // gives 0.5.
        if (sessionThreeObject != null && StringUtils.isNotEmpty(sessionThreeObject.bannerType)) {
            try {
                float ratio = Float.parseFloat(sessionThreeObject.bannerType);
                // Ratios of 0.001 or less, and text that does not parse, keep the default 0.25
                // instead of dividing by a tiny or zero value.
                if (ratio > 0.001) {
                    defaultRatio = 1 / ratio;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return defaultRatio;
    }

    //点击广告图片跳转
    private AutoScrollBanner.ItemCreator sessionThreeAdapter = new AutoScrollBanner.ItemCreator<SimpleDraweeView, DiscoveryJsonDataModel.SessionThreeBean.SubComponentsBean>() {
        @Override
        public SimpleDraweeView createView(Context context, int index, DiscoveryJsonDataModel.SessionThreeBean.SubComponentsBean bean) {
            SimpleDraweeView view = new SimpleDraweeView(context);
            // The tracking map, including the redirect URL, rides on the view's tag so onClick can
            // read it back without the bean.
            view.setTag(buildTrackParams(bean.redirectUrl));
            // A missing picture URL shows the local placeholder instead of loading from the
            // network.
            if (StringUtils.isEmpty(bean.pictureUrl)) {
                ImageDisplayer.with(view).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.adv_empty_pic);
            } else {
                ImageDisplayer.with(view).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.adv_empty_pic).display(bean.pictureUrl);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            // Only views whose tag is a Map are handled; the jump and the report both need a
            // non-empty url_point.
            if (v.getTag() instanceof Map) {
                Map attr = (Map) v.getTag();
                String url = (String) attr.get("url_point");
                if (StringUtils.isNotEmpty(url)) {
                    JumpRouter.open(getActivity(), url);
                    // As in trackDevJarUser, the positional arguments are key names, and the
                    // values come from the tag map.
                    EventTracker.trackEvent("category", "title", "address", null, attr);
                }
            }
        }
    };

    private Map<String, Object> buildTrackParams(String url) {
        Map<String, Object> attr = new HashMap<String, Object>();
        // url_point is added only for a non-empty URL, so taps on banners without one do nothing.
        if (StringUtils.isNotEmpty(url)) {
            attr.put("url_point", url);
        }
        attr.put("category", "find");
        attr.put("title", "banner");
        attr.put("area", "adviser_list");
        String newUserStatus = UserSession.getNewUserFlag();
        // customer_base is added only when the session has a non-empty new-user flag.
        if (!StringUtils.isEmpty(newUserStatus)) {
            attr.put("customer_base", newUserStatus);
        }
        return attr;
    }

    /**
     * 功能入口区
     */
    private void renderSessionTwo(DiscoveryJsonDataModel.SessionTwoBean sessionTwoObject, LayoutInflater inflater) {
        if (sessionTwoObject != null) {
            // Clearing the area also detaches the reused functionContainer from it, which lets
            // renderFunctionItems add it again without it still having a parent.
            functionEntryArea.removeAllViews();
            // The title goes in before the items, so it appears at the top of the section.
            addMarketTitle(inflater, functionEntryArea, sessionTwoObject.title);
            renderFunctionItems(inflater, sessionTwoObject);
        }
    }

    /**
     * 今日入口
     */
    private void renderTodayEntry(DiscoveryJsonDataModel.LuTouSheConfigBean luTouSheObject, LayoutInflater inflater) {
        if (luTouSheObject != null) {
            // A fresh layout is inflated on every call, and the todayEntryContainer field is
            // repointed to the new copy.
            LinearLayout todayEtyLayout = (LinearLayout) inflater.inflate(R.layout.discovery_today_entry_layout, null);
            todayEntryContainer = (LinearLayout) todayEtyLayout.findViewById(R.id.today_entry_container);
            SimpleDraweeView imageView = (SimpleDraweeView) todayEntryContainer.findViewById(R.id.img_today_entry);

            todayEntryArea.removeAllViews();

            if (StringUtils.isNotEmpty(luTouSheObject.data.title)) {
                TextView titleView = (TextView) todayEtyLayout.findViewById(R.id.txt_today_entry);
                titleView.setText(luTouSheObject.data.title);
            }
            if (StringUtils.isNotEmpty(luTouSheObject.data.pictureUrl)) {
                ImageDisplayer.with(imageView).holderImage(R.drawable.lu_empty_pic).failureImage(getResources().getDrawable(R.drawable.lu_empty_pic), com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(luTouSheObject.data.pictureUrl);
            } else {
                ImageDisplayer.with(imageView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.lu_empty_pic);
            }

            // The target URL is stored as the tag and read back in the click handler.
            todayEtyLayout.setTag(luTouSheObject.data.url);
            todayEtyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String jumpUrl = (String) v.getTag();
                    JumpRouter.open(getActivity(), jumpUrl);
                    EventReporter.trackTodayEntryClick(getActivity());
                    DiscoveryDataManager.trackEvent(DiscoveryDataManager.buildEventParams("find", "entry", "", "", "", "", "", ""));
                }
            });

            // The inner container shows only when there is a URL to open; the outer layout is
            // added either way.
            if (luTouSheObject.data != null && luTouSheObject.data.url != null) {
                todayEntryContainer.setVisibility(View.VISIBLE);
            } else {
                todayEntryContainer.setVisibility(View.GONE);
            }

            todayEntryArea.addView(todayEtyLayout);
        }
    }

    private void addMarketTitle(LayoutInflater inflater, LinearLayout container, String title) {
        // A null or empty title adds nothing, so the section starts directly with its items.
        if (!StringUtils.isEmpty(title)) {
            LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.discovery_market_title_layout, null);
            TextView titleTV = (TextView) titleLayout.findViewById(R.id.txt_market_title);
            titleTV.setText(title);
            container.addView(titleLayout);
        }
    }

    private void renderFunctionItems(LayoutInflater inflater, DiscoveryJsonDataModel.SessionTwoBean sessionTwoData) {
        if (sessionTwoData != null) {
            // Kept in the field as well as the local list; both point to the same list.
            subComponents = sessionTwoData.subComponents;
            List<DiscoveryJsonDataModel.SessionTwoBean.SubComponentsBean> items = sessionTwoData.subComponents;
            int size = subComponents.size();
            // Rows from the previous render are dropped before the list is rebuilt.
            functionContainer.removeAllViews();
            for (int i = 0; i < size; i++) {
                DiscoveryJsonDataModel.SessionTwoBean.SubComponentsBean item = items.get(i);
                //如果模块状态是关闭,则不在界面上显示
                if ("off".equals(item.status)) {
                    continue;
                }
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.discovery_function_item_layout, null);
                TextView arrowRight = (TextView) linearLayout.findViewById(R.id.arrow_right);
                TextView titleView = (TextView) linearLayout.findViewById(R.id.function_item_title);
                TextView subTitleView = (TextView) linearLayout.findViewById(R.id.function_item_subtitle);
                SimpleDraweeView imageView = (SimpleDraweeView) linearLayout.findViewById(R.id.item_image);

                titleView.setText(item.title);
                subTitleView.setText(item.subTitle);
                if (StringUtils.isNotEmpty(item.pictureUrl)) {
                    ImageDisplayer.with(imageView).holderImage(R.drawable.lu_empty_pic).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(item.pictureUrl);
                }
                GarriraUtils.buildIconfontTypeface(arrowRight, getResources()).setText(getString(R.string.account_jiantouyou));

                // The last index is counted over the whole list, including skipped items. That row
                // swaps its inner divider for a bottom one.
                if (i == size - 1) {
                    linearLayout.findViewById(R.id.divider).setVisibility(View.GONE);
                    linearLayout.findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
                }
                // Each row is at least 60 dp tall, converted to pixels for the current density.
                linearLayout.setMinimumHeight(DensityUtil.dip2px(getActivity(), 60.0F));
                DiscoveryJsonDataModel.SessionTwoBean.SubComponentsBean subComponentsBean = sessionTwoData.subComponents.get(i);

                // The tag holds the tracking params. functionItemClickListener casts it to HashMap
                // and reads url_point from it, so the redirect URL is passed as the fourth
                // argument.
                linearLayout.setTag(DiscoveryDataManager.buildEventParams("find", stripUrlScheme(subComponentsBean.redirectUrl), "", subComponentsBean.redirectUrl, subComponentsBean.pictureUrl, "", "", ""));
                linearLayout.setOnClickListener(functionItemClickListener);
                functionContainer.setOrientation(LinearLayout.VERTICAL);
                functionContainer.addView(linearLayout);
            }
            // The container is attached after the loop, even when every item was skipped and it
            // stays empty.
            functionEntryArea.addView(functionContainer);
        }
    }

    private String stripUrlScheme(String url) {
        if (StringUtils.isEmpty(url)) {
            url = "";
        } else if (!url.contains("http")) {
            if (url.contains("?")) {
                url = url.substring(url.indexOf("//") + 2, url.indexOf("?"));
            } else {
                url = url.substring(url.indexOf("//") + 2);
            }
        }
        return url;
    }

    // 功能入口点击跳转
    private View.OnClickListener functionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows without a tag are ignored. The same url_point goes to both JumpRouter and the
            // manager's redirect handler before the event is reported.
            if (v.getTag() != null) {
                HashMap item = (HashMap) v.getTag();
                String scheme = (String) item.get("url_point");
                JumpRouter.open(getActivity(), scheme);
                DiscoveryDataManager.openRedirectUrl(scheme, getActivity());
                DiscoveryDataManager.trackEvent(item);
            }
        }
    };

    /**
     * Ends the pull-to-refresh animation on the pull view set up in ensureUI.
     */
    public void completeRefresh() {
        pullableViewGroup.onRefreshComplete();
    }

    @Override
    public void onViewAppear() {
        // The loading overlay is shown before the refresh starts, which also hides the diagnosis
        // link.
        LoadingHelper.getInstance().show(getActivity());
        refreshData(true);
        Logger.debug("dev ", "onViewAppear");
        updateNetDiagVisibility(false);
        super.onViewAppear();
    }

    @Override
    public String getScreenName() {
        return "find";
    }

    @Override
    public void onDoubleClicked() {

    }

    @Override
    public boolean onInterceptShow(HomeJumpModel model) {
        return false;
    }

    @Override
    public void onTabShow(Bundle args) {
        // The default data goes into both the shared cache and the manager, but nothing is
        // rendered here; the next renderData call picks it up. A null result leaves both
        // unchanged.
        DiscoveryDataCache.getInstance().loadDefault(new DiscoveryDataCache.DataCallback() {
            @Override
            public void onResult(boolean showProgressBar, DiscoveryJsonDataModel data) {
                if (data != null) {
                    DiscoveryDataCache.getInstance().setDataModel(data);
                    dataManager.discoveryData = data;
                }
            }
        });
        // Showing the tab hides the diagnosis link and restarts its press count.
        updateNetDiagVisibility(false);
    }

    public void finishRefresh2() {
        finishRefresh();
    }

    public void onPageShown() {

    }

    public void onPageHidden() {

    }

    //网络诊断
    public boolean onKeyVolumeDown() {
        // Unless the config value isNetDiag is exactly "true" (the default is "false"), the press
        // is not counted at all.
        if (!ConfigStorage.getString("isNetDiag", "false").equals("true")) {
            return false;
        }
        if (netDiagHelper == null) return false;
        // Each counted press is recorded; once the gate reports the entrance as open, the link is
        // shown.
        netDiagHelper.recordClick();
        if (netDiagHelper.isEntranceOpen()) {
            updateNetDiagVisibility(true);
        }
        // Returns false on every path, so the volume key is never reported as handled here.
        return false;
    }

    private void updateNetDiagVisibility(boolean visible) {
        if (netDiagView != null) {
            if (visible) {
                netDiagView.setVisibility(View.VISIBLE);
                // A "show" event is reported each time the link is made visible.
                EventTracker.reportEvent("networkDiag", "show", null);
            } else {
                netDiagView.setVisibility(View.GONE);
            }
        }
        if (netDiagHelper != null) {
            // The gate is reset on every call, including the one that shows the link, so counting
            // starts again from zero.
            netDiagHelper.reset();
        }
    }
}
