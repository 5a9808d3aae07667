/*
 * Declares a form-encoded POST that fetches a bonus rule, tagged with a fixed request code through
 * CustomAnnotation, with the parsed BonusRuleModel delivered asynchronously to the given
 * ResponseCallback.
 */
package com.garrira.android.v2.app.finance.bonus.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.bonus.BonusRuleModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

@ApiService
public interface BonusRuleApi {

    @CustomAnnotation(key = "requestCode", value = "M6124")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void requestBonusRule(@FieldMap Map<String, String> paras, ResponseCallback<BonusRuleModel> callback);

}
