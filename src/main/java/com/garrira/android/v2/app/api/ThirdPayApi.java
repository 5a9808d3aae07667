/*
 * Lists third-party payment options and runs an insurance check before investing. Both calls
 * form-POST the caller's fields, but the check goes to a separate insurance service path.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.thirdpay.ThirdPayListGson;
import com.garrira.android.v2.base.net.ModelCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ThirdPayApi {

    /**
     * Uses the general private path. Only preCheckInsuranceInvest below targets
     * /mapp-insurance/service/v2/private.
     */
    @CustomAnnotation(key = "requestCode", value = "M7027")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getThirdPayList(@FieldMap Map<String, String> fieldMap, ModelCallback<ThirdPayListGson> callback);

    /**
     * 投资保险之前的保险检查
     */
    @CustomAnnotation(key = "requestCode", value = "M7580")
    @FormUrlEncoded
    @POST("/mapp-insurance/service/v2/private")
    void preCheckInsuranceInvest(@FieldMap Map<String, String> fieldMap,
                                    ModelCallback<InsuranceInvestPreCheckJsonDataModel> callback);

}
