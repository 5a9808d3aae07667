package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.v2.base.net.callback.ImageCallback;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Captcha image of the login page; same endpoint as LoginApi.getCaptchaImage.
 */
@ApiService
public interface CaptchaApi {

    @GET("/user/captcha/captcha.jpg")
    void getCaptchaImage(@Query("source") String data, ImageCallback callback);
}
