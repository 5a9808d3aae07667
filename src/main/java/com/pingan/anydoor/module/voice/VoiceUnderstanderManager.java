/*
 * Drives one speech-understanding session at a time on the speech SDK and turns its callbacks into
 * UI updates, event-bus posts and error reports. initSpeechUtility configures the SDK from the
 * configured platform URL and has to run before startUnderstanding can create an understander. The
 * single listener built in the constructor moves the wave and loading views through recording, end
 * of speech and result, pulls the recognised text out of the nested JSON and passes it to the
 * callback set with setResultListener. SDK errors are mapped to this module's own codes and posted
 * through MatchVoiceCommand. parseResultXml is a separate static helper that flattens a result XML
 * document into a map.
 */
package com.pingan.anydoor.module.voice;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.UnderstanderResult;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.nativeui.voice.VoiceViewManager;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VoiceUnderstanderManager {

    private static final String TAG = "VoiceInsert";

    /**
     * Created lazily on the first start and then reused for every later session.
     */
    private SpeechUnderstander      speechUnderstander;
    /**
     * Has to be set before a result arrives, since onResult calls it without a null check.
     */
    private VoiceResultCallback     resultListener;

    private static volatile VoiceUnderstanderManager instance;
    /**
     * Built once and shared by every session, so all sessions report to the same UI and callback.
     */
    private final SpeechUnderstanderListener understanderListener;

    private static final class SingletonHolder {
        private static final VoiceUnderstanderManager instance = new VoiceUnderstanderManager();
    }

    public static VoiceUnderstanderManager getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * Any existing SDK utility is destroyed before a new one is created, so the URL from the
     * current config always takes effect. With an empty URL an error "1005" is posted and the SDK
     * is left untouched. The settings are passed as one comma-separated string of key=value pairs,
     * with server_url taken from the config.
     */
    public static void initSpeechUtility(){
    	String voiceUrl = ADConfigManager.getInstance().getConfigUrl("URL_VOICE_PLATEFORM");
        HFLogger.i((new StringBuilder()).append(TAG).append("hxqvoice").toString(), (new StringBuilder()).append("voiceUrl:").append(voiceUrl).toString());
        if (TextUtils.isEmpty(voiceUrl)) {
            MatchVoiceCommand.getInstance().postError("1005", "语音url为空");
            return;
        }
        SpeechUtility su = SpeechUtility.getUtility();
        if(su != null){
        	su.destroy();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("engine_mode=msc,");
        builder.append("server_url=");
        builder.append(voiceUrl);
        builder.append(",");
        builder.append("default_url=voice-core.example");
        builder.append(",");
        builder.append("default_ip=203.0.113.10");
        builder.append(",");
        builder.append("appid=YOUR_APP_ID");
        SpeechUtility.createUtility(PAAnydoor.getInstance().getContext(), builder.toString());
    }

    private VoiceUnderstanderManager() {
        understanderListener = new SpeechUnderstanderListener() {
            @Override
            public void onVolumeChanged(int i) {
                // Each volume level goes both to the wave view and onto the event bus.
                VoiceViewManager.getInstance().setWaveAmplitude(i);
                EventBus.getDefault().post(new BusEvent(150, i));
            }

            @Override
            public void onBeginOfSpeech() {
                HFLogger.i(TAG + "hxqvoice", "start record...");
                VoiceViewManager.getInstance().showWave();
            }

            @Override
            public void onEndOfSpeech() {
            	HFLogger.i(TAG + "hxqvoice", "end record...");
                VoiceViewManager.getInstance().hideWave();
                // Once speech ends the wave gives way to the loading view, and abortUnderstanding
                // ends the session.
                VoiceViewManager.getInstance().startLoading();
                HFLogger.d("record","自动结束");
                abortUnderstanding();
            }

            @Override
            public void onResult(UnderstanderResult understanderResult) {
                //获取听写结果
            	try{
            		// A null result with the resources present is reported as error "1002" using
            		// the localized service-exception text.
            		if(understanderResult == null && JarResources.getResources() != null){
            			String errorMsg = JarResources.getResources().getString(R.string.rym_voice_service_exception);
            			MatchVoiceCommand.getInstance().postError("1002", errorMsg);
            			return;
            		}
            		VoiceViewManager.getInstance().hideWave();
                    assert understanderResult != null;
                    // The result string is JSON whose "root" field holds a second JSON string, and
                    // its "result" field is the recognised text; a JSONException is only logged
                    // and the listener is not called.
                    JSONObject json = NBSJSONObjectInstrumentation.init(understanderResult.getResultString());
                    JSONObject root = NBSJSONObjectInstrumentation.init(json.getString("root"));
                    String text = root.getString("result");
                    HFLogger.i(TAG + "hxqvoice", "voice return result:" + text);
                    HFLogger.d("record","voice return result:" + text);
                    resultListener.onResult(text);
            	}catch (JSONException e) {
            		HFLogger.e(TAG + "hxqvoice", e);
            	}
            }
            
            @Override
            public void onError(SpeechError speechError) {
                //获取错误码描述
            	String errorMsgCode = null;
            	String errorMsg = "";
                // A null error does nothing; otherwise the wave is hidden and the session stopped
                // before the error is mapped.
                if(speechError != null){
                	MatchVoiceCommand voiceCommand = MatchVoiceCommand.getInstance();
                	VoiceViewManager.getInstance().hideWave();
                	abortUnderstanding();
                	// SDK code 10114 maps to "1007", 10118 to "1004" and 20006 to "1001"; any
                	// other code becomes "1002". Apart from 20006 the message is the SDK's own
                	// description.
                	switch (speechError.getErrorCode()) {
					case 10114:
						errorMsgCode = "1007";
						errorMsg = speechError.getErrorDescription();
						break;
					case 10118:
						errorMsgCode = "1004";
						errorMsg = speechError.getErrorDescription();
						break;
					case 20006:
						errorMsgCode = "1001";
						ApplicationInfo appInfo = null;
						PackageManager pm = null;
						// For 20006 the message is the host app's label, and it stays empty if
						// there is no context.
						if(PAAnydoor.getInstance().getContext() != null){
							appInfo = PAAnydoor.getInstance().getContext().getApplicationInfo();
							pm = PAAnydoor.getInstance().getContext().getPackageManager();
						}
						if(appInfo != null){
							errorMsg = (String)appInfo.loadLabel(pm);
						}
						break;
					default:
						errorMsgCode = "1002";
						errorMsg = speechError.getErrorDescription();
						break;
					}
					voiceCommand.postError(errorMsgCode, errorMsg);
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

        };
    }

    /**
     * Creates the understander on the first call, or cancels a session still running, then sets
     * the language, params and vad_bos values again before every start.
     */
    public void startUnderstanding() {
        if (speechUnderstander == null) {
            speechUnderstander =
                        SpeechUnderstander.createUnderstander(PAAnydoor.getInstance().getContext(), null);
        }else if (speechUnderstander.isUnderstanding()) {
            //取消上次会话
            speechUnderstander.cancel();
        }
        if (speechUnderstander != null) {
            //设置参数
            speechUnderstander.setParameter("language", "zh_cn");
            speechUnderstander.setParameter("params", "ent=sms16k");

            speechUnderstander.setParameter("vad_bos", "5000");
            speechUnderstander.startUnderstanding(understanderListener);
        }
    }

    public void setResultListener(VoiceResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Does nothing before the first start; otherwise it stops recording and switches the view from
     * wave to loading while the result is awaited.
     */
    public void stopListening() {
        if (speechUnderstander != null) {
            speechUnderstander.stopUnderstanding();
            VoiceViewManager.getInstance().hideWave();
            VoiceViewManager.getInstance().startLoading();
        }
    }
    
    /**
     * Posts a bus event with an empty callback parameter before stopping the session, and is
     * called from both the end-of-speech and error callbacks.
     */
    public void abortUnderstanding(){
    	EventBus.getDefault().post(new BusEvent(120, new HFJsCallbackParam(null, null)));
    	speechUnderstander.stopUnderstanding();
    }

    /**
     * Cancels only a session that is still running, then calls the register callback held by
     * PAAnydoorVoice if one is set.
     */
    private void cancelAndNotifyRegister() {
        if (speechUnderstander != null && speechUnderstander.isUnderstanding()) {
        	speechUnderstander.cancel();
        }
        VoiceRegisterCallback callback = PAAnydoorVoice.getInstance().getVoiceRegisterCallback();
        if (callback != null) {
            callback.voiceRegister();
        }
    }

    /**
     * Runs the same create-or-cancel steps and parameters as startUnderstanding.
     */
    private void restartUnderstanding() {
        if (speechUnderstander == null) {
            speechUnderstander =
                        SpeechUnderstander.createUnderstander(PAAnydoor.getInstance().getContext(), null);
        }else if (speechUnderstander.isUnderstanding()) {
            //取消上次会话
            speechUnderstander.cancel();
        }
        if (speechUnderstander != null) {
            //设置参数
            speechUnderstander.setParameter("language", "zh_cn");
            speechUnderstander.setParameter("params", "ent=sms16k");
            speechUnderstander.setParameter("vad_bos", "5000");
            speechUnderstander.startUnderstanding(understanderListener);
        }
    }

    /**
     * rawtext:用户说的话
     * focus:关键字
     * focus以rym开头时，去掉前四个字符后对应的标签内容，以及以param开头的标签内容，也放入结果
     * */
    public static Map<String, String> parseResultXml(String xml) throws Exception {
        // Stays null for a null or empty input, so callers get null rather than an empty map.
        Map<String, String> data = null;

        if (!TextUtils.isEmpty(xml)) {
            String temp = "";
            data = new HashMap<String, String>();
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xml));
            for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event =
                    pullParser.next()) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if ("rawtext".equals(pullParser.getName())) {
                            data.put("rawtext", pullParser.nextText());
                        } else if ("focus".equals(pullParser.getName())) {
                            temp = pullParser.nextText();
                            data.put("focus", temp);
                        } 
                        else if (!TextUtils.isEmpty(temp)) {
                        	String focusSub = temp;
                        	// For a focus such as "rym_phone", focusSub is "phone", so the text of
                        	// a later phone tag is stored under "phone". A focus shorter than four
                        	// characters is used whole.
                        	if(focusSub.length() >= 4){
                        		focusSub = temp.substring(4);
                        	}
                            if (temp.startsWith("rym") && focusSub.equals(pullParser.getName())) {
                                data.put(focusSub, pullParser.nextText());
                            }
                            // Any tag whose name starts with "param" is stored under its own name,
                            // whether or not the focus starts with rym.
                            if (!TextUtils.isEmpty(pullParser.getName())
                                    && pullParser.getName().startsWith("param")) {
                                data.put(pullParser.getName(), pullParser.nextText());
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    default:
                }
            }
        }

        return data;
    }
}
