package com.android.pa.pavideosign.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.pa.pavideosign.imp.IRequestCallBack;
import com.android.pa.pavideosign.imp.VideoAPI;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.v2.base.net.StringCallback;
import com.pingan.pavideo.main.GlobalVarHolder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the video call's MCP server (the /common endpoints under the URL setMCPUrl gives):
 * getting an extension, dialing, releasing it, and re-registering it every 30 seconds while a call
 * may run. Each answer becomes a status message to the state machine's handler. A JSON answer with
 * "code" "200" succeeds; any other code is passed on as the message.
 */
public class RequestUtil {

    static final long REFRESH_INTERVAL = 30000L;

    private static String mcpUrl = "";
    private static final Handler timer = new Handler(Looper.getMainLooper());
    private static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            api().refreshPort(accountParams(GlobalVarHolder.account), new Answer(null, IRequestCallBack.STATUS_MCP_REGIST_EXTENSION_S,
                    IRequestCallBack.STATUS_MCP_REGIST_EXTENSION_F));
            timer.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public static void setMCPUrl(String url) {
        mcpUrl = url == null ? "" : url;
    }

    static VideoAPI api() {
        return ApiClient.requestAs(mcpUrl, VideoAPI.class, ApiClient.ResponseType.String);
    }

    static Map<String, String> accountParams(String account) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account == null ? "" : account);
        return params;
    }

    /**
     * Asks for a SIP extension; on success its account and SBC address go to GlobalVarHolder and
     * message 200 starts the registration. An answer without an account is
     * STATUS_MCP_EXTENSION_EMPTY.
     */
    public static void getExtension(Activity activity, final Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", "android");
        api().getExtensionData(params, new Answer(handler, 200, IRequestCallBack.STATUS_MCP_CLIENT_INIT_F) {
            @Override
            boolean accept(JSONObject json) {
                String account = json.optString("account");
                if (account.length() == 0) {
                    send(IRequestCallBack.STATUS_MCP_EXTENSION_EMPTY, "extension empty");
                    return false;
                }
                GlobalVarHolder.account = account;
                GlobalVarHolder.SBCIP = json.optString("sbcIp");
                GlobalVarHolder.SBCPort = json.optString("sbcPort");
                return true;
            }
        });
    }

    /** Asks the server to connect the call; the agent it picks is the call's target. */
    public static void callDo(String callId, Handler handler) {
        Map<String, String> params = accountParams(GlobalVarHolder.account);
        params.put("callId", callId == null ? "" : callId);
        api().callDo(params, new Answer(handler, IRequestCallBack.STATUS_MCP_CALL_DO_S, IRequestCallBack.STATUS_MCP_CALL_DO_F) {
            @Override
            boolean accept(JSONObject json) {
                GlobalVarHolder.callTo = json.optString("callTo", GlobalVarHolder.callTo);
                return true;
            }
        });
    }

    public static void releaseByPost(String account, Handler handler) {
        api().releasePort(accountParams(account), new Answer(handler, IRequestCallBack.STATUS_MCP_RELEASE_EXTENSION_S,
                IRequestCallBack.STATUS_MCP_RELEASE_EXTENSION_F));
    }

    public static void startTimerRefresh() {
        timer.removeCallbacks(refreshTask);
        timer.postDelayed(refreshTask, REFRESH_INTERVAL);
    }

    public static void stopTimerRefresh() {
        timer.removeCallbacks(refreshTask);
    }

    /** Turns one MCP answer into the success or failure message. */
    static class Answer extends StringCallback<String> {
        private final Handler handler;
        private final int success;
        private final int failure;

        Answer(Handler handler, int success, int failure) {
            this.handler = handler;
            this.success = success;
            this.failure = failure;
        }

        boolean accept(JSONObject json) {
            return true;
        }

        void send(int what, Object obj) {
            if (handler != null) {
                Message.obtain(handler, what, obj).sendToTarget();
            }
        }

        @Override
        protected void onSuccess(String body, HttpResponse2 response) {
            try {
                JSONObject json = new JSONObject(body);
                String code = json.optString("code");
                if (!"200".equals(code)) {
                    int what = failure;
                    try {
                        what = Integer.parseInt(code);
                    } catch (NumberFormatException ignored) {
                    }
                    send(what, json.optString("message"));
                } else if (accept(json)) {
                    send(success, body);
                }
            } catch (Exception e) {
                send(failure, String.valueOf(body));
            }
        }

        @Override
        protected void onFailure(HttpError error) {
            send(failure, error == null ? "" : String.valueOf(error.getMessage()));
        }
    }
}
