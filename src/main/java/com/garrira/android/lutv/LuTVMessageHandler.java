/*
 * Dispatches incoming messages by their what code, calling back into the provider and into an
 * optional view and listeners set through the setters. ConferenceController passes it to the
 * provider's setHandler. It later hands over the view and the chat and release listeners, and only
 * after a successful join the call-state listener, so call events before that point reach no one.
 * Every listener is null-checked, so an unset one just skips its callback.
 */
package com.garrira.android.lutv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.garrira.android.common.component.GlobalApp;
import com.mibevo.CallBack.YXProvider;
import com.mibevo.Util.MessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LuTVMessageHandler extends MessageHandler {
    private YXProvider provider;
    private RenderReleaseListener releaseListener;
    private ChatListener chatListener;
    private LuTVView view;
    private CallStateListener callStateListener;

    public LuTVMessageHandler(Activity activity, YXProvider provider) {
        super(activity);
        this.provider = provider;
    }

    public void setView(LuTVView view){
        this.view = view;
    }

    public void setCallStateListener(CallStateListener callStateListener){
        this.callStateListener = callStateListener;
    }

    public void setReleaseListener(RenderReleaseListener listener){
        this.releaseListener = listener;
    }

    public void setChatListener(ChatListener listener){
        this.chatListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 0:
                // 关闭Render
                provider.RenderRelease();
                // Pausing the view stops its render callback from calling Render after the render
                // has been released.
                if(view != null){
                    view.pauseRender();
                }
                if(releaseListener != null){
                    releaseListener.onRenderRelease();
                }
                break;
            case 3: // 开始会议媒体，默认静音
                // Media starts with preview off, share events disabled, and camera, microphone and
                // speaker muted, matching the muting done before the join.
                provider.StartConferenceMedia();
                provider.SetPreviewModeON(false);
                provider.DisableShareEvents();
                provider.MuteCamera(true);
                provider.LmiAndroidJniMuteMicrophone(true);
                provider.LmiAndroidJniMuteSpeaker(true);
                break;
            case 6: // 禁用自动登录
                provider.DisableAutoLogin();
                break;
            case 7: // 呼叫失败
                if(callStateListener != null){
                    callStateListener.onCallFailed();
                }
                break;
            case 11: // 获取配置
                try {
                    // Copies System.vyf from the classpath assets into the app's private files
                    // directory in 1 KB chunks, then gives the provider that file path. If the
                    // resource is missing nothing happens, and any exception is only printed.
                    InputStream in = GlobalApp.getApp().getClass().getClassLoader().getResourceAsStream("assets/" + "System.vyf");
                    if (in != null) {
                        File file = GlobalApp.getApp().getFileStreamPath("System.vyf");
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int readBytes = 0;
                        while ((readBytes = in.read(buffer)) != -1) {
                            out.write(buffer, 0, readBytes);
                        }
                        in.close();
                        out.close();
                        String full = file.getPath();
                        provider.readFromAssets(full);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12: // 参会人数变化
                String pcount = data.getString("participantscount");
                boolean calledIn = false;
                // The count arrives as a string, and only 2 or 3 counts as ready, so 1 or 4 is
                // ignored. A missing value fails both equals checks.
                if ("2".equals(pcount) || "3".equals(pcount)) {
                    calledIn = true;
                }
                if(calledIn && callStateListener != null){
                    callStateListener.onParticipantsReady();
                }
                break;
            case 9: // 聊天消息
                String chatMSG = data.getString("chatmessage");
                if (chatListener != null) {
                    // The message is null if the bundle lacks the key, and it is passed on as is.
                    chatListener.onChatMessage(chatMSG);
                }
                break;
            default:
                break;
        }
    }

}
