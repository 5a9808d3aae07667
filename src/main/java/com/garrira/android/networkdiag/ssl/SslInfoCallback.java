/*
 * Receives one SslInfo value through its single method onSslInfo.
 */
package com.garrira.android.networkdiag.ssl;

public interface SslInfoCallback {
    void onSslInfo(com.garrira.android.networkdiag.ssl.SslInfo info);
}
