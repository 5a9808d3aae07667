package com.pingan.anydoor.module.plugin.model;

/** The plugin list answer: code ("0" on success) and body. */
public class PluginContent {

    public String code;
    public PluginData body;

    public String getCode() {
        return code;
    }

    public PluginData getBody() {
        return body;
    }
}
