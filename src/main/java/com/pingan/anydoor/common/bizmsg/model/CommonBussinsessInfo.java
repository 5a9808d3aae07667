/*
 * Holds one plugin's part of a message answer: its plugin id, its own result code and what its
 * item shows.
 */
package com.pingan.anydoor.common.bizmsg.model;

/** One plugin's entry of the message answer. */
public class CommonBussinsessInfo {

    public String pluginUid;
    public String resultCode;
    public BizData bizData;

    public String getPluginUid() {
        return pluginUid;
    }

    public String getResultCode() {
        return resultCode;
    }

    public BizData getBizData() {
        return bizData;
    }
}
