/*
 * Static request wrappers with no state of their own: each one picks an ApiClient builder, gets a
 * generated service interface from it and forwards its arguments and callback, so results reach
 * callers only through those callbacks. requestAt fixes the base URL (apiBase or hostUrl),
 * requestAs fixes how the reply is parsed (Json or File), execute adds an interceptor with String
 * replies, and plain request uses the builder's defaults. The service interface is
 * com.garrira.android.v2.app.api.CommonApi, except for the two version lookups, which use
 * VersionApi. The map-taking sendPair and postRequest overloads both funnel into postMapRequest.
 */
package com.garrira.android.v2.app.common.request;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.http.FacadeInterceptor;
import com.garrira.android.v2.app.api.VersionApi;
import com.garrira.android.v2.app.api.entity.myaccount.mobiletoken.GetMobileTokenDeviceIDResultModel;
import com.garrira.android.v2.app.api.entity.other.CheckUseSecurityKeyboardModel;
import com.garrira.android.v2.app.api.entity.other.LuGlobalDataModel;
import com.garrira.android.v2.app.api.entity.other.LumiVersionUpgradeJsonDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.FileResponseCallback;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.callback.ParamMapCallback;
import com.garrira.android.v2.base.net.callback.ResultCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用API请求封装类
 *
 */
public class CommonApi {

