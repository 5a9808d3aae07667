package com.pingan.anydoor.module.voice;

/** The host is told when the voice service needs it to register the user again. */
public interface VoiceRegisterCallback {

    void voiceRegister();
}
