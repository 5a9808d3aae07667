/*
 * Builds and drives the stock home screen, a pull-to-refresh page of sections: banners, market
 * indices, a notice strip, service entry grids, latest market info, live items, investment
 * products, hot items and news. ensureUI inflates the layout, finds the section views, attaches
 * adapters and listeners and applies card borders. The presenter and other callers then push
 * section data through the public setters, which show or hide each section and rebuild its rows.
 * Click handlers wrap web URLs into the in-app stock web route, open them through JumpRouter and
 * record tracking events. A scroll listener slides a second service grid in once the page scrolls
 * past the built-in one.
 */
package com.garrira.android.stock.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.zalderel.quote.mystock.SearchStockActivity;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.common.widget.MaskFrame.MaskVisibleListener;
import com.garrira.android.common.widget.StateShapeDrawable;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.StockHomePresenter;
import com.garrira.android.stock.model.data.MarketEntry;
import com.garrira.android.stock.model.data.StockAddedServiceModel;
import com.garrira.android.stock.model.data.StockAddedServiceModel.AddedServiceItem;
import com.garrira.android.stock.model.data.StockBannerModel;
import com.garrira.android.stock.model.data.StockInvestDataModel;
import com.garrira.android.stock.model.data.StockLivesEntry;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.stock.model.data.StockNoticeModel;
import com.garrira.android.stock.page.adapter.AddedServiceAdapter;
import com.garrira.android.stock.page.adapter.ClickableListAdapter.OnItemClickListener2;
import com.garrira.android.stock.page.adapter.CommonViewHolder;
import com.garrira.android.stock.page.adapter.InvestAdapter;
import com.garrira.android.stock.page.adapter.LiveAdapter;
import com.garrira.android.stock.page.style.LeaveNotifyViewFactory;
import com.garrira.android.stock.page.widget.CustomGridView;
import com.garrira.android.stock.page.widget.FloatingScrollView;
import com.garrira.android.stock.page.widget.FloatingScrollView.OnScrollChangedListener;
import com.garrira.android.stock.page.widget.FormatTextView;
import com.garrira.android.stock.page.widget.SerialHorizontalListView;
import com.garrira.android.stock.page.widget.StockIndexGroup;
import com.garrira.android.stock.page.widget.StockNoticeAdapterView;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.StockDateUtil;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.ui.AutoScrollBanner.ItemCreator;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController.PullRefreshListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.garrira.common.RootControllerActivity;

/**
 * Acts as its own scroll listener (onScrolled), pull-refresh listener (onPullDown/onPullUp) and
 * visibility listener (onFragmentVisibleChanged).
 */
public class StockHomeFragment extends GarriraPullableFragment implements OnScrollChangedListener, PullRefreshListener, FragmentVisibilityListener {
    /**
     * Created in ensureUI and released and nulled in onDestroy.
     */
    private StockHomePresenter<StockHomeFragment> presenter = null;
    private View rootView;
    public AutoScrollBanner stockBanner;
    public AutoScrollBanner openStockBanner;
    public AutoScrollBanner fastEntryBanner;
    public StockIndexGroup indexGroup;
    private CustomGridView topGrid, fixedEntryGrid, investGrid;
    private View searchView;
    private InvestAdapter investAdapter;
    private StockNoticeAdapterView noticeView;
    private LiveAdapter liveAdapter;
    /**
     * These three lists are static, so every instance of this fragment shares them. The invest and
     * live adapters are built over these lists, and the setters clear and refill them in place
     * before notifying the adapter.
     */
    private static List<StockAddedServiceModel.AddedServiceItem> serviceItems = new ArrayList<>();
    private static List<StockInvestDataModel.InvestData> investItems = new ArrayList<>();
    private static List<StockLivesEntry.StockLive> liveItems = new ArrayList<>();
    private FloatingScrollView scrollView;
    View marketHeader;
    ViewGroup marketContainer;
    View liveHeader, liveMoreIcon;
    SerialHorizontalListView liveList;
    View hotHeader;
    ViewGroup hotsContainer;
    View newsHeader;
    ViewGroup newsContainer;
    static {
        // Seeds the four local service entries once per class load; both fixed grids in
        // bindFixedViews are built over this list.
        serviceItems.add(
            new StockAddedServiceModel.AddedServiceItem(
                R.drawable.stock_icon_market, -9995809, "实时行情", "garrira://stockhome?tabindex=0", "market"
            ));
        serviceItems.add(
                new StockAddedServiceModel.AddedServiceItem(
                        R.drawable.stock_icon_mystock, -1022644, "我的自选", "garrira://stockhome?tabindex=1&needlogin=1", "my_stock"
                ));
        serviceItems.add(
                new StockAddedServiceModel.AddedServiceItem(
                        R.drawable.stock_icon_hotcomb, -609260, "热点组合", "garrira://stockhome?tabindex=2", "hot_comb"
                ));
        serviceItems.add(
                new StockAddedServiceModel.AddedServiceItem(
                        R.drawable.stock_icon_trade, -228538, "快捷交易", "garrira://stockhome?tabindex=3&needlogin=1&nameauth=1&showfloat=1&scene=position","trade"
                ));
    }

