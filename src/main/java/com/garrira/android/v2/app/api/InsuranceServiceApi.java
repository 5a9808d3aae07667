/*
 * Declares insurance requests against the /mapp-insurance/service public and private paths, with
 * form fields taken from the caller's map and results delivered through typed ResponseCallbacks.
 * InsuranceApi sends M7500, M7569, M7026, M7019 and M7081 to /mapp/service paths instead. This
 * interface reuses those five requestCodes, so for them the interface a caller picks decides the
 * endpoint while the code stays the same.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceBannerListModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceContinuePayUrlModel;
import com.garrira.android.v2.app.api.entity.insurance.MyInsuranceListModel;
import com.garrira.android.v2.app.api.entity.thirdpay.ThirdPayListGson;
import com.garrira.android.v2.app.finance.model.InsuranceProductListModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

public interface InsuranceServiceApi {

    /**
     * As in InsuranceApi, listType goes in the query string and the map in the form body; only the
     * base path differs.
     */
    @CustomAnnotation(key = "requestCode", value = "M7500")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/public")
    void getInsuranceProductListPublic(@Query("listType") String listType,
                                       @FieldMap Map<String, String> map,
                                       ResponseCallback<InsuranceProductListModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M7569")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/private")
    void getMyInsuranceListPrivate(@FieldMap Map<String, String> map,
                            ResponseCallback<MyInsuranceListModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7026")
    @POST("/mapp-insurance/service/private")
    void getInsuranceContinuePayUrlPrivate(@FieldMap Map<String, String> map, ResponseCallback<InsuranceContinuePayUrlModel> callback);

    /**
     * getProductInvestPreCheck, getThirdPayList, getProductInvestSuccessPrivate and
     * getProductInvestDetail use request codes M7027 to M7030, which InsuranceApi does not
     * declare, so these calls exist only here.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7028")
    @POST("/mapp-insurance/service/private")
    void getProductInvestPreCheck(@FieldMap Map<String, String> map,
                                  ResponseCallback<ProductInvestPreCheckJsonDataModel> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7027")
    @POST("/mapp-insurance/service/private")
    void getThirdPayList(@FieldMap Map<String, String> map, ResponseCallback<ThirdPayListGson> callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7030")
    @POST("/mapp-insurance/service/private")
    void getProductInvestSuccessPrivate(@FieldMap Map<String, String> map, ResponseCallback<ProductInvestSuccessJsonDataModel> callback);


    /**
     * getFinanceInsuranceDetail returns the same FinanceInsuranceDetailPathModel as
     * InsuranceApi.getFinanceInsuranceDetailPath, so both callbacks expect the same model shape
     * from different paths.
     */
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7019")
    @POST("/mapp-insurance/service/private")
    void getFinanceInsuranceDetail(@FieldMap Map<String, String> map, ResponseCallback<FinanceInsuranceDetailPathModel>
            callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7081")
    @POST("/mapp-insurance/service/public")
    void getInsuranceBannersPublic(@FieldMap Map<String, String> map, ResponseCallback<InsuranceBannerListModel>
            callback);

    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M7029")
    @POST("/mapp-insurance/service/private")
    void getProductInvestDetail(@FieldMap Map<String, String> map, ResponseCallback<ProductInvestDetailJsonDataModel> callback);
}
