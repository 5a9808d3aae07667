/*
 * Configures and launches a video call screen in steps that callers chain together. setEnv copies
 * one set of server addresses and credentials into GlobalConstants. queryConfig posts to the
 * configured service address and copies the returned endpoints and timings into GlobalConstants.
 * checkChannel runs queryConfig before deciding whether the channel is allowed, caching the
 * server's answer in shared preferences. openVideo then reads the static state left by
 * checkChannel (isChannelPassed, channelId, userId) and starts one of two activities, chosen by
 * the service type that queryConfig stored. So setEnv should run before checkChannel, and a check
 * must have passed before openVideo is called without an ownerId extra.
 */
package com.solvator.video.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.openacc.core.Head;
import com.openacc.util.HttpClientUtil;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivity;
import com.pingan.paphone.VideoActivityNew;
import com.pingan.paphone.utils.HttpUtils;
import com.pingan.paphone.utils.SharedPrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

/**
 * 视频服务主类，用于开启视频服务
 */
public class PAKHVideoSdk {
    private static final String TAG = "PAKHVideoSdk";

    /**
     * 用于判断环境值的变量，0:fat环境；1:UAT内网环境；2:公共云UAT环境;3:线上生产环境
     */
    public static int env = PAKHVideoSdk.UAT_OUT;

    /**
     * flag for fat
     */
    public static final int FAT = 0;

    /**
     * flag for uat_in
     */
    public static final int UAT_IN = 1;

    /**
     * flag for uat_out
     */
    public static final int UAT_OUT = 2;

    /**
     * flag for production
     */
    public static final int PRO = 3;

    /**
     * 用于从视频服务SDk中返回相应的errorCode
     */
    public static final String RET_ERROR_CODE = "pakh_video_sdk_error_code";

    /**
     * 用于从视频服务SDk中返回相应的errorMsg
     */
    public static final String RET_ERROR_MSG = "pakh_video_sdk_error_msg";


    /**
     * 用于从视频服务SDk中返回相应的SIP消息
     */
    public static final String RET_SIP_MSG = "pakh_video_sdk_sip_msg";

    /**
     * onActivityResult 的返回码
     */
    public static final int RESULT_CODE = 1052688;


    /**
     * Set by both checkChannel overloads and read by openVideo; it stays true after a pass until a
     * later check fails, and while it is false openVideo refuses to start unless the caller
     * supplies an ownerId extra.
     */
    private static boolean isChannelPassed = false;
    /**
     * Saved by checkChannel and copied into the video intent by openVideo when the caller passes
     * no ownerId extra.
     */
    private static String userId = null;
    /**
     * Saved by checkChannel; isChannelExists matches cached server entries against it, and
     * openVideo forwards it as the ownerId extra.
     */
    public static String channelId = null;

    /**
     * 通过该方法设置接口地址和appID等信息
     *
     * @param env
     */

    public static void setEnv(int env) {
        PAKHVideoSdk.env = env;
        // Each case assigns the same eight GlobalConstants fields, so switching environment
        // overwrites all of them; UAT_IN and UAT_OUT assign identical values, and a value matching
        // no case leaves every address as it was while env is still stored.
        switch (env) {
            case FAT:
                GlobalConstants.SERVICE_URL = "http://fat.test.example:30074/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "http://fat.test.example:30074/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "http://fat.test.example:30074/papp/oas/oas_video_queue.connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_FAT;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_FAT;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_FAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_FAT;
                break;
            case UAT_IN:
                GlobalConstants.SERVICE_URL = "https://m.uat.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "https://stock.uat.example/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://stock.uat.example/papp/oas/oas_video_queue.connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_UAT;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;
                break;
            case UAT_OUT:
                GlobalConstants.SERVICE_URL = "https://m.uat.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "https://stock.uat.example/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://stock.uat.example/papp/oas/oas_video_queue.connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_UAT;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;
                break;
            case PRO:
                GlobalConstants.SERVICE_URL = "https://m.prod.example/oas/restapi/service?serviceKey=getNativeAppConfig";
                GlobalConstants.serverPath = "https://ay.prod.example/ydkh/servlet/json";
                GlobalConstants.MCP_URL_PRE = "https://eim-mcp.prod.example/eim-mcp-portal/";
                GlobalConstants.Connected_Video_Flag_URL = "https://ay.prod.example/papp/oas/oas_video_queue.connectedVideoFlag";
                GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_PRO;
                GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_PRO;
                GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_PRO;
                GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_PRO;
                break;
        }
        //老的接口地址
        GlobalConstants.MCP_URL_Old = GlobalConstants.MCP_URL_PRE + "common/clientInit.do";
        // These addresses are built after the switch because they append fixed paths to
        // MCP_URL_PRE, which the chosen case has just set; for an unmatched env they reuse
        // whatever prefix was set earlier.
        GlobalConstants.Release_Extension_Url_Old = GlobalConstants.MCP_URL_PRE + "common/releaseExtension.do";
        GlobalConstants.Refresh_Url_Old = GlobalConstants.MCP_URL_PRE + "common/registExtension.do";// 注册
        GlobalConstants.SAVE_VOICE_URL_Old = GlobalConstants.MCP_URL_PRE + "common/call.do";
        GlobalConstants.GET_QUEUE_INFO_URL_Old = GlobalConstants.MCP_URL_PRE + "common/queryQueueInfo.do";// 获取当前排队信息
    }

