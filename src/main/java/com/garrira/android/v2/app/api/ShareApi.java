/*
 * Declares one public form post, under M6115, whose response is parsed into ShareDataModel.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ShareDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * It shares the public path with other public calls and differs from them only by its requestCode.
 */
public interface ShareApi {
    /**
     * 获取分享内容
     */
    @FormUrlEncoded @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M6115") void loadShareData(@FieldMap Map<String, String> params, ResponseCallback<ShareDataModel> callback);
}
