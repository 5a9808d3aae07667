/*
 * Runs one video-conference session on top of a single provider. The constructor wires orientation
 * tracking, media control and the message handler to that provider. startSession initializes the
 * provider and sets up the call URLs and audio. attachView connects a rendering view, and makeCall
 * joins a room whose identifiers cancelCall later uses to leave and release it. startSession must
 * run before makeCall, because the call URLs stay empty until then. A separate static method
 * queries agent states over HTTP and keeps trying to set the client's base URL until that succeeds
 * once.
 */
package com.garrira.android.lutv;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrira.android.DebugConfig;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.user.LoginMode;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.router.AgentStateClient;
import com.mibevo.CallBack.MyRequestToolCallback;
import com.mibevo.CallBack.YXProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ConferenceController {
    private AudioManager audioManager;
    private MediaControl mediaControl;
    private CallUrls urls = new CallUrls();
    /**
     * Static, so it is shared by all instances; it turns true only when setting the base URL
     * succeeds.
     */
    private static boolean initialized = false;
    /**
     * True once a make-call reply starts being parsed; it decides whether cancelCall sends a
     * release request.
     */
    private boolean callActive;
    private CallInfo callInfo = new CallInfo();
    private OrientationTracker orientationTracker;
    private LuTVMessageHandler messageHandler;

    private YXProvider provider = new YXProvider();

    public ConferenceController(Activity activity){
        orientationTracker = new OrientationTracker(activity, provider);
        mediaControl = new MediaControl(provider);
        messageHandler = new LuTVMessageHandler(activity, provider);
        provider.setHandler(messageHandler);
    }

    public void startSession(Activity activity){
        provider.initialize(getClientInfo(activity),activity);
        configureUrls();
        maxSpeakerVolume();
        configureAudio(activity);
    }

    private void configureAudio(Activity activity) {
        //初始化音频相关
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The hardware volume keys then adjust the voice-call stream while this activity is in
        // front.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        //设置为默认
        if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
            // In normal mode, the voice-call stream is raised to its maximum and sound goes to the
            // speakerphone. Any other mode is switched to in-call mode, with the speakerphone off
            // and the microphone unmuted.
            int voiceCount = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCount, 0);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMicrophoneMute(false);
        }
    }

    public static AgentStatusListModel fetchAgentStatus(Context context, String serviceType, String businessCode, ArrayList<String> groups, ArrayList<String> agentStates){
        // A failed setBaseUrl leaves the flag false, so the next call tries again.
        if (!initialized) {
            String baseUrl = "";
            // A developer host from shared preferences replaces the default server only when the
            // developer config is loaded and the value is non-empty. Port 8080 is appended either
            // way.
            if (DebugConfig.devConfigLoaded && !StringUtils.isEmpty((CharSequence) SharedPrefsHelper.getInstance().getString2("garrira_consultant_host"))) {
                String host = SharedPrefsHelper.getInstance().getString2("garrira_consultant_host");
                baseUrl ="http://"+host+":8080";
            } else {
                baseUrl = "http://jserver.video.example:8080";
            }
            initialized = AgentStateClient.setBaseUrl(context, baseUrl);
        }
        Gson gson = new Gson();
        // The reply is a JSON string, mapped onto AgentStatusListModel by matching field names.
        String status = AgentStateClient.listAgentStates(serviceType, businessCode, groups, agentStates);
        return gson.fromJson(status, AgentStatusListModel.class);
    }

    public void attachView(Context context, LuTVView view){
        this.luTVView = view;
        // The view takes its provider from this controller, and resumeRender clears any earlier
        // pause.
        this.luTVView.attachTo(context,this);
        messageHandler.setView(view);
        view.resumeRender();
    }

    private String getClientInfo(Activity activity) {
        //获取平台信息
        return PlatformInfo.get(activity);
    }

    private void maxSpeakerVolume() {
        mediaControl.setSpeakerVolume(65535);
    }

    private LuTVView luTVView;

    public void makeCall(String customerPartyNo, final CallStateListener listener) {
        LuTVLog.log("make call, url = "+ urls.makeCallUrl);
        // Reset before the request, so a cancel before any reply sends no release.
        callActive = false;
        String partyNo = AppStateCache.getInstance().getPartyNo();
        if (TextUtils.isEmpty(partyNo)) { // 上报代表 我方用户partyNo为空
            // The login type comes from the last input mode: username gives 1, phone gives 2,
            // anything else gives 3.
            int loginType;
            String lastInputMode = LoginPrefs.getLastInputMode();
            if (lastInputMode == LoginMode.LOGIN_MODE_USERNAME.getValue()) {
                loginType = 1;
            } else if (lastInputMode == LoginMode.LOGIN_MODE_PHONE.getValue()) {
                loginType = 2;
            } else {
                loginType = 3;
            }
            reportInitAgent(loginType, AppStateCache.getInstance().getPartyNoUuId());
        }
        provider.SendMakeCall(urls.makeCallUrl,"",customerPartyNo,
                AppStateCache.getInstance().getPartyNo(),"",
                "true","",
                DateUtils.format(DateUtils.now(), 1),new MyRequestToolCallback(){

                    @Override
                    public void onSucess(String response) {
                        LuTVLog.log("call success");
                    }

                    @Override
                    public void parseData(String response) {
                        LuTVLog.log("call response = "+ response);
                        if (response != null) {
                            try {
                                // Set before parsing, so even a reply that fails to parse makes
                                // cancelCall send a release.
                                callActive = true;
                                JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                                obj.get("event");
                                obj.get("desc");
                                JsonObject res = obj.getAsJsonObject("result");

                                if (res != null) {
                                    // Each field is read with getAsString, so a missing url,
                                    // roompin, callid or roomid throws and lands in the catch
                                    // below.
                                    String url = res.get("url").getAsString().toString();
                                    callInfo.roomPin = res.get("roompin").getAsString().toString();
                                    callInfo.callId = res.get("callid").getAsString().toString();
                                    callInfo.roomId = res.get("roomid").getAsString().toString();

                                    // Keeps only the text after the first equals sign: a url
                                    // ending in ?key=ab12 yields ab12. A url with no equals sign
                                    // stays whole, because indexOf gives -1 and the substring then
                                    // starts at 0.
                                    url = url.substring(url.indexOf("=") + 1, url.length());
                                    // The menu bar, participant names, camera, microphone and
                                    // speaker are all turned off before joining.
                                    provider.LmiAndroidJniEnableMenuBar(false);
                                    provider.LmiAndroidJniEnableShowConfParticipantName(false);
                                    provider.MuteCamera(true);
                                    provider.LmiAndroidJniMuteMicrophone(true);
                                    provider.LmiAndroidJniMuteSpeaker(true);

                                    LuTVLog.log("join Conference, key = "+ url + ", roomID = "+callInfo.roomId);
                                    boolean flag = provider.LmiAndroidJniHandleGuestLink("http://video.example", url, "SampleAndroid", callInfo.roomPin);
                                    LuTVLog.log("join Conference result : "+ (flag ? "success" : "failed"));

                                    // On a successful join, the listener is handed to the message
                                    // handler, which later reports failure or readiness. A failed
                                    // join, or a reply without a result object, fails at once.
                                    if (flag) {
                                        messageHandler.setCallStateListener(listener);
                                    } else {
                                        listener.onCallFailed();
                                    }
                                } else {
                                    listener.onCallFailed();
                                }
                            } catch (Exception e) {
                                // An exception is only printed, so the listener gets no callback
                                // in that case.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        listener.onCallFailed();
                        LuTVLog.log("call failed");
                    }
                });
    }

    private void reportInitAgent(int login_type, String uuid) {            // login_type 1:用户名登录 2:手机登录 3:其他
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("login_type", login_type);
        properties.put("has_partyNo", 0);           // has_partyNo 0: null or ""
        properties.put("uuid", uuid);
        EventTracker.trackEvent("party_number", "init_agent", properties);
    }

    public void setRenderReleaseListener(RenderReleaseListener listener){
        messageHandler.setReleaseListener(listener);
    }

    public void cancelCall() {
        LuTVLog.log("cancelCall");
        if (provider != null) {
            // The conference is left even when no call was set up. The release request goes out
            // only for an active call, and clearing the flag first keeps a second cancel from
            // repeating it.
            provider.LmiAndroidJniLeave();
            if (callActive) {
                callActive = false;
                provider.SendReleaseCall(urls.releaseCallUrl,callInfo.callId, callInfo.roomId, callInfo.roomPin,
                        new MyRequestToolCallback() {
                            @Override
                            public void parseData(String response) {
                                if (response != null) {
                                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                                    JsonElement event = obj.get("event");
                                    obj.get("desc");
                                    if (event.getAsString().toString().equals("success")) {
                                    }
                                }
                            }

                            @Override
                            public void onSucess(String response) {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
            }
        }
    }

    /**
     * Same as setChatListener; the handler keeps one chat listener, so each call replaces the
     * last.
     */
    public void addListener(ChatListener chatListener) {
        setChatListener(chatListener);
    }

    public void setChatListener(ChatListener chatListener) {
        messageHandler.setChatListener(chatListener);
    }

    private void configureUrls() {
        String baseUrl = "";
        // Same override rule as fetchAgentStatus, but the base has no port here. Both endpoints
        // get port 9500, so a host of devhost gives devhost at port 9500 with the path
        // /servlet/makecall.
        if(DebugConfig.devConfigLoaded && !StringUtils.isEmpty((CharSequence) SharedPrefsHelper.getInstance().getString2("garrira_consultant_host"))) {
            String host = SharedPrefsHelper.getInstance().getString2("garrira_consultant_host");
            baseUrl="http://"+host;
        } else {
            baseUrl = "http://jserver.video.example";
        }
        urls.makeCallUrl = baseUrl+":9500/servlet/makecall";
        urls.releaseCallUrl = baseUrl+":9500/servlet/releasecall";
    }

    public void release() {
        // The view exists only if attachView has run.
        if (luTVView != null) {
            luTVView.destroy();
        }
        if (provider != null) {
            // The provider is uninitialized first; cancelCall then leaves the conference and
            // releases any active call using the stored identifiers.
            provider.uninitialize();
            cancelCall();
        }
    }

    public void sendChatMessage(String msg) {
        // Goes to the whole conference as group chat; incoming messages arrive through the chat
        // listener.
        provider.LmiAndroidJniSendGroupChatMsg(msg);
    }

    /**
     * The same provider instance that LuTVView uses for rendering.
     */
    public YXProvider getProvider() {
        return provider;
    }

    public MediaControl getMediaControl() {
        return mediaControl;
    }
}