    /**
     * 该方法用于从后台刷新配置信息，在使用视频服务前，应该调用该方法
     *
     * @param context
     */
    public static void queryConfig(final Context context, String channelId, final QueryConfigCallback callback) {
        // The channel and fixed source and platform values are sent as form parameters; the
        // handler runs asynchronously, so queryConfig returns before any field below changes and
        // callers must wait for the callback.
        RequestParams params = new RequestParams();
        params.put("source", "0");
        params.put("channelId", channelId);
        params.put("platform", "1");
        HttpUtils.getInstence(context).post(GlobalConstants.SERVICE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset; only a responseCode of
                // "0" counts as success.
                String json = new String(bytes);
                try {
                    Log.e(TAG, json);
                    JSONObject jsonObject = new JSONObject(json);
                    if ("0".equals(jsonObject.getString("responseCode"))) {
                        // The service type defaults to "0" when absent; "1" makes openVideo launch
                        // VideoActivityNew and also requires the polling, logging and heartbeat
                        // fields read just below.
                        GlobalConstants.SERVICE_URL_TYPE = jsonObject.optString("serviceUrlType", "0");
                        if ("1".equals(GlobalConstants.SERVICE_URL_TYPE)) {
                            GlobalConstants.Abandoned_Queue_Url = jsonObject.optString("abandonedQueueUrl");
                            GlobalConstants.Polling_Extension_Url = jsonObject.optString("pollingExtensionUrl");
                            GlobalConstants.Add_Log_Url = jsonObject.optString("addLogUrl");
                            // getInt throws JSONException when its key is missing or not numeric,
                            // which sends the whole response to the catch branch; fields assigned
                            // before that point keep their new values.
                            GlobalConstants.sipHearBeatMax = jsonObject.getInt("sipHearBeatMax");
                            GlobalConstants.sipHearBeatMin = jsonObject.getInt("sipHearBeatMin");
                        }
                        GlobalConstants.GET_QUEUE_INFO_URL = jsonObject.optString("mcpQueueInfoUrl");
                        GlobalConstants.Refresh_Url = jsonObject.optString("refreshUrl");
                        GlobalConstants.MCP_URL = jsonObject.optString("getExtensionUrl");
                        GlobalConstants.Release_Extension_Url = jsonObject.optString("releaseExtensionUrl");
                        GlobalConstants.SAVE_VOICE_URL = jsonObject.optString("mcpCallUrl");
                        GlobalConstants.callto = jsonObject.optString("videoCalled");
                        GlobalConstants.setCustomType = jsonObject.optString("setCustomType");
                        GlobalConstants.systemId = jsonObject.optString("systemId");
                        GlobalConstants.registerTryNum = jsonObject.getInt("registerTryNum");
                        GlobalConstants.registerInterval = jsonObject.getInt("registerInterval");
                        GlobalConstants.picompressionMin = jsonObject.getInt("picompressionMin");
                        GlobalConstants.occupiedInterval = jsonObject.getInt("occupiedInterval");
                        GlobalConstants.screenshotsType = jsonObject.optString("screenshotsType");

                        // The four camera-related values are gathered into one JSON string so they
                        // can be stored as a single GlobalConstants field, with their key names
                        // copied unchanged from the response.
                        JSONObject cameraJson = new JSONObject();
                        cameraJson.put("carmeraType", jsonObject.optString("carmeraType"));
                        cameraJson.put("getCarmeraURL", jsonObject.optString("getCarmeraURL"));
                        cameraJson.put("getH5webURL", jsonObject.optString("getH5webURL"));
                        cameraJson.put("saveVideoflowSNURL", jsonObject.optString("saveVideoflowSNURL"));
                        GlobalConstants.cameraJson = cameraJson.toString();

                        // The callback may be null, in which case the configuration is still
                        // stored and no one is notified.
                        if (null != callback) {
                            callback.onFinished();
                        }
                    } else {
                        // Every failure path, including a non-zero responseCode, resets the type
                        // to "0" so openVideo falls back to VideoActivity.
                        GlobalConstants.SERVICE_URL_TYPE = "0";
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }
                } catch (JSONException e) {
                    GlobalConstants.SERVICE_URL_TYPE = "0";
                    e.printStackTrace();
                    Log.e(TAG, "获取服务地址失败，失败原因：" + e.getMessage());
                    if (null != callback) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // bytes can be null when the request fails without a response, so it is replaced
                // by an empty string before logging.
                String responseString = bytes == null ? "" : new String(bytes);
                Log.e(TAG, "获取服务地址失败，失败原因：" + throwable.getMessage() + responseString);
                GlobalConstants.SERVICE_URL_TYPE = "0";
                if (null != callback) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * 刷新配置信息后直接视为鉴权通过，无论配置查询是否成功
     *
     * @param context   上下文
     * @param channelId 渠道号
     * @param userId    用户openId
     * @param callback  鉴权结果回调
     */
    public static void checkChannel(Context context, String channelId, String userId, final CheckChannelCallback callback) {
        // This overload stores the ids and then reports a pass however queryConfig ends;
        // checkFailed is never called from it.
        PAKHVideoSdk.userId = userId;
        PAKHVideoSdk.channelId = channelId;
        queryConfig(context, channelId, new QueryConfigCallback() {
            @Override
            public void onFinished() {
                isChannelPassed = true;
                callback.checkPassed();
            }

            @Override
            public void onFailed() {
                isChannelPassed = true;
                callback.checkPassed();
            }
        });
    }

    /**
     * 使用视频服务前，应该一次性调用此方法进行鉴权，并在鉴权通过回调中继续其他操作
     *
     * @param context     上下文
     * @param userId      用户openId
     * @param channelId   渠道号
     * @param callback    鉴权结果回调
     */
    public static void checkChannel(final Context context, String appId, String userId, String channelId, final String[] channelIds, final String packageName, final CheckChannelCallback callback) {
        // With an empty or null appId nothing is stored, no request is made and the callback is
        // never invoked, so the caller receives no answer at all.
        if (!TextUtils.isEmpty(appId)) {
            PAKHVideoSdk.userId = userId;
            PAKHVideoSdk.channelId = channelId;
            queryConfig(context, channelId, new QueryConfigCallback() {
                @Override
                public void onFinished() {
                    // The stored time defaults to 0, so the first call on a device always takes
                    // the network path below.
                    Long lastCheckChannelTime = (Long) SharedPrefUtils.getValue(context, "config", "lastCheckChannelTime", 0L);
                    // The server is asked again only when more than this many milliseconds have
                    // passed since the last successful check; otherwise the cached results decide.
                    if (System.currentTimeMillis() - lastCheckChannelTime > 0x5265c00) {
                        // The request is a blocking HTTP call, so it runs on a new thread, and the
                        // callback is therefore invoked on that thread rather than the caller's.
                        new Thread() {
                            public void run() {
                                StringBuffer ids = new StringBuffer();
                                // Channel ids are joined with '-' and no trailing separator, e.g.
                                // {"a","b"} becomes "a-b" and a single id stays unchanged.
                                for (int i = 0; i < channelIds.length; i++) {
                                    ids.append(channelIds[i]);
                                    if (i != channelIds.length - 1) {
                                        ids.append("-");
                                    }
                                }
                                Map<String, String> headerMap = new HashMap();
                                headerMap.put("accessSign", "OpenID");
                                headerMap.put("Content-Type", "application/json");
                                try {
                                    JSONObject bodyJson = new JSONObject();
                                    bodyJson.put("channel_ids", ids.toString());
                                    bodyJson.put("app_id", appId);
                                    bodyJson.put("channel_code", packageName);
                                    bodyJson.put("source", "2");
                                    // The JSON body is wrapped with a signed head by
                                    // formatRequestParam, then posted with the accessSign and JSON
                                    // content-type headers.
                                    String param = formatRequestParam(bodyJson.toString());
                                    Log.e(PAKHVideoSdk.TAG, param);
                                    String result = HttpClientUtil.sendPostRequest(GlobalConstants.OPENACC_CHECK_CHANNEL_URL, param, headerMap);
                                    Log.e(PAKHVideoSdk.TAG, result);
                                    //result为空，默认为通过
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject resJson = new JSONObject(result);
                                            String resCode = resJson.getString("resCode");
                                            if (resCode.equals("0")) {
                                                JSONArray resBody = resJson.getJSONArray("resBody");
                                                // Only a resCode of "0" refreshes the timestamp and
                                                // the cached array; the verdict then comes from
                                                // isChannelExists, matching the stored channelId
                                                // against the fresh cache.
                                                SharedPrefUtils.setValue(context, "config", "lastCheckChannelTime", System.currentTimeMillis());
                                                SharedPrefUtils.setValue(context, "config", "checkChannelResults", resBody.toString());
                                                if (isChannelExists(context)) {
                                                    isChannelPassed = true;
                                                    callback.checkPassed();
                                                } else {
                                                    isChannelPassed = false;
                                                    callback.checkFailed();
                                                }
                                            } else {
                                                // A non-zero resCode clears the cached results
                                                // without touching the timestamp, so a later call
                                                // that falls inside the interval fails on the empty
                                                // cache.
                                                SharedPrefUtils.setValue(context, "config", "checkChannelResults", "");
                                                isChannelPassed = false;
                                                callback.checkFailed();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            isChannelPassed = true;
                                            callback.checkPassed();
                                        }
                                    } else {
                                        isChannelPassed = true;
                                        callback.checkPassed();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isChannelPassed = false;
                                    callback.checkFailed();
                                }
                            }
                        }.start();
                    } else {
                        //没过期，判断本地数据
                        if (isChannelExists(context)) {
                            isChannelPassed = true;
                            callback.checkPassed();
                        } else {
                            isChannelPassed = false;
                            callback.checkFailed();
                        }

                    }
                }

                @Override
                public void onFailed() {
                    // A failed config query takes the same path as a successful one, so the
                    // channel check still runs with whatever configuration GlobalConstants already
                    // holds.
                    onFinished();
                }
            });
        }
    }

    /**
     * 视频服务主方法，开启视频服务
     *
     * @param activity    上下文环境
     * @param data        传递的数据
     * @param requestCode requestCode
     */
    public static void openVideo(Activity activity, Intent data, int requestCode) {
        // A null or finishing activity ends the call with only a log line; no callback or activity
        // result is produced.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "ERROR! activity==null || activity.isFinishing()  ");
            return;
        }
        Intent videoIntent = null;
        // The screen depends on the service type last stored by queryConfig: "1" selects
        // VideoActivityNew, anything else VideoActivity.
        if ("1".equals(GlobalConstants.SERVICE_URL_TYPE)) {
            videoIntent = new Intent(activity.getApplicationContext(), VideoActivityNew.class);
        } else {
            videoIntent = new Intent(activity.getApplicationContext(), VideoActivity.class);
        }
        // All caller extras, such as the layout resource, are copied first, so the ownerId and
        // userId set below take precedence over any copied values.
        videoIntent.putExtras(data);
        String ownerId = data.getStringExtra("ownerId");

        // Without an ownerId extra the ids come from the last checkChannel, which must have
        // passed; with one, the caller's ownerId and userId are used and the channel check is not
        // consulted.
        if (TextUtils.isEmpty(ownerId)) {
            if (isChannelPassed) {
                videoIntent.putExtra("ownerId", channelId);
                videoIntent.putExtra("userId", userId);
            } else {
                Toast.makeText(activity, "开启视频之前请先调用鉴权接口", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            String userId = data.getStringExtra("userId");
            videoIntent.putExtra("ownerId", ownerId);
            videoIntent.putExtra("userId", userId);
        }
        // The video screen's result returns to the caller's onActivityResult under this
        // requestCode.
        activity.startActivityForResult(videoIntent, requestCode);
    }


    /**
     * 接口查询结果回调
     */
    public interface QueryConfigCallback {
        /**
         * Called from the HTTP response handler after the configuration has been copied into
         * GlobalConstants.
         */
        void onFinished();

        /**
         * Called for a non-zero responseCode, unparseable or incomplete JSON, or a failed request.
         */
        void onFailed();
    }

    /**
     * 鉴权结果回调
     */
    public interface CheckChannelCallback {
        /**
         * Either method may be invoked on a worker thread when the server is contacted, so
         * implementations must switch threads before touching UI.
         */
        void checkPassed();

        void checkFailed();
    }


    /**
     * Builds {"head":...,"body":...} where the head carries the app id chosen by setEnv and a
     * SHA-1 signature of the app secret concatenated with the body text; the body is inserted as
     * raw text rather than re-serialized, so it stays identical to what was signed.
     */
    private static String formatRequestParam(String body) {
        Head head = new Head();
        head.setAppId(GlobalConstants.OPENACC_APP_ID);
        head.setFormat("json");
        head.setOpenId("openacc");
        head.setSign(encrypt(GlobalConstants.OPENACC_APP_SECRET + body));
        head.setTimestamp(getCurrentTime());
        Gson gson = new Gson();
        String param = "{\"head\":" + gson.toJson(head) + ",\"body\":" + body + "}";
        return param;
    }

    /**
     * Returns true only when some cached element has "results" equal to the static channelId and
     * "pass" equal to "1"; an empty cache or any JSON error yields false. With channelId "x",
     * [{"results":"x","pass":"1"}] passes and [{"results":"x","pass":"0"}] does not.
     */
    private static boolean isChannelExists(Context context) {
        boolean result = false;
        String isChannelExist = (String) SharedPrefUtils.getValue(context, "config", "checkChannelResults", "");
        if (TextUtils.isEmpty(isChannelExist)) {
            result = false;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(isChannelExist);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject resBodyJson = (JSONObject) jsonArray.get(i);
                    String code = resBodyJson.getString("results");
                    String isExists = resBodyJson.getString("pass");
                    if (code.equals(channelId) && isExists.equals("1")) {
                        result = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }


    /**
     * 当前时间
     *
     * @return
     */
    private static String getCurrentTime() {
        // Uses the device's default time zone and locale; the text becomes the timestamp in the
        // signed request head.
        SimpleDateFormat dateformat = new SimpleDateFormat();
        dateformat.applyPattern("yyyy-MM-dd HH:mm:ss");
        String curTime = dateformat.format(new Date());
        return curTime;
    }

    /**
     * 对字符串做SHA-1摘要，并返回十六进制字符串
     * @param strDes
     * @return
     */
    private static String encrypt(String strDes) {
        String result = null;
        //将字符串中可能有的中文字符串转换成byte
        byte[] bt = strDes.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bt);
            result = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm.");
        }
        return result;
    }

    /**
     * 将字节数组转换成十六进制字符串
     * @param bts
     * @return
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, and single digits get a
            // leading zero: -1 gives "ff" and 10 gives "0a", so a 20-byte SHA-1 digest becomes 40
            // characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * 获取SDK当前版本号
     *
     * @param context
     * @return
     */
    public static String getSDKVersion(Context context) {
        // Returns null when the properties asset is missing or has no sdkVersionName key.
        return getSdkProperties(context, "sdkVersionName");
    }

    /**
     * 获取SDK的配置项
     *
     * @return
     */
    private static String getSdkProperties(Context context, String key) {
        Properties p = new Properties();
        try {
            // An IOException while opening or reading the asset is only printed, leaving the
            // properties empty so getProperty returns null.
            InputStream in = context.getAssets().open("pakh.video.sdk.properties");
            p.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String value = p.getProperty(key);
        return value;
    }
}
