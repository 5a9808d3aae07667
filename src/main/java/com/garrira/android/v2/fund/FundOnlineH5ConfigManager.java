/*
 * Fetches a server-side table of fund H5 pages and opens those pages in an H5 container.
 * loadOnlineConfig requests the table, keeps a good result in the singleton and in ConfigStorage,
 * and otherwise restores the last stored JSON. openPage looks a page up in that table and hands it
 * to launchPage. launchPage may detour through login, merges the caller's data into a JSON
 * payload, and takes per-page options from buildPageParams and a page class from resolvePushClass
 * before launching through H5PageBuilder. The config field is the only state shared by loading and
 * opening, and openPage returns false until one is set.
 */
package com.garrira.android.v2.fund;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.FundOnlineH5ConfigurationModel;
import com.garrira.android.v2.app.api.entity.fund.FundOnlineH5PageEnum;
import com.garrira.android.v2.app.finance.model.LaunchConfig;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.ProductRegistry;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.taskplugin.FundInvestDetailH5TaskPlugin;
import com.garrira.android.v2.fund.uiplugin.FundInvestDetailH5UiPlugin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundOnlineH5ConfigManager {

    /**
     * Null until loadOnlineConfig or setConfig supplies a table; each successful load replaces it
     * whole.
     */
    private FundOnlineH5ConfigurationModel config;

    private FundOnlineH5ConfigManager() {
    }

    public static FundOnlineH5ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public FundOnlineH5ConfigurationModel getConfig() {
        return config;
    }

    public void setConfig(FundOnlineH5ConfigurationModel config) {
        this.config = config;
    }

    /**
     * The outcome arrives through the callback rather than a return value, so callers cannot count
     * on getConfig being filled when this returns.
     */
    public static void loadOnlineConfig() {
        // Formats to the request body {"ver":"1.0"}, which UrlBuilder.buildParams turns into
        // request parameters.
        String paramsStr = String.format("{\"ver\":\"%s\"}", "1.0");
        LoadingOptions op = new LoadingOptions();
        op.setEnabled(false);
        FundApi2.queryOnlineH5Config(UrlBuilder.buildParams(paramsStr), new ResponseCallback(op){

            // Set only by handleSuccess for a non-null model; afterResponse reads it to choose
            // whether to restore the cache.
            boolean loaded;

            @Override
            public void onMappFailure(JsonModel errorModel, ResponseInfo info) {
                handleFailure((FundOnlineH5ConfigurationModel) errorModel, info);
            }

            @Override
            public void onMappSuccess(JsonModel dataModel, ResponseInfo info) {
                handleSuccess((FundOnlineH5ConfigurationModel) dataModel, info);
            }

            // A non-null model becomes the live config and its raw JSON is stored under
            // FundOnlineH5Configuration, so a later load that yields no model can restore it.
            public void handleSuccess (FundOnlineH5ConfigurationModel dataModel, ResponseInfo info) {
                if (dataModel != null) {
                    loaded = true;
                    FundOnlineH5ConfigManager.getInstance().setConfig(dataModel);
                    ConfigStorage.putString("FundOnlineH5Configuration", dataModel.getRawJsonString());
                }
            }

            public void handleFailure (FundOnlineH5ConfigurationModel errorModel, ResponseInfo info) {
            }

            // Restores the cached JSON unless handleSuccess stored a model; failure handling does
            // nothing itself, and a parse error is only printed, leaving the previous config in
            // place.
            @Override
            public void afterResponse() {
                if (!loaded) {
                    // fall back to the last cached configuration
                    String configString = ConfigStorage.getString("FundOnlineH5Configuration");
                    try {
                        FundOnlineH5ConfigManager.getInstance().setConfig(new Gson().fromJson(configString, FundOnlineH5ConfigurationModel.class));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        });
    }

    public boolean openPageByEnum(FundOnlineH5PageEnum pageEnum, String data) {
        return openPage(pageEnum.getValue(), data);
    }

    /**
     * @return 是否找到并处理了配置的页面
     */
    public boolean openPage(String pageEnum, String data) {
        // False when there is no config, the key has no page, or the page URL is empty; otherwise
        // launchPage decides.
        boolean success = false;
        FundOnlineH5ConfigurationModel config = getConfig();
        FundOnlineH5ConfigurationModel.OnlinePage op = null;
        if (config != null){
            op = config.getOnlinePage(pageEnum);
            if (op != null && !StringUtils.isEmpty(op.pageUrl)) {
                success = launchPage(op, data);
            }
        }
        return success;
    }

    /**
     * Returns false only when pageSign maps to no enum value; every other path, including the
     * login detour, returns true.
     */
    private boolean launchPage(final FundOnlineH5ConfigurationModel.OnlinePage page, final String originalData) {
        FundOnlineH5PageEnum pageEnum = null;
        try {
            // getMatchValue may throw IllegalArgumentException or return null, and both end in a
            // false return.
            pageEnum = FundOnlineH5PageEnum.getMatchValue(page.pageSign);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        if (pageEnum == null) {
            return false;
        }

        // A page whose needLogin is "1" opens the login page for a logged-out user and returns
        // true at once; a login result code of 1 reruns launchPage with the same page and data,
        // which checks login again.
        if ("1".equals(page.needLogin) && !GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(GlobalApp.getApp(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult result) {
                    if (result.resultCode == 1) {
                        launchPage(page, originalData);
                    }
                }

                @Override
                public String getPageName() {
                    return FundOnlineH5ConfigManager.class.getName();
                }
            });
            return true;
        }



        JSONObject dataJSON = null;
        boolean hasWebUrl = false;
        // The caller's JSON is kept only when it parses and has webUrl; otherwise the parsed
        // object, if any, is replaced below.
        if (StringUtils.isNotEmpty(originalData)) {
            try {
                dataJSON = new JSONObject(originalData);
                // throws when the data carries no webUrl
                dataJSON.getString("webUrl");
                hasWebUrl = true;
            } catch (JSONException ex) {
            }
        }
        FundOnlineH5ConfigManager.PageLaunchParams params = buildPageParams(pageEnum);
        String refreshType = params.refreshType;
        String webUrl = page.pageUrl;
        // Without a webUrl the caller's string is wrapped, e.g. "abc" becomes
        // {"lastPageData":"abc"}; org.json drops the key when originalData is null.
        if (!hasWebUrl) {
            dataJSON = new JSONObject();
            try {
                dataJSON.put("lastPageData", originalData);
            } catch (JSONException ex) {
            }
        }

        // The configured page URL always overwrites the caller's webUrl, e.g.
        // {"webUrl":"a","task":"push_view"} keeps task but gets pageUrl.
        try {
            dataJSON.put("webViewLoadType", 1);
            dataJSON.put("webUrl", webUrl);
            dataJSON.put("refreshType", refreshType);
            if (StringUtils.isNotEmpty(params.naviBarTitle)) {
                dataJSON.put("naviBarTitle", params.naviBarTitle);
            }
        } catch(JSONException ex) {
        }

        // Only a kept caller payload can carry task push_view and change this default, since a
        // wrapped payload has no task key.
        Class<? extends GarriraRootViewController> pageClass = GarriraRootViewController.class;
        // The cast requires GlobalApp.topActivity to be a FragmentActivity.
        Fragment top = FragmentExchanger.getTopFragment(((FragmentActivity) GlobalApp.topActivity).getSupportFragmentManager());
        if (dataJSON.optString("task").equals("push_view")) {
            pageClass = resolvePushClass(dataJSON, top);
        }
        // True only when the top fragment is a GarriraRootViewController hosted by the activity
        // named com.garrira.android.activity.HomeActivity; it becomes setUseRootActivity.
        boolean topIsHomeActivity = false;
        if (top instanceof GarriraRootViewController) {
            final GarriraRootViewController fragment = (GarriraRootViewController) top;
            if (fragment.getActivity() != null && fragment.getActivity().getClass().getName().equals("com.garrira.android.activity.HomeActivity")) {
                topIsHomeActivity = true;
            }
        }
        final boolean pushIsFragment = topIsHomeActivity;

        // isWhiteTitleBar likewise can come only from a caller payload that had webUrl.
        boolean whiteNaviTitle = "1".equals(dataJSON.optString("isWhiteTitleBar"));
        H5PageBuilder.of(GlobalApp.topActivity).setTitleStyleWhite(whiteNaviTitle).setUiPlugin(params.controllerClass)
                .setTaskPlugins(params.taskPlugins).setDefaultTaskPlugin(params.taskPluginClass)
                .setPageData(dataJSON).setPageClass(pageClass).setUseRootActivity(pushIsFragment).launch();
        return true;
    }

    /**
     * An explicit push_class has its first "ViewController" replaced by "Fragment", e.g.
     * "a.FooViewController" becomes "a.FooFragment". Names containing GarriraRootViewController are
     * kept as they are. Without push_class, it uses the top fragment's className, then its model's
     * pushViewClass, then its runtime class name.
     */
    private Class<? extends GarriraRootViewController> resolvePushClass(JSONObject dataJSON, Fragment top) {
        String pushStr = dataJSON.optString("push_class");
        // When the top fragment is not a GarriraRootViewController, push_class is used exactly as
        // given, without the ViewController rename.
        if (top instanceof GarriraRootViewController) {
            final GarriraRootViewController fragment = (GarriraRootViewController) top;
            try {
                if (StringUtils.isNotEmpty(pushStr)) {
                    if (!pushStr.contains("GarriraRootViewController")) {
                        pushStr = pushStr.replaceFirst("ViewController", "Fragment");
                    }
                } else if (StringUtils.isNotEmpty(fragment.className)){
                    pushStr = fragment.className;
                } else if (StringUtils.isNotEmpty(fragment.getModel().pushViewClass)) {
                    pushStr = fragment.getModel().pushViewClass;
                } else {
                    pushStr = fragment.getClass().getName();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Falls back to GarriraRootViewController when the name does not resolve or the class is not
        // a GarriraRootViewController subclass.
        Class<? extends GarriraRootViewController> pageClass = GarriraRootViewController.class;
        try {
            // An empty name also throws ClassNotFoundException, so it ends at the default.
            Class clazz = Class.forName(pushStr);
            if (GarriraRootViewController.class.isAssignableFrom(clazz)) {
                pageClass = clazz;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return pageClass;
    }

    /**
     * Per-page launch options built by buildPageParams and read once by launchPage.
     */
    class PageLaunchParams {

        String refreshType;
        String naviBarTitle;
        Class<? extends H5UiPlugin> controllerClass;
        Class<? extends H5TaskPlugin> taskPluginClass;
        ArrayList<Class<? extends H5TaskPlugin>> taskPlugins;

    }

    /**
     * pageEnum must be non-null because switching on null throws; launchPage checks this first.
     * Cases that assign nothing keep refreshType "0" and null plugins and title.
     */
    private PageLaunchParams buildPageParams(FundOnlineH5PageEnum pageEnum) {
        String refreshType = "0";
        Class<? extends H5UiPlugin> controllerClass = null;
        ArrayList<Class<? extends H5TaskPlugin>> taskPlugins = null;
        String naviBarTitle = null;
        switch (pageEnum) {
            case MyFund:
                refreshType = "1";
                break;
            case FundShare:
                controllerClass = FundInvestDetailH5UiPlugin.class;
                taskPlugins = new ArrayList<>();
                taskPlugins.add(FundInvestDetailH5TaskPlugin.class);
                break;
            case FundList:
                refreshType = "3";
                break;
            case FundChannel:
                refreshType = "1";
                break;
            case ReserveRedeem:
                // Uses the secondary UI plugin and task plugins of the fund product
                // ProductRegistry returns for account argument "2"; when none is found it logs and
                // launches with defaults.
                LaunchConfig product = ProductRegistry.findProductWithAccount(ProductCategory.JIJIN.getCode(), null, "2");
                if (product != null) {
                    controllerClass = product.secondaryActivity;
                    taskPlugins = product.secondaryPlugins;
                } else {
                    Logger.e("FundOnlineH5", "FinanceProductConfigurationCenter findFundConfig error, should not happen");
                }
                break;
            case InvestDetail:
                refreshType = "1";
                break;
            case TradeInfo:
                break;
            case FundInvestSuccess:
                break;
            case TradeToConfirm:
                // The static MyFundInvestFragment.subscribeCode is read at launch time; an empty
                // value adds no naviBarTitle.
                naviBarTitle = MyFundInvestFragment.subscribeCode;
                refreshType = "3";
                break;
            case ProductDetail:
                refreshType = "1";
                break;
            case YouxuanList:
                refreshType = "1";
                break;
            case AccountAmountDealSuccess:
                break;
            case InvestConfirm:
                break;
        }

        PageLaunchParams params = new PageLaunchParams();
        params.refreshType = refreshType;
        params.controllerClass = controllerClass;
        params.taskPlugins = taskPlugins;
        params.naviBarTitle = naviBarTitle;
        return params;
    }

    /**
     * INSTANCE is built when this holder is first initialised, which the JVM does once and
     * thread-safely, so getInstance creates it lazily.
     */
    private static class SingletonHolder {
        private static final FundOnlineH5ConfigManager INSTANCE = new FundOnlineH5ConfigManager();
    }

}
