/*
 * Declares four form posts that save, set, close and reset the gesture password, each at its own
 * /service/gesture-password path and with no requestCode.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.base.net.callback.SimpleCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * All four report only through SimpleCallback, so no typed model is parsed, and the caller's map
 * supplies every form field sent.
 */
public interface GesturePasswordApi {

    /**
     * 保存手势密码
     */
    @FormUrlEncoded @POST("/service/gesture-password/save")
    void saveGesturePassword(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * 设置手势密码
     */
    @FormUrlEncoded @POST("/service/gesture-password/set")
    void setGesturePassword(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * 关闭手势密码
     */
    @FormUrlEncoded @POST("/service/gesture-password/close")
    void closeGesturePassword(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * 重置手势密码
     */
    @FormUrlEncoded @POST("/service/gesture-password/reset")
    void resetGesturePassword(@FieldMap Map<String, String> params, SimpleCallback callback);
}
