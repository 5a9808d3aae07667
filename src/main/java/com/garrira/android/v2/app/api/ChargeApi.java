package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ChargeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ChargeResponseJsonDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 充值流程接口
 */
public interface ChargeApi {

    /**
     * 获取充值订单信息
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M2146") void loadCharge(@FieldMap Map<String, String> params, ResponseCallback<ChargeJsonDataModel> callback);

    /**
     * 获得充值状态
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M2144") void loadChargeResponse(@FieldMap Map<String, String> params, ResponseCallback<ChargeResponseJsonDataModel> callback);

}
