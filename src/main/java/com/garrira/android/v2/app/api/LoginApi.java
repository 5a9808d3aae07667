/*
 * Declares the Retrofit endpoints for signing in and out, fetching captcha images and verification
 * codes, and recovering or resetting passwords. Most calls post a form built from a string map to
 * one of a few shared service paths (public, private or v2 public) and attach a requestCode
 * through CustomAnnotation, so calls on the same path differ in their declarations only by that
 * code. The methods return nothing: Retrofit runs each request asynchronously and passes the
 * outcome to the callback. The callback's type decides how the body is read: raw, as a string, as
 * an image, or as a model class.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginLJBTipModel;
import com.garrira.android.v2.app.api.entity.user.LoginPwdBankCardInfoModel;
import com.garrira.android.v2.app.api.entity.user.LoginPwdInfoDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginPwdResetResultDataModel;
import com.garrira.android.v2.app.api.entity.user.LoginVerifyCodeDataModel;
import com.garrira.android.v2.app.api.entity.user.SafeQuestionDataModel;
import com.garrira.android.v2.app.api.entity.user.ValidationUserNamePhoneDataModel;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.callback.ImageCallback;
import com.garrira.android.v2.base.net.callback.RawCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * User module Login service providing services for user login operations.
 */
@ApiService
public interface LoginApi {

    /**
     * A bodiless GET with no parameters; the reply reaches a RawCallback rather than a parsed
     * model.
     */
    @GET("/logout")
    void logout(RawCallback callback);

    /**
     * The source value is appended as a query parameter, so "abc" gives
     * /user/captcha/captcha.jpg?source=abc, and the image is delivered to an ImageCallback.
     */
    @GET("/user/captcha/captcha.jpg")
    void getCaptchaImage(@Query("source") String data, ImageCallback callback);

    /**
     * Declares exactly the same request as getCaptchaImage: the same path, query parameter and
     * callback type.
     */
    @GET("/user/captcha/captcha.jpg")
    void loadCaptchaImage(@Query("source") String data, ImageCallback callback);

    /**
     * A third declaration of the same captcha request as getCaptchaImage and loadCaptchaImage.
     */
    @GET("/user/captcha/captcha.jpg")
    void request(@Query("source") String data, ImageCallback callback);

    /**
     * Unlike login, it posts to the private path, and its reply goes to a RawCallback instead of a
     * LoginJsonDataModel callback.
     */
    @CustomAnnotation(key = "requestCode", value = "M2110")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitLoginStep(@FieldMap Map<String, String> data, RawCallback callback);

    /**
     * Uses the same private path as submitLoginStep but its own requestCode. The reply is
     * delivered through a StringCallback typed to String rather than raw or as a model.
     */
    @CustomAnnotation(key = "requestCode", value = "M2188")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitLoginString(@FieldMap Map<String, String> data, StringCallback<String> callback);

    /**
     * Posts to the public path rather than the private one, under M8001. It shares
     * LoginJsonDataModel with findUserName and gestureLogin, so one result handler serves all three.
     */
    @CustomAnnotation(key = "requestCode", value = "M8001")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void login(@FieldMap Map<String, String> data, ModelCallback<LoginJsonDataModel> callback);

    /**
     * Differs from login only in its requestCode value; the path, form encoding and result type
     * are the same.
     */
    @CustomAnnotation(key = "requestCode", value = "M8002")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void findUserName(@FieldMap Map<String, String> data, ModelCallback<LoginJsonDataModel> callback);

    /**
     * 获取登录验证码
     */

    @CustomAnnotation(key = "requestCode", value = "M3020")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getLoginVerifyCode(@FieldMap Map<String, String> data, ModelCallback<LoginVerifyCodeDataModel> callback);

    /**
     * 登录的时候拉去流金宝提示
     */
    @CustomAnnotation(key = "requestCode", value = "M2187")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getLoginLjbTip(@FieldMap Map<String, String> data, ModelCallback<LoginLJBTipModel> callback);


    /**
     * 登录(v2)
     */
    @CustomAnnotation(key = "requestCode", value = "M6103")
    @FormUrlEncoded
    @POST("/mapp/service/v2/public")
    void gestureLogin(@FieldMap Map<String, String> data, ModelCallback<LoginJsonDataModel> callback);

    /**
     * 忘记密码，获得用户先关信息和问题
     */
    @CustomAnnotation(key = "requestCode", value = "M7053")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void patchJson(@FieldMap Map<String, String> data, ModelCallback<LoginPwdInfoDataModel> callback);

    /**
     * 重置登录密码
     */
    @CustomAnnotation(key = "requestCode", value = "M2106")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void resetLoginPwd(@FieldMap Map<String, String> data, ModelCallback<LoginPwdResetResultDataModel> callback);

    /**
     * 获取安全问题
     */
    @CustomAnnotation(key = "requestCode", value = "M1022")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void getJson(@FieldMap Map<String, String> data, ModelCallback<SafeQuestionDataModel> callback);


    /**
     * 忘记密码页面，验证手机号和用户名是否和我们留的一致
     */
    @CustomAnnotation(key = "requestCode", value = "M7051")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void validateUserNamePhone(@FieldMap Map<String, String> data, ModelCallback<ValidationUserNamePhoneDataModel> callback);

    /**
     * 根据身份证号查询银行代码
     */
    @CustomAnnotation(key = "requestCode", value = "M7055")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void postJson(@FieldMap Map<String, String> data, ModelCallback<LoginPwdBankCardInfoModel> callback);

    /**
     * 根据身份证号查询银行代码
     */
    @CustomAnnotation(key = "requestCode", value = "M7054")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void putJson(@FieldMap Map<String, String> data, ModelCallback<LoginPwdBankCardInfoModel> callback);

    /*
    * 三期重设登录密码
    * */
    @CustomAnnotation(key = "requestCode", value = "M7318")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void modifyLoginPassword(@FieldMap Map<String, String> data, ModelCallback<LoginPwdResetResultDataModel> callback);
}
