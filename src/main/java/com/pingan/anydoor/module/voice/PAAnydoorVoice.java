package com.pingan.anydoor.module.voice;

/**
 * Anydoor 语音模块的总入口配置类
 */

public class PAAnydoorVoice {

    private static final String TAG = "PAAnydoorVoice";

    /**
     * 单一实例模式
     */
    private PAAnydoorVoice() {

    }

    /**
     * The holder class creates the single instance on first call.
     */
    public static final PAAnydoorVoice getInstance() {

        return VoiceHolder.instance;
    }

    /**
     * 语音注册回调
     */
    private VoiceRegisterCallback mVoiceRegisterCallback;

    /**
     * Get voice register callback.
     *
     * @return the voice register callback.
     */
    public VoiceRegisterCallback getVoiceRegisterCallback() {

        return mVoiceRegisterCallback;
    }

    /**
     * 设置语音注册回调
     * @param callback 回调
     */
    public void setVoiceRegisterCallback(VoiceRegisterCallback callback) {

        // Replaces any earlier callback; getVoiceRegisterCallback returns null until this is
        // called.
        this.mVoiceRegisterCallback = callback;
    }

    /**
     * Voice holder.
     */
    static final class VoiceHolder {

        private static final PAAnydoorVoice instance = new PAAnydoorVoice();
    }

}
