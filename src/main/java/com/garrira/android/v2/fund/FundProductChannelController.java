/*
 * Fund recommendation page: a web view controller whose top area gets a search button, a fund logo
 * and an auto-scrolling banner. The banner starts with one placeholder entry in initPullListView.
 * Real entries arrive as a JSON list in the page's banner task and load only while the fragment is
 * visible, with bannerPending making each received list load once. onFragmentVisibleChanged tracks
 * the screen and retries a pending load. bannerListener builds each banner image view, tags it
 * with tracking properties, and on click opens the entry's URL with from=home added when no from=
 * is present.
 */
package com.garrira.android.v2.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.fund.R;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.util.AnalyticsUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.GsonUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;
import com.garrira.android.v2.fund.bridge.FundFacade;
import com.garrira.android.v2.fund.controls.SearchButton;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * Product recommend page
 */
public class FundProductChannelController extends GarriraRootViewController implements FragmentVisibilityListener {

    /**
     * Banner view looked up in the inflated container; while it is null, loadBanner does nothing.
     */
    AutoScrollBanner banner = null;
    //banner的数据
    String bannerParams;
    //是否已经有数据需要显示,有数据且未显示,后面可以通过loadBanner进行加载
    boolean bannerPending;
    //标志页面是否显示
    boolean fragmentVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackCustomTag(FundProductChannelController.class.getName());
    }

    /**
     * Inflated without a parent; initPullListView inserts it right after the search button.
     */
    View buildFundLogo() {
        return getLayoutInflater(null).inflate(R.layout.fund_logo_company, null);
    }

    /**
     * With inTitle, the button is sized to the screen width minus 130 dp (65 dp per side) and gets
     * no click handling. Otherwise it gets a white style, grey text and a click that opens fund
     * search with the JSON in its tag, tracking only when the search opens.
     */
    SearchButton buildSearchButton(JSONObject jsonObject, boolean inTitle) {
        SearchButton searchButton = (SearchButton) getLayoutInflater(null).inflate(R.layout.fund_search_enter, null);
        if (inTitle) {
            searchButton.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenSize(getResources().getDisplayMetrics())[0] - DensityUtil.dp2px(65.0f) * 2, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            searchButton.setBackgroundResource(R.drawable.selector_edit_search_white);
            searchButton.getSearchIcon().setTextColor(0xff9dacb6);
            searchButton.getSearchHint().setTextColor(0xff9dacb6);
            searchButton.setTag(jsonObject);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (FundFacade.gotoFundSearch(getActivity(), (JSONObject) v.getTag())) {
                        TrackingHelper.trackCategoryTitle("fund", "search");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        searchButton.setMinimumHeight(DensityUtil.dp2px(25.0f));
        searchButton.setSearchData(jsonObject);
        return searchButton;
    }

    @Override
    protected void subControllerJsCallBack(JSONObject jsonObject) {
        // The list is stored and marked pending. If the page is hidden, onFragmentVisibleChanged
        // loads it later.
        if ("banner".equalsIgnoreCase(jsonObject.optString("task"))) {
            this.bannerParams = jsonObject.optString("params");
            bannerPending = true;
            if (this.fragmentVisible) {
                loadBanner(this.bannerParams);
            }
        } else {
            super.subControllerJsCallBack(jsonObject);
        }
    }

    @Override
    protected void initPullListView(View rootView) {
        super.initPullListView(rootView);
        // The container is inflated into topContainer; the search button goes in at index 0 and
        // the logo at index 1, ahead of the container's existing children.
        LinearLayout layout = (LinearLayout) GarriraUtils.inflate(topContainer, R.layout.fund_banner_container);
        try {
            // Fixed search setup whose JSON becomes both the button tag and its search data.
            // Margins are 15 dp left and right and 9 dp top and bottom.
            SearchButton button = buildSearchButton(NBSJSONObjectInstrumentation.init("{\"task\":\"titleSearch\",\"hint\":\"搜索基金名称\\/代码\",\"callback\":\"searchFn\"}"),false);
            LinearLayout.LayoutParams paramsTmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsTmp.leftMargin = paramsTmp.rightMargin = DensityUtil.dp2px(30 / 2.0f);
            paramsTmp.topMargin = paramsTmp.bottomMargin = DensityUtil.dp2px(18 / 2.0f);
            layout.addView(button, 0, paramsTmp);
            layout.setBackgroundColor(0xffD8E2E9);
            layout.addView(buildFundLogo(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (layout != null) {
            banner = (AutoScrollBanner) layout.findViewById(R.id.auto_scroll_banner);
        }
        if (banner != null && banner.getLayoutParams() != null) {
            // The height is 0.34375 of the screen width, e.g. 1080 px gives 371 px after
            // truncation. One empty entity is loaded so the default image shows until data
            // arrives.
            banner.getLayoutParams().height = (int) (AppStateCache.getInstance().getScreenWidth() * 0.34375);
            ArrayList<HomeJsonDataModel.AdvertisementEntity> list = new ArrayList<>();
            list.add(new HomeJsonDataModel.AdvertisementEntity());
            banner.loadBanner(getActivity(), list, bannerListener);
        }
        initCustomTitleView();
    }

    /**
     * Reads the navigation settings from model. Any parse or null failure is caught, leaving the
     * title as far as it got, and the result is always true.
     */
    private boolean initCustomTitleView() {
        try {

            // A back button type of 0 shows the left button, but with style 1 naviBarBackBtn then
            // decides again, and 0 hides it; any other style hides the whole title.
            if (Integer.parseInt(this.model.naviBarBackBtnType) == 0) {
                titleView.setLeftVisible(true);
            }

            if (this.model.naviBarStyle.equals("1")) {
                titleView.setVisibility(View.VISIBLE);

                if (this.model.naviBarBackBtn.equals("0")) {
                    titleView.setLeftVisible(false);
                } else {
                    titleView.setLeftVisible(true);
                }
                titleView.setTitle(this.model.naviBarTitle);
            } else {
                titleView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getScreenName() {
        return "fund_recommend";
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

    @Override
    public void onFragmentVisibleChanged(boolean visible, boolean reload) {
        // Visibility is recorded for later banner tasks. Each time the page becomes visible, the
        // screen is tracked and any pending banner list is loaded.
        this.fragmentVisible = visible;
        if (visible) {
            EventTracker.trackScreen(getScreenName());
            loadBanner(this.bannerParams);
        }
    }

    private void loadBanner(String params) {
        // Loads only when the banner view exists, params are non-empty and a list is pending. A
        // null or empty result falls back to one placeholder entity, and clearing the pending flag
        // stops later visits from reloading the same list.
        if (this.banner != null && StringUtils.isNotEmpty(params) && this.bannerPending) {
            ArrayList<HomeJsonDataModel.AdvertisementEntity> entities = (ArrayList<HomeJsonDataModel.AdvertisementEntity>) GsonUtils.fromJson(params, new TypeToken<ArrayList<HomeJsonDataModel.AdvertisementEntity>>() {
            }.getType());
            if (entities == null || entities.size() == 0) {
                entities = new ArrayList<>();
                entities.add(new HomeJsonDataModel.AdvertisementEntity());
            }
            this.banner.loadBanner(getActivity(), entities, this.bannerListener);
            this.bannerPending = false;
        }
    }

    //-- inner uses
    private AutoScrollBanner.ItemCreator bannerListener = new AutoScrollBanner.ItemCreator<SimpleDraweeView, HomeJsonDataModel.AdvertisementEntity>() {

        // category always comes from getScreenName, and every other property is added only when it
        // is non-empty.
        private Map<String, Object> buildTrackParams(String title, String address, String url_point, String url_local, String ad_id, String area) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("category", getScreenName());
            if (StringUtils.isNotEmpty(title)) properties.put("title", title);
            if (StringUtils.isNotEmpty(address)) properties.put("address", address);
            if (StringUtils.isNotEmpty(url_point)) properties.put("url_point", url_point);
            if (StringUtils.isNotEmpty(url_local)) properties.put("url_local", url_local);
            if (StringUtils.isNotEmpty(ad_id)) properties.put("ad_id", ad_id);
            if (StringUtils.isNotEmpty(area)) properties.put("area", area);
            return properties;
        }

        // Each view's tag is its tracking map: title and area are banner1 and address is the
        // position, e.g. position 2 gives 2. An entry without showUrl shows the bundled banner
        // image; otherwise the URL loads with that image as placeholder.
        @Override
        public SimpleDraweeView createView(Context context, int position, HomeJsonDataModel.AdvertisementEntity params) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            String title = "banner1";
            String address = String.valueOf(position);
            String url_point = params.clickUrl;
            String url_local = params.showUrl;
            String ad_id = params.adNo;
            String area = title;
            simpleDraweeView.setTag(buildTrackParams(title, address, url_point, url_local, ad_id, area));
            if (StringUtils.isEmpty(params.showUrl)) {
                ImageDisplayer.with(simpleDraweeView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.img_banner_fund);
            } else {
                ImageDisplayer.with(simpleDraweeView)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                        .holderImage(R.drawable.img_banner_fund)//先显示默认图片
                        .display(params.showUrl);
            }
            return simpleDraweeView;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Only views tagged by createView react. from=home is appended when the URL has no
            // from=, so a?x=1 becomes a?x=1&from=home and a becomes a?from=home. The jump, page
            // tracking and click event happen only for a non-empty URL.
            if (v.getTag() instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) v.getTag();
                String urlPoint = (String) map.get("url_point");
                if (StringUtils.isNotEmpty(urlPoint) && !urlPoint.contains("from=")) {
                    urlPoint = urlPoint.contains("?") ? urlPoint + "&from=home" : urlPoint + "?from=home";
                }
                if (StringUtils.isNotEmpty(urlPoint)) {
                    JumpRouter.jump(getActivity(), urlPoint);
                    AnalyticsUtil.trackPage(getActivity(), urlPoint);
                    EventTracker.trackEvent("category", "title", "address", null, map);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
