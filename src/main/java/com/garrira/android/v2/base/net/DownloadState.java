package com.garrira.android.v2.base.net;

/**
 * Where a download stands.
 */
public enum DownloadState {
    NONE,
    START,
    PAUSE,
    STOP
}
