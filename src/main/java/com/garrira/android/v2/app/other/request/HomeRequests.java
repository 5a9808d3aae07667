/*
 * Thin loaders for the home screen, each a single call on a HomeApi proxy from ApiClient. Each
 * returns at once and answers only through its callback. The caller passes a url string and a
 * callback, and the HomeApi method named in the body decides which request goes out.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.ConfirmMessageModel;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;
import com.garrira.android.v2.app.api.HomeApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Every loader runs url through UrlBuilder.buildParams instead of sending it as is. All but
 * loadHome ask for a Json response, so the callback receives the model its caller binds.
 */
public class HomeRequests {

    /** Home settings (K1004), read as raw text. */
    public static void loadHome(String url, ResponseCallback callback){
        // Only this loader uses plain ApiClient.request with the untyped callback from the
        // callback package. The others use requestAs and the generic net.ResponseCallback.
        ApiClient.request(HomeApi.class).getHomeSettings(UrlBuilder.buildParams(url),callback);
    }

    public static void loadHomeJson(String url, com.garrira.android.v2.base.net.ResponseCallback<HomeJsonDataModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHome(UrlBuilder.buildParams(url),callback);
    }

    /**
     * Banners and section lists bind to the generic JsonModel. The home data, confirm message,
     * three-tree data and notices each bind to a dedicated model class.
     */
    public static void loadHomeBanner(String url, com.garrira.android.v2.base.net.ResponseCallback<JsonModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeBanners(UrlBuilder.buildParams(url),callback);
    }

    public static void  loadHomeList(String url, com.garrira.android.v2.base.net.ResponseCallback<JsonModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeSection(UrlBuilder.buildParams(url),callback);
    }

    /**
     * The model, ConfirmMessageModel, comes from the finance entity package but is loaded through
     * HomeApi like the rest.
     */
    public static void loadConfirmMessage(String url, com.garrira.android.v2.base.net.ResponseCallback<ConfirmMessageModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getConfirmMessage(UrlBuilder.buildParams(url),callback);
    }

    public static void loadThreeTree(String url, com.garrira.android.v2.base.net.ResponseCallback<HomeThreeTreeDataModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeThreeTree(UrlBuilder.buildParams(url),callback);
    }

    public static void loadNotice(String url, com.garrira.android.v2.base.net.ResponseCallback<HomeNoticeDataModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeNotice(UrlBuilder.buildParams(url),callback);
    }
}
