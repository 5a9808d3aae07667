/*
 * Drives the operate magnet tile: requestOperateMagnet finds the first SDK plugin flagged as an
 * operate magnet, fetches its config, stores the start and end times in preferences and passes the
 * resource base URL to requestManifest. ManifestCallback then parses the manifest and, when
 * needed, starts an OperateZipThread that downloads and extracts the package. Outcomes go out on
 * the EventBus: notifyOperateState posts event 65 or 3 depending on pluginReady, and resetOperate
 * deletes the extracted directory and posts event 65. The singleton's context and resourceBaseUrl
 * are shared by these steps and must be set, in that order, before the download thread runs.
 */
package com.pingan.anydoor.module.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.OperateZipUtil;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.plugin.model.CenterPluginConstants;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理类
 */

public final class PluginFileUtils {
    private static final String TAG = "OperatePluginManager";

    /**
     * Starts false, so notifyOperateState posts event 3 until markPluginReady(true) is called.
     */
    boolean pluginReady = false;

    private String operateVersion = "";

    /**
     * Saved on each requestOperateMagnet call; ManifestCallback and OperateZipThread read it
     * later, and the thread does nothing while it is null.
     */
    Context context;

    public static boolean operateEnabled = false;

    /**
     * Reset to the config's resourceBaseURL by requestManifest, then extended with the manifest
     * version by ManifestCallback; the download thread reads it when it runs.
     */
    String resourceBaseUrl = "";

    /**
     * 设置Operate版本号
     */
    private void setOperateVersion(final String version) {
        operateVersion = version;
    }

