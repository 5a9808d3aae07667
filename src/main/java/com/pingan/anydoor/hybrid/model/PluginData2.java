/*
 * Holds a url and a byte array, cloning the array on each set and get so callers never share the
 * stored buffer.
 */
package com.pingan.anydoor.hybrid.model;

public class PluginData2 {
    private static String pluginIdKey  = "pluginId";
    private static String resultUrlKey = "resultUrl";

    String                url;

    byte[]                data;

    private PluginData2(String url, byte[] data) {
        this.url = url;
        this.data = data.clone();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        // The public no-arg constructor leaves data null, so this throws NullPointerException
        // until setData is called.
        return data.clone();
    }

    public void setData(byte[] data) {
        this.data = data.clone();
    }

    public PluginData2() {
    }

}
