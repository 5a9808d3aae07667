/*
 * Shows the live market list. ensureUI inflates the layout and sets up a list view with a banner
 * header and a hidden footer. It hands the list to a MarketPresenter, which also handles pull-down
 * reloads. bannerAdapter builds one image view per banner item and stores a tracking map as its
 * tag; a click reads that map back to open the item's click URL and log an event. Banner
 * auto-scroll and the presenter's refreshIfNeeded follow onResume and onPause, and two public
 * methods switch the list between white and weak backgrounds.
 */
package com.garrira.android.stock.page;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.MarketPresenter;
import com.garrira.android.stock.model.data.StockBannerModel;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockMarketFragment extends GarriraPullableFragment implements PullRefreshController.PullRefreshListener,
        FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    private RelativeLayout listContainer;

    /**
     * Assigned in createBannerHeader during initList; it stays null until ensureUI runs.
     */
    public AutoScrollBanner banner;

    private FinanceActionSlideExpandBottomFloatListView listView;
    
    /**
     * Created hidden in createFooter; only resetBackground and setWeakBackground change its
     * visibility.
     */
    private View footerView;
    
    private ImageView gotopButton;

    /**
     * Created in ensureUI, so it is null before then, which setAutoScrollActive checks for.
     */
    private MarketPresenter<StockMarketFragment> presenter;

    private void onBannerClick(View target) {
        // Any tag that is not a Map, including null, ends the click here; banner tags come from
        // buildTrackParams.
        if (!(target.getTag() instanceof Map)) {
            return;
        }

        Map data = (Map) target.getTag();
        // url_point holds the item's clickUrl and is only put in the map when non-empty, so a
        // missing entry yields null and the blank check returns.
        String targetUrl = (String) data.get("url_point");
        if (StringUtils.isBlank(targetUrl)) {
            return;
        }

        JumpRouter.openUrl(getActivity(), targetUrl);

        // The whole tag map is passed along as event data after the URL is opened.
        EventTracker.trackEvent("category", "title", "address", null, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        setAutoScrollActive(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setAutoScrollActive(false);
    }

    /**
     * Called with true from onResume and false from onPause; both fields are null until ensureUI
     * runs, so each is checked.
     */
    private void setAutoScrollActive(boolean active) {
        if (banner != null) {
            banner.setAutoScrolling(active);
        }
        if (presenter != null) {
            presenter.refreshIfNeeded(active);
        }
    }



    /**
     * Builds a banner view's tag map: category is always "stock_live", each string is added only
     * when non-empty, and autoRecommend only when not -1. For example, bannerAdapter's first item
     * passes title "stock_live", address "0", a null productId and -1, so the map holds category,
     * title, address, url_point and url_local when set, and ad_id when adNo is non-empty, but
     * never product_id or auto-recommend.
     */
    private Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal, String productId, String adId, int autoRecommend) {
        Map<String, Object> trackParams = new HashMap<String, Object>();
        trackParams.put("category", "stock_live");
        if (!TextUtils.isEmpty(title)) {
            trackParams.put("title", title);
        }
        if (!TextUtils.isEmpty(address)) {
            trackParams.put("address", address);
        }
        if (!TextUtils.isEmpty(urlPoint)) {
            trackParams.put("url_point", urlPoint);
        }
        if (!TextUtils.isEmpty(urlLocal)) {
            trackParams.put("url_local", urlLocal);
        }
        if (!TextUtils.isEmpty(productId)) {
            trackParams.put("product_id", productId);
        }
        if (!TextUtils.isEmpty(adId)) {
            trackParams.put("ad_id", adId);
        }
        if (autoRecommend != -1) {
            trackParams.put("auto-recommend", autoRecommend);
        }

        return trackParams;
    }

    private void loadBannerImage(SimpleDraweeView target, String url, int emptyImage, ScalingUtils.ScaleType moduleType) {
        // With no URL the placeholder drawable is shown as the image itself; otherwise it is only
        // a holder while the URL loads.
        if (TextUtils.isEmpty(url)) {
            ImageDisplayer.with(target).scaleType(moduleType).display(emptyImage);
            return;
        }
        ImageDisplayer.with(target).scaleType(moduleType).holderImage(emptyImage).display(url);
    }
    
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.stock_market_list_view, null);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.lay_list_container);
        gotopButton = (ImageView)rootView.findViewById(R.id.tab_gotop);
        initList(rootView);
        // The go-top button must be found before this call; it is wired to the list before the
        // presenter takes the list over.
        listView.setGoTopButton(gotopButton);
        presenter = new MarketPresenter<StockMarketFragment>(this);
        presenter.bindListView(listView);
        titleView.setTitle("直播大盘");
        parent.addView(rootView);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Must follow initList, because the banner field is assigned by createBannerHeader inside
        // initList.
        initBanner(rootView);
    }
    
    private void initBanner(View rootView) {
        // Starts with an empty list, so the banner loads no items here; items can only arrive
        // through the public showBanners.
        ArrayList<StockBannerModel.StockBannerEntity> models = new ArrayList<StockBannerModel.StockBannerEntity>();
        // banner height is a fixed fraction of the screen width
        if (null != banner.getLayoutParams()) {
            int screenWidth = AppStateCache.getInstance().getScreenWidth();
            // The height is 0.21875 of the screen width; a 1080-pixel-wide screen gives 236.25,
            // which the int cast truncates to 236.
            int height = (int) (screenWidth * 0.21875);
            banner.getLayoutParams().height = height;
        }
        showBanners(models);
    }
    
    public void showBanners(List<StockBannerModel.StockBannerEntity> models) {
        // The same bannerAdapter is used on every load, so each item becomes a SimpleDraweeView
        // tagged for click handling.
        banner.loadBanner(getActivity(), models, bannerAdapter);
    }
    
    private AutoScrollBanner.ItemCreator<SimpleDraweeView, StockBannerModel.StockBannerEntity> bannerAdapter = new AutoScrollBanner.ItemCreator<SimpleDraweeView, StockBannerModel.StockBannerEntity>() {

        @Override
        public SimpleDraweeView createView(Context parent, int position, StockBannerModel.StockBannerEntity item) {
            SimpleDraweeView target = new SimpleDraweeView(parent);
            // The item's position, as a string, becomes the address entry. clickUrl and showUrl
            // become url_point and url_local, and adNo becomes ad_id.
            target.setTag(buildTrackParams("stock_live", String.valueOf(position), item.clickUrl, item.showUrl, null,
                    item.adNo, -1));
            // Falls back to the default banner drawable when showUrl is empty, scaled with FIT_XY.
            loadBannerImage(target, item.showUrl, R.drawable.stock_banner_default, ScalingUtils.ScaleType.FIT_XY);
            return target;
        }

        @Override
        public void onClick(View view) {
            onBannerClick(view);
        }
    };
    
   

    @Override
    public void onLoadMore() {
       
    }

    @Override
    public void onPullDown() {
        // Pull-down reloading goes through the presenter, which was bound to the list view in
        // ensureUI.
        presenter.reload();
    }

    @Override
    public void onPullUp() {
    }
    private View createBannerHeader() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.stock_banner_layout, null);
        banner = (AutoScrollBanner) headerView.findViewById(R.id.lay_stock_banner);
        if (null != banner.getLayoutParams()) {
            int screenWidth = AppStateCache.getInstance().getScreenWidth();
            // The same width-based ratio as initBanner is applied here, so a 1080-pixel width
            // again gives a height of 236.
            int height = (int) (screenWidth * 0.21875);
            banner.getLayoutParams().height = height;
        }
        return headerView;
    }
    
    private View createFooter() {
        // Kept in a field so the background methods can toggle it; it starts hidden.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.stock_market_list_footer, null);
        footerView.setVisibility(View.GONE);
        return footerView;
    }
    
    private void initList(View rootView) {
        listView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.list_view);
        // Header and footer are added here, before ensureUI binds the presenter to the list view.
        listView.addHeaderView(createBannerHeader());
        listView.addFooterView(createFooter());
        this.setRefreshMode(1);
        listView.setDividerHeight(0);
        // This fragment receives load-more calls, but its onLoadMore does nothing.
        listView.setLoadMoreListener(this);
        listView.initFooter(getActivity());
    }
    
    @Override
    public String getScreenName() {
        return "stock_live_list";
    }

    public void resetBackground() {
        // Only listView is checked; listContainer and footerView are assigned in the same ensureUI
        // pass, so they are set whenever listView is.
        if(listView != null){
            listView.setBackgroundColor(Color.WHITE);
            listContainer.setBackgroundColor(Color.WHITE);
            footerView.setVisibility(View.GONE);
        }
    }
    
    public void setWeakBackground() {
        // Has no null check, so it may only be called after ensureUI has assigned the list,
        // container and footer.
        listView.setBackgroundColor(Color.TRANSPARENT);
        listContainer.setBackgroundColor(getResources().getColor(R.color.color_weak_2));
        footerView.setVisibility(View.VISIBLE);
    }
}
