package com.pingan.anydoor.module.voice.model;

/** The voice command answer: code ("0" on success) and body. */
public class VoiceCommadContent {

    public String code;
    public VoiceData body;

    public String getCode() {
        return code;
    }

    public VoiceData getBody() {
        return body;
    }
}
