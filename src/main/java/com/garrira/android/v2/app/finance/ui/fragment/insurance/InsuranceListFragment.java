/*
 * Shows the insurance home screen: an auto-scrolling advertisement banner above a horizontal
 * category tab strip and a paged product list, all inside one scroll view. Banner and product
 * requests both start when the UI is built and again on each pull-down refresh; product pages are
 * accumulated in productPager, and the tabs are rebuilt from the title rows on every successful
 * load. Tab clicks and list scrolling drive each other through onCategoryChanged: type 1 moves the
 * list to a tab's section, and type 2 moves the tab selection to the section at a list position.
 * Product clicks either open an H5 page directly or first fetch a detail path through the static
 * openInsuranceDetail flow, which may detour through login or another screen.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.insurance.R;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceBannerListModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.remote.InsuranceApi;
import com.garrira.android.v2.app.finance.model.InsuranceItemList;
import com.garrira.android.v2.app.finance.model.InsuranceListItem;
import com.garrira.android.v2.app.finance.model.InsuranceProductListModel;
import com.garrira.android.v2.app.finance.ui.InsuranceHorizonalSlideTabV2;
import com.garrira.android.v2.app.finance.ui.adapter.InsuranceAdapter;
import com.garrira.android.v2.app.finance.ui.adapter.TabAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.listview.InsuranceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.listview.InsuranceListScrollView;
import com.garrira.android.v2.app.finance.ui.tag.TagItem;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.finance.util.UpdateManager2;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.InsuranceActiveUIPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.insurance.plugin.CommonInsuranceUiPlugin;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.insurance.InsuranceComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class InsuranceListFragment extends GarriraPullableFragment
        implements PullRefreshController.PullRefreshListener, CategoryChangeCallback, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener, FragmentVisibilityListener {
    /**
     * Banner height is derived from screen width in ensureUI and shown once a banner response has
     * arrived and the fragment is visible.
     */
    private AutoScrollBanner banner;
    private int bannerHeight;
    private List<InsuranceBannerListModel.AdvertisementEntity> bannerEntities;
    private InsuranceBannerListModel bannerModel;
    /**
     * Set when a banner response with at least one advertisement has been stored but not yet
     * shown, so onFragmentVisibleChanged can show it later; showBanners clears it.
     */
    private boolean bannerPending;
    private InsuranceActionSlideExpandBottomFloatListView productListView;

    private InsuranceListScrollView scrollView;
    private InsuranceHorizonalSlideTabV2 tabs;
    private InsuranceAdapter listAdapter;

    /**
     * Accumulates all loaded product pages and tracks currentPage and nextPage for paging; its
     * items list is what the adapter and the tabs are built from.
     */
    private InsuranceItemList productPager = new InsuranceItemList();
    /**
     * Set only by onLoadMore just before it requests the next page; loadProducts reads it once and
     * resets it, so a failed next-page request can roll currentPage back.
     */
    private boolean loadingMore;
    /**
     * Becomes true when the fragment reports itself visible; a banner that arrives while it is
     * false waits in bannerPending.
     */
    private boolean visible;

    /**
     * Builds one image view per banner entry and stores that entry's tracking map in the view's
     * tag, which onClick reads back to get the target URL.
     */
    private AutoScrollBanner.ItemCreator bannerAdapter = new AutoScrollBanner.ItemCreator<SimpleDraweeView,
            InsuranceBannerListModel.AdvertisementEntity>() {

        @Override
        public SimpleDraweeView createView(Context context, int position, InsuranceBannerListModel.AdvertisementEntity item) {
            SimpleDraweeView view = new SimpleDraweeView(context);
            if (item != null) {
                // The map's url_point key holds clickUrl; because buildTrackParams omits empty
                // values, an entry without clickUrl gives a banner that does nothing when clicked.
                view.setTag(buildTrackParams("banner", String.valueOf(position), item.clickUrl, item.showUrl,
                        null, item.adNo));
                // Entries without an image URL, including the blank placeholder entry added by
                // showBanners, show the bundled default banner drawable.
                if (StringUtils.isEmpty(item.showUrl)) {
                    ImageDisplayer.with(view).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                            .display(R.drawable.banner_default);
                } else {
                    ImageDisplayer.with(view).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                            .holderImage(R.drawable.banner_default).display(item.showUrl);
                }
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof Map) {
                Map<String, Object> extraEventMap = (Map<String, Object>) view.getTag();
                String url = (String) extraEventMap.get("url_point");
                if (StringUtils.isNotEmpty(url)) {
                    JumpRouter.openUrl(getActivity(), url);
                    EventTracker.trackEvent("category", "title", "address", null, extraEventMap);
                }
            }
        }
    };

    /**
     * Category codes whose detail pages need a logged-in user and open with the common insurance
     * UI plugin in openInsuranceDetail; other insurance categories use the third-party plugin.
     */
    private static List<String> detailCategories = new ArrayList<String>();

    static {
        detailCategories.add(ProductCategory.TRAVELINSURANCE.getCode());
        detailCategories.add(ProductCategory.SHUANGBAO.getCode());
        detailCategories.add(ProductCategory.YINBAO.getCode());
        detailCategories.add(ProductCategory.KANGSHOUBAO.getCode());
        detailCategories.add(ProductCategory.ZHUYUANXIAN.getCode());
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.insurance_list_fragment, null);
        container.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The refresh mode value is passed through to the base class unchanged.
        setRefreshMode(1);
        scrollView = (InsuranceListScrollView) contentView.findViewById(R.id.scroll_view);
        banner = (AutoScrollBanner) contentView.findViewById(R.id.insurance_layout_advertise);
        // The banner keeps an 11:32 height-to-width ratio, e.g. a 1080 px wide screen gives
        // (int)(1080 * 0.34375) = 371 px.
        bannerHeight = (int) (AppStateCache.getInstance().getScreenWidth() * (float) (11.0 / 32));
        banner.setBannerHeight(bannerHeight);

        tabs = (InsuranceHorizonalSlideTabV2) contentView.findViewById(R.id.insurance_tabs);
        productListView = (InsuranceActionSlideExpandBottomFloatListView) contentView.findViewById(R.id.list_view);
        productListView.setCategoryChangeCallback(this);
        productListView.setFocusable(false);
        // Runs once after the first layout pass, when the scroll view and tab heights are known,
        // to size the list so it fills the scroll view below the tabs, e.g. 1600 px minus 120 px
        // of tabs gives a 1480 px list.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lvParams = productListView.getLayoutParams();
                //HzTab的高度 + ListView的高度 = ScrollView的高度
                lvParams.height = scrollView.getHeight() - tabs.getHeight();
                Logger.debug("insurance", "InsuranceListFragment.mScrollView.onGlobalLayout lvParams.height="
                        + lvParams.height);
                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older devices
                // need the earlier method name. Removing the listener keeps later layouts from
                // resizing the list again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Called after the list height is set so the scroll view can record where the tab
                // strip sits.
                scrollView.updateTabsLocation(tabs);
            }
        });
        productListView.initFooter(getActivity());
        showTitleHidden();
        productListView.setLoadMoreListener(this);

        // Title and category rows are section markers and are not clickable products. Products the
        // app does not support raise an alert, car insurance opens its landing page directly, and
        // any other supported product first requests its detail path from the server.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InsuranceListItem item = (InsuranceListItem) listAdapter.getItem(position);
                if (item.itemType == InsuranceAdapter.TYPE_TITLE) {
                    return;
                }
                if (item.itemType == InsuranceAdapter.TYPE_CATEGORY) {
                    return;
                }
                if (FinanceAppFacade.isSupportProduct(item.productCategory).first) {
                    if (FinanceUtils.isCarInsurance(item.productCategory)) {
                        openProductPage(item, productListView.getPositionForView(view));
                    } else {
                        loadProductDetail(item, productListView.getPositionForView(view));
                    }
                } else {
                    UpdateManager2.getInstance().showUnsupportedAlert(false);
                }
                // The tracking flag is "1" only for the row at adapter position 0, and "0"
                // otherwise.
                TrackingHelper.trackProductSyn("insurance", item.productNo, item.productId, position == 0 ? "1" : "0", null,
                        null);
            }
        });
        // Banners and the first product page are requested together; reloadProducts(false) shows
        // the loading dialog instead of the pull indicator.
        loadBanners();
        reloadProducts(false);
    }


    /**
     * Opens the fixed car insurance landing page with the product's category, SKU and id as page
     * data, and tracks the click with the list position. The tracking call sits inside the try
     * block, so a JSON error skips tracking but still launches the page with whatever data was
     * set.
     */
    private void openProductPage(InsuranceListItem item, int pos) {
        JSONObject pageData = new JSONObject();
        try {
            pageData.put("webUrl", "https://m.finance.example/m-insurance/app/pages/car-insurance-lp");
            pageData.put("webViewLoadType", 1);
            pageData.put("productCategory", item.productCategory);
            pageData.put("skuCode", item.skuCode);
            pageData.put("refreshType", "0");
            pageData.put("productId", item.productId);
            EventTracker.trackEvent("category", "title", "address", null,
                    buildTrackParams("product", String.valueOf(pos),
                            "https://m.finance.example/m-insurance/app/pages/car-insurance-lp", null,
                            item.productNo, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        H5PageBuilder.of(getActivity()).setUiPlugin(InsuranceActiveUIPlugin.class).
                setPageData(pageData).launch();
    }

    /**
     * Shows a loading dialog, asks the server for the product's detail path, and dismisses the
     * dialog in afterResponse. A failure response is ignored apart from that dismissal.
     */
    private void loadProductDetail(final InsuranceListItem item, final int pos) {
        try {
            LoadingHelper.getInstance().show(getActivity());
            JSONObject requestObj = new JSONObject();
            requestObj.put("productCategory", item.productCategory);
            requestObj.put("productId", item.productId);
            requestObj.put("skuCode", item.skuCode);
            InsuranceApi.getInsuranceDetailPath(UrlBuilder.buildParams(requestObj.toString()),
                    new ResponseCallback(getActivity()) {
                        @Override
                        public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                            FinanceInsuranceDetailPathModel model = (FinanceInsuranceDetailPathModel) jsonModel;
                            handleDetailFailure(model, responseInfo);
                        }

                        @Override
                        public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                            FinanceInsuranceDetailPathModel model = (FinanceInsuranceDetailPathModel)
                                    jsonModel;
                            handleDetailSuccess(model, responseInfo);
                        }

                        // A logged-in user whose invest status is "0" is sent to the invest
                        // preparation screen, with back_to_pre_page set, instead of the detail
                        // page; everyone else, including users with no user info, goes to
                        // openInsuranceDetail and the click is tracked with the returned path.
                        public void handleDetailSuccess(FinanceInsuranceDetailPathModel model, ResponseInfo
                                responseInfo) {
                            if (GlobalApp.user.getUserInfo() != null
                                    && "0".equals(GlobalApp.user.getUserInfo().getInvestStatus())) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("back_to_pre_page", true);
                                RouteFacade.goInvestPrepareActivity(InsuranceListFragment.this.getActivity(),
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                            } else {
                                openInsuranceDetail(InsuranceListFragment.this.getActivity(), model,
                                        item.productCategory, "current_page_product_detail");
                                EventTracker.trackEvent("category", "title", "address", null,
                                        buildTrackParams("product", String.valueOf(pos), model.path, null,
                                                item.productNo, null));
                            }
                        }

                        public void handleDetailFailure(FinanceInsuranceDetailPathModel m, ResponseInfo
                                responseInfo) {
                        }

                        @Override
                        public void afterResponse() {
                            super.afterResponse();
                            LoadingHelper.getInstance().dismiss(InsuranceListFragment.this.getActivity());
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static form of openProductPage for callers outside this fragment; it builds the same page
     * data but sends no tracking event, and does nothing for a null activity or item.
     */
    public static void openCarInsurancePage(Activity act, InsuranceListItem item) {
        if (act == null || item == null) {
            return;
        }

        JSONObject pageData = new JSONObject();
        try {
            pageData.put("webUrl", "https://m.finance.example/m-insurance/app/pages/car-insurance-lp");
            pageData.put("webViewLoadType", 1);
            pageData.put("productCategory", item.productCategory);
            pageData.put("skuCode", item.skuCode);
            pageData.put("refreshType", "0");
            pageData.put("productId", item.productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        H5PageBuilder.of(act).setUiPlugin(InsuranceActiveUIPlugin.class).
                setPageData(pageData).launch();
    }

    /**
     * Static form of loadProductDetail: same request and loading dialog, but with no invest-status
     * check and no tracking, so a successful response always goes straight to openInsuranceDetail.
     */
    public static void loadProductDetailStatic(final Activity act, final InsuranceListItem item) {
        if (act == null || item == null) {
            return;
        }
        try {
            LoadingHelper.getInstance().show(act);
            JSONObject requestObj = new JSONObject();
            requestObj.put("productCategory", item.productCategory);
            requestObj.put("productId", item.productId);
            requestObj.put("skuCode", item.skuCode);
            InsuranceApi.getInsuranceDetailPath(UrlBuilder.buildParams(requestObj.toString()),
                    new ResponseCallback(act) {
                        @Override
                        public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                            FinanceInsuranceDetailPathModel model = (FinanceInsuranceDetailPathModel) jsonModel;
                            handleDetailFailure(model, responseInfo);
                        }

                        @Override
                        public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                            FinanceInsuranceDetailPathModel model = (FinanceInsuranceDetailPathModel)
                                    jsonModel;
                            handleDetailSuccess(model, responseInfo);
                        }

                        public void handleDetailSuccess(FinanceInsuranceDetailPathModel model,
                                                        ResponseInfo responseInfo) {
                            InsuranceListFragment.openInsuranceDetail(act, model, item.productCategory,
                                    "current_page_product_detail");
                        }

                        public void handleDetailFailure(FinanceInsuranceDetailPathModel m,
                                                        ResponseInfo responseInfo) {
                        }

                        @Override
                        public void afterResponse() {
                            super.afterResponse();
                            LoadingHelper.getInstance().dismiss(act);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a product detail URL. Categories that InsuranceComponent treats as insurance URLs open
     * in ThirdH5Fragment inside CommonActivity; all others open as a generic H5 page with a white
     * title style in the root activity. Nothing happens when the activity or model is null, or
     * when the path or category is empty.
     */
    public static void openInsuranceDetail(final Activity act, final FinanceInsuranceDetailPathModel model,
                                           final String productCategory, final String currentPage) {
        if (act == null || model == null || StringUtils.isEmpty(model.path)
                || StringUtils.isEmpty(productCategory)) {
            return;
        }

        Bundle extra = new Bundle();
        String url = model.path;
        if (InsuranceComponent.isInsuranceUrl(productCategory)) {
            if (StringUtils.isNotEmpty(productCategory) && detailCategories != null && detailCategories.contains(productCategory)) {
                // A user who is not logged in is sent to login; the listener calls this method
                // again with the same arguments when the result code is 1, so the detail opens
                // after a successful login, and any other result drops the request.
                if (!FinanceUtils.isCurrentUserValid()) {
                    LoginStateListener stateListener = new LoginStateListener() {
                        @Override
                        public void onLoginResult(LoginResult state) {
                            if (state.resultCode == 1) {
                                openInsuranceDetail(act, model, productCategory, currentPage);
                            }
                        }

                        @Override
                        public String getKey() {
                            return InsuranceListFragment.class.getName();
                        }
                    };
                    LoginNavigator.openLoginPage(act.getApplicationContext(), stateListener);
                    return;
                }
                // Stops when no user info is present or interceptAccess returns true for level 3,
                // which leaves it to interceptAccess to show whatever it needs.
                if (GlobalApp.user.getUserInfo() == null
                        || GlobalApp.user.getUserInfo().interceptAccess(act.getApplicationContext(), 3)) {
                    return;
                }
                // These extras let the common insurance plugin know the category, the page the
                // user came from and the entry URL.
                extra.putSerializable("key_ui_plugin", CommonInsuranceUiPlugin.class);
                extra.putString("productCategory", productCategory);
                extra.putString("key_current_page", currentPage);
                extra.putString("key_current_entry_url", url);
            } else {
                extra.putSerializable("key_ui_plugin", ThirdInsuranceH5UIPlugin.class);
            }
            // Both insurance branches share the URL and the navigation button label.
            extra.putString(ThirdH5Fragment.URL_KEY, url);
            extra.putString(ThirdH5Fragment.NAVI_KEY, "关闭");
            JumpRouter.with(act).setExtras(extra).setFragment(ThirdH5Fragment.class).launch(CommonActivity.class);

        } else {
            // webViewLoadType is a string here, while openProductPage puts the integer 1.
            JSONObject pageData = new JSONObject();
            try {
                pageData.put("webViewLoadType", "1");
                pageData.put("refreshType", "0");
                pageData.put("webUrl", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            H5PageBuilder.of(act).setPageClass(GarriraRootViewController.class).setPageData(pageData).
                    setTitleStyleWhite(true).setUseRootActivity(true).launch();
        }
    }

    /**
     * The base fragment's title bar is hidden because this screen shows its own banner and tabs at
     * the top.
     */
    private void showTitleHidden() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Pull-down refreshes the banner and restarts the product list from page 1, handing the pull
     * controller to loadProducts so the refresh indicator is finished when the response ends.
     */
    @Override
    public void onPullDown() {
        loadBanners();
        loadProducts(true, pullRefreshController);
    }

    /**
     * When refresh is true, page 1 is requested, the pull indicator is used instead of the loading
     * dialog, and the pager is cleared on success. Otherwise productPager.currentPage is requested
     * and the result is appended. Pages hold 15 items.
     */
    public void loadProducts(final boolean refresh, final PullRefreshController controller) {
        if (!refresh) {
            LoadingHelper.getInstance().show(getActivity());
        }
        // This must be captured before loadingMore is reset so that afterResponse knows whether to
        // undo onLoadMore's page increment.
        final boolean isLoadMore = !refresh && loadingMore;
        loadingMore = false;
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("listType", "bzx");
            requestObject.put("currentPage", refresh ? "1" : String.valueOf(productPager.currentPage));
            requestObject.put("pageSize", String.valueOf(15));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InsuranceApi.getInsuranceProductList(UrlBuilder.buildParams(requestObject.toString()),
                new ResponseCallback(getActivity()) {
                    // Set only in the success path; afterResponse uses it to tell a failed
                    // next-page request from a successful one.
                    private boolean loaded;

                    @Override
                    public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                        InsuranceProductListModel model = (InsuranceProductListModel) jsonModel;
                        handleProductListFailure(model, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                        InsuranceProductListModel model = (InsuranceProductListModel) jsonModel;
                        handleProductList(model, responseInfo);
                    }

                    public void handleProductList(InsuranceProductListModel model, ResponseInfo responseInfo) {
                        loaded = true;
                        if (refresh) {
                            // The pager is cleared only after a refresh succeeds, so a failed
                            // pull-down keeps the current list on screen.
                            productPager.clear();
                        }
                        productPager.load(model);
                        // Tabs are rebuilt on every load, so tabs for newly loaded sections appear
                        // as pages arrive.
                        updateTabs();
                        // The adapter is created on the first success and then reused, with new
                        // items pushed in through setItems.
                        if (listAdapter == null) {
                            listAdapter = new InsuranceAdapter(InsuranceListFragment.this.getActivity(),
                                    productPager.items);
                            productListView.setAdapter(listAdapter);
                        } else {
                            listAdapter.setItems(productPager.items, true);
                        }
                        updateTabBackground();
                        // An empty result shows an empty-state frame over the scroll view's
                        // parent; any items remove it again.
                        if (listAdapter.isEmpty()) {
                            EmbedFrameBuilder.of(4).into((View) scrollView.getParent());
                        } else {
                            EmbedDynamicFrame.dismiss((View) scrollView.getParent(), true);
                        }
                    }

                    public void handleProductListFailure(InsuranceProductListModel model, ResponseInfo responseInfo) {
                        updateTabBackground();
                    }

                    // Runs after both success and failure. Example: onLoadMore raises currentPage
                    // from 2 to 3; if page 3 fails, loaded stays false and currentPage returns to
                    // 2, so the next scroll to the bottom asks for page 3 again. The footer and
                    // load-more state are reset in every case so another load can start.
                    @Override
                    public void afterResponse() {
                        super.afterResponse();
                        if (isLoadMore && !loaded) {
                            productPager.currentPage = productPager.currentPage - 1;
                        }
                        updateTabBackground();
                        if (!refresh) {
                            LoadingHelper.getInstance().dismiss(InsuranceListFragment.this.getActivity());
                        }
                        if (controller != null) {
                            controller.finishRefresh();
                        }
                        productListView.hideFooter();
                        productListView.resetLoadMore();
                    }
                });
    }

    public void reloadProducts(boolean refresh) {
        loadProducts(refresh, null);
    }

    @Override
    public void onPullUp() {

    }

    /**
     * When currentPage already equals nextPage, the pager is treated as having no further pages,
     * and the footer is hidden without sending a request. Otherwise the page number is advanced
     * before the request and loadingMore is set so a failure can undo it.
     */
    @Override
    public void onLoadMore() {
        if (productPager.currentPage != productPager.nextPage) {
            productListView.showLoadingMore();
            productPager.currentPage = productPager.currentPage + 1;
            loadingMore = true;
            reloadProducts(false);
        } else {
            productListView.hideFooter();
            productListView.resetLoadMore();
        }
    }

    @Override
    public String getScreenName() {
        return "insur_home";
    }

    /**
     * Page views for this screen are sent from onFragmentVisibleChanged each time the fragment
     * becomes visible.
     */
    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

    /**
     * Only the change to visible is handled: a banner that arrived while hidden is shown now, and
     * a page view is tracked.
     */
    @Override
    public void onFragmentVisibleChanged(boolean visible, boolean lastVisible) {
        if (visible == true) {
            this.visible = visible;
            if (bannerPending) {
                showBanners();
            }
            EventTracker.trackPageView(getScreenName());
        }
    }

    /**
     * Uses the stored model's advertisements when there are any. Otherwise it falls back to a
     * single blank entry so the banner still has one page, showing the default drawable.
     */
    public void showBanners() {
        clearBanners();
        if (bannerModel != null && bannerModel.advertisement.size() > 0) {
            bannerEntities = bannerModel.advertisement;
        }
        if (bannerEntities == null || bannerEntities.size() == 0) {
            bannerEntities = new ArrayList<InsuranceBannerListModel.AdvertisementEntity>();
            bannerEntities.add(new InsuranceBannerListModel.AdvertisementEntity());
        }
        banner.loadBanner(getActivity(), bannerEntities, bannerAdapter);
        bannerPending = false;
    }

    /**
     * Clears the banner's adapter and empties the current entity list before a new set is loaded.
     */
    private void clearBanners() {
        if (banner != null) {
            banner.clearAdapter();
        }
        if (bannerEntities != null) {
            bannerEntities.clear();
        }
    }

    private void setBannerAutoScroll(boolean autoScrolling) {
        if (banner != null) {
            banner.setAutoScrolling(autoScrolling);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerEntities != null) {
            bannerEntities.clear();
            bannerEntities = null;
        }
    }

    /**
     * Auto-scrolling stops when the fragment is hidden or paused and restarts on resume or
     * onViewAppear, so an off-screen banner does not keep cycling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            setBannerAutoScroll(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setBannerAutoScroll(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setBannerAutoScroll(true);
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        setBannerAutoScroll(true);
    }

    /**
     * Requests banners for a 375 by 667 size with isNewUser "0". A response with no advertisements
     * leaves the current banner untouched, and failures are ignored.
     */
    public void loadBanners() {
        JSONObject bannerReqObj = new JSONObject();
        try {
            bannerReqObj.put("height", "667");
            bannerReqObj.put("width", "375");
            bannerReqObj.put("isNewUser", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InsuranceApi.getInsuranceBanners(UrlBuilder.buildParams(bannerReqObj.toString()),
                new ResponseCallback(getActivity()) {
                    @Override
                    public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                        InsuranceBannerListModel model = (InsuranceBannerListModel) jsonModel;
                        handleBannerFailure(model, responseInfo);
                    }

                    @Override
                    public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                        InsuranceBannerListModel model = (InsuranceBannerListModel) jsonModel;
                        handleBannerSuccess(model, responseInfo);
                    }

                    public void handleBannerSuccess(InsuranceBannerListModel bannerModel, ResponseInfo responseInfo) {
                        if (bannerModel != null && bannerModel.advertisement != null && bannerModel.advertisement.size() > 0) {
                            // The model is kept in the fragment field even when the fragment is
                            // not visible, so it can be shown later from onFragmentVisibleChanged.
                            InsuranceListFragment.this.bannerModel = bannerModel;
                            bannerPending = true;
                            if (visible) {
                                showBanners();
                            }
                        }
                    }

                    public void handleBannerFailure(InsuranceBannerListModel bannerModel, ResponseInfo responseInfo) {

                    }

                    @Override
                    public void afterResponse() {
                        super.afterResponse();
                    }
                });
    }

    /**
     * Builds the extra map sent with tracking events. category is always this screen's name, and
     * each other key is added only for a non-empty argument; for example, a tab click with no URLs
     * yields category, title, address and product_id.
     */
    private Map<String, Object> buildTrackParams(String title, String address, String urlPoint, String urlLocal,
                                                 String productId, String adId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", getScreenName());
        if (StringUtils.isNotEmpty(title)) {
            params.put("title", title);
        }
        if (StringUtils.isNotEmpty(address)) {
            params.put("address", address);
        }
        if (StringUtils.isNotEmpty(urlPoint)) {
            params.put("url_point", urlPoint);
        }
        if (StringUtils.isNotEmpty(urlLocal)) {
            params.put("url_local", urlLocal);
        }
        if (StringUtils.isNotEmpty(productId)) {
            params.put("product_id", productId);
        }
        if (StringUtils.isNotEmpty(adId)) {
            params.put("ad_id", adId);
        }
        return params;
    }

    /**
     * Creates one tab per title row, using its name and logo, in list order, and selects tab 0.
     * Tab index i therefore lines up with entry i of productPager.getProductIndexes().
     */
    private void updateTabs() {
        ArrayList<TagItem> tagItems = new ArrayList<TagItem>();
        for (InsuranceListItem item : productPager.items) {
            if (item.itemType == InsuranceAdapter.TYPE_TITLE) {
                tagItems.add(new TagItem(item.name, item.logoUrl));
            }
        }
        tabs.setAdapter(new TabAdapter(tagItems), 0);
        tabs.setTabClickListener(new HorizonalSlideTab.TabClickListener() {
            @Override
            public boolean onTabClick(HorizonalSlideTab parent, View v, int index, View prevSelectedTab, int who) {
                // A tab click scrolls the list to that tab's section through case 1 of
                // onCategoryChanged; the tab's visible text is sent as the product_id tracking
                // value.
                onCategoryChanged(index, 1);
                TextView tv = (TextView) v.findViewById(R.id.tab_tv);
                String categoryName = StringUtils.isNotEmpty(tv.getText()) ? tv.getText().toString().trim() : "";
                EventTracker.trackEvent("category", "title", "address", null,
                        buildTrackParams("icon", String.valueOf(index), null, null, categoryName, null));
                return false;
            }
        });
        tabs.setIndicatorHeight(DensityUtil.dpToPx(2));
        tabs.setIndicatorWidthScale(0.25f);
        tabs.setItemPaddingHorizonal(DensityUtil.dpToPx(14));
        tabs.setItemPaddingTop(DensityUtil.dpToPx(8));
        tabs.setItemPaddingBottom(DensityUtil.dpToPx(9));
        tabs.setTopLineHeight(0);
        tabs.setBottomlineHeight(0);
        // Each tab is at least 40 percent of the screen width, e.g. 432 px on a 1080 px wide
        // screen.
        tabs.setMinimumWidth((int) (AppStateCache.getInstance().getScreenWidth() * 0.4));
        tabs.refreshTabs();
    }

    /**
     * getProductIndexes holds the list position where each tab's section starts. Type 1 takes a
     * tab index and scrolls to its section; type 2 takes a list position and picks the tab whose
     * section contains it.
     */
    @Override
    public void onCategoryChanged(int index, int type) {
        switch (type) {
            case 1:
                // Tab indexes with no matching section start are ignored, and the outer scroll
                // view is moved up to the tabs before the list itself is scrolled.
                if (index > productPager.getProductIndexes().size() - 1) {
                    return;
                }
                scrollView.scrollToTabs();
                if (productPager.getProductIndexes().size() > index) {
                    int pos = productPager.getProductIndexes().get(index);
                    productListView.scrollToCategory(productPager.getProductIndexes(), pos);
                }
                break;
            case 2:
                ArrayList<Integer> items = productPager.getProductIndexes();
                int size = items.size();
                // Example with section starts [0, 5, 12]: position 5 selects tab 1 directly.
                // Position 7 while tab 2 (start 12) is selected scans backwards and selects tab 1,
                // the last start at or below 7. Positions below the selected section's start move
                // the selection back; positions above it leave the selection unchanged.
                if (items.contains(index)) {
                    int scrolledIndex = items.indexOf(index);
                    // The third selectTab argument is true only when there are more than four
                    // tabs.
                    if (size > 4) {
                        tabs.selectTab(scrolledIndex, false, true);
                    } else {
                        tabs.selectTab(scrolledIndex, false, false);
                    }
                } else {
                    int each = tabs.getSelectedPosition();
                    // Guards against a selected tab index that has no matching section start,
                    // which would otherwise be out of range for items.get.
                    if (each >= size) {
                        return;
                    }
                    int h = items.get(each);
                    if (index < h) {
                        for (int i = size - 1; i >= 0; i--) {
                            int t = items.get(i);
                            if (index >= t) {
                                if (size > 4) {
                                    tabs.selectTab(i, false, true);
                                } else {
                                    tabs.selectTab(i, false, false);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The tab strip is transparent while there is no adapter or the list is empty, and white once
     * products are shown. It is updated after every product response.
     */
    private void updateTabBackground() {
        if (listAdapter == null || listAdapter.isEmpty()) {
            setTabBackground(true);
        } else {
            setTabBackground(false);
        }
    }

    private void setTabBackground(boolean transparent) {
        if (tabs != null) {
            if (transparent) {
                tabs.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tabs.setBackgroundColor(Color.WHITE);
            }
        }
    }
}
