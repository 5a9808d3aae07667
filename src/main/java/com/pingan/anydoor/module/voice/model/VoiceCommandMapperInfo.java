/*
 * Holds one entry of VoiceData's command list in public fields. The four-argument constructor
 * fills every field, and the no-argument one leaves them all null for direct assignment.
 */
package com.pingan.anydoor.module.voice.model;

import java.util.List;

/** One voice command: its keys, type, URL and the plugin that owns it. */
public class VoiceCommandMapperInfo {

    public List<String> keys;
    public String type;
    public String url;
    public String ownerPluginId;

    public VoiceCommandMapperInfo() {
    }

    /**
     * The arguments come in the order type, url, keys, owner, which differs from the order the
     * fields are declared in.
     */
    public VoiceCommandMapperInfo(String type, String url, List<String> keys, String ownerPluginId) {
        this.type = type;
        this.url = url;
        this.keys = keys;
        this.ownerPluginId = ownerPluginId;
    }

    public List<String> getKeys() {
        return keys;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getOwnerPluginId() {
        return ownerPluginId;
    }
}
