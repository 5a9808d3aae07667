package com.pingan.anydoor.module.voice;

/**
 * 语音转换结果的回调
 */

public interface VoiceResultCallback {

    /**
     * 语音结果接收器
     * @param result 结果
     */
    void onResult(String result);
}
