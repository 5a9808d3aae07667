/*
 * Sends a flow serial number, token key and channel id for the current user to the configured
 * server path as an asynchronous form POST, and retries when the request fails. All calls share
 * one lazily created AsyncHttpClient and one static retry counter. A failure callback starts a
 * fresh request with the same arguments, and a success resets the counter.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.paphone.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

public class HttpUtils {

    /**
     * 统计重试次数
     */
    static int callIdCount=0;
    private static final String TAG = "httptrace";

    private static AsyncHttpClient httpClient = null;

    /**
     * 获取client对象
     *
     * @return 客户端对象
     */
    public static AsyncHttpClient getInstence(Context context) {
        // The client is created on the first call, and every later call returns that same
        // instance.
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }


    /**
     * 保存呼叫号flowSN，请求失败时重试
     */

    public static void fetchCallUuId(final Context mContext,final String flowSN,final String tokenKey,final String channelId,final String coockie) {
        if (httpClient == null) {
            httpClient = getInstence(mContext);
        }
        Log.e(TAG," fetchCallUuId start -- user_id="+GlobalConstants.user_id);
        RequestParams params = new RequestParams();
        try {
            params.put("funcNo", "700010");
            params.put("user_id", GlobalConstants.user_id);
            params.put("flow_sn", flowSN);
            params.put("token_key", tokenKey);
            params.put("channel_id", channelId);
            Log.e(TAG,"fetchCallUuId---url="+GlobalConstants.serverPath);
            // The header is set on the shared client, so this cookie also goes with later requests
            // made through it.
            httpClient.addHeader("Cookie", "sis_oas_user_ticket_$="+coockie);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"fetchCallUuId--异常="+e.getMessage());
        }
        httpClient.post(GlobalConstants.serverPath, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // This decodes the body with the platform default charset.
                        String responseString = new String(responseBody);
                        // A success resets the shared counter, so the next call gets the full
                        // retry budget, even though responseCode is only logged and never checked.
                        callIdCount=0;
                        try {
                            JSONObject jo = NBSJSONObjectInstrumentation.init(responseString);
                            // getString throws JSONException when responseCode is absent, so a
                            // missing field ends in the same catch as malformed JSON.
                            String responseCode = jo.getString("responseCode");
                            Log.e(TAG,"fetchCallUuId-->呼叫号flowSN保存成功--> responseCode="+responseCode+"content="+responseString);
                        } catch (JSONException e) {
                            Log.e(TAG,"fetchCallUuId-->呼叫号ee保存-->结果json解析失败。content="+responseString);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The body may be null here, so it falls back to an empty string for
                        // logging.
                        String responseString = responseBody==null?"":new String(responseBody);
                        Log.e(TAG,"fetchCallUuId onFailure。content="+responseString);
                        // Counter values 0 through 5 each trigger a retry, so one call makes up to
                        // six retries, seven requests in all, before this branch logs. Because the
                        // counter is static, concurrent calls share one budget.
                        if (callIdCount<=5){
                            callIdCount++;
                            Log.e(TAG,"fetchCallUuId---呼叫号保存重试 callIdCount="+callIdCount+"  serverPath:"+GlobalConstants.serverPath);
                            // The retry is a new asynchronous request started from this callback,
                            // not a loop.
                            fetchCallUuId(mContext,flowSN,tokenKey,channelId,coockie);
                        }else {
                            Log.e(TAG,"fetchCallUuId---呼叫号保存重试5次均失败。");
                        }
                    }
                });
    }

}