    /**
     * Parses a time in the form yyyy-MM-dd HH:mm:ss in the device's default time zone and returns
     * epoch milliseconds; a string that does not match yields 0, and that 0 is what gets stored in
     * preferences.
     */
    private static long parseTime(final String time) {
        // 注意：SimpleDateFormat构造函数的样式与time的样式必须相符
        long curTime = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            // 必须捕获异常
            final Date date = dateFormat.parse(time);
            curTime = date.getTime();
        } catch (final ParseException px) {
            HFLogger.i(TAG, "e" + px.toString());
        }
        return curTime;
    }

    /**
     * 单例类
     */
    private static final class SingletonHolder {
        /**
         * The holder class is only loaded on the first getInstance call, so the instance is
         * created lazily and JVM class initialization makes that creation happen once.
         */
        private static final PluginFileUtils instance = new PluginFileUtils();
    }

    /**
     * 获取实例
     */
    public final static PluginFileUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取Operate版本号
     */
    private String getOperateVersion() {
        return operateVersion;
    }

    /**
     * Treats the package as extracted when index.html exists inside the same directory that
     * checkOperateZip clears.
     */
    public static boolean isZipExtracted() {
        final String fileDir = PAAnydoor.getInstance().getContext()
                .getExternalFilesDir(null)
                + "/OutPutLoad/operateZip/index.html";
        final File file = new File(fileDir);
        return file.exists();
    }

    /**
     * 删除运营磁贴资源并发送事件65
     */
    void resetOperate() {
        // 此时删除 磁贴
        checkOperateZip();
        // Deletion runs synchronously on the calling thread, which may be an HTTP callback or the
        // download thread, before the event is posted.
        EventBus.getDefault().post(
                new BusEvent(65, null));
    }

    /**
     * Posts event 65 when markPluginReady last set pluginReady to true, otherwise event 3. Only
     * markPluginReady changes pluginReady.
     */
    void notifyOperateState() {
        if (pluginReady) {
            EventBus.getDefault().post(
                    new BusEvent(65, null));

        } else {
            EventBus.getDefault().post(
                    new BusEvent(3, null));
        }
    }

    /**
     * 请求运营磁贴
     */
    public final void requestOperateMagnet(final Context appContext) {
        // Stored before any request so the callbacks below and the download thread can use it.
        context = appContext;
        // 查找标记为运营磁贴的插件，并请求运营磁贴配置
        final List<PluginInfo> items = new ArrayList<PluginInfo>();
        // Null plugin data leaves the list empty, so nothing is requested and no event is posted.
        final PluginData mPluginData = PluginManager.getInstance()
                .getSdkPluginData();
        if (mPluginData != null) {
            items.addAll(mPluginData.getData());
        }
        // Only the first plugin marked Y is handled; the break below ends the loop even when the
        // network is invalid or the URL is missing, in which case no request is sent and no reset
        // happens.
        for (final PluginInfo pi : items) {
            if (pi != null && "Y".equals(pi.isOperationMagnet)) {
                final String url1 = ADConfigManager.getInstance().getConfigUrl(
                        "URL_OPERATE_MAGNET");
                if (!"INVALID".equals(CommonTools.getNetworkType3(PAAnydoor
                        .getInstance().getContext()))) {
                    if (url1 != null) {
                        HFLogger.i(TAG, "url1" + url1);
                        final HFRequestParam params = AnydoorDbHelper.InitialConfigTable
                                .buildRequestParam(PAAnydoor.getInstance()
                                        .getAnydoorInfo());
                        // Captured so the anonymous callback can call back into this singleton.
                        final PluginFileUtils utils = this;
                        HttpClient2.getInstance().sendRequest(url1, params,
                                new HttpCallback() {
                                    @Override
                                    public void onSuccess(final String strContent) {
                                        // Null and empty responses both reset the tile; the null
                                        // case is split out only to log its own message.
                                        if (strContent == null) {
                                            HFLogger.i(
                                                    TAG,
                                                    "request operatePlugin   H5  url is  null");
                                            utils.resetOperate();
                                        } else {
                                            HFLogger.i(TAG, "strContent"
                                                    + strContent);
                                            if (TextUtils
                                                    .isEmpty(strContent)) {
                                                utils.resetOperate();
                                                return;
                                            }
                                            try {
                                                final JSONObject json = NBSJSONObjectInstrumentation.init(
                                                        strContent);

                                                // getJSONObject and getString throw JSONException
                                                // for a missing body or key, handled by the catch
                                                // below.
                                                final JSONObject body = json
                                                        .getJSONObject("body");

                                                final String startTime_1 = body
                                                        .getString("startTime");
                                                final String endTime_1 = body
                                                        .getString("endTime");
                                                final String url = body
                                                        .getString("resourceBaseURL");


                                                if (startTime_1 == null
                                                        || endTime_1 == null
                                                        || url == null) {
                                                    utils.resetOperate();
                                                    PluginFileUtils
                                                            .checkOperateZip();
                                                    return;
                                                }
                                                // Each time string becomes epoch milliseconds, or 0
                                                // if malformed, and both are saved before the
                                                // manifest is fetched.
                                                final long startTimeLong = PluginFileUtils
                                                        .parseTime(startTime_1);
                                                final long endTimeLong = PluginFileUtils
                                                        .parseTime(endTime_1);

                                                PreferencesUtils.putLong(
                                                        appContext,
                                                        "startTime",
                                                        startTimeLong);
                                                PreferencesUtils
                                                        .putLong(appContext,
                                                                "endTime",
                                                                endTimeLong);
                                                // The resource base URL continues the chain; the
                                                // manifest is requested relative to it.
                                                utils
                                                        .requestManifest(url);

                                            } catch (final JSONException e) {
                                                HFLogger.i(TAG,
                                                        "解析异常" + "不显示"
                                                                + "运营磁贴"
                                                                + " JSONException="
                                                                + e.toString());
                                                utils.resetOperate();
                                            }

                                        }
                                    }

                                    // A transport failure resets the tile just like an unusable
                                    // response.
                                    @Override
                                    public void onFailure(
                                            final Throwable arg, final String strContent) {
                                        utils.resetOperate();
                                        HFLogger.i(TAG, "request plugin fail");
                                    }
                                });

                    }
                }
                break;
            }
        }

    }

    /**
     * Builds the manifest URL by appending OPERATE_MANIFAST, e.g. base a gives a/manifest.json,
     * and records the bare base in resourceBaseUrl so ManifestCallback can append the version.
     * When the network type is INVALID the base is still recorded but nothing is sent and no event
     * is posted.
     */
    private void requestManifest(final String operateManifastUrl) {
        // 在资源根地址后拼接manifest文件名
        final String url = operateManifastUrl
                + CenterPluginConstants.OPERATE_MANIFAST;
        HFLogger.i(TAG, "request magnetinfo = " + url);
        resourceBaseUrl = operateManifastUrl;
        if (!("INVALID".equals(CommonTools.getNetworkType3(PAAnydoor
                .getInstance().getContext())))) {
            HttpClient2.getInstance().sendRequest(url,
                    null,
                    new ManifestCallback(this));
        }

    }

    /**
     * Inner thread bound to the singleton: it reads context and resourceBaseUrl from the outer
     * instance when run starts, not when constructed.
     */
    public final class OperateZipThread extends Thread {
        private String version = "";
        private String md5 = "";

        public OperateZipThread(final String version, final String md5) {
            this.version = version;
            this.md5 = md5;
        }

        @Override
        public void run() {
            try {
                // If any input is empty or the context is null, the thread exits without posting
                // an event or resetting.
                if (context != null && !TextUtils.isEmpty(version)
                        && !TextUtils.isEmpty(resourceBaseUrl)
                        && !TextUtils.isEmpty(md5)) {
                    // A true download result reports the state, false deletes the partial
                    // resources; an exception thrown anywhere in the block resets as well.
                    if (OperateZipUtil.downloadOperateZip(context, version, resourceBaseUrl, md5)) {
                        notifyOperateState();
                    } else {
                        resetOperate();
                    }
                }
            } catch (final Exception e) {
                resetOperate();
                HFLogger.i(TAG, "zip is failed " + e.toString());
            }
            super.run();
        }
    }

    /**
     * Holds the most recently started download thread; assigning a new one does not stop an
     * earlier thread still running.
     */
    static Thread zipThread = null;


    /**
     * 检测运营磁贴资源目录，存在则删除
     */
    static void checkOperateZip() {

        // This directory is the parent of the index.html that isZipExtracted checks; only its
        // contents are deleted, through OperateZipUtil.
        final String fileDir = PAAnydoor.getInstance().getContext()
                .getExternalFilesDir(null)
                + "/OutPutLoad/operateZip/";
        final File file = new File(fileDir);
        HFLogger.i(TAG, "file.exists() = " + file.exists());
        if (file.exists()) {
            final boolean ss = OperateZipUtil.deleteDirContents(fileDir);
            HFLogger.i(TAG, "file.exists() =   is 是否删除成功 －－ " + ss);
        }
    }

    /**
     * Sets the flag read by notifyOperateState; it posts no event itself.
     */
    public void markPluginReady(final boolean ready) {
        pluginReady = ready;
    }
}
