/*
 * Declares four asynchronous form posts for the discovery page. The main page data and the VIP
 * line information go to the public path, while sign-in status and mission rewards go to the
 * private path. Each call is distinguished by its requestCode and parsed into its own model.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.ApiService;
import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryMissionRewardDataModel;
import com.garrira.android.v2.app.api.entity.discovery.LumiSignInStatusJsonDataModel;
import com.garrira.android.v2.app.api.entity.discovery.VipUncommonJsonDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

@ApiService
public interface DiscoveryApi {
    /**
     * 发现页面加载所需数据
     */
    @POST("/mapp/service/public")
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M3110") void loadDiscovery(@FieldMap Map<String, String> params, ResponseCallback<DiscoveryJsonDataModel> callback);


    /**
     * 获取签到状态
     */
    @POST("/mapp/service/private")
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M2010") void loadSignInStatus(@FieldMap Map<String, String> params, ResponseCallback<LumiSignInStatusJsonDataModel> callback);

    /**
     * 获取任务奖励
     */
    @POST("/mapp/service/private")
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6116") void loadMissionReward(@FieldMap Map<String, String> params, ResponseCallback<DiscoveryMissionRewardDataModel> callback);


    /**
     * 获取贵宾专线的信息
     */
    @POST("/mapp/service/public")
    @FormUrlEncoded
    @CustomAnnotation(key = "requestCode", value = "M6122") void loadVipUncommon(@FieldMap Map<String, String> params, ResponseCallback<VipUncommonJsonDataModel> callback);
}
