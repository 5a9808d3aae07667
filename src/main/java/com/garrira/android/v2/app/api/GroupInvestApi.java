/*
 * Declares the group investment requests as asynchronous Retrofit calls, each posting the caller's
 * map as URL-encoded form fields and delivering a result model typed per call to its
 * ResponseCallback. All but the list call POST to the same private path. Those calls differ from
 * one another only by their requestCode annotation and their result model. A new call therefore
 * needs a distinct requestCode and a matching model type.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.CommonInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestKycCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.MyGroupInvestListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GroupInvestApi {

    /**
     * This is the only call here that uses the v2 public path, so no other method in this
     * interface shares its endpoint.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6101")
    @POST("/mapp/service/v2/public")
    void getGroupInvestList(@FieldMap Map<String, String> map, ResponseCallback<GroupInvestListJsonDataModel> callback);

    /**
     * This method shares its path with every method below it, so the requestCode value is the only
     * thing that separates them here. Changing the code without changing the callback's model type
     * would pair one request with another call's result class.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7042")
    @POST("/mapp/service/private")
    void getGroupInvestPreCheck(@FieldMap Map<String, String> map, ResponseCallback<GroupInvestPreCheckJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7043")
    @POST("/mapp/service/private")
    void getGroupInvestDetail(@FieldMap Map<String, String> map, ResponseCallback<GroupInvestDetailJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7050")
    @POST("/mapp/service/private")
    void getGroupInvestKycCheck(@FieldMap Map<String, String> map, ResponseCallback<GroupInvestKycCheckJsonDataModel> callback);

    /**
     * getProductRisk and getProductInvestPayment return models named for products rather than
     * groups, yet they go through the same private path as the group calls.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7048")
    @POST("/mapp/service/private")
    void getProductRisk(@FieldMap Map<String, String> map, ResponseCallback<ProductRiskJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7049")
    @POST("/mapp/service/private")
    void getProductInvestPayment(@FieldMap Map<String, String> map, ResponseCallback<ProductInvestPaymentJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7044")
    @POST("/mapp/service/private")
    void getGroupInvest(@FieldMap Map<String, String> map, ResponseCallback<GroupInvestJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7045")
    @POST("/mapp/service/private")
    void getGroupInvestSuccess(@FieldMap Map<String, String> map, ResponseCallback<GroupInvestSuccessJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7046")
    @POST("/mapp/service/private")
    void getMyGroupInvestList(@FieldMap Map<String, String> map, ResponseCallback<MyGroupInvestListJsonDataModel> callback);

    /**
     * getCommonInvestDetail follows the same pattern, but its result is the
     * CommonInvestDetailJsonDataModel, not a group-specific model.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7060")
    @POST("/mapp/service/private")
    void getCommonInvestDetail(@FieldMap Map<String, String> map, ResponseCallback<CommonInvestDetailJsonDataModel> callback);
}
