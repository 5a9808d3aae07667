/*
 * Declares the Retrofit calls for a bank-authentication question flow: fetch the question, submit
 * the answers and resend. Each call runs asynchronously and hands the reply to a RawCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.base.net.callback.RawCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Providing services for user question-bank-authenticate-submit operations.
 */
public interface BankAuthApi {

    /**
     * A bodiless GET with no parameters; it is the only one of the three that sends no form
     * fields.
     */
    @GET("/service/question/bank/authentication")
    void getBankAuthQuestion(RawCallback callback);

    /**
     * Posts to the shared private path, so the requestCode annotation is what sets it apart in its
     * declaration.
     */
    @CustomAnnotation(key = "requestCode", value = "M2190")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitBankAuth(@FieldMap Map<String, String> data, RawCallback callback);

    /**
     * Has a path of its own, so it carries no requestCode annotation.
     */
    @FormUrlEncoded
    @POST("/service/bank/authentication/resend")
    void resendBankAuth(@FieldMap Map<String, String> data, RawCallback callback);
}
