/*
 * Fetches the startup configuration from the server, stores the response body encrypted in a
 * database row, and rebuilds an in-memory InitialConfigData from that row. requestInitialConfig
 * chooses between a network refresh and a local read, using a saved timestamp and a success flag
 * in shared preferences. A successful response runs parseJson2DB, initData and notifyDataChanged
 * in that order, since each step reads what the previous one wrote. The getters fall back to fixed
 * defaults while configData is still null, so they can be called before any load.
 */
package com.pingan.anydoor.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.db.DBManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.InitialConfigData;
import com.pingan.anydoor.common.model.InitilCofigContent;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.pcenter.model.UrlData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动配置数据
 */
public class InitialConfig {
    private static final String INITIAL_CONFIG = "initialConfig";
    private static final String COMMAND = "command";
    /**
     * Minimum gap, in milliseconds, after a failed request before another one is forced.
     */
    private final long FAILED_TIME_LIMIT = 60000L;
    /**
     * Fallback shade color. The constructor sets it, and getShadeColor overwrites it each time it
     * derives a color from the config.
     */
    private int mShadeColor = 0;
    /**
     * Null until initData parses a stored row, and every getter checks for that.
     */
    private InitialConfigData configData = null;
    private static final String TAG = "InitialConfig";
    // 默认消息条数
    private int msgCountDf = 10;
    // 消息时间阈值
    private long msgTimeLimitMin = 180L;
    private long msgTimeLimitMax = 3600L;
    /**
     * Time of the last request outcome in this process. Because it starts at 0, the first call
     * always sees more than a minute elapsed.
     */
    private long mLastTime = 0;

