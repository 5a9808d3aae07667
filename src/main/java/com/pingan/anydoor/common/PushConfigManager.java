/*
 * Fetches the push configuration at most once per calendar day. refreshConfigIfNeeded checks the
 * network, then reads the last success time "pushConfig". If it is zero or not today,
 * requestPushConfig posts command "sdkPushMsgConfig" to the "URL_GENERICCFG" address; otherwise it
 * calls PushMessageGpConfig.requestIfDue. On success the response is parsed and saved,
 * PushMessageGpConfig.requestConfig runs if the switch is "Y", and the time is stored. On failure
 * there is one retry, then a disabled config is saved.
 */
package com.pingan.anydoor.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.LocalSdkPushConfig;
import com.pingan.anydoor.common.model.SdkPushMessageConfig;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Push消息配置获取
 * <p/>
 */
public final class PushConfigManager {

    /**
     * 日志Tag
     */
    private static final String TAG = "LocalNotifyForAppInstallConfig";

    /**
     * 系统参数服务本地 command 字段
     */
    private static final String COMMAND = "command";

    /**
     * 用来获取push配置的命令值
     */
    private static final String PUSH_CONFIG_COMMAND_VALUE = "sdkPushMsgConfig";

    /**
     * Set on each completion but written to preferences only after success.
     */
    private long mLastTime = 0;
    /**
     * Allows a single retry per refresh cycle.
     */
    private boolean hasRetried = false;

    /**
     * 判断是否需要重新请求config
     */
    public final void refreshConfigIfNeeded() {
        // Reset before any request so each refresh gets its own retry.
        hasRetried = false;
        String responseString = CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext());
        // With an "INVALID" network type nothing is requested and no state changes.
        if (!"INVALID".equals(responseString)) {
            long lastTime = 0;
            try {
                Context context = PAAnydoor.getInstance().getContext();
                if (context == null) {
                    lastTime = 0;
                } else {
                    SharedPreferences prefs = context.getSharedPreferences("anyDoor_preferences",
                            Activity.MODE_PRIVATE);
                    lastTime = prefs.getLong("pushConfig", 0);
                }
            } catch (Exception e) {
                // A failed read resets the stored time to 0 and is treated as never fetched, which
                // leads to a request.
                HFLogger.e(TAG, e);
                PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "pushConfig", 0);
                lastTime = 0;
            }
            if (lastTime == 0) {
                requestPushConfig();
            } else {
                // A time from yesterday fails isToday and triggers a new request, while a time
                // from today only lets the secondary config decide whether it is due.
                if (!CommonTools.isToday(lastTime)) {
                    requestPushConfig();
                } else {
                    PushMessageGpConfig.getInstance().requestIfDue();
                }
            }
        }
    }

    /**
     * Parse failures are logged and leave the saved config unchanged.
     */
    private void handlePushConfigResponse(String responseString) {
        HFLogger.json(TAG, responseString);
        LocalSdkPushConfig sdkPushConfig = null;
        try {
            sdkPushConfig = HFJson.parse(responseString, LocalSdkPushConfig.class);
        } catch (IOException e) {
            HFLogger.e(TAG, e);
        }
        if (sdkPushConfig != null) {
            // Only a response code of "0" leads to saving anything.
            if ("0".equals(sdkPushConfig.getCode())) {
                // 解析
                SdkPushMessageConfig config = null;
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseString);
                    JSONObject body = jsonObject.optJSONObject("body");
                    // Parses the "body" object into SdkPushMessageConfig. If body is absent the
                    // exception is logged and nothing is saved.
                    config = HFJson.parse(!(body instanceof JSONObject) ? body.toString() : NBSJSONObjectInstrumentation.toString(body), SdkPushMessageConfig.class);
                } catch (Exception e) {
                    HFLogger.e(TAG, e);
                }
                if (config != null) {
                    PreferencesUtils.savePushConfig(PAAnydoor.getInstance().getContext(), config);
                    // The switch is read back from what was just saved, not from the parsed
                    // object.
                    SdkPushMessageConfig configFromSP = PreferencesUtils.getPushConfig(PAAnydoor.getInstance()
                            .getContext());
                    if (configFromSP != null) {
                        if ("Y".equals(configFromSP.getPushSwitch())) {
                            PushMessageGpConfig.getInstance().requestConfig();
                        }
                    }
                }
            }
        }
    }

    private static void startPushIfEnabled() {
        SdkPushMessageConfig config = PreferencesUtils.getPushConfig(PAAnydoor.getInstance().getContext());
        if (config != null) {
            if ("Y".equals(config.getPushSwitch())) {
                PushMessageGpConfig.getInstance().requestConfig();
            }
        }

    }

    private PushConfigManager() {

    }

    // 静态持有单例
    static final class InstanceHolder {
        static final PushConfigManager INSTANCE = new PushConfigManager();

        private InstanceHolder() {
        }
    }

    public static final PushConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Parameters come from the anydoor info plus the command. A null URL sends nothing, so the
     * stored time stays as it was and a later refresh tries again.
     */
    private void requestPushConfig() {
        HFRequestParam hfRequestParam = AnydoorDbHelper.InitialConfigTable.buildRequestParam(PAAnydoor.getInstance()
                .getAnydoorInfo());
        hfRequestParam.addParams(COMMAND, PUSH_CONFIG_COMMAND_VALUE);
        // Kept so the callback can call back into this singleton.
        final PushConfigManager manager = PushConfigManager.this;
        final String mConfigUrl = ADConfigManager.getInstance().getConfigUrl("URL_GENERICCFG");
        if (mConfigUrl == null) {
            return;
        } else {
            HFLogger.i(TAG, "request sdkPush :" + mConfigUrl + "?" + hfRequestParam);
            HttpClient2.getInstance().request(mConfigUrl, hfRequestParam, new HttpCallback() {
                @Override
                public void onFailure(Throwable error, String msg) {
                    // 请求失败
                    HFLogger.i(TAG + "hxqcofig", "request initial config failed!");
                    // Records the failed result before deciding whether to retry.
                    PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(), "pushRequestResult", false);
                    mLastTime = System.currentTimeMillis();
                    // The first failure retries once. A second failure stores a config with switch
                    // "N" and cycle time -1. The stored success time is not updated, so the next
                    // refresh requests again.
                    if (!hasRetried) {
                        hasRetried = true;
                        requestPushConfig();
                    } else {
                        SdkPushMessageConfig config = new SdkPushMessageConfig();
                        config.setPushSwitch("N");
                        config.setCycleTime(-1L);
                        PreferencesUtils.savePushConfig(PAAnydoor.getInstance().getContext(), config);
                    }
                }

                /**
                 * 网络请求成功
                 */
                @Override
                public void onSuccess(String configContent) {
                    // 解析配置数据
                    HFLogger.i(TAG, "request sdkPush success " + "configContent: " + configContent);
                    manager.handlePushConfigResponse(configContent);
                    // Stored even when the code was not "0" or parsing failed, so a reachable but
                    // rejecting server is not asked again until the next day.
                    mLastTime = System.currentTimeMillis();
                    PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), "pushConfig", mLastTime);
                }
            });
        }
    }

}
