/*
 * Bridges JavaScript calls from the stock H5 page to native code. Each method tagged with a JS
 * method name reads its arguments from the JSON object the page sends, does the work, and answers
 * by invoking the callback name the page supplied through the paired StockHotH5UiPlugin. Login
 * checks answer at once. Favorite queries and updates go through StockApiClient, turning the UI
 * plugin's progress indicator on before the request and off in afterResponse. The object kept by
 * registerNativeCallback is shared state that StockHotH5UiPlugin reads later to report page
 * visibility back to the H5 side.
 */
package com.garrira.android.stock.page.plugin;

import android.text.TextUtils;

import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.PortfolioModel;
import com.garrira.android.stock.model.data.PortfolioNumber;
import com.garrira.android.v2.app.finance.util.InvestRuleUtils;
import com.garrira.android.v2.app.third.AbsThirdH5UiPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.AbsThirdH5TaskPlugin;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * H5股票页面的扩展，主要完成
 * <ul>
 * <li>登录检测：{@link #isLogined(JSONObject)}
 * <li>供H5调用登录：{@link #login(JSONObject)}
 * <li>收藏相关操作：{@link #getFavoriteCount(JSONObject)},{@link #setFavorite(JSONObject)},{@link #getFavorites(JSONObject)}
 * <li>更新导航栏样式：{@link #updateNavigation(JSONObject)}
 * <li>跳转：{@link #dispatchSchema(JSONObject)}
 * <li>进度条：{@link #updateLoading(JSONObject)}
 * <li>底部导航式样控制，空实现：{@link #showBottmView(JSONObject)}
 * <li>H5向native注册回调：{@link #registerNativeCallback(JSONObject)}
 * </ul>
 */
public class StockHotH5TaskPlugin extends AbsThirdH5TaskPlugin {
    /**
     * Holds the last argument object sent to register_native_callback and is replaced on each
     * call. It is null until the first call, and StockHotH5UiPlugin reads its "lifeRecycle" entry
     * when the fragment's visibility changes.
     */
    JSONObject mNativeRegister;

    public StockHotH5TaskPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
    }

    /**
     * Returns the attached UI plugin as a StockHotH5UiPlugin, or null when it is any other type.
     * Every JS handler below sends its replies and progress changes through this result.
     */
    private StockHotH5UiPlugin getDefaultThirdH5UiPlugin() {
        AbsThirdH5UiPlugin plugin = getUiPlugin();
        return (plugin instanceof StockHotH5UiPlugin) ? (StockHotH5UiPlugin)plugin : null;
    }

    public JSONObject getNativeRegister() {
        return mNativeRegister;
    }

    @JsMethodName(value = "is_login")
    public void isLogined(JSONObject args) {
        // optString yields an empty string when the key is absent, so a call without a callback
        // name does nothing and gets no reply.
        String callback = args.optString("callback");
        if (!TextUtils.isEmpty(callback)) {
            // Fills the template with the callback name and 1 for a valid current user or 0
            // otherwise; with a valid user, a callback named onLogin is called with '1'.
            getDefaultThirdH5UiPlugin().callFunction("%s('%d')", callback, InvestRuleUtils.isCurrentUserValid() ? 1 : 0);
        }
    }

    @JsMethodName(value = "login")
    public void login(JSONObject args) {
        final String callback = args.optString("callback");
        if (!TextUtils.isEmpty(callback)) {
            // An already valid user is answered with 1 at once and the login page is not opened.
            if (InvestRuleUtils.isCurrentUserValid()) {
                getDefaultThirdH5UiPlugin().callFunction("%s('%d')", callback, 1);
            } else {
                LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                    @Override
                    public void onLoginResult(LoginResult result) {
                        // The login result can arrive after the page has gone, so the reply is
                        // sent only while the UI plugin's context is still alive.
                        if (getDefaultThirdH5UiPlugin().isContextAlive()) {
                            // Only result code 1 counts as success; every other code is sent as 0.
                            int code = (result.resultCode == 1) ? 1 : 0;
                            getDefaultThirdH5UiPlugin().callFunction("%s('%d')", callback, code);
                        }
                    }

                    @Override
                    public String getPageName() {
                        return StockHotH5UiPlugin.class.getName();
                    }
                });
            }
        }
    }

    @JsMethodName(value = "favorite_count")
    public void getFavoriteCount(JSONObject args) {
        final String callback = args.optString("callback");
        final String itemId = args.optString("itemId");
        // Both the callback name and itemId are required. If either is empty, no request is made
        // and no progress indicator is shown.
        if (!TextUtils.isEmpty(callback) && !TextUtils.isEmpty(itemId)) {
            getDefaultThirdH5UiPlugin().showProgress(true, "");
            StockApiClient.getPortfolioNumber(itemId, new ResponseCallback<PortfolioNumber>(getTaskVC().getActivity()) {
                @Override
                public void onMappFailure(PortfolioNumber value, ResponseInfo response) {
                    onFavoriteCountFailed(value, response);
                }

                @Override
                public void onMappSuccess(PortfolioNumber value, ResponseInfo response) {
                    onFavoriteCountLoaded(value, response);
                }

                public void onFavoriteCountLoaded(PortfolioNumber value, ResponseInfo response) {
                    // On success the callback gets status 1, the item id and value.number as a
                    // string; item A1 with a count of 12 gives '1','A1','12'.
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d','%s','%s')", callback, 1, itemId, value.number);
                }

                public void onFavoriteCountFailed(PortfolioNumber value, ResponseInfo response) {
                    // A server-side failure sends status 0 with a count of 0, the same reply as
                    // the network failure in onFailure.
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d','%s','%d')", callback, 0, itemId, 0);
                }

                @Override
                public void onFailure(NetResponse error) {
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d','%s','%d')", callback, 0, itemId, 0);
                }

                @Override
                public void afterResponse() {
                    getDefaultThirdH5UiPlugin().showProgress(false, null);
                }
            });
        }
    }

    @JsMethodName(value = "set_favorite")
    public void setFavorite(JSONObject args) {
        final String callback = args.optString("callback");
        final String itemId = args.optString("itemId");
        final String action = args.optString("action");
        // Only the exact action "add" maps to validity flag "1"; any other value, including a
        // missing action, sends "0".
        final String validFlag = ("add".equals(action)) ? "1" : "0";
        if (!TextUtils.isEmpty(callback) && !TextUtils.isEmpty(itemId)) {
            getDefaultThirdH5UiPlugin().showProgress(true, "");
            StockApiClient.updatePortfolioValidity(itemId, validFlag, new ResponseCallback<JsonModel>(getTaskVC()
                    .getActivity()) {
                @Override
                public void onMappSuccess(JsonModel value, ResponseInfo response) {
                    // Every reply carries the item id back to the page, so it can match the status
                    // (1 here, 0 in both failure paths) to its item.
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d','%s')", callback, 1, itemId);
                }

                @Override
                public void onMappFailure(JsonModel value, ResponseInfo response) {
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d','%s')", callback, 0, itemId);
                }

                @Override
                public void onFailure(NetResponse error) {
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d','%s')", callback, 0, itemId);
                }

                @Override
                public void afterResponse() {
                    getDefaultThirdH5UiPlugin().showProgress(false, null);
                }
            });
        }
    }

    @JsMethodName(value = "get_favorites")
    public void getFavorites(JSONObject args) {
        final String callback = args.optString("callback");
        if (!TextUtils.isEmpty(callback)) {
            getDefaultThirdH5UiPlugin().showProgress(true, "");
            StockApiClient.getPortfolio(new ResponseCallback<PortfolioModel>(getTaskVC().getActivity()) {
                @Override
                public void onMappFailure(PortfolioModel value, ResponseInfo response) {
                    onPortfolioFailed(value, response);
                }

                @Override
                public void onMappSuccess(PortfolioModel value, ResponseInfo response) {
                    onPortfolioLoaded(value, response);
                }

                public void onPortfolioLoaded(PortfolioModel value, ResponseInfo response) {
                    // Builds a JavaScript array literal of quoted portfolio ids. Each id is
                    // followed by a comma, and the last comma is then overwritten by the closing
                    // bracket.
                    StringBuilder sb = new StringBuilder(32);
                    List<PortfolioModel.PortfolioItem> collected = null == value ? null : value.data;
                    sb.append('[');
                    if (null != collected && collected.size() > 0) {
                        for (PortfolioModel.PortfolioItem portfolioItem : collected) {
                            sb.append('"').append(portfolioItem.portfolioId).append('"').append(',');
                        }
                    }
                    // A length above 1 means at least one id was added. For ids 12 and 34 the
                    // buffer holds ["12","34", and the last comma becomes ] to give ["12","34"].
                    // With a null model, null data or an empty list only "[" exists, so "]" is
                    // appended to give [].
                    if (sb.length() > 1) {
                        sb.setCharAt(sb.length() - 1, ']');
                    } else {
                        sb.append(']');
                    }
                    // The array goes into the template without quotes, so the callback receives
                    // '1' and an actual array.
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d',%s)", callback, 1, sb.toString());
                }

                public void onPortfolioFailed(PortfolioModel value, ResponseInfo response) {
                    // Both failure paths send status 0 with an empty array, so the page always
                    // receives an array.
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d',%s)", callback, 0, "[]");
                }

                @Override
                public void onFailure(NetResponse error) {
                    getDefaultThirdH5UiPlugin().callFunction("%s('%d',%s)", callback, 0, "[]");
                }

                @Override
                public void afterResponse() {
                    getDefaultThirdH5UiPlugin().showProgress(false, null);
                }
            });
        }
    }

    @JsMethodName(value = "update_navigation")
    public void updateNavigation(JSONObject args) {
        getDefaultThirdH5UiPlugin().updateNavigation(args);
    }

    @JsMethodName(value = "schema")
    public void dispatchSchema(JSONObject args) {
        final String url = args.optString("url");
        if (!TextUtils.isEmpty(url)) {
            // The page sends the target URL encoded. The one-argument URLDecoder.decode turns
            // escapes such as %3A back into characters, using the platform default charset, before
            // routing.
            String decode = URLDecoder.decode(url);
            JumpRouter.openUrl(getTaskVC().getActivity(), decode);
        }
    }

    @JsMethodName(value = "show_loading")
    public void updateLoading(JSONObject args) {
        // Only the action "show", in any letter case, shows the indicator; any other or missing
        // action hides it.
        if ("show".equalsIgnoreCase(args.optString("action"))) {
            getDefaultThirdH5UiPlugin().showProgress(true, "");
        } else {
            getDefaultThirdH5UiPlugin().showProgress(false, null);
        }
    }

    @JsMethodName(value = "show_bottom_view")
    public void showBottmView(JSONObject args) {
    }

    @JsMethodName(value = "register_native_callback")
    public void registerNativeCallback(JSONObject args) {
        // Keeps the whole argument object, so later lookups can read any key the page registered.
        mNativeRegister = args;
    }
}
