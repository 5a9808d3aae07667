/*
 * Declares two asynchronous form posts to the private service path: one returns the investment
 * calendar and the other an investment detail. The requestCode annotation (M6130 or M6601) is the
 * only thing that tells them apart on the interface.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.BXianInvestDetailJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.CalendarJsonModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Each method returns void and hands its parsed model to the ResponseCallback passed last, and
 * every entry of the params map is sent as a form field.
 */
public interface AccountCalendarApi {
    /**
     * 投资日历
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6130") void getCalendar(@FieldMap Map<String, String> params, ResponseCallback<CalendarJsonModel> callback);

    /**
     * 投资详情
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M6601") void getBXianInvestDetail(@FieldMap Map<String, String> params, ResponseCallback<BXianInvestDetailJsonModel> callback);
}
