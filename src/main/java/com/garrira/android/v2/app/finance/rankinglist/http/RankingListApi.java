/*
 * Declares two form-encoded Retrofit POST calls, each returning a QingTouGuModelV2 through a
 * callback. loadRankingList uses the public path with request code M5101, and postRankingList uses
 * the private path with M5100. Both send params as form fields.
 */
package com.garrira.android.v2.app.finance.rankinglist.http;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RankingListApi {
    @FormUrlEncoded
    @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "M5101")
    void loadRankingList(@FieldMap Map<String, String> params, ResponseCallback<QingTouGuModelV2> cb);

    @FormUrlEncoded
    @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M5100")
    void postRankingList(@FieldMap Map<String, String> params, ResponseCallback<QingTouGuModelV2> cb);
}
