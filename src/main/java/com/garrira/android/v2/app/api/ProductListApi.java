/*
 * Declares the Retrofit calls behind product listings, filter and sort options, home-page finance
 * sections, tag descriptions and first-investment screens. Nearly every call posts a form built
 * from a string map to a shared service path and marks itself with a requestCode through
 * CustomAnnotation. getBestOptionInvest is the one call on the private path; the rest use the
 * public one. postFilterSorts and postProductList instead take their whole path from the caller
 * and carry no requestCode. Results arrive asynchronously through the callback, parsed into the
 * named model, or as a plain String for getPublicString.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.CategoryInvestListDateModel;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.api.entity.finance.NewUserInvestModel;
import com.garrira.android.v2.app.api.entity.finance.OldUserInvestModel;
import com.garrira.android.v2.app.api.entity.other.BestOptionInvestDadaModel;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.StringCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 产品列表
 */
@ApiService
public interface ProductListApi {

    /**
     * 传统理财、传统理财2.0 标的列表
     */
    @CustomAnnotation(key = "requestCode", value = "M3024")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getProductListByType(@Query("listType") String types, @FieldMap Map<String, String> data, ModelCallback<ProductListGson> callback);

    /**
     * 精品理财标的列表
     */
    @CustomAnnotation(key = "requestCode", value = "M3026")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getPublicString(@FieldMap Map<String, String> data, StringCallback<String> callback);

    /**
     * 传统理财，精品理财标的提交筛选
     */
    @CustomAnnotation(key = "requestCode", value = "M3025")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getFilterSorts(@FieldMap Map<String, String> data, ModelCallback<FilterSortsGson> callback);

 
    /**
     * 传统理财，精品理财标的提交筛选
     */
    @FormUrlEncoded
    @POST("/{url}")
    void postFilterSorts(@Path(value = "url", encode = false) String url, @FieldMap Map<String, String> data, ModelCallback<FilterSortsGson> callback);

    /**
     * Shares the public path and the ProductListGson result with getProductListByType, but has its
     * own requestCode and no listType query parameter. Any list selection can therefore only
     * travel in the data map.
     */
    @CustomAnnotation(key = "requestCode", value = "M7027")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getProductList(@FieldMap Map<String, String> data, ModelCallback<ProductListGson> callback);
    /**
     * The caller supplies the path that follows the leading slash. encode = false keeps its
     * slashes literal, so "mapp/service/public" yields /mapp/service/public rather than
     * /mapp%2Fservice%2Fpublic. A value that itself starts with a slash gives a double slash. No
     * requestCode annotation is attached, and the reply is parsed as ProductListGson, as in
     * getProductList.
     */
    @FormUrlEncoded
    @POST("/{url}")
    void postProductList(@Path(value = "url", encode = false) String url, @FieldMap Map<String, String> data, ModelCallback<ProductListGson> callback);
    /**
     * 首页Title
     *
     * @param callback
     */
    @CustomAnnotation(key = "requestCode", value = "M7020")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getHomeFinanceTitle(@FieldMap Map<String, String> data, ModelCallback<HomeFinanceTitleJsonModel> callback);

    /**
     * 首页快速理财
     */
    @CustomAnnotation(key = "requestCode", value = "M7021")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getFastInvest(@FieldMap Map<String, String> data, ModelCallback<FastInvestDataModel> callback);

    /**
     * 全部理财
     */
    @CustomAnnotation(key = "requestCode", value = "M3023")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getCategoryInvestList(@FieldMap Map<String, String> data, ModelCallback<CategoryInvestListDateModel> callback);

    /**
     * 获取推荐投资数据
     */
    @CustomAnnotation(key = "requestCode", value = "M6023")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getBestOptionInvest(@FieldMap Map<String, String> data, ModelCallback<BestOptionInvestDadaModel> callback);

    /**
     * 标的标签返回的说明信息
     */
    @CustomAnnotation(key = "requestCode", value = "M7401")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getTagDescription(@FieldMap Map<String, String> data, ModelCallback<TagDescriptionModel> callback);

    /**
     * 初始化新手用户首投界面
     */
    @CustomAnnotation(key = "requestCode", value = "M6154")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getNewUserInvest(@FieldMap Map<String, String> data, ModelCallback<NewUserInvestModel> callback);

    /**
     * 初始化老用户首投界面
     */
    @CustomAnnotation(key = "requestCode", value = "M7792")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getOldUserInvest(@FieldMap Map<String, String> data, ModelCallback<OldUserInvestModel> callback);
}
