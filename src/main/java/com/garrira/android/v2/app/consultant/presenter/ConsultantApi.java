/*
 * Static entry points for the consultant requests. Each one gets a JSON-typed client for the api
 * package's ConsultantApi interface from ApiClient and calls one of its methods, passing the
 * parameter map and callback through unchanged. Several wrappers call an interface method whose
 * name differs from their own, so the endpoint used is set by the called method, not by the
 * wrapper's name. No state is kept, and results arrive only through the given callback.
 */
package com.garrira.android.v2.app.consultant.presenter;

import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentRecordListModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantCancelSuccessDataModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantDetailModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantListModelV2;
import com.garrira.android.v2.app.api.entity.finance.ConsultantQueuePageInfoModel;
import com.garrira.android.v2.app.api.entity.finance.ConsultantSelectTimeJsonModel;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class ConsultantApi {

    /**
     * ConsultantListPresenter calls this with pageIndex and pageSize in the map.
     */
    public static void getConsultantList(Map<String, String> params, ResponseCallback<ConsultantListModelV2> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadConsultantList(params, callback);
    }

    public static void getConsultantDetail(Map<String, String> params, ResponseCallback<ConsultantDetailModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadConsultantDetail(params, callback);
    }

    /**
     * Calls createAppointment despite its get prefix, with a callback typed for
     * ConsultantAppointmentJsonModel.
     */
    public static void getAppointmentForm(Map<String, String> params, ResponseCallback<ConsultantAppointmentJsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).createAppointment(params, callback);
    }

    /**
     * The response model nests dates and their time slots; those slots are the items
     * ConsultTimeAdapter shows.
     */
    public static void getSelectTime(Map<String, String> params, ResponseCallback<ConsultantSelectTimeJsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadSelectTime(params, callback);
    }

    public static void submitAppointment(Map<String, String> params, ResponseCallback<ConsultantAppointmentSuccessJsonDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadAppointmentSuccess(params, callback);
    }

    /**
     * AppointmentPresenter sends pageSize and pageNum here.
     */
    public static void getAppointmentRecords(Map<String, String> params, ResponseCallback<ConsultantAppointmentRecordListModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadAppointmentRecords(params, callback);
    }

    /**
     * Calls loadAppointmentResult and uses the same success model as submitAppointment.
     */
    public static void rescheduleAppointment(Map<String, String> params, ResponseCallback<ConsultantAppointmentSuccessJsonDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadAppointmentResult(params, callback);
    }

    /**
     * AppointmentPresenter sends only the record id here.
     */
    public static void cancelAppointment(Map<String, String> params, ResponseCallback<ConsultantCancelSuccessDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).cancelAppointment(params, callback);
    }

    /**
     * Calls loadConsultantInfo and gets a plain JsonModel back.
     */
    public static void getRecordStatus(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadConsultantInfo(params, callback);
    }

    /**
     * The names cross over: this calls loadQueuePageInfo and returns ConsultantQueuePageInfoModel,
     * while getQueuePageInfo calls loadConsultantExtra.
     */
    public static void getQueueStatus(Map<String, String> params, ResponseCallback<ConsultantQueuePageInfoModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadQueuePageInfo(params, callback);
    }

    /**
     * ConsultantListPresenter calls this with an empty body and reads nothing from the response.
     */
    public static void getQueuePageInfo(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadConsultantExtra(params, callback);
    }

    /**
     * WechatPresenter sends optional entry and sceneName values here.
     */
    public static void getWechatQuery(Map<String, String> params, ResponseCallback<WechatQueryJsonDataModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).queryWechat(params, callback);
    }

    /**
     * Calls loadWechatStatus; WechatPresenter sends optional entry and type values.
     */
    public static void getNoticeStatus(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(com.garrira.android.v2.app.api.ConsultantApi.class, ApiClient.ResponseType.Json).loadWechatStatus(params, callback);
    }
}
