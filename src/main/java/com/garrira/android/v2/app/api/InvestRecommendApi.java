/*
 * Declares a single Retrofit call that posts form fields to the private service path and delivers
 * the reply parsed as InvestRecommendModel.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.InvestRecommendModel;
import com.garrira.android.v2.base.net.ModelCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 投资推荐api
 */
public interface InvestRecommendApi {

    /**
     * Each entry in data becomes one form-encoded field. The requestCode value is the only thing
     * in the declaration that sets this call apart from other posts to the same path.
     */
    @CustomAnnotation(key = "requestCode", value = "M7100")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getInvestRecommend(@FieldMap Map<String, String> data, ModelCallback<InvestRecommendModel> callback);
}
