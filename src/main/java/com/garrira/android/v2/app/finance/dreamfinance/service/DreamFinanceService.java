/*
 * Declares three form-encoded POST calls that return the cover, input and result models of the
 * dream finance screens. All three go to the same path and differ only in the requestCode value of
 * their CustomAnnotation. Each call takes its form fields as a map and delivers the parsed model
 * to a ResponseCallback instead of returning it.
 */
package com.garrira.android.v2.app.finance.dreamfinance.service;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceCoverModel;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceInputModel;
import com.garrira.android.v2.app.api.entity.finance.dreamfinance.DreamFinanceResultModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

@ApiService
public interface DreamFinanceService {
    /**
     * The three calls share one path, so the requestCode value is what tells them apart, and a new
     * call here needs a value of its own.
     */
    @CustomAnnotation(key = "requestCode", value = "M8099")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getCover(@FieldMap Map<String, String> params, ResponseCallback<DreamFinanceCoverModel> cb);

    @CustomAnnotation(key = "requestCode", value = "M8100")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getInput(@FieldMap Map<String, String> params, ResponseCallback<DreamFinanceInputModel> cb);

    @CustomAnnotation(key = "requestCode", value = "M8101")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getResult(@FieldMap Map<String, String> params, ResponseCallback<DreamFinanceResultModel> cb);
}
