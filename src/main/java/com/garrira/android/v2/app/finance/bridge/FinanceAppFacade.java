/*
 * Exposes the finance module's entry points to the rest of the app, partly as @BusInterface
 * methods reached by event-bus route strings and partly as plain static calls. A product click
 * goes through financeListItemClick, which does one of four things: opens the item's schema link,
 * routes to a category list, fetches a group of related products and opens one of them, or calls
 * ToFinanceDetail. ToFinanceDetail checks the product registry, asks for login where needed, then
 * packs a JSON task into a Bundle for ProductDetailLauncher. Other methods build list bundles,
 * post navigation requests to the fund, stock and private-equity modules over EventBus2, and
 * schedule delayed UI work on a root view controller. The class keeps no state, and every method
 * is static.
 */
package com.garrira.android.v2.app.finance.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.PopupWindow;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.finance.R;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.common.Facade;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.invest.ProductDetailLauncher;
import com.garrira.android.v2.app.finance.dreamfinance.ui.activity.DreamFinanceGuideActivity;
import com.garrira.android.v2.app.finance.dreamfinance.ui.fragment.DreamFinanceCoverFragment;
import com.garrira.android.v2.app.finance.remote.FinanceProductRequests;
import com.garrira.android.v2.app.finance.model.ProductItemAdapter;
import com.garrira.android.v2.app.finance.model.ProductItem;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.model.ItemListFactory;
import com.garrira.android.v2.app.finance.qingtougu.ui.activity.QingTouGuActivity;
import com.garrira.android.v2.app.finance.qingtougu.ui.fragment.QingTouGuFragment;
import com.garrira.android.v2.app.finance.rankinglist.RankingListActivity;
import com.garrira.android.v2.app.finance.rankinglist.RankingListFrg;
import com.garrira.android.v2.app.finance.ui.activity.FinanceListActivity;
import com.garrira.android.v2.app.finance.ui.adapter.InvestItemAdapter;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.ui.fragment.GroupInvestFragment;
import com.garrira.android.v2.app.finance.ui.fragment.SlideFinanceListFragment;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.util.UpdateManager2;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.LuJinBaoUiPlugin;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.app.myaccount.ui.fragment.LuJinBaoAutoTransferFragment;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.ui.dialog.AlertHelper;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class FinanceAppFacade extends Facade {
    /**
     * List-type codes compared with ProductInfo.listType. JIJIN drives isFundType, PRIVATEQUITY
     * drives isPrivateEquityType and WSQB feeds isNeedLogin, each compared case-insensitively.
     */
    public static final String PACKAGE = "package";
    public static final String ZJRS = "zjrs";
    public static final String JIJIN = "jijin";
    public static final String WSQB = "wsqb";
    public static final String STOCK = "stock";
    public static final String PRIVATEQUITY = "pe";

    /**
     * Passes every argument unchanged to FinanceUtils.showInvestPwdPopup and returns the popup it
     * creates, so the bus caller can dismiss it later.
     */
    @BusInterface("FinanceAppFacade/showInvestPwdPopWindow")
    public static PopupWindow showInvestPwdPopWindow(View parent, Context context, String title, String productName, String totalAmount, String actualAmount, String buttonText, String usableAmount, AlertHelper.AlertActionListener amountClickListener, boolean isNeedKeyboard, String selectedId) {
        return FinanceUtils.showInvestPwdPopup(parent, context, title, productName, totalAmount, actualAmount, buttonText, usableAmount, amountClickListener, isNeedKeyboard, selectedId);
    }

    /**
     * Same bundle-based launch that ToFinanceDetail ends with, exposed for callers that already
     * hold a prepared bundle.
     */
    @BusInterface("FinanceAppFacade/goInvestDetailFragment")
    public static void goInvestDetailFragment(Context context, Bundle bundle) {
        ProductDetailLauncher.launchFromBundle(context, bundle);
    }

    @BusInterface("FinanceAppFacade/investLayer")
    public static void showInvestLayer(GarriraRootViewController garriraRootViewController, JSONObject object) {
        // Hands the JSON to whichever of the two H5 plugin types the controller currently hosts;
        // with any other plugin, or none, the request is dropped without effect.
        if (garriraRootViewController.getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin) {
            ((FinanceProductDetailBaseH5UiPlugin) garriraRootViewController.getH5UiPlugin()).taskInvestLayer(object);
        } else if (garriraRootViewController.getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin) {
            ((AccountInvestDetailBaseH5UiPlugin) garriraRootViewController.getH5UiPlugin()).taskInvestLayer(object);
        }
    }

    /**
     * Four-argument ProtocolsFragment overload: title comes before url and the flag is passed
     * through, unlike the three-argument route below, which takes the url first.
     */
    @BusInterface("FinanceAppFacade/openProtocol")
    public static void openProtocol(Activity activity, String title, String url, boolean flag) {
        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(activity, title, url, flag);
    }

    @BusInterface("FinanceAppFacade/goTradeProcess")
    public static void goTradeProcess(JSONObject urlObject) {
        // A fresh panel is created on every call, so nothing carries over between split-invest
        // requests.
        H5ProductBottomPanel h5ProductBottomPanel = new H5ProductBottomPanel();
        h5ProductBottomPanel.openSplitInvest(urlObject);
    }

    @BusInterface("FinanceAppFacade/forwardToProtocolsFragmentWithUrl")
    public static void forwardToProtocolsFragmentWithUrl(Activity activity, String protocolUrl, String title) {
        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(activity, protocolUrl, title);
    }

    /**
     * Asks the fund module over the bus for its last-page JSON and returns a String reply
     * unchanged. Any other reply, null included, is reported to analytics together with the result
     * of a second identical request, and a built-in channel config is returned instead.
     */
    public static String buildFundLastPageData() {
        String result = null;
        Object object = EventBus2.getInstance().request("FundFacade/buildFundChannelLastPageData");
        if (object != null && object instanceof String) {
            result = (String) object;
        } else {
            Map<String, Object> extraData = new HashMap<String, Object>();
            extraData.put("object", object);
            Object busStateObject = EventBus2.getInstance().request("FundFacade/buildFundChannelLastPageData");
            extraData.put("busState", busStateObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject)busStateObject) : String.valueOf(busStateObject));
            EventTracker.trackEvent("modelNullAnalytics", "getFundLastPageDataFail", extraData);
            result = "{\"webUrl\":\"####/FundChannel/index.html\",\"refreshType\":\"1\",\"localParams\":\"userInfo\",\"naviBarTitle\":\"基金\",\"pullDownCallBack\":\"LuHooks.FundChannel.pullDownHook\",\"naviBarStyle\":\"0\"}";
            // The built-in config holds a "####" placeholder in webUrl, replaced here by the
            // hybrid resource base URL so the page loads from the current resource host.
            result = result.replace("####", HybridUpdateManager.getMresUrl());
        }
        return result;
    }

    /**
     * Only non-empty strings are stored, so a null or "" argument leaves its key absent rather
     * than empty. The map goes in as Serializable under "extras_map". Example: ("fixed", null, "",
     * null) yields a bundle holding only listType=fixed.
     */
    private static Bundle buildFinanceBundle(String listType, String sortId, String filterIdFlag, HashMap<String, String> map) {
        Bundle bundle = new Bundle();
        if (StringUtils.isNotEmpty(listType)) {
            bundle.putString("listType", listType);
        }
        if (StringUtils.isNotEmpty(sortId)) {
            bundle.putString("sortId", sortId);
        }
        if (StringUtils.isNotEmpty(filterIdFlag)) {
            bundle.putString("filterIdFlag", filterIdFlag);
        }

        if (map != null) {
            bundle.putSerializable("extras_map", map);
        }
        return bundle;
    }

    public static void financeListItemClick(final GarriraBaseFragmentV2 fragment, Object object, String listType, boolean isList, int position, final String from, final String url, boolean callLogined) {
        // Empty tab flags mean the "all"-tab filter in the full overload never applies through
        // this entry.
        financeListItemClick(fragment, object, listType, isList, position, from, url, callLogined, "", "");
    }

    /**
     * Decision order: a schema link wins, then the isList flag chooses category-list routing, and
     * otherwise a single product opens as an aggregated pick or a detail page.
     */
    public static void financeListItemClick(final GarriraBaseFragmentV2 fragment, Object object, String listType, boolean isList, int position, final String from, final String url, boolean callLogined, String isCalledByTabAll, String tabType) {
        String itemListType = null;
        ProductInfo productInfo = null;
        Product product = null;
        if (object instanceof ProductInfo) {
            productInfo = (ProductInfo) object;
            itemListType = productInfo.listType;
        } else if (object instanceof Product) {
            product = (Product) object;
            itemListType = product.listType;
        }

        // The clicked item's own listType takes precedence. The caller's listType is used only
        // when the item has none, or when object is neither a ProductInfo nor a Product.
        if (StringUtils.isEmpty(itemListType)) {
            itemListType = listType;
        }

        boolean isSchemaLink = false;
        if (product != null && StringUtils.isNotEmpty(product.schemaLink)) {
            isSchemaLink = true;
        }

        if (productInfo != null && StringUtils.isNotEmpty(productInfo.schemaLink)) {
            isSchemaLink = true;
        }

        // object can be only one of the two types, so at most one branch below has a non-null
        // source. The text "&from=" is always appended and carries from only when callLogined is
        // true; because it starts with '&', it joins a query string already in the link.
        if (isSchemaLink) {
            if (productInfo != null) {
                JumpRouter.openUrl(fragment.getActivity(),
                        productInfo.schemaLink + "&from="+ (callLogined? from : ""));
            } else {
                JumpRouter.openUrl(fragment.getActivity(),
                        product.schemaLink + "&from="+ (callLogined? from : ""));
            }
        } else {
            // List routing below tests the caller's listType, not itemListType, except for the
            // "stock_otc" check. An empty caller listType makes the click do nothing.
            if (isList) {
                if (StringUtils.isNotEmpty(listType)) {
                    // The fund subType is read from a ProductInfo only; a clicked Product opens
                    // the fund list with a null subType.
                    if (isFundType(listType)) {
                        //基金分类处理
                        String fundType = null;
                        if (productInfo != null) {
                            fundType = productInfo.subType;
                        }
                        gotoFundList(fragment.getActivity(), fundType, null);
                    } else if (isPrivateEquityType(listType)) {
                        String subType = null;
                        if (productInfo != null) {
                            subType = productInfo.subType;
                        }
                        // Opens the private-equity list through BusFacade with fixed "pe_category"
                        // and "0" arguments.
                        BusFacade.gotoPrivateEquityList(fragment.getActivity(), subType, null, "pe_category", "0", false);
                    } else if ("stock_otc".equals(itemListType)) {
                        gotoOTCList(fragment.getActivity());
                    } else {
                        // tabType is used only when listType is "all" and isCalledByTabAll is
                        // exactly "1". It is passed in the userSortFlag position, so it ends up
                        // under "sortId". Example: ("all", "1", "fixed") produces listType=all and
                        // sortId=fixed.
                        String filterIdFlag = null;
                        if ("all".equals(listType) && StringUtils.isNotEmpty(isCalledByTabAll)
                                && "1".equals(isCalledByTabAll)) {
                            filterIdFlag = tabType;
                        }
                        gotoSlideFinanceList(fragment.getActivity(), listType, filterIdFlag, null, null, null);
                    }
                }
            } else {
                // A single-item click acts only on a ProductInfo; a Product without a schema link
                // falls through with no effect.
                if (productInfo != null) {
                    // A count above one means the product has related products, so a page of them
                    // is fetched and one is opened instead of this item.
                    if (productInfo.extSameAnyiProductCounts > 1) {
                        queryJuHeProducts(fragment, productInfo);
                    } else if ("stock_otc".equals(itemListType)) {
                        gotoOTCList(fragment.getActivity());
                    } else {
                        // Final copy so the anonymous login listener can reopen this product after
                        // login.
                        final ProductInfo tto = productInfo;
                        ToFinanceDetail(fragment.getActivity(), productInfo, from, null, new LoginStateListener() {
                            @Override
                            public String getName() {
                                return url;
                            }

                            @Override
                            public void onLoginResult(LoginStateListener.LoginResult result) {
                                // Only resultCode 1 reopens the detail page, and it goes through
                                // listToFinanceDetail, so the retried launch carries from="list"
                                // rather than the caller's from.
                                if (result != null && result.resultCode == 1) {
                                    listToFinanceDetail(fragment.getActivity(), tto);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static void queryJuHeProducts(GarriraBaseFragmentV2 fragment, ProductInfo defaultInfo) {
        // Does nothing without a product id. Only the first page is requested, and
        // JuHeDetailOpener opens the product chosen from it.
        if (StringUtils.isNotEmpty(defaultInfo.id)) {
            getJuHeProducts(defaultInfo.id,
                    defaultInfo.productCategory,
                    1,
                    fragment,
                    new JuHeDetailOpener(fragment, defaultInfo)
            );
        }
    }

    /**
     * Shows a loading indicator before the request and dismisses it in afterResponse. The callback
     * may be null. It receives (true, model) on mapped success, (false, model) on mapped failure,
     * and (false, null) on a network failure.
     */
    public static void getJuHeProducts(final String id, String category, int page, final GarriraBaseFragmentV2 fragment, final FinanceListLoader.LoadCallback callback) {
        LoadingHelper.getInstance().show(fragment.getActivity());
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        FinanceProductRequests.loadProductListByPage(id, category, page, new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel model, ResponseCallback.ResponseInfo responseInfo) {
                notifyFailure((ProductListGson) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseCallback.ResponseInfo responseInfo) {
                notifySuccess((ProductListGson) model, responseInfo);
            }

            public void notifySuccess(ProductListGson mappedModel, ResponseCallback.ResponseInfo responseInfo) {
                if (callback != null) {
                    callback.onLoadFinished(true, mappedModel);
                }
            }

            public void notifyFailure(ProductListGson mappedModel, ResponseCallback.ResponseInfo responseInfo) {
                if (callback != null) {
                    callback.onLoadFinished(false, mappedModel);
                }
            }

            @Override
            public void onFailure(NetResponse response) {
                // Base handling runs first, before the caller is told of the failure.
                super.onFailure(response);
                if (callback != null) {
                    callback.onLoadFinished(false, null);
                }
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // Dismisses the indicator shown at the start of this method, on the same
                // fragment's activity.
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }
        });
    }

    /**
     * Load callback that opens one product from a fetched page, falling back to the product that
     * was clicked.
     */
    public static class JuHeDetailOpener implements FinanceListLoader.LoadCallback {
        ProductInfo defaultInfo;
        GarriraBaseFragmentV2 fragment;

        public JuHeDetailOpener(GarriraBaseFragmentV2 fragment, ProductInfo productInfo) {
            this.fragment = fragment;
            defaultInfo = productInfo;
        }

        @Override
        public void onLoadFinished(boolean success, ProductListGson mappedModel) {
            // infos is read only after a successful load with a non-null model, so on failure size
            // stays 0 and the default product is used.
            List<ProductInfo> infos = null;
            int size = 0;
            if (success) {
                if (mappedModel != null) {
                    infos = mappedModel.data;
                    if (infos != null) {
                        size = infos.size();
                    }
                }
            }

            ProductInfo info = null;
            if (size > 0) {
                // Picks uniformly among the loaded products: with 3 items, nextInt(3) yields 0, 1
                // or 2. A new Random is made on each call.
                Random random = new Random();
                int idx = random.nextInt(size);
                info = infos.get(idx);
            } else {
                // Empty data, a null model or a failed load all fall back to the originally
                // clicked product.
                info = defaultInfo;
            }

            if (info != null) {
                listToFinanceDetail(fragment.getActivity(), info);
            }
        }

        /**
         * Only onLoadFinished acts on results; this callback leaves adapters untouched.
         */
        @Override
        public void onItemsLoaded(InvestItemAdapter adapter, ProductListGson gson) {

        }
    }

    public static void gotoOTCList(Activity activity) {
        // The stock module receives the activity over the bus and performs the navigation itself.
        EventBus2.getInstance().post("StockFacade/bus_gotoOTC", activity);
    }

    public static void gotoFundList(Context context, String subType, String tag) {
        // Fund-list navigation is delegated over the bus. subType and tag may be null, as the
        // click handler passes.
        EventBus2.getInstance().post("FundFacade/gotoFundList", context, subType, tag);
    }

    /**
     * Stores the category's type id under "titleTypeId" and switches the home screen to the invest
     * tab with that bundle.
     */
    public static void goInvestList(Context context, FinanceHomeFragment.ProductCategory title) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleTypeId", title.getTypeId());
        HomeJumpBuilder.create(context).tab(NaviTab.NAVI_INVEST).bundle(bundle).jump();
    }

    /**
     * Starts FinanceListActivity hosting SlideFinanceListFragment. The userSortFlag argument lands
     * under "sortId" and filterSubTypeFlag under "filterIdFlag". backModel may be null.
     */
    public static void gotoSlideFinanceList(Context context, String listType, String userSortFlag, String filterSubTypeFlag, BackModel backModel, HashMap<String, String> extras) {
        JumpRouter.with(context).fragment(SlideFinanceListFragment.class).bundle(buildFinanceBundle(listType, userSortFlag, filterSubTypeFlag, extras)).backModel(backModel).start(FinanceListActivity.class);
    }

    /**
     * Replaces the current content rather than starting a new screen. Fund types get a bundle
     * built from the fund last-page data, and extras are not used. Private-equity types go through
     * BusFacade and return without a replace. All other types use the standard list bundle.
     */
    public static void gotoFinanceListReplace(Activity activity, String listType, String userSortFlag, HashMap<String, String> extras) {
        boolean fundType = isFundType(listType);
        Bundle bundle;
        if (fundType) {
            String buildFundLastPageData = buildFundLastPageData();
            bundle = new Bundle();
            bundle.putString("LAST_PAGE_DATA", buildFundLastPageData);
            // "fragment_instace" carries a controller class name, spelled as the receiving side
            // reads it.
            bundle.putString("fragment_instace", FinanceProductDetailControllerV2.class.getName());
        } else if (isPrivateEquityType(listType)) {
            BusFacade.gotoPrivateEquityListDefault(activity, null, null, "pe_category");
            return;
        } else {
            bundle = buildFinanceBundle(listType, userSortFlag, null, extras);
        }

        // 基金跳转到基金频道控制器，其余跳转到理财列表
        Class<?> target;
        if (fundType) {
            // The fund target class is resolved by name through BusFacade, and the device check
            // picks the channel controller over the home controller.
            if (GarriraUtils.isMobileXioMi2()) {
                target = BusFacade.getTargetClass("FundProductChannelController");
            } else {
                target = BusFacade.getTargetClass("FundProductHomeController");
            }
        } else {
            target = SlideFinanceListFragment.class;
        }
        JumpRouter.with(activity).bundle(bundle).replace(target);
    }

    public static boolean isFundType(String listType) {
        // Null returns false, since neither equality test matches null. "jijin" is compared
        // case-insensitively and "1010" exactly.
        return JIJIN.equalsIgnoreCase(listType) || "1010".equals(listType);
    }

    @Deprecated
    public static Pair<Boolean, LaunchConfig> isSupportProduct(String productCategory) {
        // Uses a default PageTag from create(), so the registry lookup has no sales-area, type or
        // id detail.
        return isSupportProduct(productCategory, LaunchConfig.PageTag.create());
    }

    public static Pair<Boolean, LaunchConfig> isSupportProduct(String productCategory, LaunchConfig.PageTag pageTag) {
        // "1" is passed as the account argument. The result is supported only when a config exists
        // and has enableRefresh or tabRoot set. The config itself, possibly null, is returned in
        // either case.
        LaunchConfig launchConfig = ProductRegistry.findProductWithAccount(productCategory, pageTag, "1");
        boolean result = launchConfig != null && (launchConfig.enableRefresh || launchConfig.tabRoot);

        return new Pair<Boolean, LaunchConfig>(result, launchConfig);
    }

    public static int listToFinanceDetail(Context context, ProductInfo productInfo) {
        // Fixes from to "list" with no extra bundle and no login listener.
        return ToFinanceDetail(context, productInfo, "list");
    }

    public static int ToFinanceDetail(Context context, ProductInfo productInfo, String from) {
        return ToFinanceDetail(context, productInfo, from, null, null);
    }

    /**
     * Returns -1 for a null or unsupported product, 1 when the login page was opened instead, and
     * 0 when the detail page was launched.
     */
    public static int ToFinanceDetail(Context context, ProductInfo productInfo, String from, Bundle extra, LoginStateListener lsl) {
        if (productInfo == null) return -1;

        // 不支持的产品不跳转
        LaunchConfig.PageTag pageTag = LaunchConfig.PageTag.of(productInfo.salesArea, productInfo.productType, productInfo.subProductCategory, "", productInfo.id);
        // Support is checked before login, so an unsupported product shows the unsupported alert
        // and never asks the user to log in.
        if (!FinanceAppFacade.isSupportProduct(productInfo.productCategory, pageTag).first) {
            UpdateManager2.getInstance().showUnsupportedAlert(false);
            return -1;
        }
        int result = 0;
        // 根据产品类型判断是否需要登录
        if (!FinanceUtils.isCurrentUserValid()) {
            if (isNeedLogin(productInfo)) {
                LoginNavigator.openLoginPage(context, extra, lsl);
                result = 1;
                return result;
            }
        }

        String id = productInfo.id;
        String productStatus = productInfo.productStatus;
        String tradingMode = productInfo.tradingMode;
        String productCategory = productInfo.productCategory;
        String productType = productInfo.productType;
        String salesArea = productInfo.salesArea;
        String sourceType = productInfo.sourceType;
        // model_id is derived by FinanceUtils from category, type and trading mode, not read from
        // the product.
        String model_id = FinanceUtils.getRequestTypeCode(productCategory, productType, tradingMode);
        String subProductCategory = productInfo.subProductCategory;

        // 跳转详情
        final JSONObject object = new JSONObject();
        // With org.json, putting a null value removes the key, so null product fields are simply
        // absent from the task JSON. A JSONException is only printed, and the bundle still carries
        // the keys put before it.
        try {
            object.put("task", "product_detail");
            object.put("product_id", id);
            object.put("product_status", productStatus);
            object.put("model_id", model_id);
            object.put("productCategory", productCategory);
            object.put("salesArea", salesArea);
            object.put("sourceType", sourceType);
            object.put("subProductCategory", subProductCategory);
            object.put("productType", productType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        // The task is passed as a JSON string under "InvestItem"; from is added only when
        // non-empty.
        bundle.putString("InvestItem", object instanceof JSONObject? NBSJSONObjectInstrumentation.toString(object) : object.toString());
        if (StringUtils.isNotEmpty(from)) {
            bundle.putString("from", from);
        }
        ProductDetailLauncher.launchFromBundle(context, bundle);

        return result;
    }

    // 跳转详情查看是否需要登录
    public static boolean isNeedLogin(ProductInfo productInfo) {
        String productCategory = productInfo.productCategory;
        String listType = productInfo.listType;
        boolean result = false;
        LaunchConfig.PageTag pageTag = LaunchConfig.PageTag.of(productInfo.salesArea, productInfo.productType, productInfo.subProductCategory, "", productInfo.id);
        LaunchConfig launchConfig = ProductRegistry.findProductWithAccount(productCategory, pageTag, "1");
        if(launchConfig != null && launchConfig.tabRoot){
            return launchConfig.enableAnimation;
        }
        boolean isB2CTransfer = "b2c_transfer".equalsIgnoreCase(listType);

        boolean isWsqb = WSQB.equalsIgnoreCase(listType);
        boolean isSmn = FinanceUtils.isLhbType(productCategory);
        boolean isCaihongAnxinHuifu = FinanceUtils.isCaihongAnxinHuifu(productCategory);
        boolean isYuegujiao = FinanceUtils.isYuegujiaoType(productCategory);
        boolean isStepFinance = FinanceUtils.isStepFinance(productCategory);
        boolean isTrustSecurities = FinanceUtils.isTrustFinance(productCategory);
        boolean isTrustDirct = FinanceUtils.isTrustDirect(productCategory);
        boolean isBrokerage = FinanceUtils.isBrokerage(productCategory);
        boolean isZhongAn = FinanceUtils.isZhongAn(productCategory);
        if (!isSmn
                && !isCaihongAnxinHuifu
                && !isB2CTransfer
                && !isYuegujiao
                && !isStepFinance
                && !isTrustSecurities
                && !isTrustDirct
                && !isBrokerage
                && !isZhongAn) {
            // Example: listType "WSQB" with no matching category gives true, while listType
            // "fixed" with none gives false.
            result = isWsqb;
        } else {
            result = true;
        }

        return result;
    }

    public static boolean isPrivateEquityType(String listType) {
        // Null or empty returns false; otherwise "pe" is matched case-insensitively.
        if (StringUtils.isNotEmpty(listType)) {
            return PRIVATEQUITY.equalsIgnoreCase(listType);
        } else {
            return false;
        }
    }

    /**
     * List-type codes with display labels. value is the code returned by getCode and matched by
     * isXinKe, isFixed and isFixedTrans; prefix is empty for every constant.
     */
    public enum FinanceType {
        XINKE("", "newuser_v3", "新客"),
        CURRENT("", "current", "活期"),    // 活期
        FIXED("", "fixed", "定期"),        // 定期
        P2PEXT("", "p2pext", "P2P"),
        P2P_TRANS("", "trans_p2p", "P2P"),
        FIXED_TRANS("", "trans_fixed", "定期"), // 定期
        HIGHEND("", "highend", "高端理财"),
        VIP("", "vip", "VIP")
        ;

        String prefix;
        String value;
        String label;

        FinanceType(String prefix, String value, String label) {
            this.prefix = prefix;
            this.value = value;
            this.label = label;
        }

        public String getCode() {
            return value;
        }
    }

    public static boolean isXinKe(String listType) {
        // Empty or null input is false; otherwise compares case-insensitively with XINKE's code,
        // as isFixed and isFixedTrans do with theirs.
        if (StringUtils.isNotEmpty(listType)) {
            return FinanceType.XINKE.getCode().equalsIgnoreCase(listType);
        } else {
            return false;
        }
    }

    public static boolean isFixed(String listType) {
        if (StringUtils.isNotEmpty(listType)) {
            return FinanceType.FIXED.getCode().equalsIgnoreCase(listType);
        } else {
            return false;
        }
    }

    public static boolean isFixedTrans(String listType) {
        if (StringUtils.isNotEmpty(listType)) {
            return FinanceType.FIXED_TRANS.getCode().equalsIgnoreCase(listType);
        } else {
            return false;
        }
    }

    public static void gotoGroupInvestList(Context context) {
        // Each goto helper pairs a content fragment with its host activity through JumpRouter;
        // bundle variants pass the caller's bundle through unchanged.
        JumpRouter.with(context).fragment(GroupInvestFragment.class).start(FinanceListActivity.class);
    }

    public static void gotoFundRedeemSuccess(Context context, JSONObject requestData) {
        EventBus2.getInstance().post("FundFacade/gotoFundRedeemSuccess", context, requestData);
    }

    public static void gotoDreamFinance(Context context) {
        JumpRouter.with(context).fragment(DreamFinanceCoverFragment.class).start(DreamFinanceGuideActivity.class);
    }

    public static void gotoQingtouGu(Context context, Bundle bundle) {
        JumpRouter.with(context).bundle(bundle).fragment(QingTouGuFragment.class).start(QingTouGuActivity.class);
    }

    public static void gotoRankingList(Context context, Bundle bundle ) {
        JumpRouter.with(context).bundle(bundle).fragment(RankingListFrg.class).start(RankingListActivity.class);
    }

    /**
     * Wraps one ProductInfo as ProductListGson → one Product → one-item list, so ItemListFactory
     * builds the row through its usual list path. The first item is cast to ProductItemAdapter, so
     * the factory must yield that type for ProductItemModel. Returns null for a null product or
     * when no items are built.
     */
    public static View buildProductItemView(ProductInfo productInfo, View convertView, int listItemType, ProductItemContext context, DividerStyleCallback callback) {
        View v = null;
        if (productInfo != null) {
            ProductListGson productModel = new ProductListGson();
            List<Product> products = new ArrayList<Product>();

            Product product = new Product();
            List<ProductInfo> productInfos = new ArrayList<ProductInfo>();
            productInfos.add(productInfo);
            product.productList = productInfos;
            products.add(product);
            productModel.products = products;

            List<ViewItem> viewItems = ItemListFactory.buildItemsWith(productModel, ItemListFactory.ItemType.ProductItemModel, context);
            if (viewItems != null && viewItems.size() > 0) {
                ViewItem vi = viewItems.get(0);

                ProductItem pi = ((ProductItemAdapter) vi).getProductItem();
                // A callback fully controls the divider. Without one, the default style is used
                // with both top and bottom lines visible, as for a standalone row.
                if (callback != null) {
                    callback.applyStyle(pi.divider);
                } else {
                    pi.divider.setStyle(FinanceListDivider.DividerConfig.DEFAULT_STYLE);
                    pi.divider.setTopVisible(true);
                    pi.divider.setBottomVisible(true);
                }

                // The inflater comes from GlobalApp.topActivity, so a top activity must exist when
                // this runs.
                v = vi.getView(convertView, GlobalApp.topActivity.getLayoutInflater(), listItemType);
            }
        }
        return v;
    }

    /**
     * Lets callers style the row divider before the view is produced.
     */
    public static interface DividerStyleCallback {
        public void applyStyle(FinanceListDivider.DividerConfig config);
    }

    @BusInterface("FinanceAppFacade/gotoLuJinBaoAutoTransferFragment")
    public static void gotoLuJinBaoAutoTransferFragment(final Context context, JSONObject params) {
        // context is cast to FragmentActivity, so it must be one. The back step runs first, then
        // after 300 ms on the main looper the auto-transfer page opens from whatever activity is
        // on top by then.
        BackStackManager.handleBack((FragmentActivity) context, BackModel.create("BACK"));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("from", "lujinbao");
                // Opens with the bottom-entry theme and requestCode 1, marking the source as
                // "lujinbao" in the bundle.
                JumpRouter.with(GlobalApp.topActivity).bundle(bundle).fragment(LuJinBaoAutoTransferFragment.class).theme(R.style.From_Bottom_Activity_Theme).requestCode(1).start(RootControllerActivity.class);
            }
        }, 300);
    }

    @BusInterface("FinanceAppFacade/checkLjbUpgradeInfo")
    public static void checkLjbUpgradeInfo(Context context, final GarriraRootViewController garriraRootViewController, JSONObject params) {
        // Nothing is scheduled when the controller has no view. Otherwise the check runs one
        // second later on that view's queue.
        if (garriraRootViewController.getView() != null) {
            garriraRootViewController.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity and visibility checks repeat before the account check and again
                    // in its callback, because the page may finish or be hidden during either
                    // wait.
                    if(garriraRootViewController != null && garriraRootViewController.getActivity() != null && !garriraRootViewController.getActivity().isFinishing() && garriraRootViewController.isVisible()) {
                        AccountStatusHelper.checkUpgradeInfo(garriraRootViewController.getActivity(), true, new AccountStatusHelper.AccountStatusCallback() {
                            @Override
                            public void onResult(boolean checkDone) {
                                if(checkDone) {
                                    if(garriraRootViewController != null && garriraRootViewController.getActivity() != null && !garriraRootViewController.getActivity().isFinishing() && garriraRootViewController.isVisible()) {
                                        // The updating layer is shown on whichever of the two
                                        // plugin types is hosted; any other plugin gets nothing.
                                        if (garriraRootViewController.getH5UiPlugin() instanceof LuJinBaoUiPlugin) {
                                            ((LuJinBaoUiPlugin) garriraRootViewController.getH5UiPlugin()).showUpdatingLayer();
                                        } else if (garriraRootViewController.getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin) {
                                            ((AccountInvestDetailBaseH5UiPlugin) garriraRootViewController.getH5UiPlugin()).showUpdatingLayer();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }, 1000);
        }
    }

    @BusInterface("FinanceAppFacade/sendShowLjbPromotion")
    public static void showLjbPromotion(Context context, final GarriraRootViewController garriraRootViewController, JSONObject params) {
        // Needs both a controller and params. optString returns "" for a missing "callback", and
        // the JS call is skipped in that case.
        if(garriraRootViewController != null && params != null) {
            final String callback = params.optString("callback");

            CashInController cashInController = new CashInController(garriraRootViewController.getActivity());
            // The controller is set to the CHANGE_INTO_FINISH state, and its result callback
            // invokes the named JS function whatever isClicked is.
            cashInController.setState(CashInType.CHANGE_INTO_FINISH.getValue());
            cashInController.setCallback(new CashInController.CashInStateCallback() {
                @Override
                public void onResult(boolean isClicked) {
                    if(StringUtils.isNotEmpty(callback)) {
                        garriraRootViewController.callJs(callback);
                    }
                }
            });
        }
    }
}
