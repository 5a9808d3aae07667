/*
 * Turns parsed speech-recognition results into JSON messages for an H5 callback. convertResult
 * reads the recognizer's map and looks up a voice command from the "focus" value. On a match it
 * builds a JSON description with the command's URL data; when no focus is given it builds a plain
 * voiceInput message instead. Success and error JSON are posted to mHandler, which quotes them as
 * a JS argument, calls the current JsCallbackHelper and stops the voice view's loading. Parameter
 * entries are kept in resultMap under a generated paramId so selectParam can later load them into
 * paramValue; cancelPending and clear drop queued messages and cached state.
 */
package com.pingan.anydoor.module.voice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonUtils;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.JsCallbackHelper;
import com.pingan.anydoor.module.voice.model.VoiceCommandMapperInfo;
import com.pingan.anydoor.nativeui.voice.VoiceViewManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MatchVoiceCommand implements VoiceResultCallback {

    /**
     * 匹配成功
     */
    private static final int SUCCESS = 0;

    /**
     * 匹配失败
     */
    private static final int FAIL = 1;

    private static MatchVoiceCommand instance;

    private static final String TAG = "MatchVoiceCommand";

    private JsCallbackHelper getCallback() {

        return callback;
    }

    /**
     * Cache mapping each generated paramId to its parameter JSON, created on the first non-empty
     * convertResult call; shadowed by the parameter of the same name inside convertResult.
     */
    private Map<String, String> resultMap = null;

    private JsCallbackHelper callback;

    /**
     * Set only by selectParam and reset by clear.
     */
    private String paramValue = null;

    private MatchVoiceCommand() {

        super();

    }

    /**
     * Get instance. 指令单一实例模式
     *
     * @return the instance.
     */
    public static MatchVoiceCommand getInstance() {

        return MatchVoiceCommandHolder.instance;
    }

    /**
     * Sets callback.
     *
     * @param callback the callback.
     */
    public final void setCallback(JsCallbackHelper callback) {

        this.callback = callback;
    }

    /**
     * Entry point when this object is the recognizer's listener (see startListening); any parsing
     * or conversion exception becomes error 1005 if resources are available.
     */
    @Override
    public final void onResult(String result) {
        // 接下来进行命令的匹配
        HFLogger.i(TAG + "hxqvoice", "voice recognize finish:" + result);

        try {
            // 解析识别结果，然后和现有命令进行匹配。
            Map<String, String> resultMap = VoiceUnderstanderManager.getInstance().parseResultXml(result);

            convertResult(resultMap);
        } catch (Exception e) {

            HFLogger.e(TAG + "hxqvoice", e);

            if (JarResources.getResources() != null) {
                // 说明插件出问题了。
                postError("1005", JarResources.getResources().getString(R.string.rym_voice_anydoor_exception));
            }
        }
    }

    /**
     * 根据 key 选取参数值
     *
     * @param key key
     */
    public final void selectParam(String key) {

        // A missing key sets paramValue to null; an empty or absent cache leaves the previous
        // value in place.
        if (resultMap != null && resultMap.size() > 0) {
            paramValue = resultMap.get(key);
        }
    }

    /**
     * 将识别结果转换为JSON字符串
     * 字段：type、key、word、url、urlType、ownerPluginId，匹配到命令时另有paramId
     *
     * @param resultMap map数据
     * @return json结果data
     */
    public final String convertResult(Map<String, String> resultMap) {

        // 最终的JSON 返回处理
        String param = null;

        // Null or empty input returns null without posting anything.
        if (resultMap != null && resultMap.size() > 0) {

            if (this.resultMap == null) {
                this.resultMap = new HashMap<>();
            }
            HFLogger.i(TAG + "hxqvoice", "voice recognize result convert to:" + resultMap.toString());

            String operator = resultMap.get("focus");
            HFLogger.i(TAG + "hxqvoice", "operator:" + operator);

            if (!TextUtils.isEmpty(operator)) {

                // 得到命中的key，查询出对应的URL和其他属性信息
                String key = "";
                // The command key is the focus value minus its first four characters, e.g.
                // "abcdmusic" gives "music" and a four-character value gives ""; shorter values
                // keep the empty key.
                if (operator.length() >= 4) {
                    key = operator.substring(4);
                }

                // 匹配命令
                VoiceCommandMapperInfo info = VoiceCommandManager.getInstance().findCommandByKey(key);

                // An unknown key posts nothing and returns null, so ADVoiceManager's listener arms
                // its timeout.
                if (info != null) {

                    JSONObject jsonMsg = new JSONObject();
                    JSONObject paramJsonObj = new JSONObject();

                    try {
                        jsonMsg.put("type", "voiceInput");
                        // The spoken value is read from the result map under the command key
                        // itself, not under "focus".
                        jsonMsg.put("key", resultMap.get(key));
                        jsonMsg.put("word", resultMap.get("rawtext"));
                        jsonMsg.put("url", info.url);
                        jsonMsg.put("urlType", info.type);
                        jsonMsg.put("ownerPluginId", info.ownerPluginId);

                        // Every param-prefixed entry is added to paramJsonObj, and the cumulative
                        // object is stored under the current millisecond time, overwriting paramId
                        // each time. For example, entries param1 and param2 leave paramId pointing
                        // at JSON holding both. Two entries in the same millisecond share one key,
                        // and the later, fuller JSON replaces the earlier.
                        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                            // 以 param 开头的参数字段
                            if (entry.getKey() != null && entry.getKey().startsWith("param")) {
                                paramJsonObj.put(entry.getKey(), entry.getValue());
                                String value = !(paramJsonObj instanceof JSONObject) ? paramJsonObj.toString() : NBSJSONObjectInstrumentation.toString(paramJsonObj);
                                String paramKey = new Date().getTime() + "";
                                if (this.resultMap != null) {
                                    this.resultMap.put(paramKey, value);
                                }
                                jsonMsg.put("paramId", paramKey);
                            }
                        }

                        // Matched messages always carry paramId, which is empty when there are no
                        // param entries.
                        if (!jsonMsg.has("paramId")) {
                            jsonMsg.put("paramId", "");
                        }
                    } catch (JSONException e) {

                        HFLogger.e(TAG + "hxqvoice", e);
                    }

                    // 包转化为String字段
                    param = !(jsonMsg instanceof JSONObject) ? jsonMsg.toString() : NBSJSONObjectInstrumentation.toString(jsonMsg);

                    HFLogger.i(TAG + "hxqvoice", "json:" + param);

                    // Queued rather than called directly: the callback runs when mHandler
                    // processes the message.
                    Message.obtain(mHandler, SUCCESS, param).sendToTarget();

                }
            } else {
                // 在没有找到operator的时候
                postResult(resultMap.get("rawtext"), "voiceInput");
                // 转换为字符串哈
                try {
                    JSONObject jsonMsg = new JSONObject();
                    jsonMsg.put("type", "voiceInput");
                    jsonMsg.put("key", "");
                    jsonMsg.put("word", resultMap.get("rawtext"));
                    jsonMsg.put("url", "");
                    jsonMsg.put("urlType", "");
                    jsonMsg.put("ownerPluginId", "");

                    // 包转化为String字段
                    param = !(jsonMsg instanceof JSONObject) ? jsonMsg.toString() : NBSJSONObjectInstrumentation.toString(jsonMsg);

                } catch (JSONException e) {
                    HFLogger.e("MatchVoiceCommand", e.toString());
                }

            }
        }

        // 没有找到，啥也不做

        return param;
    }

    /**
     * 数据清理
     */
    public final void clear() {

        // Nulls the callback so that messages still queued are handled without notifying anyone.
        this.callback = null;
        this.resultMap = null;
        this.paramValue = null;
    }

    /**
     * Get param value string.
     *
     * @return the string.
     */
    public final String getParamValue() {

        return paramValue;
    }

    /**
     * 开始语音识别
     */
    public final void startListening() {

        // Registers this object as the result listener, replacing any listener set by
        // ADVoiceManager.openRecord.
        if (CommonUtils.isNetworkAvailable(PAAnydoor.getInstance().getContext())) {
            VoiceUnderstanderManager.getInstance().setResultListener(this);
            // 在工作线程中执行相关操作。
            new Thread(TAG) {

                @Override
                public void run() {
                    // 开始理解声音.然后回调会触发上一个监听结构
                    VoiceUnderstanderManager.getInstance().startUnderstanding();
                }
            }.start();

        } else {
            HFLogger.i("MatchVoiceCommandhxqvoice", "no access network");

            // Offline, recognition never starts and error 1003 is queued instead.
            if (JarResources.getResources() != null) {
                // 没网络情况下的回调
                postError("1003", JarResources.getResources().getString(R.string.rym_voice_no_network));
            }
        }
    }

    /**
     * 取消当前识别
     */
    public final void cancelPending() {

        // Clearing the cache invalidates paramIds already handed out; removing all messages stops
        // queued success or error posts from reaching the callback.
        if (resultMap != null && resultMap.size() > 0) {
            resultMap.clear();
        }
        if (mHandler != null) {

            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that first
     * loads MatchVoiceCommandHolder.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case SUCCESS:
                        String json = (String) msg.obj;
                        HFLogger.i(TAG + "hxqvoice", "voice success:" + json);
                        // Wraps the escaped JSON as a quoted JS argument, e.g. the text it's
                        // becomes ('it\'s'); callback is read here, at delivery time.
                        String param = "('" + escapeJsString(json) + "')";
                        if (callback != null) {
                            callback.success(param);
                        }

                        // 停止加载界面
                        VoiceViewManager.getInstance().stopLoading();

                        break;
                    case FAIL:
                        String errorJson = (String) msg.obj;
                        HFLogger.i(TAG + "hxqvoice", "voice fail:" + errorJson);

                        param = "('" + escapeJsString(errorJson) + "')";
                        if (callback != null) {
                            callback.fail(param);
                        }

                        // 停止加载界面
                        VoiceViewManager.getInstance().stopLoading();

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 将文本转义为单引号JS字符串字面量的内容
     *
     * @param value 原始文本
     * @return 转义后的文本
     */
    private static String escapeJsString(String value) {

        // Null passes through, and the handler's concatenation then turns it into ('null').
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case 0x2028:
                case 0x2029:
                    sb.append("\\u").append(Integer.toHexString(c));
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Post error.
     *
     * @param code the code.
     * @param msg  the msg.
     */
    public void postError(String code, String msg) {

        // code  返回码 string Y 错误码
        // message 错误信息 string Y 错误描述
        JSONObject jsonMsg = new JSONObject();
        // A JSONException leaves a partial object, which is still posted as the failure.
        try {
            jsonMsg.put("code", code);
            jsonMsg.put("message", msg);
        } catch (JSONException e) {

            HFLogger.e(TAG + "hxqvoice", e);
        }

        // 识别失败
        Message.obtain(mHandler, FAIL, !(jsonMsg instanceof JSONObject) ? jsonMsg.toString() : NBSJSONObjectInstrumentation.toString(jsonMsg)).sendToTarget();
    }

    /**
     * Post result.
     *
     * @param word the word.
     * @param type the type.
     */
    public void postResult(String word, String type) {
        // 转换为字符串哈
        JSONObject jsonMsg = new JSONObject();
        // Builds the same field set as an unmatched convertResult, minus paramId, and always
        // reports it as success.
        try {
            jsonMsg.put("type", type);
            jsonMsg.put("key", "");
            jsonMsg.put("word", word);
            jsonMsg.put("url", "");
            jsonMsg.put("urlType", "");
            jsonMsg.put("ownerPluginId", "");

        } catch (JSONException e) {
            HFLogger.e("MatchVoiceCommand", e);
        }

        // 包转化为String字段
        String param = !(jsonMsg instanceof JSONObject) ? jsonMsg.toString() : NBSJSONObjectInstrumentation.toString(jsonMsg);

        // 说明是通用词不匹配
        Message.obtain(mHandler, SUCCESS, param).sendToTarget();
    }

    /**
     * Matchvoicecommand holder.
     */
    static final class MatchVoiceCommandHolder {

        /**
         * Created on the first getInstance call, which also creates mHandler on that thread.
         */
        private static final MatchVoiceCommand instance = new MatchVoiceCommand();
    }

}