    /**
     * <p/>
     * 请求服务器获取启动配置, 逻辑如下:
     * <p/>
     * 1: 首次请求、上次请求失败超过一分钟或缓存数据不是当天的, 则请求服务器更新 2: 否则读取缓存的数据
     */
    public void requestInitialConfig() {

        long needRequestTime = 0;
        boolean isInFailedTime = false;
        try {
            Context context = PAAnydoor.getInstance().getContext();
            long temp = 0;
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(
                        "anyDoor_preferences", Context.MODE_PRIVATE);
                // This timestamp is written only on a successful response, so 0 means no success
                // has been recorded.
                temp = preferences.getLong(INITIAL_CONFIG, 0);
            }
            needRequestTime = temp;
        } catch (Exception e) {
            HFLogger.e(TAG, e);
            // commit 0
            PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), INITIAL_CONFIG, 0L);
        }
        Context context = PAAnydoor.getInstance().getContext();
        boolean tmp = true;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE);
            // tmp is true unless the last request was recorded as successful. With no context it
            // stays true.
            tmp = !preferences.getBoolean("configRequestResult", false);
        }
        // Example: if the last failure was 90 seconds ago and the flag says failure, 90000 >
        // 60000, so a refresh is forced. Within 60 seconds the stored row is used unless the day
        // has changed.
        isInFailedTime = Math.abs(System.currentTimeMillis() - mLastTime) > FAILED_TIME_LIMIT && tmp;
        if (needRequestTime == 0 || isInFailedTime) {
            updateInitialConfig();
        } else {
            // A success recorded on an earlier day is refreshed; one from today is read from the
            // database instead.
            if (!CommonTools.isToday(needRequestTime)) {
                updateInitialConfig();
            } else {
                getInitialConfigData();
            }
        }
    }

    /**
     * 请求服务器更新消息数据配置
     */
    private void updateInitialConfig() {
        HFRequestParam params = AnydoorDbHelper.InitialConfigTable
                .buildRequestParam(PAAnydoor.getInstance().getAnydoorInfo());
        params.addParams(COMMAND, INITIAL_CONFIG);

        ADConfigManager adConfig = ADConfigManager.getInstance();
        String url = adConfig.getConfigUrl("URL_GENERICCFG");
        // Without a network nothing is sent and nothing is recorded, so mLastTime and both
        // preferences keep their previous values.
        if (!"INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
            if (url != null) {
                HFLogger.i("InitialConfighxqcofig", "request initCofig :" + url + "?" + params);
                HttpClient2.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        HFLogger.i("InitialConfighxqcofig", "request initial config failed!");
                        PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),
                                "configRequestResult", false);
                        // Recording the failure time starts the one-minute wait that
                        // requestInitialConfig checks.
                        mLastTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onSuccess(String content) {
                        HFLogger.i("InitialConfighxqcofig", "request initConfig success configContent: " + content);
                        // Order matters here: the body must be written to the table before
                        // initData reads it back, and notifyDataChanged compares against the newly
                        // loaded configData.
                        parseJson2DB(content);
                        initData();
                        notifyDataChanged();
                        mLastTime = System.currentTimeMillis();
                        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), INITIAL_CONFIG,
                                mLastTime);
                        PreferencesUtils.putBoolean(PAAnydoor.getInstance().getContext(),
                                "configRequestResult", true);
                    }
                });
            }
        }
    }

    // 饿汉单例模式调用入口
    private static final class InstanceHolder {
        static final InitialConfig INSTANCE = new InitialConfig();
    }

    /**
     * Reads the default shade from the bundled resources. If that fails, a literal color is used
     * instead.
     */
    private InitialConfig() {
        try {
            mShadeColor = JarResources.getResources().getColor(
                    R.color.rym_center_background);
        } catch (Exception e) {
            HFLogger.e(TAG, e);
            mShadeColor = 0xE8F6E9;
        }
    }

    public static final InitialConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getShadeColor() {
        // Recomputes the color on every call from the mask color and ratio. When either is empty,
        // rgbColorToInt returns the current mShadeColor unchanged.
        if (configData != null) {
            mShadeColor = rgbColorToInt(configData.getMaskColor(),
                    configData.getMaskRatio());
        }
        return mShadeColor;
    }

    private String getSelectSQL() {
        StringBuilder queryBuffer = new StringBuilder();
        queryBuffer.append("select * from t_initial_config");
        String selectSQL = queryBuffer.toString();
        return selectSQL;
    }

    private void notifyDataChanged() {
        // 通知数据中心有数据变化
        EventBus.getDefault().post(new BusEvent(21, getShadeColor()));
        /**
         * 消息中心开关发生变化，通知展示界面更新消息列表
         */
        String oldMsgCenSwitch = getMsgCenterSwitch();
        Context context = PAAnydoor.getInstance().getContext();
        String newMsgCenSwitch = "";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "anyDoor_preferences", Context.MODE_PRIVATE);
            newMsgCenSwitch = preferences.getString("msgCenterSwitch", "");
        }
        // The preference holds the switch value stored at the previous change. The message list is
        // refreshed only when the loaded config's value differs from it, and the new value is then
        // stored for the next comparison.
        if (!oldMsgCenSwitch.equals(newMsgCenSwitch)) {
            HFLogger.i(TAG, "消息开关状态有改变,请求更新消息中心数据");
            MsgDisplayCache.getInstance().update();
            PreferencesUtils.putString(PAAnydoor.getInstance().getContext(),
                    "msgCenterSwitch", oldMsgCenSwitch);
        }
    }

    private InitialConfigData getInitialConfigData() {
        // Loads lazily from the database on first use. Later calls return the cached object
        // without touching the table.
        if (configData == null) {
            initData();
        }
        if (configData != null) {
            HFLogger.i(TAG, "chonggouhou====" + configData.toString());
        }
        return configData;
    }

    private void initData() {
        String selectSQL = getSelectSQL();
        // The database is opened for this query and closed afterwards, even when no row is found.
        DBManager.getInstance().open();
        HFDBResultSet rs = DBManager.getInstance().execQuery(selectSQL);
        String msg = null;
        if (rs != null) {

            // Only the initialConfigInfo column of the result set's current row is read and
            // decrypted.
            if (rs.getRowCount() > 0) {
                if (rs != null && !TextUtils.isEmpty("initialConfigInfo")) {
                    msg = AnydoorDbHelper.OprMsgTable.decrypt(rs.getStringValue(rs
                            .getColumnIndexByKey("initialConfigInfo")));
                } else {
                    msg = "";
                }
                try {
                    // A parse failure leaves configData as it was, which may be a value loaded
                    // earlier.
                    configData = HFJson.parse(msg, InitialConfigData.class);
                } catch (IOException e) {
                    HFLogger.e(TAG, e);
                }
            }
            rs.close();
        }
        DBManager.getInstance().close();
        /** 解析个性化配置数据 */
        try {
            if (configData != null) {
                HFLogger.i(TAG, "chonggouhou++++" + configData.toString());

                // The same decrypted body is parsed again as a raw JSON object, so that keys not
                // mapped by InitialConfigData can be read by name.
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(msg);
                String personalCfgListStr = configData.getPersonalCfgList();
                if (personalCfgListStr != null) {
                    // Example: personalCfgList "a,b" yields a map from a and b to their top-level
                    // string values in the body. A missing key maps to an empty string, since
                    // optString returns that.
                    String[] personalCfgList = personalCfgListStr.split(",");
                    HashMap<String, String> personalCfg = new HashMap<String, String>();
                    for (String key : personalCfgList) {
                        personalCfg.put(key, jsonObject.optString(key));
                    }
                    configData.setPersonalCfg(personalCfg);
                    HFLogger.i(TAG, "initdata" + personalCfg.toString());
                }
            }
        } catch (JSONException e) {
            HFLogger.e(TAG, e);
        }
        /** 解析appsign数据 */
        initAppSign();
    }

    /**
     * Returns null when no config is loaded, when the map was never built, or when the key is
     * absent.
     */
    public String getAppSignValue(String key) {
        String value = null;
        if (configData != null) {
            Map<String, String> map = configData.getAppSignMap();
            if (map != null) {
                value = map.get(key);
            }
        }
        return value;
    }

    private void initAppSign() {
        if (configData != null) {
            String appSignStr = configData.getAppSign();
            HFLogger.i(TAG, "appSignStr:" + appSignStr);
            if (appSignStr != null) {
                // Example: "x:1;y:2" gives {x=1, y=2}. A segment without a colon is skipped, and
                // "z:3:4" keeps only z=3.
                String[] appSignArr = appSignStr.split(";");
                Map<String, String> map = new HashMap<String, String>();
                for (String appSignModelStr : appSignArr) {
                    String[] modelArr = appSignModelStr.split(":");
                    if (modelArr.length >= 2) {
                        map.put(modelArr[0], modelArr[1]);
                    }
                }
                configData.setAppSignMap(map);
            }
        }
    }

    private void parseJson2DB(String configCon) {
        HFLogger.json("InitialConfig", configCon);
        InitilCofigContent configContent = null;
        try {
            configContent = HFJson.parse(configCon,
                    InitilCofigContent.class);
        } catch (IOException e1) {
            HFLogger.e("InitialConfig", e1);
        }

        // Only a response whose code is exactly "0" is stored. Any other code, or a response that
        // does not parse, leaves the table and the cache unchanged.
        if (configContent == null
                || "1".equals(configContent.getCode())
                || !"0".equals(configContent.getCode())) {
            return;
        }

        JSONObject body = null;
        JSONObject ret = null;
        String bodystr = "";
        try {
            ret = NBSJSONObjectInstrumentation.init(configCon);
            // The body may arrive as a nested object, which is serialized back to text, or as a
            // plain string, which is kept as is. If JSON parsing throws, bodystr stays empty and
            // an encrypted empty string is stored.
            if(!(ret.optJSONObject("body") instanceof JSONObject)){
                bodystr = ret.optString("body");
            }else{
                body =ret.optJSONObject("body");
                bodystr =   NBSJSONObjectInstrumentation.toString(body);
            }
            HFLogger.d(TAG, bodystr);
        } catch (JSONException e) {
            HFLogger.e(TAG, e);
        }

        HFLogger.i("appList", "initbody列表--->+++++++" + bodystr);
        List<ContentValues> configValuesList = new ArrayList<ContentValues>();
        ContentValues configValues = new ContentValues();
        configValues.put("initialConfigInfo", AnydoorDbHelper.OprMsgTable.encrypt(bodystr));
        configValuesList.add(configValues);

        if (configValuesList != null && configValuesList.size() > 0) {
            // The single encrypted row is handed to replaceTableData for t_initial_config.
            // initData later reads the initialConfigInfo column back from this table.
            DBManager.getInstance().replaceTableData("t_initial_config",
                    null, configValuesList, 1);
        }
        configValuesList.clear();
    }

    /**
     * Turns "r,g,b" plus a percentage into an ARGB int. Example: "255,0,0" with ratio "50" gives
     * alpha (int)(0.5 × 255) = 127, so red at about half opacity.
     */
    private int rgbColorToInt(String rgbColorStr, String ratio) {
        if (TextUtils.isEmpty(rgbColorStr) || TextUtils.isEmpty(ratio)) {
            return mShadeColor;
        }
        String[] rgbArr = rgbColorStr.split(",");
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        try {
            // With fewer than three parts, all four components stay 0 and the result is 0. Because
            // alpha is parsed last, any parse error leaves alpha at 0, keeping whatever components
            // were read before it.
            if (rgbArr.length >= 3) {
                red = Integer.parseInt(rgbArr[0]);
                green = Integer.parseInt(rgbArr[1]);
                blue = Integer.parseInt(rgbArr[2]);
                // 100%~0%的范围取值为255~0
                alpha = (int) (Integer.parseInt(ratio) / 100.0 * 255.0);
            }
        } catch (Exception e) {
            HFLogger.e(TAG, e);
        }
        return Color.argb(alpha, red, green, blue);
    }

    public String getMsgCenterSwitch() {
        // "H" is returned when no config is loaded.
        return null != configData ? configData.msgCenterSwitch : "H";
    }

    public String getMsgCenterUrl() {
        return null != configData ? configData.msgCenterUrl : "";
    }

    public int getMsgCount() {
        // Counts of 10 or less fall back to 10. Example: 25 gives 25, while 5 gives 10.
        if (null == configData || configData.messageCount <= msgCountDf)
            return msgCountDf;
        else
            return configData.messageCount;
    }

    public long getMsgTimeLimit() {
        // Only a value strictly between 180 and 3600 is used. Example: 600 returns 600, while 3600
        // or 100 return 180.
        if (null == configData || configData.messageTimeLimit <= msgTimeLimitMin
                || configData.messageTimeLimit >= msgTimeLimitMax) {
            return msgTimeLimitMin;
        } else {
            return configData.messageTimeLimit;
        }
    }

    public UrlData getUrlData() {
        // A new UrlData is returned on each call. With no config loaded it carries neither the
        // list nor the map.
        UrlData urlData = new UrlData();
        if (null != configData) {
            urlData.setCfgList(configData.personalCfgList);
            urlData.setCfgMap(configData.personalCfg);
        }
        return urlData;
    }

}
