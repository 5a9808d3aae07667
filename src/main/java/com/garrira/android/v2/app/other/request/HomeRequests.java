package com.garrira.android.v2.app.other.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.ConfirmMessageModel;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.api.entity.other.HomeNoticeDataModel;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel;
import com.garrira.android.v2.app.api.HomeApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.JsonCallback;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

/**
 * Every loader runs url through UrlBuilder.buildParams instead of sending it as is. All but
 * loadConfirmMessage ask for a Json response, so the callback receives a typed model.
 */
public class HomeRequests {

    public static void loadHome(String url, JsonCallback<HomeJsonDataModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHome(UrlBuilder.buildParams(url),callback);
    }

    public static void loadHomeJson(String url, JsonCallback<JsonModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeBanners(UrlBuilder.buildParams(url),callback);
    }

    public static void loadHomeBanner(String url, JsonCallback<JsonModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeSection(UrlBuilder.buildParams(url),callback);
    }

    public static void  loadHomeList(String url, JsonCallback<ConfirmMessageModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getConfirmMessage(UrlBuilder.buildParams(url),callback);
    }

    /**
     * Unlike its neighbours, this uses the plain client and an untyped ResponseCallback, so no
     * model type is bound here.
     */
    public static void loadConfirmMessage(String url, ResponseCallback callback){
        ApiClient.request(HomeApi.class).getHomeSettings(UrlBuilder.buildParams(url),callback);
    }

    public static void loadThreeTree(String url, JsonCallback<HomeThreeTreeDataModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeThreeTree(UrlBuilder.buildParams(url),callback);
    }

    public static void loadNotice(String url, JsonCallback<HomeNoticeDataModel> callback){
        ApiClient.requestAs(HomeApi.class, ApiClient.ResponseType.Json).getHomeNotice(UrlBuilder.buildParams(url),callback);
    }
}
