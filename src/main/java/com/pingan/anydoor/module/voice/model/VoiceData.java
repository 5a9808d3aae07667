package com.pingan.anydoor.module.voice.model;

import java.util.List;

/** Body of the voice command answer: the command list. */
public class VoiceData {

    public List<VoiceCommandMapperInfo> data;

    public List<VoiceCommandMapperInfo> getData() {
        return data;
    }
}
