/*
 * Collects general-purpose endpoints that belong to no single feature: token sync and scan,
 * registration, log upload, lookups for version, banks, product settings and global data, and raw
 * GET, HEAD and POST calls against any relative URL. Calls on the shared /mapp/service paths
 * differ only by their requestCode annotation, while the /service and /api paths use none. Every
 * method returns void and reports through its callback. Only loadSupportBanks sends a single
 * "params" field instead of a field map.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.financelist.FinanceListConfigHostModel;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.GetMobileTokenDeviceIDResultModel;
import com.garrira.android.v2.app.api.entity.other.CheckUseSecurityKeyboardModel;
import com.garrira.android.v2.app.api.entity.other.FinanceProductSettingModel;
import com.garrira.android.v2.app.api.entity.other.LuGlobalDataModel;
import com.garrira.android.v2.app.api.entity.other.LumiVersionUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.base.net.FileResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.callback.ParamMapCallback;
import com.garrira.android.v2.base.net.callback.SimpleCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CommonApi {
    /**
     * 获取同步token
     */
    @GET("/service/token/synchronize")
    void syncToken(SimpleCallback callback);

    /**
     * Because encode is false, the url argument goes into the path unchanged, so any slashes in it
     * stay path separators. The template already starts with a slash, so pass the relative path
     * without a leading one.
     */
    @GET("/{url}")
    void getPage(@Path(value = "url", encode = false) String url, SimpleCallback callback);

    /**
     * Sends the same GET as getPage; only the callback differs, here a ParamMapCallback typed to
     * String.
     */
    @GET("/{url}")
    void getStringPage(@Path(value = "url", encode = false) String url, ParamMapCallback<String> callback);

    /**
     * A HEAD request returns headers and no body, which is the only difference from the GET
     * variants that share this template.
     */
    @HEAD("/{url}")
    void getHeadPage(@Path(value = "url", encode = false) String url, StringCallback callback);

    @GET("/{url}")
    void getRawPage(@Path(value = "url", encode = false) String url, FileResponseCallback callback);

    /**
     * Identical to getRawPage in method, path template and callback type.
     */
    @GET("/{url}")
    void download(@Path(value = "url", encode = false) String url, FileResponseCallback callback);

    /**
     * 获取补丁信息
     */
    @GET("/mres/androidpatch")
    void loadAndroidPatch(@Query("appVersion") String appVersion, StringCallback callback);

    /**
     * The wildcard value type lets callers pass a map with any value type, and each entry is sent
     * as a form field.
     */
    @POST("/{url}")
    @FormUrlEncoded
    void postPage(@Path(value = "url", encode = false) String url, @FieldMap Map<String, ?> params, SimpleCallback callback);

    /**
     * The map here is typed Map<String, Object>, so unlike in postPage a Map<String, String>
     * cannot be passed directly. The reply goes to a String-typed ParamMapCallback.
     */
    @POST("/{url}")
    @FormUrlEncoded
    void postPageString(@Path(value = "url", encode = false) String url, @FieldMap Map<String, Object> params, ParamMapCallback<String> callback);

    /**
     * Public counterpart of submitPrivateRequest. Both send a map built by the caller and report
     * through SimpleCallback, but they use different paths and request codes: K1005 here, M2161
     * there.
     */
    @POST("/mapp/service/public")
    @CustomAnnotation(key = "requestCode", value = "K1005")
    @FormUrlEncoded
    void submitPublicRequest(@FieldMap Map<String, String> params, final SimpleCallback callback);

    /**
     * 注册用户
     */
    @POST("/service/register")
    @FormUrlEncoded
    void registerUser(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * 扫描同步token
     */
    @POST("/service/token/scan")
    @FormUrlEncoded
    void scanToken(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * 上传系统日志
     */
    @POST("/service/system/log")
    @FormUrlEncoded
    void uploadSystemLog(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * 获取版本升级信息
     */
    @CustomAnnotation(key = "requestCode", value = "K1003") @POST("/mapp/service/public")
    @FormUrlEncoded
    void checkVersionUpgrade(@FieldMap Map<String, String> params, final ResponseCallback<LumiVersionUpgradeJsonDataModel> callback);

    /**
     * 获取支持的银行列表
     */
    @CustomAnnotation(key = "requestCode", value = "M3028")
    @FormUrlEncoded
    @POST("/mapp/service/public")
    void loadSupportBanks(@Field("params") String params, final ResponseCallback<SupportBankDataModel> callback);

    /**
     * 获取理财产品设置
     */
    @CustomAnnotation(key = "requestCode", value = "K1009")
    @FormUrlEncoded
    @POST("/mapp/service/public") void loadProductSetting(@FieldMap Map<String, String> params, final ResponseCallback<FinanceProductSettingModel> callback);

    /**
     * 获取全局数据
     */
    @CustomAnnotation(key = "requestCode", value = "K1100") @FormUrlEncoded
    @POST("/mapp/service/public") void loadGlobalData(@FieldMap Map<String, String> params, final ResponseCallback<LuGlobalDataModel> callback);

    /**
     * 获取理财列表配置信息
     */
    @POST("/api/m-list/service/productProperty") @FormUrlEncoded
    void loadProductListConfig(@FieldMap Map<String, String> params, final ResponseCallback<FinanceListConfigHostModel> callback);

    /**
     * 获取移动令牌设备id
     */
    @CustomAnnotation(key = "requestCode", value = "M7342") @FormUrlEncoded @POST("/mapp/service/private")
    void loadMobileTokenDeviceId(@FieldMap Map<String, String> params, ResponseCallback<GetMobileTokenDeviceIDResultModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M2161")
    @FormUrlEncoded @POST("/mapp/service/private")
    void submitPrivateRequest(@FieldMap Map<String, String> params, SimpleCallback callback);

    /**
     * The only method here on the v2 public path. Its response is parsed into the base JsonModel,
     * so callers get no typed payload.
     */
    @CustomAnnotation(key = "requestCode", value = "M0000")
    @FormUrlEncoded @POST("/mapp/service/v2/public")
    void submitV2Public(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * Posts to the private path under M1007, unlike the version, bank, product and global-data
     * lookups, which use the public path.
     */
    @CustomAnnotation(key = "requestCode", value = "M1007")
    @FormUrlEncoded @POST("/mapp/service/private")
    void checkSecurityKeyboard(@FieldMap Map<String, String> params, ResponseCallback<CheckUseSecurityKeyboardModel> callback);
}
