/*
 * Serves H5 calls for the voice feature. getParamsData returns the parameter value currently held
 * by MatchVoiceCommand. openNewPlugin selects a parameter there, then looks up and opens a plugin
 * through ADVoiceManager. showKeyAndRecord forwards the callback param on the EventBus with code
 * 53. record posts code 110 and then starts or stops recording through ADVoiceManager.
 */
package com.pingan.anydoor.hybrid.bridge;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.module.voice.ADVoiceManager;
import com.pingan.anydoor.module.voice.MatchVoiceCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class ADH5IfVoice {

    private static final String TAG = "ADH5IfVoice";

    /**
     * jsonStr is not read. The value, possibly null, is posted as the 1001 payload.
     */
    public static void getParamsData(HFJsCallbackParam param,String jsonStr) {
        if (param == null) return;
        String currentOpenParamValue = null;
        String object = MatchVoiceCommand.getInstance().getParamValue();
        if (object != null) {
            currentOpenParamValue = object.toString();
        }

        HFLogger.i("ADH5IfVoicehxqvoice", "h5 call getparamsData currentParam:"+currentOpenParamValue);
        ADH5IfManager.postEventObject(param, 1001, currentOpenParamValue);
    }

    public static void openNewPlugin(HFJsCallbackParam param,String jsonStr){
        try {
            HFLogger.i("ADH5IfVoicehxqvoice", "h5 call openPlugin jsonStr:"+jsonStr);
            JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
            String ownerPluginId = object.getString("ownerPluginId");
            String paramID = object.getString("paramId");

            // The parameter is selected before the plugin lookup, so it stays selected even when
            // no plugin is found.
            MatchVoiceCommand.getInstance().selectParam(paramID);
            //这里检测打开的 插件是否存在
            PluginInfo pluginInfo = null;
            // Lookup order is the SDK plugin list first, then queryPluginByUid as a fallback; the
            // page gets 1002 only when both miss.
            PluginData pluginData = PluginManager.getInstance().getSdkPluginData();
            if(pluginData != null){
                pluginInfo = pluginData.getPluginInfoById(ownerPluginId);
            }
            if(pluginInfo == null){
                pluginInfo = PluginManager.getInstance().queryPluginByUid(ownerPluginId);
            }

            if(pluginInfo == null){
                ADH5IfManager.postEventJson(param, 1002, "{\"fail\":\"plugin is not exist\"}");
            }else {

                ADVoiceManager.getInstance().openPlugin(pluginInfo);
                ADH5IfManager.postEventJson(param, 1001, "{\"success\":\"plugin is exist\"}");
            }
        } catch (Exception e) {
            HFLogger.e("ADH5IfVoicehxqvoice", e.toString());
            ADH5IfManager.postEventJson(param, 1002, "{\"fail\":\"exception\"}");
        }
    }

    /**
     * jsonStr is not read. Nothing is posted back to the page from here, and failures are only
     * logged.
     */
    public static void showKeyAndRecord(HFJsCallbackParam param,String jsonStr){

        try{
            HFLogger.i("ADH5IfVoicehxqvoice", "h5 call showKeyAndRecord");
            //showKeyAndRecord 传递param
            EventBus.getDefault().post(new BusEvent(53, param));
        }catch (Exception e){
            HFLogger.e("ADH5IfVoicehxqvoice", e.toString());
        }
    }

    /**
     * 打开与关闭hybridJs录音接口
     */
    public static void record(HFJsCallbackParam param, String jsonStr) {
        try {
            JSONObject jb = NBSJSONObjectInstrumentation.init(jsonStr);
            // Only "start" and "stop" act, and other values do nothing. This method never replies
            // to the page directly, and a parse error is only logged.
            String status = jb.getString("status");
            if (status == null) {
                HFLogger.d("record", "status是null");
            } else {
                if ("start".equals(status)) {
                    // Event 110 is posted before openRecord is called.
                    EventBus.getDefault().post(new BusEvent(110, param));
                    HFLogger.d("record", "打开录音");
                    //调SDKvoiceManager接口
                    ADVoiceManager.getInstance().openRecord(param);
                } else if ("stop".equals(status)) {
                    HFLogger.d("record", "隐藏录音界面");

                    HFLogger.d("record", "关闭录音");
                    //调SDKvoiceManager接口
                    ADVoiceManager.getInstance().closeRecord(param);



                }
            }
        } catch (JSONException e) {
            HFLogger.d("record", "json解析异常");
        }

    }

}
