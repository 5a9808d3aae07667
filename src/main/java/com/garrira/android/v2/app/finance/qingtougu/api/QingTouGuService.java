/*
 * Declares the form-encoded POST call that sends a parameter map to the public service path,
 * tagged with request code M6225, and hands the parsed QingTouGuModel to the given callback
 * asynchronously.
 */
package com.garrira.android.v2.app.finance.qingtougu.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

@ApiService
public interface QingTouGuService {
    @CustomAnnotation(key = "requestCode", value = "M6225")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void fetchQingTouGu(@FieldMap Map<String, String> params,ResponseCallback<QingTouGuModel> callback);
}
