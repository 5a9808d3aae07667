/*
 * Holds the parameters for one download: create takes the URL, and each setter stores one value
 * and returns the same object so calls can be chained. Values that are never set stay null, or 0
 * for size.
 */
package com.garrira.android.update;

public class DownloadConfig {
    String url;
    String fileName;
    String title;
    String description;
    String mimeType;
    long size;

    /**
     * Private so that instances are made only through create, which always supplies the URL.
     */
    private DownloadConfig(String url) {
        this.url = url;
    }

    public static DownloadConfig create(String url) {
        return new DownloadConfig(url);
    }

    public DownloadConfig setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadConfig setDescription(String description) {
        this.description = description;
        return this;
    }

    public DownloadConfig setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadConfig setSize(long size) {
        this.size = size;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }
}
