package com.pingan.anydoor.hybrid.model;

/**
 * The only constructor is private. Byte arrays are copied both on the way in and on the way out.
 */
public final class PluginPayload {
    private byte[] data;

    private String url;

    /**
     * @param data
     *            the data
     * @param url
     *            url
     */
    private PluginPayload(String url, byte[] data) {
        this.url = url;
        // 重新复制一个data
        this.data = data.clone();
    }

    /**
     * @param data
     *            要设置的 data
     */
    public final void setData(byte[] data) {
        this.data = data.clone();
    }

    /**
     * @return the data
     */
    public final byte[] getData() {
        // Returns a copy, so callers cannot change the stored data.
        return this.data.clone();
    }

    /**
     * @return the url
     */
    public final String getUrl() {
        return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public final void setUrl(String url) {
        this.url = url;
    }

}
