package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordChargeJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordWithdrawJsonModelV2;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * getCapitalRecords posts to the v2 private path, while the charge and withdraw lists use the
 * older private path. Moving a method to the other path changes which endpoint answers it.
 */
public interface CapitalRecordApi {
    /**
    * 获取资金流水列表
    */
    @FormUrlEncoded @POST("/mapp/service/v2/private")
    @CustomAnnotation(key = "requestCode", value = "M3039") void getCapitalRecords(@FieldMap Map<String, String> params, ResponseCallback<CapitalRecordJsonModelV2> callback);

    /**
    * 获取充值记录列表
    */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M2112") void getChargeRecords(@FieldMap Map<String, String> params, ResponseCallback<CapitalRecordChargeJsonModelV2> callback);

    /**
    * 获取提现记录列表
    */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M2113") void getWithdrawRecords(@FieldMap Map<String, String> params, ResponseCallback<CapitalRecordWithdrawJsonModelV2> callback);
}
