/*
 * Loads and renders a paged finance product list in two stages: it resolves a request host from a
 * host config shared app-wide, fetches filter and sort options to build a filter tab, then fetches
 * product pages into an InvestItemAdapter, or shows empty and error frames. Control runs from the
 * loadList entry points through fetchHostsAndLoadList, requestFilterSorts and applyFilterSorts,
 * and from there through fetchHostsAndLoadProducts, requestProductList and renderProductList. Page
 * 1 goes to loadItemsAsync and later pages to appendItems. Shared fields such as pageNum, seqNum,
 * the filter maps and hasManualFilter shape each request. bindListView must run before any
 * rendering, because rendering uses both the adapter and the list view.
 */
package com.garrira.android.v2.app.finance.invest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.GuidePopup;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.financelist.FinanceListConfigHostModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.config.FinanceListHostConfigLoader;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.model.CategoryArrowItem;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.model.MoreItemModel;
import com.garrira.android.v2.app.finance.model.ProductItem;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.remote.FinanceProductRequests;
import com.garrira.android.v2.app.finance.ui.adapter.FilterSortPanel;
import com.garrira.android.v2.app.finance.ui.adapter.InvestItemAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceListFragment;
import com.garrira.android.v2.app.finance.ui.fragment.SlideFinanceListFragment;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.EmptyStateItemFactory;
import com.garrira.android.v2.app.finance.ui.widget.FilterSortTab;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.ui.widget.PullableRelativeLayout;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FilterMapBuilder;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductTracker;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财列表加载器：负责筛选项与产品列表的请求和渲染.
 */
public class FinanceListLoader {
    /**
     * Used to build the adapter in bindListView and, through GarriraUtils.findActivityContext, to
     * find the activity for the booking button's jump.
     */
    private Context context;

    /**
     * Supplies the ProductItemContext that the constructor reads once through loadArgs;
     * getFinanceListFragment also prefers it over the fragment argument when it is a
     * FinanceListFragment.
     */
    public interface ArgsProvider {
        ProductItemContext getArgs();
    }

    /**
     * Used only by loadPageWithCallback, which on success calls onItemsLoaded with this loader's
     * adapter before calling onLoadFinished(true).
     */
    public interface LoadCallback {
        void onItemsLoaded(InvestItemAdapter adapter, ProductListGson response);

        void onLoadFinished(boolean success, ProductListGson response);
    }

    /**
     * Notified at the end of renderProductList, and only when the fragment being rendered is a
     * FinanceListFragment.
     */
    public interface ListLoadedListener {
        void onListLoaded();
    }

    private ArgsProvider argsProvider;
    private ViewGroup contentContainer;
    private ViewGroup listContainer;
    private ProductItemContext fragmentArgs;
    private ListView listView;
    /**
     * One-based page index that picks between the first-page and append paths and is sent as both
     * currentPage and pageIndex. applyFilter resets it to 1, nextPage advances it, and showState
     * rolls it back after a failed later page.
     */
    private int pageNum = 1;
    /**
     * listType drives host lookup, request params, banner choice and footer rules; realListType is
     * copied from the filter/sort response in applyDefaultSort and sent with every product
     * request.
     */
    private String listType, realListType, sortId, filterIdFlag;
    /**
     * Set by applyFilter and not cleared in this class; once true, it is sent as
     * hasManualFilterKey, suppresses the booking empty state and turns off the browse-other-items
     * option in empty frames.
     */
    private boolean hasManualFilter = false;
    /**
     * Product-request filters, replaced by applyDefaultSort and by each filter change.
     * buildProductParams puts them before baseParams and extrasMap, so keys in those maps override
     * the same keys here.
     */
    public Map<String, String> extraFilters;
    /**
     * Read from the "extras_map" bundle entry. It is added last to both the filter/sort and
     * product params, so its values override anything set earlier under the same key.
     */
    private Map<String, String> extrasMap = null;
    public Map<String, String> baseParams = new HashMap<>();
    /**
     * Default filter value id from the filter/sort response, handed to FilterSortTab as its
     * initial selection.
     */
    private String defaultFilterValueId;
    private FilterSortTab filterWidget = null;
    /**
     * filterShown and filterEnabled together gate building the filter tab. A tab is built only
     * while filterShown is false and filterEnabled is true, and a pass that builds no tab sets
     * filterEnabled to false.
     */
    private boolean filterShown = false;
    private boolean filterEnabled = true;
    /**
     * Sent only for pages after the first.
     */
    private String seqNum;
    private boolean hasMore;
    /**
     * Package-visible and created in bindListView; item building, appending and footer logic all
     * read and mutate this one adapter.
     */
    InvestItemAdapter adapter;
    private EmbedDynamicFrame.ClickInterceptor frameCallback;
    private String sortName;
    private String selectedListTitle;
    /**
     * Created by applyThemeBanner when clearSelection is set; dismissGuide closes it in place of
     * stopping the progress indicator when a load was started with updateBanner.
     */
    private GuidePopup guidePopup;
    /**
     * When non-empty, it is used as the request host and skips config lookup in both fetch paths.
     */
    private String cachedHost;
    private ListLoadedListener listLoadedListener;
    /**
     * Becomes true after the first call to renderProductList that runs to its end.
     */
    private boolean loaded = false;

    /**
     * Arguments are read right away, so argsProvider must already return its ProductItemContext
     * when the loader is constructed; the boolean result of loadArgs is ignored here.
     */
    public FinanceListLoader(Context context, ArgsProvider argsProvider) {
        this.context = context;
        this.argsProvider = argsProvider;
        loadArgs();
    }

    public String getSortName() {
        return sortName;
    }

    public FilterSortTab getFilterWidget() {
        return filterWidget;
    }

    /**
     * Same as setListLoadedListener; either call replaces the single listener.
     */
    public void setLoadedListener(ListLoadedListener listener) {
        setListLoadedListener(listener);
    }

    public void setListLoadedListener(ListLoadedListener listLoadedListener) {
        this.listLoadedListener = listLoadedListener;
    }

