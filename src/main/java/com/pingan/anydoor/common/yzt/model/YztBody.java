package com.pingan.anydoor.common.yzt.model;

/**
 * The silent-download config: where the app is downloaded from, how many times it may be
 * offered, and whether it downloads silently ("1") or not ("0" or empty).
 */
public class YztBody {

    private String downloadLink;

    private String downloadNum;

    private String isSilentDownload;

    /** "Y" lets the panel offer the host's install prompt. */
    private String isSilentInstallation;

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getDownloadNum() {
        return downloadNum;
    }

    public String getIsSilentDownload() {
        return isSilentDownload;
    }

    public String getIsSilentInstallation() {
        return isSilentInstallation;
    }
}
