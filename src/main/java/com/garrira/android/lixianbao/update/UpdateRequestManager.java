/*
 * Asks the update server which modules to fetch, sending the installed versions, and parses the
 * reply into ModuleUpdateInfo. Static AtomicBooleans block overlapping requests and force the
 * first check whatever the stored interval says. The callback gets onResult(1, info) after a
 * request, with info null on any failure, or onResult(0, null) when no request is made. The parsed
 * settings are saved to preferences.
 */
package com.garrira.android.lixianbao.update;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garrira.android.DebugConfig;
import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.LiXianBaoManager;
import com.garrira.android.lixianbao.LiXianBaoPrefs;
import com.garrira.android.lixianbao.local.LocalModuleManager;
import com.garrira.android.util.GsonFactory;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequestManager {
    private static final String URL_FULL_UPDATE = "https://update.example/mres/assets/full-update";
    private static final String URL_FULL_UPDATE_DEBUG = "http://update.example/mres/assets/full-update";
    /**
     * Shared by all instances. isUpdating is set before the request and cleared at the end of the
     * response callback. isForceUpdate starts true and is cleared by the first check that sends a
     * request.
     */
    private static AtomicBoolean isUpdating = new AtomicBoolean(false);
    private static AtomicBoolean isForceUpdate = new AtomicBoolean(true);

    public static boolean isForceUpdate() {
        return isForceUpdate.get();
    }

    public void check(final LiXianBaoManager.ResultCallback iTask) {
        LiXianBaoLog.log("UpdateRequestManager.check");
        // Skips the request while one is pending, or when neither the forced first check nor the
        // preference interval calls for one.
        if (!isUpdating.get() && (isForceUpdate.get() || LiXianBaoPrefs.getInstance().needsUpdate())) {
            isUpdating.set(true);
            isForceUpdate.set(false);
            Map<String, String> params = new HashMap<String, String>();
            String jsonParam = LocalModuleManager.get().getJsonParam();
            if (!TextUtils.isEmpty(jsonParam)) {
                params.put("modules", jsonParam);
            } else {
                // An empty report from getJsonParam means there are no local modules, and "[]"
                // still sends a valid empty array.
                params.put("modules", "[]");
            }

            LiXianBaoLog.log("UpdateRequestManager.check url：" + jsonParam);

            CommonApi.postMapRequest(DebugConfig.httpsEnabled ? URL_FULL_UPDATE : URL_FULL_UPDATE_DEBUG, params, new ResponseCallback() {

                @Override
                public void callback(String methodName, String html, NetResponse status) {

                    // Called before the status is checked, so failed responses are marked as
                    // updated too.
                    LiXianBaoPrefs.getInstance().markUpdated();

                    // Any code other than 200, or an empty body, becomes the empty string, which
                    // the parser turns into null info.
                    if (200 != status.getCode() || TextUtils.isEmpty(html)) {
                        html = "";
                    }
                    StringBuffer sb1 = new StringBuffer();
                    sb1.append("UpdateRequestManager.check callback html：").append(html).append(" status.getCode():").append(status.getCode()).append(" status.getMessage() : ").append(status.getMessage());
                    LiXianBaoLog.log(sb1.toString());
                    ModuleUpdateInfo parse = parsemoduleUpdateInfo(html);
                    iTask.onResult(1, parse);
                    // Cleared after the result has been delivered, so a new check can start.
                    isUpdating.set(false);
                }
            });

        } else {
            iTask.onResult(0, null);
        }
    }

    /**
     * Expects a JSON object whose "result" field holds the ModuleUpdateInfo JSON as a string.
     * Returns null for empty input, bad JSON or a missing result.
     */
    private ModuleUpdateInfo parsemoduleUpdateInfo(String json) {
        ModuleUpdateInfo moduleupdateinfo = null;
        do {
            if (TextUtils.isEmpty(json)) {
                break;
            }
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
                if (null == jsonObject) {
                    moduleupdateinfo = null;
                    break;
                }

                String result = jsonObject.optString("result");
                if (TextUtils.isEmpty(result)) {
                    moduleupdateinfo = null;
                    break;
                }
                Gson gson = GsonFactory.createGson();
                moduleupdateinfo = !(gson instanceof Gson) ? gson.fromJson(result, ModuleUpdateInfo.class)
                        : NBSGsonInstrumentation.fromJson(gson, result, ModuleUpdateInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } while (false);

        //解析存储网络更新数据
        if (null != moduleupdateinfo) {
            // Only a successfully parsed reply updates the stored network type, interval and flag.
            // Failures keep the previous values.
            LiXianBaoPrefs.getInstance().setNetType(moduleupdateinfo.net_type);
            LiXianBaoPrefs.getInstance().setUpdateInterval(moduleupdateinfo.update_interval);
            LiXianBaoPrefs.getInstance().setFlag(moduleupdateinfo.flag);
        }

        return moduleupdateinfo;
    }
}
