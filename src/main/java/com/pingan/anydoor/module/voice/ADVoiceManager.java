/*
 * Drives a voice-recognition session for an H5 caller. openRecord refreshes the command pool and
 * speech SDK and registers a result listener. That listener parses the recognizer's XML, converts
 * it through MatchVoiceCommand and posts the text back as event 1001. openRecord then starts
 * recognition on a worker thread, or reports error 1003 when offline. MatchVoiceCommand holds the
 * JS callback that receives success and failure messages, and a main-looper handler arms a 60
 * second timeout that reports error 1007. clear() tears all of this down, while closeRecord only
 * stops recognition and the timeout.
 */
package com.pingan.anydoor.module.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.JsCallbackHelper;
import com.pingan.anydoor.common.utils.NativePluginOpenUtil;
import com.pingan.anydoor.hybrid.bridge.ADH5IfManager;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.voice.VoiceViewManager;

import java.util.Map;

/**
 * 对语音模块的管理
 * <p>
 * <pre>
 * init()和clear()是初始化、回收操作。{@link VoiceResultCallback}用来接收最终的转换结果。
 * {@link ADVoiceManager#openRecord(HFJsCallbackParam)}是java层的入口。
 * </pre>
 */

public class ADVoiceManager {

    private static final String TAG = "ADVoiceManager";

    private HFJsCallbackParam mRecordParam;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread schedules
     * it.
     */
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            MatchVoiceCommand.getInstance().postError("1007", JarResources.getResources().getString(R.string.rym_voice_no_network));
            HFLogger.d("record", "转译超时");
        }
    };

    private ADVoiceManager() {

    }

    /**
     * Get instance.
     *
     * @return the instance.
     */
    public static ADVoiceManager getInstance() {

        return VoiceManagerHolder.instance;
    }

    /**
     * 资源回收
     * 在这里取消所有的请求和异步任务，以及相关界面
     */
    public void clear() {

        // Ordered so nothing fires during teardown: the timeout and any queued MatchVoiceCommand
        // messages are dropped before the callback and cached results are cleared.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        MatchVoiceCommand.getInstance().cancelPending();
        MatchVoiceCommand.getInstance().setCallback(null);
        MatchVoiceCommand.getInstance().clear();
        VoiceViewManager.getInstance().clear();
        NativePluginOpenUtil.reset();

    }

    /**
     * 关闭语音识别
     *
     * @param param 回调参数
     */
    public void closeRecord(HFJsCallbackParam param) {

        // param is not used; only the timeout and the current understanding are stopped, and the
        // JS callback stays set.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        VoiceUnderstanderManager.getInstance().abortUnderstanding();
    }

    /**
     * 初始化模块
     * <p>自动配置模块需要的基本信息</p>
     */
    public void init() {

        // 构造声音指令池
        VoiceCommandManager.getInstance().fetchVoiceCommands();

        // 初始化语音SDK
        VoiceUnderstanderManager.getInstance();
        VoiceUnderstanderManager.initSpeechUtility();

    }

    /**
     * 语音触发模式打开一个插件
     * @param pluginInfo 插件信息
     */
    public void openPlugin(PluginInfo pluginInfo) {

        String loginFlag = "";

        if (pluginInfo != null) {

            // A null plugin or a null needLogin flag falls through to openPluginUrl, which then
            // receives the same, possibly null, pluginInfo.
            loginFlag = pluginInfo.needLogin == null ? "" : pluginInfo.needLogin;
        }

        if (loginFlag.equals("Y")) {
            // 要登录
            PluginManager2.getInstance().openPluginWithLogin(pluginInfo);

            EventBus.getDefault().post(new BusEvent(49, null));
        } else {

            PluginManager2.getInstance().openPluginUrl(pluginInfo);
        }
    }

    /**
     * 打开语音识别
     * @param param 回调参数
     */
    public void openRecord(HFJsCallbackParam param) {

        mRecordParam = param;

        // Runs the full init on every open, so the command pool is fetched again for each session.
        init();

        // 为所有的语音控制注册监听函数，传入h5的回调
        VoiceUnderstanderManager.getInstance().setResultListener(new VoiceResultCallback() {
            // Kept on the listener object across results; if parsing throws, the text from the
            // previous result is posted again.
            String resultText;
            @Override
            public void onResult(String result) {

                HFLogger.d("record", "回调H5方法");
                HFLogger.d("record", "result:" + result);

                try {
                    Map<String, String> resultMap = VoiceUnderstanderManager.getInstance().parseResultXml(result);
                    HFLogger.d("recod", "map:" + resultMap.size());
                    resultText = MatchVoiceCommand.getInstance().convertResult(resultMap);
                } catch (Exception e) {
                    HFLogger.e(TAG, e.toString());
                }
                HFLogger.d("record","mRecordParam是不是为空:" + (mRecordParam == null));
                // mRecordParam is the param of the latest openRecord call, so each result goes to
                // the newest caller.
                ADH5IfManager.postEventObject(mRecordParam, 1001, resultText);

                // The pending timeout is cancelled on a result; after 60 s (60000 ms) error 1007
                // is posted only if no text was converted, unless a new session or clear cancels it.
                mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                if (resultText == null) {
                    mTimeoutHandler.postDelayed(mTimeoutRunnable, 60000);
                }
            }
        });
        // Drops a timeout left from an earlier result before this session starts.
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        if (CommonUtils.isNetworkAvailable(PAAnydoor.getInstance().getContext())) {
            // 在工作线程中执行相关操作。
            new Thread() {
                @Override
                public void run() {

                    HFLogger.d("record", "语音转化为result");
                    // 开始理解声音.然后回调会触发上一个监听结构
                    VoiceUnderstanderManager.getInstance().startUnderstanding();
                }
            }.start();
        } else {
            // Offline, error 1003 is queued to MatchVoiceCommand's handler, which reads its
            // callback field only when the message is delivered.
            HFLogger.d("record","no access network");
            if (JarResources.getResources() != null) {
                // 没网络情况下的回调
                MatchVoiceCommand.getInstance().postError("1003", JarResources.getResources().getString(R.string.rym_voice_no_network));
            }

        }
        // 在这里保存了H5的回调，回调的具体数据在MatchVoiceCommand里面处理
        MatchVoiceCommand.getInstance().setCallback(new JsCallbackHelper(param));
    }

    /**
     * 打开声音的输入界面
     * @param activity 界面所在的activity
     * @param param 回调参数
     * @param topicText 主题ID
     * @param voiceModel 界面类型。
     */
    public void showVoiceView(Activity activity, HFJsCallbackParam param, String topicText, int voiceModel) {

        // Shows the input view first; the callback is then replaced for all later
        // MatchVoiceCommand results.
        VoiceViewManager.getInstance().show(activity, topicText, voiceModel);
        // 设置回调
        MatchVoiceCommand.getInstance().setCallback(new JsCallbackHelper(param));
    }

    /**
     * 单一例模式
     */
    static final class VoiceManagerHolder {

        /**
         * Created when VoiceManagerHolder is first initialised, on the first getInstance call.
         */
        private static final ADVoiceManager instance = new ADVoiceManager();
    }
}
