package com.garrira.android.networkdiag.listener;

/**
 * Receives the steps of a network diagnosis: its start, the user, device, ping and SSL sections
 * as text, its end (success, then failure once the report can be built) and a missing network.
 */
public interface DiagListener {
    void onDiagStart();

    void onUserInfo(String msg);

    void onDeviceInfo(String msg);

    void onPingResult(String msg);

    void onSslResult(String msg);

    void onSuccess();

    void onFailure();

    void onNetworkUnavailable();
}