    /**
     * Issues the service's syncToken call at apiBase; no request params are passed from here.
     */
    public static void getAppConfig(ResultCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase, com.garrira.android.v2.app.api.CommonApi.class).syncToken(callback);
    }

    //通用的请求，返回String
    public static void postWithParams(String url, Map<String, Object> params, ParamMapCallback callback, FacadeInterceptor interceptor) {
        // The empty first argument and the interceptor go to ApiClient.execute; the reply is read
        // as a String, and the params map is posted to the url through postPageString.
        ApiClient.execute("", com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.String, interceptor).postPageString(url, params, callback);
    }

    public static void postRequest(String url,ParamMapCallback callback, FacadeInterceptor interceptor ) {
        // Uses the same String-typed, interceptor-wrapped client as postWithParams, but calls
        // getStringPage on the url with no params map.
        ApiClient.execute("", com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.String, interceptor).getStringPage(url,callback);
    }

    /**
     * 检查APP版本信息
     *
     * @param versionType    版本类型
     * @param currentVersion 当前版本值
     */
    public static void sendPair(String versionType, String currentVersion, ResultCallback callback) {
        // The app-version lookup goes to apiBase through VersionApi, while requestWithId below
        // asks hostUrl, so the two bases differ between these calls.
        ApiClient.requestAt(UrlBuilder.apiBase, VersionApi.class).getUpdateInfo(versionType, currentVersion, callback);
    }

    /**
     * 检查资源版本
     *
     * @param fileName 请求参数
     */
    public static void requestWithId(String fileName, ResultCallback callback) {
        // Resource-version lookup by file name, sent to hostUrl.
        ApiClient.requestAt(UrlBuilder.hostUrl, VersionApi.class).getResourceVersion(fileName, callback);
    }

    /**
     * 检查Android app升级, Json
     */
    public static void checkVersionUpgrade(Map<String, String> params, ResponseCallback<LumiVersionUpgradeJsonDataModel> callback) {
        // The Json response type lets the callback receive a parsed
        // LumiVersionUpgradeJsonDataModel.
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.Json).checkVersionUpgrade(params, callback);
    }

    /**
     * 发送一个空的Json String
     */
    public static void fetchEmptyJson(ResponseCallback<JsonModel> callback) {
        // Posts the literal "{}" wrapped by UrlBuilder.buildParams to submitV2Public, so the body
        // carries no fields.
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.Json).submitV2Public(UrlBuilder.buildParams("{}"), callback);
    }

    /**
     * The app config: public request K1005; the raw reply goes to the callback.
     */
    public static void fetchAppConfig(Map<String, String> params, com.garrira.android.v2.base.net.callback.ResponseCallback callback) {
        // The default builder sets no base URL or response type here; the callback type is the one
        // from the callback package, not the ResponseCallback imported above.
        ApiClient.request(com.garrira.android.v2.app.api.CommonApi.class).submitPublicRequest(params, callback);
    }

    public static void submitForm(Map<String, String> parmas, ResultCallback callback) {
        // Forwards the map to the service's registerUser call at apiBase.
        ApiClient.requestAt(UrlBuilder.apiBase, com.garrira.android.v2.app.api.CommonApi.class).registerUser(parmas, callback);
    }

    public static void updateForm(Map<String, String> params, ResultCallback callback) {
        // Forwards the map to the service's scanToken call at apiBase.
        ApiClient.requestAt(UrlBuilder.apiBase, com.garrira.android.v2.app.api.CommonApi.class).scanToken(params, callback);
    }

    public static void deleteForm(Map<String, String> params, ResultCallback callback) {
        // Forwards the map to the service's uploadSystemLog call at apiBase.
        ApiClient.requestAt(UrlBuilder.apiBase, com.garrira.android.v2.app.api.CommonApi.class).uploadSystemLog(params, callback);
    }

    /**
     * 通用的Form请求
     *
     * @param params 请求参数
     */
    public static void queryForm(Map<String, String> params, ResultCallback callback) {
        // Same submitPublicRequest call as fetchAppConfig, with a ResultCallback instead.
        ApiClient.request(com.garrira.android.v2.app.api.CommonApi.class).submitPublicRequest(params, callback);
    }

    public static void fetchGlobalInfo(Map<String, String> params, ResponseCallback<LuGlobalDataModel> callback) {
        // The Json reply is parsed into LuGlobalDataModel through loadGlobalData.
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.Json).loadGlobalData(params, callback);
    }

    //通用的请求，返回String
    public static void getStringRequest(String url, StringCallback<String> callback) {
        // Default builder; getHeadPage on the url hands its String result to the callback.
        ApiClient.request(com.garrira.android.v2.app.api.CommonApi.class).getHeadPage(url, callback);
    }

    /**
     * 按名称请求
     *
     * @param fileName 请求的名称
     */
    public static void fetchByName(String fileName, ResultCallback callback) {
        // Calls getPage with the name as its only argument.
        ApiClient.request(com.garrira.android.v2.app.api.CommonApi.class).getPage(fileName, callback);
    }

    /** A MAPP service call: the request's params are posted to the service path. */
    public static void sendPair(String servicePath, Map<String, String> params, ResultCallback callback) {
        // A Map second argument selects this overload over the version lookup of the same name.
        postMapRequest(servicePath, params, callback);
    }

    /** The MAPP form of a page request: its params are posted like postMapRequest's. */
    public static void postRequest(String url, Map<String, String> params, ResultCallback callback) {
        // A Map second argument selects this overload, which posts through postMapRequest instead
        // of the interceptor-based GET.
        postMapRequest(url, params, callback);
    }

    //通用的带参数请求
    public static void postMapRequest(String url, Map<String, ?> maps, ResultCallback callback ) {
        // All map-based posts meet here; the wildcard value type lets Map<String, String> callers
        // pass their maps through unchanged.
        ApiClient.request(com.garrira.android.v2.app.api.CommonApi.class).postPage(url,maps,callback);
    }

    //检查小键盘
    public static void checkSecurityKeyboard(Map<String, String> map, ResponseCallback<CheckUseSecurityKeyboardModel> callback) {
        // The Json reply is parsed into CheckUseSecurityKeyboardModel.
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.Json).checkSecurityKeyboard(map, callback);
    }

    /**
     * 获取Android Patch
     */
    public static void fetchStringWithKey(String key, StringCallback<String> callback) {
        // Lookup by key at hostUrl, with the reply delivered as a String.
        ApiClient.requestAt(UrlBuilder.hostUrl, com.garrira.android.v2.app.api.CommonApi.class).loadAndroidPatch(key, callback);
    }

    //下载文件
    public static void downloadFile(String filePath, FileResponseCallback callback) {
        // The File response type makes getRawPage deliver the body to a FileResponseCallback.
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.File).getRawPage(filePath, callback);
    }

    /**
     * 获取信任设备的DeviceId
     */
    public static void fetchMobileTokenDeviceId(ResponseCallback<GetMobileTokenDeviceIDResultModel> callback) {
        // The body is {"uniqueKey": <cached device key>}, built as a JSONObject and wrapped with
        // buildJsonParams.
        JSONObject json = new JSONObject();
        try {
            json.put("uniqueKey", AppStateCache.getInstance().getDeviceUniqueKey());
        } catch (JSONException e) {
            // If put throws, the request below is still sent, with an empty object.
            e.printStackTrace();
        }
        ApiClient.requestAs(com.garrira.android.v2.app.api.CommonApi.class, ApiClient.ResponseType.Json).loadMobileTokenDeviceId(UrlBuilder.buildJsonParams(json), callback);
    }
}
