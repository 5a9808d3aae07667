/*
 * Covers referral requests over two styles of endpoint. Three plain /service/recommend paths carry
 * no requestCode. Four calls share the mapp private or public service path and are told apart by
 * their requestCode annotation. All results arrive as untyped JSON through a JsonCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.JsonCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface RecommendApi {

    /**
     * This is the only GET here; it sends no query or form data.
     */
    @GET("/service/recommend/remainder")
    void getRecommendRemainder(JsonCallback callback);

    /**
     * queryRecommend and saveRecommendRelation send form fields but, unlike the mapp calls below
     * them, carry no requestCode annotation. Moving one of them to the mapp path would need one.
     */
    @FormUrlEncoded
    @POST("/service/recommend/mr")
    void queryRecommend(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

    @FormUrlEncoded
    @POST("/service/recommend/save-recommend-relation")
    void saveRecommendRelation(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

    /**
     * 获取推荐信息
     */
    @CustomAnnotation(key = "requestCode", value = "M2006")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getRecommendInfo(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

    /**
     *  获取推荐记录
     */
    @CustomAnnotation(key = "requestCode", value = "M2127")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getRecommendRecord(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

    /**
     * 领取推荐奖励
     */
    @CustomAnnotation(key = "requestCode", value = "M8006")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getRecommendReward(@FieldMap Map<String, String> fieldMap, JsonCallback callback);

    /**
     * 公共配置类（公共规则）
     */
    @CustomAnnotation(key = "requestCode", value = "K1002")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getRecommendPublicInfo(@FieldMap Map<String, String> fieldMap, JsonCallback callback);
}
