/*
 * Each wrapper forwards its map and callback to one RecommendApi call and returns void at once, so
 * results arrive only through the callback. The method names do not describe which call is made;
 * only the body decides that.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.RecommendApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Map;

public class AccountRequests {
    /**
     * The first three go through requestAt with UrlBuilder.apiBase as the base address; the last
     * four use ApiClient.request, which is given no address.
     */
    public static void getAccount(Map<String,String> param, ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,RecommendApi.class).queryRecommend(param,callback);
    }
    public static void postAccount(Map<String,String> param, ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,RecommendApi.class).saveRecommendRelation(param,callback);
    }
    /**
     * Sends nothing but the callback, through getRecommendRemainder.
     */
    public static void getAccountDefault( ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,RecommendApi.class).getRecommendRemainder(callback);
    }
    public static void putAccount(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(RecommendApi.class).getRecommendInfo(param,callback);
    }
    public static void deleteAccount(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(RecommendApi.class).getRecommendRecord(param,callback);
    }
    public static void patchAccount(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(RecommendApi.class).getRecommendReward(param,callback);
    }
    public static void headAccount(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(RecommendApi.class).getRecommendPublicInfo(param,callback);
    }
}
