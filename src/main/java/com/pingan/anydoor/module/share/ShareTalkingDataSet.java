/*
 * Reports share-panel events to TalkingDataTracker: share to a target, copy, and cancel. Each send
 * builds a fresh map holding the plugin id set through setPluginUid, and the share event also adds
 * the target under "To". The map is passed with the module title and the event's text, all four of
 * which are loaded from JarResources in the constructor. Callers set the plugin uid before
 * sending; until then the Pluginid value is null.
 */
package com.pingan.anydoor.module.share;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.JarResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Anydoor 分享模块的TD上报代码
 */

public final class ShareTalkingDataSet {

    private static final String TAG = "ShareTalkingDataSet";

    /**
     * 插件ID键
     */
    private static final String PLUGIN_ID_KEY = "Pluginid";
    /**
     * 分享目标
     */
    private static final String TO_KEY = "To";

    private static ShareTalkingDataSet instance;

    private String moduleTitle;
    private String pluginUid;
    private String shareReqText;
    private String copyReqText;
    private String cancelReqText;

    private static String wxUserChannel = "WX_USER";
    private static String wxCircleChannel = "WX_CIRCLE";
    private static String weiboChannel = "WEIBO";
    private static String qqUserChannel = "QQ_USER";
    private static String qqZoneChannel = "QQ_ZONE";



    public ShareTalkingDataSet() {

        super();

        // Requires JarResources.getResources() to be available on first construction, since all
        // four labels are read once here and never reloaded.
        moduleTitle = JarResources.getResources().getString(R.string.talking_data_module_share);
        shareReqText = JarResources.getResources().getString(R.string.talking_data_req_share);
        copyReqText = JarResources.getResources().getString(R.string.talking_data_req_copy);
        cancelReqText = JarResources.getResources().getString(R.string.talking_data_req_cancel);
    }

    /**
     * Lazy instance without locking; the constructor is public, so other instances with their own
     * plugin uid can also exist.
     */
    public static ShareTalkingDataSet getInstance() {

        if (instance == null) {
            instance = new ShareTalkingDataSet();
        }

        return instance;
    }

    /**
     * 分享请求到目标 to
     * @param to 目标
     */
    public final void sendShareReq2(String to) {

        HFLogger.d(TAG, "sendShareReq(). to " + to);

        Map<String, String> data = new HashMap<>();
        // pluginUid is read at send time, so a later setPluginUid changes the id only on the
        // events that follow it.
        data.put(PLUGIN_ID_KEY, this.pluginUid);
        data.put(TO_KEY, to);

        TalkingDataTracker.setTalkingData(moduleTitle, shareReqText, data);
    }

    /**
     * 向TD上报复制事件
     */
    public final void sendCopyReq2() {

        HFLogger.d(TAG, "sendCopyReq().");

        Map<String, String> data = new HashMap<>();
        data.put(PLUGIN_ID_KEY, this.pluginUid);
        TalkingDataTracker.setTalkingData(moduleTitle, copyReqText, data);
    }

    /**
     * 向TD上报取消事件
     */
    public final void sendCancelReq2() {

        HFLogger.d(TAG, "sendCancelReq().");

        Map<String, String> data = new HashMap<>();
        data.put(PLUGIN_ID_KEY, this.pluginUid);
        TalkingDataTracker.setTalkingData(moduleTitle, cancelReqText, data);
    }

    /**
     * Set plugin uid.
     *
     * @param pluginUid the pluginUid.
     */
    public final void setPluginUid(String pluginUid) {

        // Kept until replaced; shared by all three send methods.
        this.pluginUid = pluginUid;
    }
}
