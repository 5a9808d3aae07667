/*
 * Keeps an in-memory map of business message data per plugin, filled from a server that is asked
 * about one plugin per request. A refresh runs only when the login info carries a non-empty SSO
 * ticket. It finds each plugin's PluginInfo and sends an HTTP request to that plugin's messageUrl,
 * with a JSON plugin list and the ticket as parameters. On success the response is parsed into the
 * map and a BusEvent with code 4 is posted, so listeners can then read the new data through
 * getBizData. removeMessage and clearAll drop entries afterwards.
 */
package com.pingan.anydoor.common.bizmsg;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.bizmsg.model.BizData;
import com.pingan.anydoor.common.bizmsg.model.CommonBusiMessage;
import com.pingan.anydoor.common.bizmsg.model.CommonBussinsessInfo;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.login.ADLoginManager;
import com.pingan.anydoor.module.login.PAAnydoorLogin;
import com.pingan.anydoor.module.login.model.LoginInfo;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用业务消息管理类
 */
public final class BizMessageManager {
    private static final String TAG = "ADCommonBusinessManager";
    private final static long REQUEST_INTERVAL_MS = 600000L; //请求时间间隔

    private static volatile BizMessageManager instance = null;
    /**
     * Keyed by plugin uid. parseResponse writes it from the HTTP success callback, getBizData
     * reads it, and removeMessage and clearAll delete from it.
     */
    private HashMap<String, BizData> bizDataMap = new HashMap<String, BizData>();

    /**
     * Set to the wall-clock milliseconds of the last successful response, and also stored in
     * preferences under "commonBusinessReqTime".
     */
    private long lastRequestTime = 0L;
    private boolean isRequesting = false;

    /**
     * The single instance is created the first time this call loads SingletonHolder, and every
     * later call returns that same object.
     */
    public static final BizMessageManager getInstance() {
        return SingletonHolder.instance;
    }

    private BizMessageManager() {
        isRequesting = false;
    }

    private void refreshIfExpired() {
        long currTime = System.currentTimeMillis();

        Context context = PAAnydoor.getInstance().getContext();
        lastRequestTime = context == null ? 0L : context.getSharedPreferences("anyDoor_preferences",
                Context.MODE_PRIVATE).getLong("commonBusinessReqTime", 0L);
        if (!isRequesting && Math.abs(currTime-lastRequestTime) > REQUEST_INTERVAL_MS) {
            HFLogger.i("adrUpdateData", "离上次更新成功超过10分钟, 开始更新通用消息...");
            refreshPluginMessages(null);
        } else {
            HFLogger.i("adrUpdateData", "离上次更新" + (currTime - lastRequestTime)/1000 + " 秒...");
        }
    }


    private static final class SingletonHolder {
        private static final BizMessageManager instance = new BizMessageManager();
    }

