/*
 * Declares the investment-consultant endpoints as asynchronous form posts. The consultant list and
 * a consultant's detail come from the public path. Creating an appointment, choosing a time,
 * reading the success page, records and result, and cancelling all go to the private path. Further
 * private calls fetch extra and info data, queue-page information, and dialogue messages and their
 * connection status. On the interface each call is told apart only by its requestCode, and each
 * code must stay paired with the model its response is parsed into.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentRecordListModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantCancelSuccessDataModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantDetailModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantListModelV2;
import com.garrira.android.v2.app.api.entity.finance.ConsultantQueuePageInfoModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantSelectTimeJsonModel;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * loadAppointmentSuccess (M6139) and loadAppointmentResult (M6142) both parse into
 * ConsultantAppointmentSuccessJsonDataModel. A field added to that model for one response
 * therefore affects the other.
 */
public interface ConsultantApi {
    /**
     * 投资顾问列表
     */
    @FormUrlEncoded @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M6135") void loadConsultantList(@FieldMap Map<String, String> params, ResponseCallback<ConsultantListModelV2> callback);

    /**
     * 投资顾问详情
     */
    @FormUrlEncoded @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M6136") void loadConsultantDetail(@FieldMap Map<String, String> params, ResponseCallback<ConsultantDetailModel> callback);

    /**
     * 投资顾问预约
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6137") void createAppointment(@FieldMap Map<String, String> params, ResponseCallback<ConsultantAppointmentJsonModel> callback);

    /**
     * 投资顾问预约选择时间
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6138") void loadSelectTime(@FieldMap Map<String, String> params, ResponseCallback<ConsultantSelectTimeJsonModel> callback);

    /**
     * 预约提交成功
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6139") void loadAppointmentSuccess(@FieldMap Map<String, String> params, ResponseCallback<ConsultantAppointmentSuccessJsonDataModel> callback);

    /**
     * 获取预约记录
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6140") void loadAppointmentRecords(@FieldMap Map<String, String> params, ResponseCallback<ConsultantAppointmentRecordListModel> callback);

    /**
     * 获取预约结果
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6142") void loadAppointmentResult(@FieldMap Map<String, String> params, ResponseCallback<ConsultantAppointmentSuccessJsonDataModel> callback);

    /**
     * 取消预约
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6143") void cancelAppointment(@FieldMap Map<String, String> params, ResponseCallback<ConsultantCancelSuccessDataModel> callback);

    /**
     * Returns the base JsonModel, as loadConsultantInfo and loadWechatStatus also do, so callers
     * get no typed payload from any of the three.
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6144") void loadConsultantExtra(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * Uses M7064, next to loadQueuePageInfo's M7065 and apart from the M61xx appointment codes,
     * yet it posts to the same private path as the rest.
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7064") void loadConsultantInfo(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
    * 获取排队页面信息
    */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7065") void loadQueuePageInfo(@FieldMap Map<String, String> params, ResponseCallback<ConsultantQueuePageInfoModel> callback);

    /**
     * 获取理财对话信息
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M9002") void queryWechat(@FieldMap Map<String, String> params, ResponseCallback<WechatQueryJsonDataModel> callback);

    /**
     * 获取理财对话连接状态
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M9003") void loadWechatStatus(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

}