    public void setExtraFilters(Map<String, String> extraFilters) {
        this.extraFilters = extraFilters;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    /**
     * Callers that page manually set or advance pageNum before loadProducts; a later-page failure
     * in showState decrements it again.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void nextPage() {
        this.pageNum++;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setContentContainer(ViewGroup contentContainer) {
        this.contentContainer = contentContainer;
    }

    /**
     * Also writes the new value into the args bundle under "listType", so the stored extras stay
     * in step with the field; the bundle from getExtras is used without a null check.
     */
    public void setListType(String listType) {
        this.listType = listType;
        if (this.fragmentArgs != null) {
            this.fragmentArgs.getExtras().putString("listType", listType);
        }
    }

    public String getListType() {
        return listType;
    }

    public String getSortId() {
        return sortId;
    }

    public String getFilterIdFlag() {
        return filterIdFlag;
    }

    public void setListContainer(ViewGroup listContainer) {
        this.listContainer = listContainer;
    }

    public void setFrameCallback(EmbedDynamicFrame.ClickInterceptor frameCallback) {
        this.frameCallback = frameCallback;
    }

    public boolean isFilterShown() {
        return filterShown;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns true only when the bundle yields a listType; the other fields keep their current
     * values when the provider, the args or the bundle is missing. The extras map is cast
     * unchecked from a Serializable.
     */
    private boolean loadArgs() {
        if (argsProvider == null) {
            return false;
        }

        fragmentArgs = argsProvider.getArgs();
        if (null == fragmentArgs) {
            // invalid case
            return false;
        }

        Bundle bundle = fragmentArgs.getExtras();
        if (bundle != null) {
            extrasMap = (Map<String, String>) bundle.getSerializable("extras_map");
            listType = bundle.getString("listType");
            sortId = bundle.getString("sortId");
            filterIdFlag = bundle.getString("filterIdFlag");
        }

        return listType != null;
    }

    public ProductItemContext getFragmentArgs() {
        return fragmentArgs;
    }

    /**
     * Creates an empty adapter and binds it; must be called before any load, because the render,
     * append and footer paths use both adapter and listView.
     */
    public void bindListView(ListView listView) {
        adapter = new InvestItemAdapter(context, null);
        listView.setAdapter(adapter);
        this.listView = listView;
    }

    /**
     * Loads without a progress indicator and without clearSelection; the three public list entry
     * points differ only in the flags they forward.
     */
    public void loadListFirstPage(final GarriraBaseUIFragment fragment, final ViewGroup contentContainer, final ViewGroup listContainer, boolean force) {
        fetchHostsAndLoadList(fragment, contentContainer, listContainer, false, force, false);
    }

    public void loadListWithRefresh(final GarriraBaseUIFragment fragment, final ViewGroup contentContainer, final ViewGroup listContainer, boolean force, boolean showProgress) {
        fetchHostsAndLoadList(fragment, contentContainer, listContainer, showProgress, force, false);
    }

    public void loadListWithFlags(final GarriraBaseUIFragment fragment, final ViewGroup contentContainer, final ViewGroup listContainer, boolean force, boolean showProgress, boolean clearSelection) {
        fetchHostsAndLoadList(fragment, contentContainer, listContainer, showProgress, force, clearSelection);
    }

    /**
     * Obtains the filter/sort host and then calls requestFilterSorts. When the host config was
     * already fetched, lookup is synchronous against the cached config; otherwise it starts
     * progress if requested and fetches the config with retry. The resolved host may be null when
     * no entry matches.
     */
    private void fetchHostsAndLoadList(final GarriraBaseUIFragment fragment, final ViewGroup contentContainer, final ViewGroup listContainer, final boolean showProgress, final boolean force, final boolean clearSelection) {
        if (GlobalApp.isFinanceListHostConfigFetchSuccess) {
            String host;
            // 优先使用已指定的host
            if (!StringUtils.isNotEmpty(cachedHost)) {
                FinanceListConfigHostModel config = FinanceListHostConfigLoader.getCachedConfig();
                String listTypeHost = resolveHost(config, listType, "M3025");
                host = listTypeHost;
            } else {
                host = cachedHost;
            }
            requestFilterSorts(fragment, contentContainer, listContainer, showProgress, force, host, clearSelection);
        } else {
            if (showProgress) {
                fragment.startStickProgress();
            }
            FinanceListHostConfigLoader.loadWithRetry(false, new FinanceListHostConfigLoader.Callback2() {
                @Override
                public void onSuccess(FinanceListConfigHostModel configHostModel, ResponseCallback.ResponseInfo responseInfo) {
                    // Setting this global flag makes every later list or product load in the app
                    // resolve hosts from the cached config without refetching.
                    GlobalApp.isFinanceListHostConfigFetchSuccess = true;
                    boolean isOldResponse;
                    // A response with no hosts is treated like an old response, and the cached
                    // config is used instead of the response.
                    if (configHostModel == null || null == configHostModel.hosts || configHostModel.hosts.size() <= 0) {
                        isOldResponse = true;
                    } else {
                        isOldResponse = false;
                    }

                    FinanceListConfigHostModel config = isOldResponse ? FinanceListHostConfigLoader.getCachedConfig() : configHostModel;
                    String host = resolveHost(config, listType, "M3025");
                    requestFilterSorts(fragment, contentContainer, listContainer, showProgress, force, host, clearSelection);
                }

                @Override
                public void onFailed() {
                    // On failure the cached config is still tried, so a load continues, possibly
                    // with a null host.
                    FinanceListConfigHostModel config = FinanceListHostConfigLoader.getCachedConfig();
                    String host = resolveHost(config, listType, "M3025");
                    requestFilterSorts(fragment, contentContainer, listContainer, showProgress, force, host, clearSelection);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Returns the host of the first entity whose filter list contains listType and whose
     * codeRouter has an entry matching code, ignoring case. Example: entity A lists only "all";
     * entity B lists "p2p" with router {M3025 → hostB}; for listType "p2p" and code "m3025", A is
     * skipped and hostB is returned. listType must be non-null.
     */
    private String resolveHost(FinanceListConfigHostModel financeListConfigHostModel, String listType, String code) {
        if (financeListConfigHostModel == null || financeListConfigHostModel.hosts == null || financeListConfigHostModel.hosts.size() == 0) return null;
        for (FinanceListConfigHostModel.FinanceListConfigHostEntity hostEntity : financeListConfigHostModel.hosts) {
            boolean hostMatch = false;
            if (hostEntity.filter != null && hostEntity.filter.size() > 0) {
                for (FinanceListConfigHostModel.FinanceListConfigListTypeEntity listTypeEntity : hostEntity.filter) {
                    if (listType.equals(listTypeEntity.listType)) {
                        hostMatch = true;
                        break;
                    }
                }
            }

            // An entity that matches listType but has no matching code does not end the search;
            // later entities are still checked.
            if (hostMatch && hostEntity.codeRouter != null && hostEntity.codeRouter.size() > 0) {
                for (FinanceListConfigHostModel.FinanceListConfigCodeRouterEntity codeRouterEntity : hostEntity.codeRouter) {
                    if (code.equalsIgnoreCase(codeRouterEntity.code)) {
                        return codeRouterEntity.host;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resets the filter widget and obtains filter/sort data. A FinanceListFragment that needs no
     * title switch, on an unforced call, reuses its stored filterSorts without any request. The
     * "mixed" list type skips the filter request and loads products directly. Every other type
     * requests filter/sort options from the resolved host.
     */
    private void requestFilterSorts(final GarriraBaseUIFragment fragment, final ViewGroup contentContainer, final ViewGroup listContainer, boolean showProgress, boolean force, String host, boolean clearSelection) {
        filterWidget = null;
        if (fragment instanceof FinanceListFragment) {
            final FilterSortsGson filterSortsGson = ((FinanceListFragment) fragment).filterSorts;
            FinanceListFragment listFragment = (FinanceListFragment) fragment;
            boolean directGetFilterResult = !listFragment.needTitleSwitch && !force;
            if (directGetFilterResult) {
                applyFilterSorts(fragment, filterSortsGson, showProgress, contentContainer, listContainer, force, clearSelection);
                return;
            }
        }

        // Shows the theme banner or progress before any request is made; the direct-reuse branch
        // above returns before this and shows neither.
        refreshLoadingState(fragment, showProgress, clearSelection);
        // special case for mix
        if ("mixed".equalsIgnoreCase(listType)) {
            setExtraFilters(extraFilters);
            // For mixed lists, progress and rendering are both forced on, and clearSelection is
            // passed as updateBanner so the banner opened above is the one dismissed.
            loadProductsWithFlag(fragment, true, true, clearSelection);
        } else {
            LoadingOptions options = new LoadingOptions();
            // The loading dialog is disabled for the filter request; progress comes only from
            // refreshLoadingState.
            options.setActivity(fragment.getActivity()).setEnabled(false);

            JSONObject params = new JSONObject();
            try {
                params.put("listType", listType);
                if (StringUtils.isNotEmpty(sortId)) {
                    params.put("sortId", sortId);
                }
                // extrasMap goes in after listType and sortId, so it can override either of them.
                putParams(params, extrasMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> paramsMap = UrlBuilder.buildParams(params.toString());
            FinanceProductRequests.loadFilterSorts(host, paramsMap, new ResponseCallback(options) {
                @Override
                public void onMappFailure(JsonModel obj, ResponseInfo info) {
                    handleFilterSortsError((FilterSortsGson) obj, info);
                }

                @Override
                public void onMappSuccess(JsonModel obj, ResponseInfo info) {
                    handleFilterSorts((FilterSortsGson) obj, info);
                }

                public void handleFilterSorts(FilterSortsGson response, ResponseInfo info) {
                    // Slide fragments apply the default sort themselves and hand the response to
                    // the fragment; no filter tab is built for them here.
                    if (fragment instanceof SlideFinanceListFragment) {
                        applyDefaultSort(response);
                        // 滑出列表
                        ((SlideFinanceListFragment) fragment).applyFilterSorts(response);
                        // 加载列表
                        loadProductsWithFlag(fragment, showProgress, showProgress, clearSelection);
                    } else {
                        applyFilterSorts(fragment, response, showProgress, contentContainer, listContainer, force, clearSelection);
                    }
                }

                // Both a mapped error and a network failure end in showEmptyState, which shows the
                // error frame and turns off pull-to-refresh.
                public void handleFilterSortsError(FilterSortsGson response, ResponseInfo info) {
                    // 报错
                    showEmptyState(fragment, listContainer);
                }

                @Override
                public void onFailure(NetResponse error) {
                    showEmptyState(fragment, listContainer);
                }
            });
        }
    }

    /**
     * Picks one loading cue: with clearSelection a theme guide popup is shown and no progress is
     * started, otherwise progress is started when requested.
     */
    private void refreshLoadingState(GarriraBaseUIFragment fragment, boolean showProgress, boolean clearSelection) {
        // 更新背景
        if (clearSelection) {
            applyThemeBanner(fragment, contentContainer, listType);
        } else if (showProgress) {
            fragment.startStickProgress();
        }
    }

    /**
     * Builds and shows the filter tab when the response has filter sorts and the gate allows it,
     * then loads products or renders the fragment's cached data. The default sort is applied first
     * so defaultFilterValueId is set before FilterSortTab is created.
     */
    private void applyFilterSorts(final GarriraBaseUIFragment fragment, FilterSortsGson filterSortsGson, boolean showProgress, ViewGroup contentContainer,
                                  ViewGroup listContainer, boolean force, boolean clearSelection) {
        if (fragment instanceof GarriraPullableFragment) {
            ((GarriraPullableFragment) fragment).setRefreshMode(1);
        }

        applyDefaultSort(filterSortsGson);
        View filterView = null;
        if (filterSortsGson != null && filterSortsGson.filterSorts != null && filterSortsGson.filterSorts.size() > 0) {
            // rebuild widget if filter not shown.
            if (!filterShown && filterEnabled) {
                filterWidget = new FilterSortTab(filterSortsGson, defaultFilterValueId);
                filterView = filterWidget.createView(
                        fragment.getActivity(),
                        listContainer,
                        new FilterSortPanel.OnFilterChangeListener() {
                            @Override
                            public void onFilterChanged(Map<String, String> map, String valueFilter) {
                                // Each user change in the filter tab goes to applyFilter, which
                                // restarts paging from page 1.
                                applyFilter(map, valueFilter, fragment);
                            }
                        });

                filterWidget.setFilterListener(new MaskFrame.MaskStateListener() {
                    @Override
                    public void onMaskVisibilityChanged(MaskFrame mask, boolean isShowing) {
                        // Pull-to-refresh is turned off while the filter mask is open; the list
                        // view's parent is expected to be a PullableRelativeLayout.
                        if (listView != null) {
                            ((PullableRelativeLayout) listView.getParent()).setEnablePullFromStart(!isShowing); // no pull to refresh while the mask is showing
                        }
                    }


                    @Override
                    public void onStateChanged(MaskFrame mask, int lastState, int newState, boolean fromEmbed) {

                        // Mask states 1 and 2 re-enable scrolling in the list fragment and states
                        // 5 and 6 disable it; other states leave scrolling as it is.
                        if (newState == 1 || newState == 2) {
                            FinanceListFragment listFragment = getFinanceListFragment(fragment);
                            if (listFragment != null)
                                listFragment.setScrollEnabled(true);
                        }

                        if (newState == 5 || newState == 6) {
                            FinanceListFragment listFragment = getFinanceListFragment(fragment);
                            if (listFragment != null)
                                listFragment.setScrollEnabled(false);
                        }
                    }
                });
                filterShown = true;
            }
        }

        // The tab takes the whole content container at a fixed 40dp height. With no tab, the
        // container is hidden and filterEnabled becomes false, which stops later passes from
        // building one.
        if (filterView != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(filterView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(40.0F));
            ViewUtils.setVisibilityIfChanged(contentContainer, View.VISIBLE);
            filterEnabled = true;
        } else {
            ViewUtils.setVisibilityIfChanged(contentContainer, View.GONE);
            filterEnabled = false;
        }

        if (fragment instanceof FinanceListFragment) {
            FinanceListFragment listFragment = (FinanceListFragment) fragment;
            // Fetches from the network when the title must switch, when the fragment holds no
            // product data, or when forced; otherwise it re-renders the fragment's cached data
            // without collapsing items.
            if (listFragment.needTitleSwitch || listFragment.productListData == null || force) {
                loadProductsWithFlag(fragment, showProgress, showProgress, clearSelection);
            } else {
                renderProductList(listFragment.productListData, false, fragment, showProgress, clearSelection);
            }
        }
    }

    /**
     * Uses error frame flag 3, allowing the browse-other-items option only when the user has not
     * filtered manually; slide fragments get the frame directly, others go through showState.
     */
    private void showEndState(GarriraBaseUIFragment fragment) {
        if (fragment instanceof SlideFinanceListFragment) {
            showEmptyFrame(listContainer, 3, !hasManualFilter);
        } else {
            showState(fragment, 3, !hasManualFilter);
        }
    }

    /**
     * Used when the filter/sort request fails: stops progress, shows the error frame without the
     * browse option, clears the list and sets refresh mode -1.
     */
    private void showEmptyState(GarriraBaseUIFragment fragment, ViewGroup listContainer) {
        fragment.stopStickProgress();
        showEmptyFrame(listContainer, 3, false);
        refreshAdapter();

        if (fragment instanceof GarriraPullableFragment) {
            ((GarriraPullableFragment) fragment).setRefreshMode(-1);
        }
    }

    /**
     * Resets to page 1, records the chosen sort name, replaces extraFilters with the new map,
     * clears the list and reloads with progress and rendering; the tracking call follows the
     * reload request.
     */
    private void applyFilter(Map<String, String> map, String valueFilter, GarriraBaseUIFragment fragment) {
        hasManualFilter = true;
        pageNum = 1;
        sortName = valueFilter;

        // 加载数据
        setExtraFilters(map);
        refreshAdapter();
        loadProducts(fragment, true, true);

        ProductTracker.trackProductDetail(null, null, null, listType, sortName);
    }

    /**
     * Empties the adapter and redraws the list; safe to call before bindListView, because a null
     * adapter is skipped.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            // clear old items
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies every entry into params; a later put replaces an earlier value under the same key,
     * which is what gives the merge order in buildProductParams its meaning. A null map adds
     * nothing.
     */
    private void putParams(JSONObject params, Map<String, String> paramMap) throws JSONException {
        if (paramMap != null && params != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Same as loadProductsWithFlag with updateBanner false, so completion stops progress instead
     * of dismissing a guide.
     */
    public void loadProducts(final GarriraBaseUIFragment fragment, final boolean showProgress, final boolean render) {
        fetchHostsAndLoadProducts(fragment, showProgress, render, false);
    }

    public void loadProductsWithFlag(final GarriraBaseUIFragment fragment, final boolean showProgress, final boolean render, boolean updateBanner) {
        fetchHostsAndLoadProducts(fragment, showProgress, render, updateBanner);
    }

    /**
     * Mirrors fetchHostsAndLoadList but resolves the host with code "M3024", starts no progress
     * before fetching the config, and ends in requestProductList.
     */
    private void fetchHostsAndLoadProducts(final GarriraBaseUIFragment fragment, final boolean showProgress, final boolean render, final boolean updateBanner) {
        if (GlobalApp.isFinanceListHostConfigFetchSuccess) {
            String host;
            // 优先使用已指定的host
            if (!StringUtils.isNotEmpty(cachedHost)) {
                FinanceListConfigHostModel config = FinanceListHostConfigLoader.getCachedConfig();
                String listTypeHost = resolveHost(config, listType, "M3024");
                host = listTypeHost;
            } else {
                host = cachedHost;
            }
            requestProductList(fragment, showProgress, render, host, updateBanner);
        } else {
            FinanceListHostConfigLoader.loadWithRetry(false, new FinanceListHostConfigLoader.Callback2() {
                @Override
                public void onSuccess(FinanceListConfigHostModel configHostModel, ResponseCallback.ResponseInfo responseInfo) {
                    GlobalApp.isFinanceListHostConfigFetchSuccess = true;
                    boolean isOldResponse;
                    if (configHostModel == null || null == configHostModel.hosts || configHostModel.hosts.size() <= 0) {
                        isOldResponse = true;
                    } else {
                        isOldResponse = false;
                    }

                    FinanceListConfigHostModel config = isOldResponse ? FinanceListHostConfigLoader.getCachedConfig() : configHostModel;
                    String host = resolveHost(config, listType, "M3024");
                    requestProductList(fragment, showProgress, render, host, updateBanner);
                }

                @Override
                public void onFailed() {
                    FinanceListConfigHostModel config = FinanceListHostConfigLoader.getCachedConfig();
                    String host = resolveHost(config, listType, "M3024");
                    requestProductList(fragment, showProgress, render, host, updateBanner);
                }

                @Override
                public void onComplete() {

                }

            });
        }
    }

    /**
     * Requests the current page with buildProductParams. Responses go to renderProductList, or to
     * the slide fragment for slide lists, and errors go to showEndState. Pull-refresh is finished
     * after any response.
     */
    private void requestProductList(final GarriraBaseUIFragment fragment, final boolean showProgress, final boolean render, String host, boolean updateBanner) {
        if (showProgress) {
            fragment.startStickProgress();
        }

        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        // first page: no loading dialog, hide the footer
        if (pageNum == 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
            options.setEnabled(false);
            ((FinanceActionSlideExpandBottomFloatListView) listView).hideFooter();
        }

        JSONObject params = buildProductParams();
        Map<String, String> paramsMap = UrlBuilder.buildParams(params.toString());
        FinanceProductRequests.loadProductList(host, paramsMap, new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo info) {
                handleProductListError((ProductListGson) obj, info);
            }

            @Override
            public void onMappSuccess(JsonModel obj, ResponseInfo info) {
                handleProductList((ProductListGson) obj, info);
            }

            @Override
            public void onFailure(NetResponse error) {
                super.onFailure(error);
                showEndState(fragment);

                // When updateBanner is set, the theme guide is dismissed in place of stopping the
                // progress indicator.
                if (updateBanner) {
                    dismissGuide();
                } else {
                    fragment.stopStickProgress();
                }
            }

            @Override
            public void afterResponse() {
                if (fragment instanceof GarriraPullableFragment) {
                    ((GarriraPullableFragment) fragment).finishRefresh();
                }
            }

            public void handleProductList(ProductListGson response, ResponseInfo info) {
                if (fragment instanceof SlideFinanceListFragment) {
                    // A slide response without list titles shows the error frame; otherwise the
                    // fragment renders the response itself.
                    if (response == null || response.listTitles == null || response.listTitles.size() <= 0) {
                        showEmptyFrame(listContainer, 3, !hasManualFilter);
                    } else {
                        ((SlideFinanceListFragment) fragment).showProductList(response);
                    }
                    if (updateBanner) {
                        dismissGuide();
                    } else if (showProgress) {
                        fragment.stopStickProgress();
                    }
                } else {
                    renderProductList(response, render, fragment, showProgress, updateBanner);
                }
            }

            public void handleProductListError(ProductListGson response, ResponseInfo info) {
                showEndState(fragment);
                if (updateBanner) {
                    dismissGuide();
                } else {
                    fragment.stopStickProgress();
                }
            }
        });
    }

    /**
     * Builds the product request body. Example for page 2: currentPage and pageIndex are "2",
     * pageSize is "15", and seqNum is added. extraFilters, baseParams and extrasMap are then
     * merged in that order, so extrasMap wins on a shared key. A JSONException only logs, and the
     * params built so far are returned.
     */
    private JSONObject buildProductParams() {
        JSONObject params = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(sortId)) {
                params.put("sortId", sortId);
            }
            params.put("listType", listType);
            params.put("currentPage", String.valueOf(pageNum));
            params.put("pageIndex", String.valueOf(pageNum));
            params.put("pageSize", "15");
            // Both keys carry the same flag value as a string.
            params.put("forNewUser", String.valueOf(FinanceUtils.isLFlagSet()));
            params.put("isForNewUser", String.valueOf(FinanceUtils.isLFlagSet()));
            params.put("ver", "1");
            if (pageNum > 1) {
                params.put("seqNum", seqNum);
            }
            // org.json's put with a null value removes the key, so a null realListType, seqNum or
            // cookieUserName is left out of the body.
            params.put("realListType", realListType);
            params.put("width", AppStateCache.getInstance().getScreenWidth());

            String cookieUserName = PrefsManagerV2.getInstance().getString("cookieUserName");
            params.put("cookieUserName", cookieUserName);
            params.put("hasManualFilterKey", hasManualFilter); // 默认为false，手动筛选后传true
            putParams(params, extraFilters);
            putParams(params, baseParams);
            putParams(params, extrasMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Chooses a guide icon and message by substring of listType; when neither substring matches,
     * no popup is shown. While the popup shows, the container is white, and dismissing it restores
     * the weak background color. listType must be non-null.
     */
    private void applyThemeBanner(Fragment fragment, final ViewGroup contentContainer, String listType) {
        Drawable icon = null;
        String msg = null;

        if (listType.contains("p2p")) {
            icon = contentContainer.getResources().getDrawable(R.drawable.lup2p);
            msg = contentContainer.getResources().getString(R.string.lup2p);
        } else if (listType.contains("zgjhlc")) {
            icon = contentContainer.getResources().getDrawable(R.drawable.zgjhlc);
            msg = contentContainer.getResources().getString(R.string.zgjhlc);
        }

        if (StringUtils.isNotEmpty(msg) && contentContainer != null) {
            contentContainer.setBackgroundColor(contentContainer.getResources().getColor(R.color.white));
            guidePopup = GuidePopup.create(fragment.getActivity().getWindow().getDecorView(), icon, msg).setOnDismissListener(new GuidePopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contentContainer.setBackgroundColor(contentContainer.getResources().getColor(R.color.color_weak_2));
                }
            });
        }

    }

    public void dismissGuide() {
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
    }

    /**
     * Renders one response. It sets hasMore, then on an empty first page shows the booking frame
     * or the empty frame; otherwise it builds items, asynchronously for page 1 or appended for
     * later pages. It then ends the loading cue, notifies the listener and marks the loader
     * loaded. listView must be a FinanceActionSlideExpandBottomFloatListView.
     */
    private void renderProductList(
            final ProductListGson jsonResponse,
            boolean collapseItems,
            final GarriraBaseUIFragment fragment,
            final boolean showProgress,
            boolean updateBanner) {

        if (collapseItems && fragment instanceof FinanceListFragment) {
            ((FinanceListFragment) fragment).collapseAllItems();
        }

        // 渲染列表
        if (fragment instanceof GarriraPullableFragment) {
            ((FinanceListFragment) fragment).setRefreshMode(1);
        }

        selectedListTitle = selectListTitle(jsonResponse);
        ((FinanceActionSlideExpandBottomFloatListView) listView).resetLoadMore();

        // Later pages hide the footer once their response arrives, because the load-more footer is
        // no longer needed for this page.
        if (pageNum > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
            ((FinanceActionSlideExpandBottomFloatListView) listView).hideFooter();
        }

        // Example: totalPage 3 gives hasMore true on page 2 and false on page 3; a totalPage of 0
        // always gives false.
        if (pageNum < jsonResponse.totalPage && jsonResponse.totalPage != 0) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        // first page has no content
        if (!hasContent(jsonResponse) && pageNum == 1) {
            refreshAdapter();
            if (!hasManualFilter && jsonResponse.extInfo != null && jsonResponse.extInfo.bookingProduct != null) {
                EmbedDynamicFrame frame = EmbedFrameBuilder.of(4)
                        .setListener(frameCallback)
                        .setViewProvider(new EmptyStateItemFactory())
                        .into(listContainer);
                TextView tvTitle = (TextView) frame.getShowView().findViewById(R.id.book_title);
                TextView tvBookDetail = (TextView) frame.getShowView().findViewById(R.id.book_detail_tip);
                TextView tvTip = (TextView) frame.getShowView().findViewById(R.id.book_tip);
                Button btnReserve = (Button) frame.getShowView().findViewById(R.id.btn_reserve);
                tvTitle.setText(jsonResponse.extInfo.bookingProduct.planName);
                tvBookDetail.setText(jsonResponse.extInfo.bookingProduct.extBookingPriorityTip);
                tvTip.setText(jsonResponse.extInfo.bookingProduct.extBookingTip);
                btnReserve.setText(jsonResponse.extInfo.bookingProduct.btnLabel);
                final String bookSchema = jsonResponse.extInfo.bookingProduct.schemaLink;
                // With a schema link, the button tracks and jumps, the invest container is hidden
                // and the method returns early. The loading-cue handling, the listener and the
                // loaded flag below are then skipped.
                if (StringUtils.isNotEmpty(bookSchema)) {
                    btnReserve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TrackingHelper.trackCategoryTitle(listType, "book2");
                            JumpRouter.jump(
                                    GarriraUtils.findActivityContext(FinanceListLoader.this.context, 20),
                                    bookSchema);
                        }
                    });
                    ((FinanceListFragment) fragment).hideInvestContainer();
                    return;
                }
            }

            // show empty content
            showEmptyFrame(listContainer, 4, !hasManualFilter);
        } else {
            ((FinanceListFragment) fragment).updateBookingEntry(jsonResponse != null && jsonResponse.extInfo != null ?
                    jsonResponse.extInfo.bookingProduct : null, isEmptyGuide(jsonResponse));
            hideFrame(listContainer);
            // The "products" model selects the ProductItemModel item type, any other model the old
            // one. Page 1 goes through LoadItemsTask, while later pages are built synchronously
            // and appended.
            if (pageNum == 1) {
                if ("products".equalsIgnoreCase(jsonResponse.model)) {
                    loadItemsAsync(jsonResponse, ItemListFactory.ItemType.ProductItemModel, fragmentArgs);
                } else {
                    loadItemsAsync(jsonResponse, ItemListFactory.ItemType.OldProductItemModel, fragmentArgs);
                }
            } else {
                // Gives the item builder the group title of the last product already in the
                // adapter.
                jsonResponse.lastProductCategoryTitle = getLastProductCategoryTitle();
                if ("products".equalsIgnoreCase(jsonResponse.model)) {
                    appendItems(buildItems(jsonResponse, ItemListFactory.ItemType.ProductItemModel, fragmentArgs));
                } else {
                    appendItems(buildItems(jsonResponse, ItemListFactory.ItemType.OldProductItemModel, fragmentArgs));
                }
            }
        }

        // Ends the loading cue the same way as the request callbacks: dismiss the guide for banner
        // loads, else stop progress if it was started.
        if (updateBanner) {
            dismissGuide();
        } else if (showProgress) {
            fragment.stopStickProgress();
        }

        if (fragment instanceof FinanceListFragment && listLoadedListener != null) {
            listLoadedListener.onListLoaded();
        }

        loaded = true;
    }

    /**
     * Runs LoadItemsTask on the response with this loader, the args and the item type.
     */
    public void loadItemsAsync(Object response, ItemListFactory.ItemType type, ProductItemContext args) {
        new LoadItemsTask(this, args, type).execute(response);
    }

    /**
     * Append items here.
     */
    public void appendItems(List<ViewItem> items) {
        int size = items == null ? 0 : items.size();
        if (size > 0) {
            // check prev item and next item
            mergeFirstItem(items, size);

            adapter.addAllItems(items);
            // 删除已有footer
            if (items.size() > 0) {
                ViewItem lastItem = items.get(items.size() - 1);
                // Only the first earlier MoreItemModel found is removed, and the new batch's
                // footer is kept because it is excluded by identity.
                if (lastItem instanceof MoreItemModel) {
                    List<ViewItem> currItems = adapter.getItems();
                    for (Iterator<ViewItem> iterator = currItems.iterator(); iterator.hasNext(); ) {
                        ViewItem item = iterator.next();
                        if (item instanceof MoreItemModel && item != lastItem) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            updateFooterItem(false, true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops a batch's leading category header when it would repeat the section already shown. This
     * needs a header followed by a product, a previous product (looking past a trailing footer)
     * with the same listTypeName, and either the new product being select-two or the previous one
     * RMCB. The new product then loses its divider title and takes on the previous item's
     * listContext and isTransfer.
     */
    private void mergeFirstItem(List<ViewItem> items, int size) {
        ProductItem firstItem = null;
        if (items.get(0) instanceof CategoryArrowItem && size > 1 && items.get(1) instanceof ProductItemAdapter) {
            firstItem = ((ProductItemAdapter) items.get(1)).getModel();
        }

        if (firstItem != null) {
            ProductItem currentItem = null;
            // checking prev item, exclude footer view.
            if (adapter.getCount() > 0) {
                ViewItem checkItem = (ViewItem) adapter.getItem(adapter.getCount() - 1);
                if (checkItem instanceof MoreItemModel) {
                    if (adapter.getCount() > 1) {
                        checkItem = (ViewItem) adapter.getItem(adapter.getCount() - 2);
                    }
                }
                if (checkItem instanceof ProductItemAdapter) {
                    currentItem = ((ProductItemAdapter) checkItem).getModel();
                }
            }
            if (currentItem != null) {
                ProductInfo prevInfo = currentItem.productInfo;
                ProductInfo nextInfo = firstItem.productInfo;
                if (prevInfo != null && nextInfo != null
                        && (nextInfo.isSelectTwoProduct() || prevInfo.isRMCB())
                        && prevInfo.listTypeName != null) {
                    if (prevInfo.listTypeName.equals(nextInfo.listTypeName)) {
                        // 移除标题
                        firstItem.divider.setConfig(FinanceListDivider.DividerConfig.NO_TITLE);
                        firstItem.listContext = currentItem.listContext;
                        firstItem.isTransfer = currentItem.isTransfer;
                        // isTransferRequest is recomputed from the copied isTransfer: true only
                        // for a TRANSFER_REQUEST product that shows no dianjin and is not a
                        // transfer.
                        firstItem.isTransferRequest = !firstItem.showDianjin && !firstItem.isTransfer && "TRANSFER_REQUEST".equalsIgnoreCase(nextInfo.productType);
                        // 移除第一个元素
                        items.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Delegates to ItemListFactory; used for appended pages, while page 1 goes through
     * loadItemsAsync.
     */
    public List<ViewItem> buildItems(Object jsonResponse, ItemListFactory.ItemType type, ProductItemContext args) {
        return ItemListFactory.buildItemsWith(jsonResponse, type, args);
    }

    /**
     * A single title is returned even when it is not marked selected; with several, the first
     * selected one wins; with none selected or no titles the result is null.
     */
    private String selectListTitle(ProductListGson response) {
        if (response != null && response.listTitles != null && response.listTitles.size() > 0) {
            if (response.listTitles.size() == 1) {
                return response.listTitles.get(0).listTitle;
            }

            for (ProductListGson.Title title : response.listTitles) {
                if (title.selected) {
                    return title.listTitle;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Looks at the last adapter item, or the one before it when the last is not a product, and
     * returns that product's groupTitle, or null.
     */
    String getLastProductCategoryTitle() {
        ProductItem currentItem = null;
        // checking prev item, exclude footer view.
        if (adapter.getCount() > 0) {
            ViewItem checkItem = (ViewItem) adapter.getItem(adapter.getCount() - 1);
            if (!(checkItem instanceof ProductItemAdapter)) {
                if (adapter.getCount() > 1) {
                    checkItem = (ViewItem) adapter.getItem(adapter.getCount() - 2);
                }
            }
            if (checkItem instanceof ProductItemAdapter) {
                currentItem = ((ProductItemAdapter) checkItem).getModel();
            }
        }
        return currentItem == null ? null : currentItem.groupTitle;
    }

    /**
     * Prefers argsProvider when it is a FinanceListFragment, then the passed fragment, otherwise
     * null.
     */
    public FinanceListFragment getFinanceListFragment(GarriraBaseUIFragment fragment) {
        FinanceListFragment listFragment = null;
        if (argsProvider instanceof FinanceListFragment) {
            listFragment = (FinanceListFragment) argsProvider;
        } else if (fragment instanceof FinanceListFragment) {
            listFragment = (FinanceListFragment) fragment;
        }
        return listFragment;
    }

    /**
     * For the "products" model, one product counts as content when it has a product list, image
     * links or http links, is an ENTRY, EMPTY-GUIDE or LOGO-TEXT entry, or has a logo picture URL.
     * For other models, a non-empty data list is needed.
     */
    private boolean hasContent(ProductListGson response) {
        if (response != null && "products".equalsIgnoreCase(response.model)) {
            if (response.products != null && response.products.size() > 0) {
                List<Product> products = response.products;
                if (products != null && products.size() > 0) {
                    for (Product e : products) {
                        // 商品列表
                        if (e.productList != null && e.productList.size() > 0) {
                            return true;
                        }

                        if (e.imageLinks != null && e.imageLinks.size() > 0) {
                            return true;
                        }

                        if (e.httpLinks != null && e.httpLinks.size() > 0) {
                            return true;
                        }

                        if ("ENTRY".equals(e.type) || "EMPTY-GUIDE".equals(e.type) ||
                                "LOGO-TEXT".equals(e.type)) {
                            return true;
                        }

                        if (e.logoStyle != null && StringUtils.isNotEmpty(e.logoStyle.pictureUrl)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            if (response.data != null && response.data.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the "products" model with exactly two products where the second has type
     * EMPTY-GUIDE; renderProductList passes this to updateBookingEntry.
     */
    private boolean isEmptyGuide(ProductListGson response) {
        if (response != null
                && "products".equalsIgnoreCase(response.model)
                && response.products != null
                && response.products.size() == 2
                && response.products.get(1) != null
                && "EMPTY-GUIDE".equals(response.products.get(1).type)) {
            return true;
        }

        return false;
    }

    /**
     * Loads a page by URL and reports through the callback instead of rendering. fragment must be
     * a GarriraPullableFragment, since afterResponse casts it. On success onItemsLoaded runs before
     * onLoadFinished(true). A network failure reports a null response, and responseState decides
     * whether errors show the state frame.
     */
    public void loadPageWithCallback(String host, String url, int pageNum, final GarriraBaseUIFragment fragment, final boolean responseState, final LoadCallback callback) {
        fragment.startStickProgress();
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        FinanceProductRequests.loadProductListByPage(host, url, pageNum, new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo info) {
                handleError((ProductListGson) obj, info);
            }

            @Override
            public void onMappSuccess(JsonModel obj, ResponseInfo info) {
                handleSuccess((ProductListGson) obj, info);
            }

            @Override
            public void onFailure(NetResponse error) {
                super.onFailure(error);
                if (callback != null) {
                    callback.onLoadFinished(false, null);
                }
                if (responseState) {
                    showState(fragment, 3, false);
                }
            }

            @Override
            public void afterResponse() {
                // Progress is stopped and the pull-refresh finished here, after both outcomes.
                super.afterResponse();

                fragment.stopStickProgress();
                ((GarriraPullableFragment) fragment).finishRefresh();
            }

            public void handleSuccess(ProductListGson response, ResponseInfo info) {
                if (callback != null) {
                    // Passes this loader's own adapter so the callback can fill the bound list
                    // itself.
                    callback.onItemsLoaded(adapter, response);
                    callback.onLoadFinished(true, response);
                }
            }

            public void handleError(ProductListGson response, ResponseInfo info) {
                if (callback != null) {
                    callback.onLoadFinished(false, response);
                }
                if (responseState) {
                    showState(fragment, 3, false);
                }
            }
        });
    }

    /**
     * On page 1, a failure replaces the list with the state frame, clears items and sets refresh
     * mode -1. On later pages, the footer shows retry and pageNum is decremented, so a failure on
     * page 3 leaves pageNum at 2 and a retry after nextPage asks for page 3 again.
     */
    public void showState(GarriraBaseUIFragment fragment, int stateFlag, boolean showEmpty) {
        if (pageNum == 1) {
            // first page: show the state frame and clear the list
            showEmptyFrame(listContainer, stateFlag, showEmpty);
            refreshAdapter();
            if (fragment instanceof GarriraPullableFragment) {
                ((GarriraPullableFragment) fragment).setRefreshMode(-1);
            }
        } else {
            if (listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                ((FinanceActionSlideExpandBottomFloatListView) listView).showRetry();
            }
            pageNum--; // recover page num
        }
    }

    /**
     * Turns the response's default sort into extraFilters through FilterMapBuilder, keeping the
     * previous filters if it yields null. It records the default value id and sort name, and
     * copies realListType from any non-null response.
     */
    private void applyDefaultSort(FilterSortsGson response) {
        if (response != null && response.defaultSort != null) {
            Map<String, String> filterMap = FilterMapBuilder.buildFilterMap(response.defaultSort.filterValueIdDesc, response.filterSorts);
            if (filterMap != null) {
                setExtraFilters(filterMap);
            }
            this.defaultFilterValueId = response.defaultSort.filterValueIdDesc;
            this.sortName = response.defaultSort.filterSortValueNameDesc;
        }

        if (response != null) {
            this.realListType = response.realListType;
        }
    }

    /**
     * Adds a done-items footer and reports whether the browse-other-items option applies. "all"
     * (any case), "zhuanxiang" and "mixed" count as unfiltered types. For other types, a filter
     * tab with a selection makes listHasResult false. The result is true only for a filtered type
     * without a selection when forced or when a footer was added.
     */
    public boolean updateFooterItem(boolean forceAdd, boolean updateSaxo) {
        boolean hasFilter = !("all".equalsIgnoreCase(listType) || "zhuanxiang".equals(listType) || "mixed".equals(listType));

        boolean listHasResult = true;
        if (hasFilter) {
            listHasResult = !(filterWidget != null && filterWidget.hasSelection());
        }

        boolean addFooterItem = false;
        if (listHasResult && !forceAdd && adapter != null && adapter.getCount() > 0) {
            int count = adapter.getItems().size();
            List<ViewItem> list = adapter.getItems();
            boolean allDone = false;
            // The loop stops at the first item that is not a DONE product, so allDone ends true
            // only when every adapter item is a ProductItemAdapter with status DONE.
            for (int i = 0; i < count; i++) {
                allDone = false;
                ViewItem item = list.get(i);
                if (item instanceof ProductItemAdapter) {
                    ProductItemAdapter temp = (ProductItemAdapter) item;
                    if ("DONE".equalsIgnoreCase(temp.getModel().status)) {
                        allDone = true;
                    }
                }

                if (!allDone) {
                    break;
                }
            }

            if (allDone) {
                addFooterItem = true;
                CharSequence message = buildEmptyMessage();
                adapter.addItem(new MoreItemModel(fragmentArgs, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backToTarget(false);
                    }
                }));
            }
        }

        refreshSaxoBanner(true, false);
        return listHasResult && hasFilter && (forceAdd || addFooterItem);
    }

    /**
     * Acts only for the "haiwai" list type, when updateList is set or when SaxoFlowHelper has a
     * pending check and the current user is valid.
     */
    public void refreshSaxoBanner(boolean updateList, boolean checkModel) {
        // 更新底部
        if ((updateList || (SaxoFlowHelper.pendingCheck && FinanceUtils.isCurrentUserValid())) && "haiwai".equals(listType)) {
            SaxoFlowHelper.refreshBanner(listView, adapter, checkModel);
        }
    }

    /**
     * Sends a BackModel tagged "all" to the args callback when that callback is a
     * FinanceListFragment; otherwise nothing happens.
     */
    public void backToTarget(boolean force) {
        if (fragmentArgs != null && fragmentArgs.getCallback() instanceof FinanceListFragment) {
            BackModel model = new BackModel();
            model.setArgumentTag("all");
            ((FinanceListFragment) fragmentArgs.getCallback()).onBackToTarget(model);
        }
    }

    /**
     * The message is a fixed prefix, then the selected list title if any, then a transfer word for
     * "p2p_transfer" (any case) or "b2c_transfer", then a closing word; with no title only the
     * prefix and closing word remain.
     */
    private CharSequence buildEmptyMessage() {
        StringBuilder builder = new StringBuilder(16);
        builder.append("暂无可投的");
        if (StringUtils.isNotEmpty(selectedListTitle)) {
            builder.append(selectedListTitle);
            if ("p2p_transfer".equalsIgnoreCase(listType) || "b2c_transfer".equals(listType)) {
                builder.append("转让");
            }
        }
        builder.append("项目");
        return builder;
    }

    /**
     * Places the state frame for emptyFlag in frameParent. Only for flag 4 with allowFilter does
     * it set the empty message and manage the browse-other-items button: one button tagged
     * "dynamic_view" is added when updateFooterItem(true, false) allows it, and an existing one is
     * removed when it does not.
     */
    public void showEmptyFrame(ViewGroup frameParent, int emptyFlag, boolean allowFilter) {
        EmbedDynamicFrame frame = EmbedFrameBuilder.of(emptyFlag)
                .setListener(frameCallback)
                .setViewProvider(new DefaultEmbedViewProvider())
                .into(frameParent);

        if (emptyFlag == 4 && allowFilter) {
            TextView emptyView = (TextView) frame.getShowView().findViewById(R.id.tv_embed_empty_msg);
            if (emptyView != null) {
                final ViewGroup parent = (ViewGroup) emptyView.getParent();
                emptyView.setText(buildEmptyMessage());

                // 动态添加浏览其它项目菜单
                final View dynView = parent.findViewWithTag("dynamic_view");
                if (updateFooterItem(true, false)) {
                    // The tag check stops a second button from being added, and the button is
                    // added only when the parent is a LinearLayout.
                    if (dynView == null && parent instanceof LinearLayout) {
                        TextView tv = new TextView(parent.getContext());
                        tv.setText("浏览其它可投项目");
                        tv.setTextSize(18.0F);
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundResource(R.drawable.btn_weight_bg);
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = DensityUtil.dpToPx(15.0F);
                        tv.setTag("dynamic_view");
                        parent.addView(tv, params);
                        tv.setMinHeight(DensityUtil.dpToPx(49.0F));
                        params.leftMargin = params.rightMargin = DensityUtil.dpToPx(15.0F);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EmbedFrameBuilder.hasFrameFlag(frameParent, 0);
                                backToTarget(true);
                            }
                        });
                    }
                } else {
                    if (dynView != null) {
                        parent.removeView(dynView);
                    }
                }
            }
        }
    }

    /**
     * Finds or creates the frame in frameParent with the boolean flag set to true;
     * renderProductList calls it before showing items.
     */
    public void hideFrame(ViewGroup frameParent) {
        EmbedDynamicFrame.findOrCreateFrame(frameParent, true);
    }

    /**
     * Returns false when no filter tab exists; otherwise returns what dismissIfShowing reports.
     */
    public boolean checkFilter(boolean animate) {
        return (this.filterWidget != null) && this.filterWidget.dismissIfShowing(animate);
    }

    /**
     * Requests new-user tag descriptions with progress. A FinanceListFragment gets the whole
     * description, while a slide fragment gets only the customer service part, and only when it is
     * present. Mapped errors are ignored, and progress stops in afterResponse.
     */
    public void loadUserTags(final GarriraBaseUIFragment fragment) {
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());
        JSONObject params = new JSONObject();
        try {
            params.put("type", "NEWUSER_TAGS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragment.startStickProgress();
        FinanceProductRequests.loadTagDescription(params.toString(), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel obj, ResponseInfo info) {
                handleError((TagDescriptionModel) obj, info);
            }

            @Override
            public void onMappSuccess(JsonModel obj, ResponseInfo info) {
                handleSuccess((TagDescriptionModel) obj, info);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                fragment.stopStickProgress();
            }

            public void handleSuccess(TagDescriptionModel responseInfo, ResponseInfo responseInfo1) {
                if (responseInfo != null) {
                    if (fragment instanceof FinanceListFragment) {
                        ((FinanceListFragment) fragment).setTagDescription(responseInfo);
                    } else if (fragment instanceof SlideFinanceListFragment && responseInfo.customerService != null) {
                        ((SlideFinanceListFragment) fragment).showCustomerService(responseInfo.customerService);
                    }
                }
            }

            public void handleError(TagDescriptionModel responseInfo, ResponseInfo responseInfo1) {

            }
        });
    }
}