    /**
     * Builds one page of the fast-entry banner, where each page is a four-column grid of at most
     * four service items as split by setFastEntries.
     */
    private AutoScrollBanner.ItemCreator<CustomGridView, List<StockAddedServiceModel.AddedServiceItem>> fixedEntryCallback = new AutoScrollBanner.ItemCreator<CustomGridView, List<AddedServiceItem>>() {
        @Override
        public CustomGridView createView(Context context, int i, List<AddedServiceItem> addedServiceItems) {
            CustomGridView view = new CustomGridView(context, null);
            view.setNumColumns(4);
            AddedServiceAdapter adapter = new AddedServiceAdapter(addedServiceItems, 0);
            view.setAdapter(adapter);
            adapter.setItemClickListener(serviceClickListener);
            // A transparent PaintDrawable as the selector removes the grid's default press
            // highlight.
            view.setSelector(new PaintDrawable(0));
            view.setDrawBroder(false);
            return view;
        }

        // Intentionally empty: clicks on a page reach serviceClickListener through the adapter,
        // not this banner callback.
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * The two banner callbacks differ only in the tracking title written into each item's tag and
     * the default drawable shown when an item has no image URL.
     */
    private ItemCreator stockBannerCallback = new BannerItemCallback("banner", R.drawable.banner_default);

    private ItemCreator openBannerCallback = new BannerItemCallback("open_banner_item", R.drawable.stock_banner_default);

    /**
     * Reads the clicked item from the CommonViewHolder stored as the view's tag, and ignores
     * clicks with no holder, no AddedServiceItem or a blank serviceUrl.
     */
    private OnItemClickListener2 serviceClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            if (view != null) {
                Object obj = view.getTag();
                if (obj != null && obj instanceof CommonViewHolder) {
                    CommonViewHolder holder = (CommonViewHolder) obj;
                    Object data = holder.getData();
                    if (data != null && data instanceof AddedServiceItem) {
                        final AddedServiceItem item = (AddedServiceItem)data;
                        if (item != null && !StringUtils.isBlank(item.serviceUrl)) {
                            // An isIdentification of "1" defers the click until
                            // TradeUtils.runAfterLogin runs the Runnable; an isJump of "1" adds
                            // the leave notice before opening.
                            if ("1".equals(item.isIdentification)) {
                                TradeUtils.runAfterLogin(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        handleServiceClick(item, "1".equals(item.isJump));
                                    }
                                });
                            } else {
                                handleServiceClick(item, "1".equals(item.isJump));
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * With needFloat false the item opens at once; otherwise opening waits for the overlay's mask
     * listener.
     */
    private void handleServiceClick(final AddedServiceItem item, boolean needFloat) {
        if (needFloat) {
            // The overlay frame is added to the window's decor view at full size and brought to
            // front, so it covers the whole activity and not just this fragment.
            ViewGroup group = (ViewGroup)getActivity().getWindow().getDecorView();
            EmbedDynamicFrame dynamicFrame = new EmbedDynamicFrame(group.getContext());
            group.addView(dynamicFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dynamicFrame.bringToFront();
            // Only the transition to mask state 7 opens the item, and only while the activity is
            // still alive, so a notice finishing after the activity is gone opens nothing.
            EmbedFrameBuilder.of(5).setPayload("您将离开示例金融页面")
                    .addFlag(1)
                    .setOffset(1500)
                    .setViewProvider(new LeaveNotifyViewFactory()).into(dynamicFrame)
                    .setMaskVisibleListener(new MaskVisibleListener() {

                        @Override
                        public void onStateChanged(MaskFrame mask, int previous_state, int new_state, boolean change_by_start_click) {
                            if (new_state == 7 && GarriraUtils.isContextAlive(getActivity())) {
                                openServiceItem(item);
                            }
                        }

                        @Override
                        public void onMaskVisibilityChanged(MaskFrame mask, boolean visible) {}
                    });
        } else {
            openServiceItem(item);
        }
    }

    /**
     * Opens the service URL first and then records the entry; local items are tracked with their
     * iconUrl as the label, and other items as "added_service" with their name.
     */
    private void openServiceItem(AddedServiceItem item) {
        openUrl(item.serviceUrl, item.serviceName);
        if (item.isLocalServiceItem()) {
            StatTracker.trackResult("stock_home_enter", item.iconUrl, null);
        } else {
            StatTracker.trackResult("stock_home_enter", "added_service", item.serviceName);
        }
    }

    /**
     * The position indexes the shared liveItems list directly; entries with a blank jump URL are
     * ignored.
     */
    private OnItemClickListener2 liveClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            if (view != null) {
                StockLivesEntry.StockLive live = liveItems.get(position);
                if (live != null && !StringUtils.isBlank(live.getJumpUrl())) {
                    StatTracker.trackAddressPoint("stock_home_live", "show_item", null, live.getJumpUrl());
                    openUrl(live.getJumpUrl(), null);
                }
            }
        }
    };

    /**
     * Like the live listener, position indexes investItems, which setInvestData fills with exactly
     * two items when the grid is shown.
     */
    private OnItemClickListener2 investClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            if (view != null) {
                StockInvestDataModel.InvestData investData = investItems.get(position);
                if (investData != null && !StringUtils.isBlank(investData.getClickUrl())) {
                    StatTracker.trackAddressPoint("stock_invest", "show_item", investData.getAdNo(), investData.getClickUrl());
                    openUrl(investData.getClickUrl(), null);
                }
            }
        }
    };

    /**
     * Shared by the search view, the live header and the index group's items.
     */
    private OnClickListener headerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == searchView) {
                SearchStockActivity.show(getActivity());
                StatTracker.trackResult(getScreenName(), "stock_search", null);
            } else {
                // The index group gets the click first; only when onIndexClick returns false is
                // the view checked for being the live header.
                if (!indexGroup.onIndexClick(StockHomeFragment.this, view)) {
                    if (R.id.liveHeader == view.getId()) {
                        // The live header's tag holds the "more" URL that updateLiveHeader stores
                        // on each live data update.
                        String url = String.valueOf(view.getTag());
                        StatTracker.trackAddressPoint("stock_home_live", "show_more", null, url);
                        openUrl(url, null);
                    }
                }
            }
        }
    };

    /**
     * Empty strings leave their key out, and a recommend of -1 leaves out "auto-recommend". The
     * map's keys are also read back: BannerItemCallback.onClick takes the jump URL from
     * "url_point", which holds the click argument.
     */
    private Map<String, Object> buildTrackParams(String component, String pos, String click, String show, String id, String ad, int recommend) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", getScreenName());
        if (!TextUtils.isEmpty(component)) params.put("title", component);
        if (!TextUtils.isEmpty(pos)) params.put("address", pos);
        if (!TextUtils.isEmpty(click)) params.put("url_point", click);
        if (!TextUtils.isEmpty(show)) params.put("url_local", show);
        if (!TextUtils.isEmpty(id)) params.put("product_id", id);
        if (!TextUtils.isEmpty(ad)) params.put("ad_id", ad);
        if (recommend != -1) params.put("auto-recommend", recommend);
        return params;
    }

    /**
     * Any URL starting with "http" is rewritten into the stock web route, with the original URL
     * encoded into the url parameter and name, when present, passed as title. Other schemes go to
     * JumpRouter unchanged.
     */
    private void openUrl(String url, String name) {
        String urlWrapper = url;
        if (url.startsWith("http")) {
            // web pages are opened through the in-app stock web container
            StringBuilder urlBuild = new StringBuilder(128);
            urlBuild.append("garrira://stockweb")
                    .append("?url=").append(URLEncoder.encode(url));
            if (name != null) {
                urlBuild.append("&title=").append(name);
            }
            urlWrapper = urlBuild.toString();
        }
        JumpRouter.open(getActivity(), urlWrapper);
    }

    /**
     * An empty or null URL shows only the default resource; otherwise the default serves as
     * placeholder while the URL loads.
     */
    private void displayImage(SimpleDraweeView layout, String url, int defaultResId, com.facebook.drawee.drawable.ScalingUtils.ScaleType scaleType) {
        if (TextUtils.isEmpty(url)) {
            ImageDisplayer.with(layout).scaleType(scaleType).display(defaultResId);
        } else {
            ImageDisplayer.with(layout).scaleType(scaleType).holderImage(defaultResId).display(url);
        }
    }

    /**
     * Each banner view carries its tracking map as its tag, so onClick needs no other lookup: the
     * map holds the click URL, the position and the ad number.
     */
    private class BannerItemCallback implements ItemCreator<SimpleDraweeView, StockBannerModel.StockBannerEntity> {
        String bannerKey;
        int iconRes;

        public BannerItemCallback(String key, int resId) {
            this.bannerKey = key;
            this.iconRes = resId;
        }

        @Override
        public SimpleDraweeView createView(Context context, int i, final StockBannerModel.StockBannerEntity item) {
            final SimpleDraweeView view = new SimpleDraweeView(context);
            // The position i is stored as the "address" value, and a recommend of -1 keeps
            // "auto-recommend" out of the map.
            view.setTag(buildTrackParams(bannerKey, String.valueOf(i), item.clickUrl, item.showUrl, null, item.adNo, -1));
            displayImage(view, item.showUrl, iconRes, com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);
            return view;
        }

        /**
         * Views whose tag is not a Map, or whose "url_point" is blank, do nothing on click.
         */
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof Map) {
                Map map = (Map)obj;
                // The cast only works because createView stores clickUrl, a String, under this
                // key.
                Object oUrl = map.get("url_point");
                String url = (String)oUrl;
                if (!StringUtils.isBlank(url)){
                    JumpRouter.open(getActivity(), url);
                    EventTracker.trackEvent("category", "title", "address", null, map);
                }
            }
        }
    }

    /**
     * The order matters: bindFixedViews and setupLiveList must run before applyCardStyles, since
     * they assign fastEntryBanner, liveHeader and liveList, which that method styles.
     * observeLayout needs fixedEntryGrid from bindFixedViews.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup contentContainer) {
        rootView = inflater.inflate(R.layout.stock_home_layout, null);
        // The presenter is given this fragment before any view is bound.
        presenter = new StockHomePresenter<>(this);
        scrollView = (FloatingScrollView) rootView.findViewById(R.id.vertical_scroll);
        stockBanner = (AutoScrollBanner) rootView.findViewById(R.id.lay_stock_banner);
        openStockBanner = (AutoScrollBanner) rootView.findViewById(R.id.open_stock_banner);
        openStockBanner.setAutoScrollEnable(false);
        indexGroup = (StockIndexGroup) rootView.findViewById(R.id.lay_stock_index);
        searchView = rootView.findViewById(R.id.searchView);
        noticeView = (StockNoticeAdapterView) rootView.findViewById(R.id.lay_stock_notice);
        marketHeader = rootView.findViewById(R.id.listHeader);
        marketContainer = (ViewGroup) rootView.findViewById(R.id.marketContanior);
        rootView.findViewById(R.id.marketImage).setBackgroundResource(R.drawable.stock_market_icon);
        hotHeader = rootView.findViewById(R.id.hotHeader);
        hotsContainer = (ViewGroup) rootView.findViewById(R.id.hotsContainer);
        rootView.findViewById(R.id.hotImage).setBackgroundResource(R.drawable.stock_icon_hot);
        newsHeader = rootView.findViewById(R.id.headView);
        newsContainer = (ViewGroup) rootView.findViewById(R.id.newsContainer);
        rootView.findViewById(R.id.focusImage).setBackgroundResource(R.drawable.stock_icon_focus);
        bindFixedViews(rootView);
        setupMarketMore();
        setupInvestGrid();
        setupLiveList();

        searchView.setOnClickListener(headerClickListener);
        scrollView.setOnScrollChangedListener(this);
        // First pass uses a border width of 1; the call at the end of this method applies it again
        // with half a dp.
        applyCardStyles(1);

        contentContainer.addView(rootView);
        // Runs after rootView is added to the container, so the banners' layout params exist when
        // their heights are set.
        layoutBanners();
        // The inherited title view is hidden.
        ViewUtils.setVisibilityIfChanged(titleView, View.GONE);
        indexGroup.setItemClickListener(headerClickListener);
        observeLayout();

        noticeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StockNoticeModel.StockNoticeItem notice = noticeView.getCurrentItem();
                if (notice != null && !StringUtils.isBlank(notice.jumpUrl)) {
                    JumpRouter.open(getActivity(), notice.jumpUrl);
                    StatTracker.trackResultWithUrl(getScreenName(), "horn_click", String.valueOf(noticeView.getCurrentIndex()), notice.jumpUrl);
                }
            }
        });

        // This second pass overrides the first. Container bottoms use a fixed dp2px(0.5f) in both
        // passes, so only the banner, index, entry and header borders change.
        applyCardStyles(DensityUtil.dp2pxRaw(0.5f));
    }

    /**
     * Paints white card backgrounds with top and/or bottom border lines on each section. Headers
     * use stateBuilder with two fill colours, and the sections' containers get only a bottom line.
     */
    private void applyCardStyles(float borderWidth) {
        StateShapeDrawable.builder(-1).setTop(borderWidth).setColor(-2563351).setBottom(borderWidth).setColor(-2563351).applyTo(stockBanner);
        StateShapeDrawable.builder(-1).setTop(borderWidth).setColor(-2563351).setBottom(borderWidth).setColor(-2563351).applyTo(indexGroup);
        StateShapeDrawable.builder(-1).setBottom(borderWidth).setColor(-2563351).applyTo(fastEntryBanner);
        StateShapeDrawable.builder(-2563351).setTop(borderWidth).setColor(-2563351).setBottom(borderWidth).setColor(-2563351).applyTo(openStockBanner);

        StateShapeDrawable.stateBuilder(-1, -1182986).setTop(borderWidth).setColor(-2563351).setBottom(borderWidth).setColor(-2563351).applyTo(marketHeader);
        StateShapeDrawable.builder(-1).setBottom(DensityUtil.dp2px(0.5f)).setColor(-2563351).applyTo(marketContainer);

        StateShapeDrawable.stateBuilder(-1, -1182986).setTop(borderWidth).setColor(-2563351).applyTo(liveHeader);
        StateShapeDrawable.builder(-1).setBottom(borderWidth).setColor(-2563351).applyTo(liveList);

        StateShapeDrawable.stateBuilder(-1, -1182986).setTop(borderWidth).setColor(-2563351).setBottom(borderWidth).setColor(-2563351).applyTo(hotHeader);
        StateShapeDrawable.builder(-1).setBottom(DensityUtil.dp2px(0.5f)).setColor(-2563351).applyTo(hotsContainer);

        StateShapeDrawable.stateBuilder(-1, -1182986).setTop(borderWidth).setColor(-2563351).setBottom(borderWidth).setColor(-2563351).applyTo(newsHeader);
        StateShapeDrawable.builder(-1).setBottom(DensityUtil.dp2px(0.5f)).setColor(-2563351).applyTo(newsContainer);
    }

    /**
     * Loads one empty placeholder entity so the main banner shows before real data arrives; with
     * no image URL, displayImage falls back to the default drawable.
     */
    private void layoutBanners() {
        List<StockBannerModel.StockBannerEntity> bannerList = new ArrayList<>();

        bannerList.add(new StockBannerModel.StockBannerEntity());

        if(stockBanner.getLayoutParams() != null) {
            // Heights scale with screen width: at 1080 px wide the main banner is (int)(1080 ×
            // 0.34375) = 371 px and the open banner (int)(1080 × 0.21875) = 236 px.
            int height = (int)(AppStateCache.getInstance().getScreenWidth() * 0.34375);
            stockBanner.getLayoutParams().height = height;
        }

        if(openStockBanner.getLayoutParams() != null) {
            int height = (int)(AppStateCache.getInstance().getScreenWidth() * 0.21875);
            openStockBanner.getLayoutParams().height = height;

        }

        setBannerData(bannerList);
    }

    /**
     * On every global layout of the fixed entry grid, onScrolled is re-run with the current scroll
     * offset, so the top grid's slid state follows the grid's new bottom even without scrolling.
     */
    private void observeLayout() {
        fixedEntryGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Passing the same offset as old and new still triggers a check on the first call,
                // since lastScrollY starts at its sentinel.
                onScrolled(0, scrollView.getScrollY(), 0, scrollView.getScrollY());
            }
        });
    }

    public void setBannerData(List<StockBannerModel.StockBannerEntity> data) {
        stockBanner.loadBanner(getActivity(), data, stockBannerCallback);
    }


    /**
     * A null or empty list hides the open banner; the data is handed to loadBanner either way.
     */
    public void setOpenBannerData(List<StockBannerModel.StockBannerEntity> data) {
        if(data != null && !data.isEmpty()) {
            openStockBanner.setVisibility(View.VISIBLE);
        } else {
            openStockBanner.setVisibility(View.GONE);
        }
        openStockBanner.loadBanner(getActivity(), data, openBannerCallback);
    }

    /**
     * Both grids show the same four local services: topGrid (adapter mode 1) is the copy that
     * onScrolled slides in, and fixedEntryGrid (mode 0) sits in the page.
     */
    private void bindFixedViews(View root) {
        topGrid = (CustomGridView) root.findViewById(R.id.topView);
        fixedEntryGrid = (CustomGridView) root.findViewById(R.id.lay_stock_fixed_entry);
        AddedServiceAdapter topAdapter = new AddedServiceAdapter(serviceItems, 1);
        topAdapter.setItemClickListener(serviceClickListener);
        topGrid.setAdapter(topAdapter);
        AddedServiceAdapter basicAdapter = new AddedServiceAdapter(serviceItems, 0);
        basicAdapter.setItemClickListener(serviceClickListener);
        fixedEntryGrid.setAdapter(basicAdapter);

        fastEntryBanner = (AutoScrollBanner) root.findViewById(R.id.lay_stock_fast_entry);
        // The fast-entry banner neither cycles nor auto-scrolls, and its adapter is rebuilt when
        // the page count changes.
        fastEntryBanner.setPageCycleEnable(false);
        fastEntryBanner.setAutoScrollEnable(false);
        fastEntryBanner.setBackgroundColor(Color.WHITE);
        fastEntryBanner.setRebuildAdapterIfDatasetChanged(true);
        // Starts the banner with zero pages, which also sets its initial height.
        setFastEntries((List<AddedServiceItem>)null);
    }

    /**
     * The adapter is built over the shared static investItems list.
     */
    private void setupInvestGrid() {
        investGrid = (CustomGridView) rootView.findViewById(R.id.investView);
        investAdapter = new InvestAdapter(StockHomeFragment.investItems);
        investGrid.setAdapter(investAdapter);
        investAdapter.setItemClickListener(investClickListener);
    }

    private void setupLiveList() {
        rootView.findViewById(R.id.liveIcon).setBackgroundResource(R.drawable.stock_icon_live);
        liveHeader = rootView.findViewById(R.id.liveHeader);
        liveMoreIcon = liveHeader.findViewById(R.id.liveMoreIcon);
        // The live header routes through headerClickListener, which opens the "more" URL from its
        // tag; updateLiveHeader controls whether it is clickable.
        liveHeader.setOnClickListener(headerClickListener);

        liveList = (SerialHorizontalListView) rootView.findViewById(R.id.liveScrollContanior);
        liveAdapter = new LiveAdapter(StockHomeFragment.liveItems);
        liveList.setAdapter(liveAdapter);
        liveAdapter.setItemClickListener(liveClickListener);
    }

    /**
     * Does nothing once the activity is gone; an empty text shows the plain loading indicator
     * instead of the text variant.
     */
    public final void setLoadingVisible(boolean isShow, String text) {
        FragmentActivity activity = getActivity();
        if (GarriraUtils.isContextAlive(activity)) {
            if (isShow){
                if (TextUtils.isEmpty(text)) {
                    LoadingHelper.getInstance().show(activity);
                } else {
                    LoadingHelper.getInstance().showWithText(activity, text);
                }
            } else {
                LoadingHelper.getInstance().dismiss(activity);
            }
        }
    }

    /**
     * The market header always opens the full market list page, whatever data is shown.
     */
    private void setupMarketMore() {
        marketHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatTracker.trackResult("stock_live", "show_more", null);
                JumpRouter.with(getActivity())
                        .target(StockMarketFragment.class)
                        .launchIn(RootControllerActivity.class);
            }
        });
    }

    /**
     * At most one market item is shown: null gives 0, and a list of five gives 1.
     */
    public void setMarketItems(ArrayList<MarketEntry.MarketItem> tmpItems) {
        //实时行情列表 只显示前1条数据
        int count = tmpItems == null ? 0 : tmpItems.size() > 1 ? 1 : tmpItems.size();

        if (count <= 0) {
            marketContainer.setVisibility(View.GONE);
            marketHeader.setVisibility(View.GONE);
        } else {
            marketContainer.setVisibility(View.VISIBLE);
            marketHeader.setVisibility(View.VISIBLE);

            if (marketContainer.getVisibility() == View.VISIBLE) {
                // Existing row views are rebound in place and missing ones are inflated, so
                // repeated updates reuse views. Rows beyond count are then removed: with 3 old
                // rows and count 1, removeViewsInLayout(1, 2) drops rows 1 and 2.
                int preCount = marketContainer.getChildCount();
                for (int index = 0; index < count; index++) {
                    MarketEntry.MarketItem item = tmpItems.get(index);
                    if (marketContainer.getChildAt(index) != null) {
                        bindMarketView(marketContainer.getChildAt(index), item, index == (count - 1));
                    }else {
                        View itemView = buildMarketView(item, index == (count - 1));
                        marketContainer.addView(itemView, index);
                    }
                }
                int diff = preCount - count;
                if (diff > 0) {
                    marketContainer.removeViewsInLayout(count, diff);
                }
            }
        }
    }


    private View buildMarketView(final MarketEntry.MarketItem item, boolean isLast) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.stock_home_market_item,null);
        bindMarketView(itemView, item, isLast);
        return itemView;
    }

    /**
     * The divider is hidden on the last row so no line trails the list.
     */
    private void bindMarketView(View view, final MarketEntry.MarketItem item, boolean isLast) {
        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        TextView timeText = (TextView) view.findViewById(R.id.timeText);
        FormatTextView contentText = (FormatTextView) view.findViewById(R.id.contentText);
        View divider = view.findViewById(R.id.divider_info_top);

        if(isLast) {
            divider.setVisibility(View.GONE);
        }else {
            divider.setVisibility(View.VISIBLE);
        }

        // The content is stripped of HTML and shown on at most two lines with an ellipsis; null
        // titles and content become empty strings.
        String tmpContent = TextUtils.isEmpty(item.getContent()) ? "" : item.getContent();
        String content = TradeUtils.stripHtml(tmpContent);

        contentText.setEllipsizeEnable(true);
        contentText.setLineSpace(4);
        contentText.setMaxLine(2);
        contentText.setText(content);

        titleText.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        timeText.setText(StockDateUtil.formatDayWithTime(item.getStartAt(), true));

        // Opens the market detail page, passing the item's foreign id under "key_foreignid".
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatTracker.trackResult("stock_live", "live_show_item", null);
                Bundle args = new Bundle();
                args.putString("key_foreignid", item.getForeignId());
                JumpRouter.with(getActivity()).withArgs(args)
                        .target(StockMarketDetailFragment.class)
                        .launchIn(RootControllerActivity.class);
            }
        });

    }

    /**
     * Reloads the fast-entry banner only when it has no adapter or no pages, or when items is
     * non-null and either has entries or the banner shows more than one page. Example: with one
     * page shown, a null or empty list leaves that page as it is, while with two pages shown an
     * empty list clears them.
     */
    public void setFastEntries(List<AddedServiceItem> items) {
        boolean needInvoke = fastEntryBanner.getAdapter() == null || fastEntryBanner.getAdapter().getCount() == 0;
        if (!needInvoke) {
            needInvoke = items != null && (items.size() > 0 || fastEntryBanner.getAdapter().getCount() > 1);
        }
        if (needInvoke) {
            // split the entries into pages of 4
            List<List<AddedServiceItem>> entries = new ArrayList<>(3);
            int totalSize = items == null ? 0 : items.size();
            List<AddedServiceItem> tmpEntries = null;
            for (int i = 0; i < totalSize; i++) {
                // Items are split into pages of four: six items become pages [0–3] and [4–5].
                if (i % 4 == 0) {
                    tmpEntries = new ArrayList<>(4);
                    entries.add(tmpEntries);
                }
                tmpEntries.add(items.get(i));
            }

            // Two or more pages get 87 dp of height and a single page or none gets 83 dp.
            fastEntryBanner.getLayoutParams().height = DensityUtil.dp2px(entries.size() > 1 ? 87.0F : 83.0F);
            fastEntryBanner.loadBanner(getActivity(), entries, fixedEntryCallback);
        }
    }

    /**
     * The grid appears only with at least two items, and then shows exactly the first two; with
     * fewer it is hidden.
     */
    public void setInvestData(ArrayList<StockInvestDataModel.InvestData> tmpItems) {
        investItems.clear();
        //产品组合数据不少于2条时才显示，只取前2条
        int count = tmpItems == null ? 0 : tmpItems.size();
        investGrid.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
        if(count >= 2) {
            for(int i = 0; i < 2; i++) {
                StockInvestDataModel.InvestData item = tmpItems.get(i);
                investItems.add(item);
            }
            investAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Header and list visibility is updated before any early return, so an empty update hides the
     * section.
     */
    public void setLiveData(ArrayList<StockLivesEntry.StockLive> tmpItems, String moreUrl) {
        liveItems.clear();
        int count = tmpItems == null ? 0 : tmpItems.size();
        updateLiveHeader(count, moreUrl);
        if (count == 0) {
            return;
        } else if (tmpItems.size() > 4) {
            for (int i = 0;i < 4;i++) {
                StockLivesEntry.StockLive live = tmpItems.get(i);
                liveItems.add(live);
            }
        } else {
            liveItems.addAll(tmpItems);
        }
        // A single item is padded with an extra StockLive(-1) entry, so the adapter holds two
        // items.
        if(count == 1) {
            //添加dummy子项
            liveItems.add(new StockLivesEntry.StockLive(-1));
        }
        liveAdapter.notifyDataSetChanged();
    }

    /**
     * The header is clickable and shows the "more" icon only when count exceeds four, that is,
     * when items were cut off; otherwise the icon is INVISIBLE and still takes its space.
     */
    private void updateLiveHeader(int count, String moreUrl) {
        boolean enable = count > 4;
        int visibility = count == 0 ? View.GONE : View.VISIBLE;
        liveList.setVisibility(visibility);
        liveHeader.setVisibility(visibility);
        // The tag is set even when the header is not clickable, and headerClickListener reads it.
        liveHeader.setTag(moreUrl);
        liveHeader.setClickable(enable);
        liveMoreIcon.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * At most three news items are shown; a null list hides both header and container.
     */
    public void setNewsItems(ArrayList<StockNewsEntity.NewItem> tmpItems) {
        //焦点新闻列表 只显示前3条数据
        int count = tmpItems == null ? 0 : tmpItems.size() > 3 ? 3 : tmpItems.size();

        if (count <= 0) {
            newsHeader.setVisibility(View.GONE);
            newsContainer.setVisibility(View.GONE);
        } else {
            newsHeader.setVisibility(View.VISIBLE);
            newsContainer.setVisibility(View.VISIBLE);

            // Rows are reused and trimmed the same way as in setMarketItems.
            int preCount = newsContainer.getChildCount();
            for (int index = 0; index < count; index++) {
                StockNewsEntity.NewItem item = tmpItems.get(index);
                if (newsContainer.getChildAt(index) != null) {
                    bindNewsView(newsContainer.getChildAt(index), item, index == (count - 1));
                }else {
                    View itemView = buildNewsView(item, index == (count - 1));
                    newsContainer.addView(itemView, index);
                }
            }
            int diff = preCount - count;
            if (diff > 0) {
                newsContainer.removeViewsInLayout(count, diff);
            }

            // The header listener is replaced on every non-empty update.
            newsHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatTracker.trackResult("stock_focus", "show_more", null);
                    JumpRouter.with(getActivity())
                            .target(StockNewsFragment.class)
                            .launchIn(RootControllerActivity.class);
                }
            });
        }
    }

    private View buildNewsView(final StockNewsEntity.NewItem item, boolean isLast) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.stock_news_list_item,null);
        bindNewsView(itemView, item, isLast);
        return itemView;
    }

    private void bindNewsView(View view, final StockNewsEntity.NewItem item, boolean isLast) {
        TextView newsText = (TextView) view.findViewById(R.id.newsText);
        TextView timeText = (TextView) view.findViewById(R.id.timeText);

        // setVisibilityIfChanged leaves the divider alone when its visibility already matches.
        ViewUtils.setVisibilityIfChanged(view.findViewById(R.id.divider_info_top), isLast ? View.GONE : View.VISIBLE);

        newsText.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        timeText.setText(StockDateUtil.formatDateOnly(item.getStartAt()));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatTracker.trackResult("stock_focus", "show_item", null);
                Bundle args = new Bundle();
                args.putString("key_foreignid", item.getForeignId());
                JumpRouter.with(getActivity()).withArgs(args)
                        .target(StockNewDetailFragment.class)
                        .launchIn(RootControllerActivity.class);
            }
        });

    }

    /**
     * Unlike market and news, every hot item is shown. The header listener is set again on each
     * update so it captures the latest moreUrl, and a blank moreUrl makes the header only record
     * the click.
     */
    public void setHotItems(List<StockBannerModel.StockBannerEntity> items, final String moreUrl) {
        //热点组合列表
        int count = items == null ? 0 : items.size();

        if (count <= 0) {
            hotHeader.setVisibility(View.GONE);
            hotsContainer.setVisibility(View.GONE);
        } else {
            hotHeader.setVisibility(View.VISIBLE);
            hotsContainer.setVisibility(View.VISIBLE);

            // Rows are reused and trimmed the same way as in setMarketItems.
            int preCount = hotsContainer.getChildCount();
            for (int index = 0; index < count; index++) {
                StockBannerModel.StockBannerEntity item = items.get(index);
                if (hotsContainer.getChildAt(index) != null) {
                    bindHotView(hotsContainer.getChildAt(index), item, index, index == (count - 1));
                }else {
                    View itemView = buildHotView(item, index, index == (count - 1));
                    hotsContainer.addView(itemView, index);
                }
            }
            int diff = preCount - count;
            if (diff > 0) {
                hotsContainer.removeViewsInLayout(count, diff);
            }

            hotHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatTracker.trackResult("stock_hot", "show_more", null);
                    if (!TextUtils.isEmpty(moreUrl)){
                        JumpRouter.open(getActivity(), moreUrl);
                    }
                }
            });
        }
    }

    private View buildHotView(final StockBannerModel.StockBannerEntity item, final int position, boolean isLast) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.stock_hots_list_item,null);
        bindHotView(itemView, item, position, isLast);
        return itemView;
    }

    /**
     * The position is captured for the click's tracking map as its "address" value.
     */
    private void bindHotView(View view, final StockBannerModel.StockBannerEntity item, final int position, boolean isLast) {
        TextView hotsText = (TextView) view.findViewById(R.id.hotsText);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);

        hotsText.setText(TextUtils.isEmpty(item.altContent) ? "" : item.altContent);

        View divider = view.findViewById(R.id.divider_info_top);

        if(isLast) {
            divider.setVisibility(View.GONE);
        }else {
            divider.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the clicked item's URL and then records a tracking event whose map
                // includes the position and ad number.
                JumpRouter.open(getActivity(), item.clickUrl == null ? null : item.clickUrl);
                Map<String, Object> params = buildTrackParams("hot_list_item", String.valueOf(position), item.clickUrl, item.showUrl, null, item.adNo, -1);
                EventTracker.trackEvent("category", "title", "address", null, params);
            }
        });

        displayImage(imageView, item.showUrl, R.drawable.stock_hot_default, com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

    }

    /**
     * Refreshes every section: news (page "1", three items), banners, added services, live items
     * and investment data through the presenter, then forces a notice reload and an index refresh.
     */
    @Override
    public void onPullDown() {
        //下拉执行刷新
        presenter.loadNews("1", String.valueOf(3));
        presenter.loadBanner(1, true);
        presenter.loadAddedService();
        presenter.loadLives();
        presenter.loadInvestData();
        noticeView.loadNotice(true);
        indexGroup.scheduleRefresh(true);
    }

    /**
     * Loading more on pull-up is not supported on this page.
     */
    @Override
    public void onPullUp() {
        //上拉不执行任何操作
    }

    /**
     * Banner auto-scrolling follows the rendered flag, and the same two flags are forwarded to the
     * index group, presenter and notice view.
     */
    @Override
    public void onFragmentVisibleChanged(boolean rendered, boolean visible) {
        stockBanner.setAutoScrolling(rendered);
        indexGroup.onVisibilityChanged(rendered, visible);

        presenter.onVisibilityChanged(rendered, visible);

        noticeView.show(rendered, visible);

        // The screen is tracked here each time the fragment is rendered.
        if (rendered) {
            EventTracker.trackScreen(getScreenName());
        }
    }

    /**
     * Releasing and nulling the presenter here ends its use by this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * The null check covers a network change arriving before ensureUI has bound the index group.
     */
    @Override
    public boolean onNetChanged(int previous_state, int new_state) {
        if (indexGroup != null) {
            indexGroup.onNetworkChanged(previous_state, new_state);
        }
        return super.onNetChanged(previous_state, new_state);
    }

    /**
     * Returning true goes with the fragment tracking its own screen in onFragmentVisibleChanged.
     */
    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

    /**
     * Integer.MAX_VALUE marks "no scroll handled yet", so the first onScrolled call always runs
     * the check.
     */
    int lastScrollY = Integer.MAX_VALUE;
    /**
     * Smaller moves than this 2 dp threshold are ignored, and lastScrollY is not updated until a
     * move passes it.
     */
    int scrollSlop = DensityUtil.dp2px(2f);

    /**
     * Slides topGrid in once the scroll offset reaches fixedEntryGrid's bottom, so the entries
     * stay reachable after the in-page grid scrolls away, and slides it out above that. The
     * isSlidIn checks keep each transition from restarting.
     */
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // only react on the first call or after moving at least scrollSlop
        boolean tryToSwitch = lastScrollY == Integer.MAX_VALUE;
        if (!tryToSwitch) {
            tryToSwitch = Math.abs(t - lastScrollY) >= scrollSlop;
        }
        if (tryToSwitch) {
            lastScrollY = t;
            // Example: with the grid's bottom at 600 px and a last offset of 590, a scroll to 591
            // is ignored, while a scroll to 600 slides the top grid in.
            if (t >= fixedEntryGrid.getBottom()) {
                if (!topGrid.isSlidIn()) {
                    topGrid.slideIn();
                }
            } else {
                if (topGrid.isSlidIn()) {
                    topGrid.slideOut();
                }
            }
        }
    }

    /**
     * This name is used as the category in tracking maps and as the screen name in screen
     * tracking.
     */
    @Override
    public String getScreenName() {
        return "stock_main";
    }
}
