/*
 * Declares one form-encoded POST to the shared private path. The method returns nothing, so the
 * parsed ProductDetailModel reaches the caller only through the callback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ProductDetailModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Product detail under M4100, as ProductInvestApi.getProductDetail; the reply is handed to a
 * ResponseCallback.
 */
@ApiService
public interface ProductApi {

    /**
     * Calls on this path differ only by requestCode, so this value selects the service.
     */
    @CustomAnnotation(key = "requestCode", value = "M4100")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getProductDetail(@FieldMap Map<String, String> data, ResponseCallback<ProductDetailModel> callback);
}
