/*
 * Declares insurance requests split across two endpoints: the /mapp/service public and private
 * paths, and /mapp-insurance/service/v2/private. getInsurancePreCheck, getInsuranceInvestDetail
 * and submitInsuranceInvest also send spCategory in the query string. The caller's map still goes
 * in the form body. Every result arrives through a ResponseCallback typed per call.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.AccountInsuranceStatusModel;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceBannerListModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceContinuePayUrlModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestSubmitAddressJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.MyInsuranceListModel;
import com.garrira.android.v2.app.finance.model.InsuranceProductListModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * <P>接口地址
 */
public interface InsuranceApi {

    /**
     * listType goes in the URL query string, which Retrofit URL-encodes by default, while the map
     * fields are sent in the form-encoded body of the same POST.
     */
    @CustomAnnotation(key = "requestCode", value = "M7500")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getInsuranceProductList(@Query("listType") String listType, @FieldMap Map<String, String> map,
                                 ResponseCallback<InsuranceProductListModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7019")
    @POST("/mapp/service/private")
    void getFinanceInsuranceDetailPath(@FieldMap Map<String, String> map, ResponseCallback<FinanceInsuranceDetailPathModel> callback);

    /**
     * With encodeValue=false, spCategory is appended to the query string exactly as given. The
     * caller must therefore pass an already-encoded value; an unescaped & or space would split or
     * break the query.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7570")
    @POST("/mapp-insurance/service/v2/private")
    void getInsurancePreCheck(@Query(value = "spCategory", encodeValue = false) String spCategory,
                              @FieldMap Map<String, String> map, ResponseCallback<InsuranceInvestPreCheckJsonDataModel>
                                      callback);

    /**
     * getInsuranceContinuePayUrl stays on the /mapp/service/private path even though the
     * investment calls around it use the v2 insurance path.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7026")
    @POST("/mapp/service/private")
    void getInsuranceContinuePayUrl(@FieldMap Map<String, String> map, ResponseCallback<InsuranceContinuePayUrlModel>
            callback);

    /**
     * Like the pre-check, this call sends spCategory unencoded in the query and the caller's map
     * as form fields to the v2 insurance path.
     */
    @CustomAnnotation(key = "requestCode", value = "M7571")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/v2/private")
    void getInsuranceInvestDetail(@Query(value = "spCategory", encodeValue = false) String spCategory,
                                  @FieldMap Map<String, String> map, ResponseCallback<InsuranceInvestDetailJsonDataModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M7569")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getMyInsuranceList(@FieldMap Map<String, String> map, ResponseCallback<MyInsuranceListModel> callback);

    /**
     * Submission returns a ProductInvestJsonDataModel from the finance package rather than an
     * insurance model, so any change to that finance model also affects this call.
     */
    @CustomAnnotation(key = "requestCode", value = "M7573")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/v2/private")
    void submitInsuranceInvest(@Query(value = "spCategory", encodeValue = false) String spCategory,
                               @FieldMap Map<String, String> map, ResponseCallback<ProductInvestJsonDataModel>
                                       callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7081")
    @POST("/mapp/service/public")
    void getInsuranceBanners(@FieldMap Map<String, String> map, ResponseCallback<InsuranceBannerListModel> callback);

    /**
     * getAccountInsuranceStatus, getInsuranceSubmitAddress and getProductInvestSuccess use the v2
     * insurance path but take no spCategory, so everything they send travels in the form map.
     */
    @CustomAnnotation(key = "requestCode", value = "M7577")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/v2/private")
    void getAccountInsuranceStatus(@FieldMap Map<String, String> map, ResponseCallback<AccountInsuranceStatusModel>
            callback);

    @CustomAnnotation(key = "requestCode", value = "M7578")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/v2/private")
    void getInsuranceSubmitAddress(@FieldMap Map<String, String> map, ResponseCallback<InsuranceInvestSubmitAddressJsonDataModel>
            callback);

    /**
     * getProductInvestSuccessPrivate in InsuranceServiceApi returns the same model type, but it
     * uses a different path and requestCode.
     */
    @CustomAnnotation(key = "requestCode", value = "M7581")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/v2/private")
    void getProductInvestSuccess(@FieldMap Map<String, String> map, ResponseCallback<ProductInvestSuccessJsonDataModel> callback);
}