    /**
     * Builds one element of the pluginList parameter as {pluginUid, updateTime, extParam}.
     * extParam stays an empty object when the ticket is empty. It returns null if a ticket is
     * given but there is no login info, or if JSON building throws.
     */
    private static JSONObject buildPluginJson(String ticket, String pluginUid) {
        JSONObject pluginJson = new JSONObject();
        JSONObject tempJson = new JSONObject();
        try {
            pluginJson.put("pluginUid", pluginUid);
            pluginJson.put("updateTime", CommonTools.formatCurrentTime("yyyy-MM-dd hh:mm:ss"));

            if (!TextUtils.isEmpty(ticket)) {
                LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
                if (loginInfo == null) {
                    return null;
                }

                // The login key and the ticket are passed to getSSOSHA1, which returns the map
                // that the signature and timestamp are read from.
                String uid = loginInfo.key;
                HashMap<String, String> sha1Map =
                        PAAnydoorLogin.getInstance().getSSOSHA1(ticket, uid);

                String sha1 = "";
                String timestamp = "";
                // If the map is null or empty, both fields keep "" and are still written. If the
                // map has SHA1Value but no timestamp key, get returns null and only signature is
                // written.
                if (sha1Map != null && sha1Map.size() > 0) {
                    sha1 = sha1Map.get("SHA1Value");
                    timestamp = sha1Map.get("timestamp");
                }
                if (sha1 != null) {
                    tempJson.put("signature", sha1);
                }
                if (timestamp != null) {
                    tempJson.put("timestamp", timestamp);
                }
            }
            pluginJson.put("extParam", tempJson);

            return pluginJson;
        } catch (JSONException e) {
            HFLogger.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * 获取获得通用消息
     * @param pluginUid (为null时, 则获取全部有消息的插件的通用消息)
     */
    private void requestPluginMessage(String pluginUid, PluginInfo commPluginInfo) {

        AnydoorInfo anydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();

        // With no PluginInfo nothing is sent and no event is posted, so callers get no callback of
        // any kind.
        if (commPluginInfo != null) {
            String businessReqUrl = commPluginInfo.messageUrl;
            HFLogger.i(TAG, "messageUrl=" + businessReqUrl);
            String networkType3 = CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext());
            // If the network type is "INVALID", the plugin has no messageUrl, or the stored config
            // is incomplete, the method returns silently, again with no event.
            if (!"INVALID".equals(networkType3)
                    && !TextUtils.isEmpty(businessReqUrl)
                    && AnydoorDbHelper.InitialConfigTable.isInfoComplete(anydoorInfo)) {
                final HFRequestParam param =
                        AnydoorDbHelper.InitialConfigTable.buildRequestParam(anydoorInfo);
                // pluginList is sent as a JSON array string, and ssoTicket is sent as "" when
                // there is no login info.
                String pluginList = buildPluginListJson(pluginUid);
                param.addParams("pluginList", pluginList);

                //一账通登录信息 ticket
                LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
                String ticket = "";
                if (loginInfo != null) {
                    ticket = loginInfo.mamcSsoTicket;
                }
                param.addParams("ssoTicket", ticket);
                param.addParams("dataVersion", anydoorInfo.dataVersion);

                HFLogger.i("redMsg", "请求通用消息-->" + businessReqUrl);
                // The log only shows whether a ticket exists and masks its value.
                HFLogger.i("redMsg", "请求通用消息-->" + "ticket=" + (TextUtils.isEmpty(ticket) ? "" : "***"));

                // A final copy is needed so the anonymous callback can capture the uid.
                final String pluginId = pluginUid;
                HttpClient2.getInstance().sendRequest(businessReqUrl, param, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error, String msg) {
                        HFLogger.i(TAG, "通知积分消息请求失败-->" + pluginId);
                        EventBus.getDefault().post(new BusEvent(1, pluginId));
                        isRequesting = false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        HFLogger.i("redMsg", "通用消息请求成功-->" + result);
                        lastRequestTime = System.currentTimeMillis();
                        PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(),
                                "commonBusinessReqTime", lastRequestTime);

                        parseResponse(result);  //解析数据
                        notifyDataChanged(pluginId);
                        isRequesting = false;
                    }
                });
            }
        }
    }

    /**
     * refresh and refreshMessages both pass straight through to refreshPluginMessages.
     */
    public final void refresh(String pluginUid) {
        refreshPluginMessages(pluginUid);
    }

    public final void refreshMessages(String pluginUid) {
        refreshPluginMessages(pluginUid);
    }

    /** The plugin's page was opened: its message badge goes. */
    public final void removeMessage(String pluginUid) {
        // The event is posted only when an entry really existed, and it carries a null uid instead
        // of the plugin's.
        if (bizDataMap != null && bizDataMap.remove(pluginUid) != null) {
            EventBus.getDefault().post(new BusEvent(4, null));
        }
    }

    /**
     * Without a non-empty SSO ticket this does nothing. A null uid means every plugin id that
     * getPluginIdsWithMessage returns, with one request per id. A concrete uid means a single
     * request.
     */
    public final void refreshPluginMessages(String pluginUid) {
        String ticket = "";
        LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            ticket = loginInfo.mamcSsoTicket;
        }

        if(!TextUtils.isEmpty(ticket)) {
            PluginInfo commPluginInfo = null;

            if (pluginUid == null) {
                List<String> uidList = AnydoorDbHelper.InitialConfigTable.getPluginIdsWithMessage();
                // An empty id list sends no requests.
                if (uidList.size() > 0) {
                    for (String uid : uidList) {
                        PluginData commPlugins = PluginManager.getInstance().getSdkPluginData();
                        if (commPlugins != null) {
                            commPluginInfo = commPlugins.getPluginInfoById(uid);
                        }
                        requestPluginMessage(uid, commPluginInfo);
                    }
                }
            } else {
                PluginData commPlugins = PluginManager.getInstance().getSdkPluginData();
                if (commPlugins != null) {
                    commPluginInfo = commPlugins.getPluginInfoById(pluginUid);
                }
                requestPluginMessage(pluginUid, commPluginInfo);
            }
        }
    }


    /**
     * 请求服务器获取数据之后通知更新
     * @param pluginUid 获取有积分的插件id
     */
    private static void notifyDataChanged(String pluginUid) {
        // Posts code 4 with the uid, the same code removeMessage posts with a null uid.
        HFLogger.i(TAG, "通知数据变化D" + "notifyDataChanged==积分数据拿到之后更新积分" + pluginUid);
        EventBus.getDefault().post(new BusEvent(4, pluginUid));
    }

    /**
     * A null uid makes one array entry per plugin id from the database, while a concrete uid makes
     * a one-element array. refreshPluginMessages always passes a concrete uid, so its requests
     * carry one entry each.
     */
    private String buildPluginListJson(String pluginUid) {
        JSONArray pluginJsonArray = new JSONArray();
        LoginInfo loginInfo = ADLoginManager.getInstance().getLoginInfo();
        String ticket = "";
        if (loginInfo != null) {
            ticket = loginInfo.mamcSsoTicket;
        }

        if (pluginUid == null) {
            List<String> uidList = AnydoorDbHelper.InitialConfigTable.getPluginIdsWithMessage();
            for (String uid : uidList) {

                pluginJsonArray.put(buildPluginJson(ticket, uid));
            }
        } else {
            pluginJsonArray.put(buildPluginJson(ticket, pluginUid));
        }
        // The array is serialised to its JSON text form for the request parameter.
        return NBSJSONArrayInstrumentation.toString(pluginJsonArray);
    }

    private void refreshPluginMessagesInternal(String pluginUid) { // 暂未用
        PluginInfo commPluginInfo = null;
        if (pluginUid == null) {
            List<String> uidList = AnydoorDbHelper.InitialConfigTable.getPluginIdsWithMessage();
            if (uidList.size() > 0) {
                for (String uid : uidList) {
                    PluginData commPlugins = PluginManager.getInstance().getSdkPluginData();
                    if (commPlugins != null) {
                        commPluginInfo = commPlugins.getPluginInfoById(uid);
                    }
                    requestPluginMessage(uid, commPluginInfo);
                }
            }
        } else {
            PluginData commPlugins = PluginManager.getInstance().getSdkPluginData();
            if (commPlugins != null) {
                commPluginInfo = commPlugins.getPluginInfoById(pluginUid);
            }
            requestPluginMessage(pluginUid, commPluginInfo);
        }
    }

    /**
     * 解析通用消息返回值，放入全局变量进行存储
     */
    private void parseResponse(String message) {
        // An empty body, a parse IOException (logged and treated as no message), a top-level code
        // other than "0", or a null body list all leave the map untouched.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        CommonBusiMessage commonBusiMessage = null;
        try {
            commonBusiMessage = HFJson.parse(message, CommonBusiMessage.class);
        } catch (IOException e) {
            HFLogger.e(TAG, e);
        }
        if (commonBusiMessage == null || !"0".equals(commonBusiMessage.getCode())) {
            return;
        }

        List<CommonBussinsessInfo> bizList = commonBusiMessage.getBody();
        if (bizList == null) {
            return;
        }
        // Replaced by a copy, and only plugins named in this response are dropped before refilling,
        // so entries for other plugins stay.
        bizDataMap = (HashMap<String, BizData>)bizDataMap.clone();
        for (CommonBussinsessInfo info : bizList) {
            if (info != null) {
                bizDataMap.remove(info.getPluginUid());
            }
        }
        // Entries are re-added only when their own resultCode is "0". Example: the map holds {A,
        // B} and the body lists A with resultCode "1" and C with "0". The first loop leaves {B},
        // and this loop gives {B, C}, so A's old data is gone.
        for (CommonBussinsessInfo info : bizList) {
            if (info != null && "0".equals(info.getResultCode())) {
                bizDataMap.put(info.getPluginUid(), info.getBizData());
            }
        }
    }

    /**
     * Empties the current map in place and posts no event.
     */
    public final void clearAll() {
        if(bizDataMap != null){
            bizDataMap.clear();
        }
    }

    /**
     * 获得积分数据
     */
    public final BizData getBizData(String pluginUid){
        // Returns null for a null uid, and also when the uid has no entry.
        if (bizDataMap == null || pluginUid == null) {
            return null;
        } else {
            return bizDataMap.get(pluginUid);
        }
    }

    public final boolean hasMessage(String pluginUid) {
        if (bizDataMap != null && bizDataMap.size() >= 0 && !"".equals(pluginUid)) {
            return true;
        }

        return false;
    }
}
