/*
 * Builds the header of the fund home page on top of a pull-to-refresh controller: a search entry,
 * a logo, an auto-scrolling ad banner and a divider are inserted at the top of contentLayout.
 * Banner data arrives as a JSON string through the script callback and is applied only while the
 * page is visible. bannerParams, bannerPending and pageVisible are shared by the callback and the
 * visibility listener, so data that arrives off-screen is loaded when the page next becomes
 * visible. Each banner view carries its tracking map as its tag, and the click handler reads that
 * map back to route and log the click.
 */
package com.garrira.android.v2.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.fund.R;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.util.AnalyticsUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.GsonUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullHeadController;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;
import com.garrira.android.v2.fund.bridge.FundFacade;
import com.garrira.android.v2.fund.controls.SearchButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;


public class FundProductHomeController extends GarriraPullHeadController implements FragmentVisibilityListener {
    AutoScrollBanner banner = null;
    /**
     * Creates one image view per advertisement entry and handles taps on those views.
     */
    private AutoScrollBanner.ItemCreator bannerCallback = new AutoScrollBanner.ItemCreator<SimpleDraweeView, HomeJsonDataModel.AdvertisementEntity>() {

        // The category key is always set. Every other key is added only when its value is
        // non-empty, so a missing value leaves the key absent rather than empty.
        private Map<String, Object> buildTrackingParams(String title, String address, String url_point, String url_local, String ad_id, String area) {
            Map<String, Object> trackingParams = new HashMap<>();
            trackingParams.put("category", getScreenName());
            if (StringUtils.isNotEmpty(title)) {
                trackingParams.put("title", title);
            }
            if (StringUtils.isNotEmpty(address)) {
                trackingParams.put("address", address);
            }
            if (StringUtils.isNotEmpty(url_point)) {
                trackingParams.put("url_point", url_point);
            }
            if (StringUtils.isNotEmpty(url_local)) {
                trackingParams.put("url_local", url_local);
            }
            if (StringUtils.isNotEmpty(ad_id)) {
                trackingParams.put("ad_id", ad_id);
            }
            if (StringUtils.isNotEmpty(area)) {
                trackingParams.put("area", area);
            }
            return trackingParams;
        }

        @Override
        public SimpleDraweeView createView(Context context, int index, HomeJsonDataModel.AdvertisementEntity itemData) {
            SimpleDraweeView answer = new SimpleDraweeView(context);
            // The click URL is stored under url_point and the image URL under url_local. The
            // position becomes the address string, so index 2 gives "2".
            answer.setTag(buildTrackingParams("banner1", String.valueOf(index), itemData.clickUrl, itemData.showUrl, itemData.adNo, "banner1"));
            // An empty showUrl, as in the placeholder entity with no fields, shows the bundled
            // banner drawable. Otherwise that drawable serves as the placeholder while the remote
            // image loads.
            if (StringUtils.isEmpty(itemData.showUrl)) {
                ImageDisplayer.with(answer).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.img_banner_fund);
            } else {
                ImageDisplayer.with(answer).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.img_banner_fund).display(itemData.showUrl);
            }
            return answer;
        }

        @Override
        public void onClick(View item) {
            // Views whose tag is not a map are ignored.
            if (item.getTag() instanceof Map) {
                Map<String, Object> trackingParams = (Map<String, Object>) item.getTag();
                String url = (String) trackingParams.get("url_point");
                // from=home is appended only when "from=" appears nowhere in the URL. For example,
                // "a/b?x=1" becomes "a/b?x=1&from=home" and "a/b" becomes "a/b?from=home".
                if (StringUtils.isNotEmpty(url) && !url.contains("from=")) {
                    if (url.contains("?")) {
                        url += "&from=home";
                    } else {
                        url += "?from=home";
                    }
                }
                // With an empty URL there is no navigation and nothing is tracked.
                if (StringUtils.isNotEmpty(url)) {
                    JumpRouter.jump(getActivity(), url);
                    AnalyticsUtil.trackPage(getActivity(), url);
                    // The map logged here is the view's tag, so its url_point still holds the URL
                    // without the appended from parameter.
                    EventTracker.trackEvent("category", "title", "address", null, trackingParams);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackCustomTag(FundProductHomeController.class.getName());
    }

    View buildFundLogo() {
        View logoCompany = getLayoutInflater(null).inflate(R.layout.fund_logo_company, null);
        return logoCompany;
    }

    /**
     * With hasTitle, the width is the screen width minus 2 × 65dp and no click listener is
     * attached. Without it, the button gets a white style, grey text and a listener that opens
     * fund search. Both branches set a 25dp minimum height and the search data.
     */
    SearchButton buildSearchButton(final JSONObject p, boolean hasTitle) {
        SearchButton answer = (SearchButton) getLayoutInflater(null).inflate(R.layout.fund_search_enter, null);
        if (hasTitle) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenSize(getResources().getDisplayMetrics())[0] - 2 * DensityUtil.dip2px(65),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            answer.setLayoutParams(layoutParams);
        } else {
            answer.setBackgroundResource(R.drawable.selector_edit_search_white);
            answer.getSearchIcon().setTextColor(0xFF9DACB6);
            answer.getSearchHint().setTextColor(0xFF9DACB6);
            answer.setTag(p);
            answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject p = (JSONObject) v.getTag();
                    // The search tap is tracked only when gotoFundSearch reports true.
                    if (FundFacade.gotoFundSearch(getActivity(), p)) {
                        TrackingHelper.trackCategoryTitle("fund", "search");
                    }
                }
            });
        }
        answer.setMinimumHeight(DensityUtil.dip2px(25));
        answer.setSearchData(p);
        return answer;
    }

    /**
     * Holds the last params string received from a "banner" task, so a later visibility change can
     * still load it.
     */
    String bannerParams;

    boolean pageVisible;
    /**
     * Set when new params arrive and cleared once they are loaded, so showing the page again does
     * not reload the same data.
     */
    boolean bannerPending;

    @Override
    protected void subControllerJsCallBack(JSONObject result) {
        String task = result.optString("task");
        // The task name is matched ignoring case, and any other task is passed to the superclass.
        if ("banner".equalsIgnoreCase(task)) {
            bannerParams = result.optString("params");
            bannerPending = true;
            // While the page is hidden the params are only stored, and onFragmentVisibleChanged
            // loads them later.
            if (pageVisible) {
                loadBanner(bannerParams);
            }
        } else {
            super.subControllerJsCallBack(result);
        }
    }

    @Override
    protected void initPullListView(View answer) {
        super.initPullListView(answer);
        // If building the search row throws, the exception is printed and the rest of the header
        // is still added.
        try {
            String searchString = "{\"task\":\"titleSearch\",\"hint\":\"搜索基金名称\\/代码\",\"callback\":\"searchFn\"}";
            JSONObject json = new JSONObject(searchString);
            SearchButton search = buildSearchButton(json, false);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int sp = DensityUtil.dip2px(15);
            slp.leftMargin = slp.rightMargin = sp;
            int sp2 = DensityUtil.dip2px(9);
            slp.topMargin = slp.bottomMargin = sp2;
            // The header children go in at indices 0 to 3 in this order: search, logo, banner,
            // divider.
            contentLayout.addView(search, 0, slp);
            contentLayout.setBackgroundColor(0xFFD8E2E9);
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentLayout.addView(buildFundLogo(), 1);
        banner = (AutoScrollBanner) LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.auto_scroll_banner, null);
        // Banner height is 0.34375 × screen width. A 1080px-wide screen gives 371.25, truncated to
        // 371.
        int height = (int) (0.34375d * AppStateCache.getInstance().getScreenWidth());
        contentLayout.addView(banner, 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        View divideView = new View(contentLayout.getContext());
        divideView.setBackgroundColor(0xFFD8E2E9);
        int h = DensityUtil.dip2px(1);
        LinearLayout.LayoutParams dvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        contentLayout.addView(divideView, 3, dvlp);
        initCustomTitleView();
        // A single empty entity makes the banner show the default drawable until real data is
        // loaded.
        List<HomeJsonDataModel.AdvertisementEntity> advertisements = new ArrayList<>();
        advertisements.add(new HomeJsonDataModel.AdvertisementEntity());
        banner.loadBanner(getActivity(), advertisements, bannerCallback);
    }

    /**
     * A back button type of 0 shows the left button. Style "1" then shows the title and sets the
     * left button from naviBarBackBtn, overriding the earlier step. Any exception, such as a
     * non-numeric type or a null field, skips the remaining steps. The method returns true in
     * every case.
     */
    private boolean initCustomTitleView() {
        try {
            int backBtnType = Integer.parseInt(model.naviBarBackBtnType);
            if (backBtnType == 0) {
                titleView.setLeftVisible(true);
            }
            if (model.naviBarStyle.equals("1")) {
                titleView.setVisibility(View.VISIBLE);
                if (model.naviBarBackBtn.equals("0")) {
                    titleView.setLeftVisible(false);
                } else {
                    titleView.setLeftVisible(true);
                }
                titleView.setTitle(model.naviBarTitle);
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
    public void onFragmentVisibleChanged(boolean visible, boolean firstTime) {
        // pageVisible is updated on both showing and hiding. Only showing logs the screen and
        // tries to load any pending banner.
        this.pageVisible = visible;
        if (visible) {
            EventTracker.logScreen(getScreenName());
            loadBanner(bannerParams);
        }
    }

    private void loadBanner(String bannerParams) {
        // Loading needs all three: an inflated banner, non-empty params and unapplied data.
        if (banner != null && StringUtils.isNotEmpty(bannerParams) && bannerPending) {
            Type type = new TypeToken<ArrayList<HomeJsonDataModel.AdvertisementEntity>>() {
            }.getType();
            ArrayList<HomeJsonDataModel.AdvertisementEntity> result = (ArrayList<HomeJsonDataModel.AdvertisementEntity>) GsonUtils.fromJson(bannerParams, type);
            // A null or empty parse result is replaced by a single empty entity, so the default
            // image is shown instead of an empty banner.
            if (result == null || result.size() == 0) {
                result = new ArrayList<HomeJsonDataModel.AdvertisementEntity>();
                result.add(new HomeJsonDataModel.AdvertisementEntity());
            }
            banner.loadBanner(getActivity(), result, bannerCallback);
            // The flag is cleared only after a load, so data that arrived before the banner
            // existed is kept for the next attempt.
            bannerPending = false;
        }
    }
}
