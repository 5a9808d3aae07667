/*
 * Defines the four probes the controller drives: ping and SSL checks report through callbacks,
 * while user and device info are returned directly.
 */
package com.garrira.android.networkdiag.tasks;

import com.garrira.android.networkdiag.DeviceBasicInfo;
import com.garrira.android.networkdiag.UserBasicInfo;
import com.garrira.android.networkdiag.ping.PingCallback;
import com.garrira.android.networkdiag.ssl.SslInfoCallback;

public interface NetworkDiagnoser {

    void ping(String[] hosts, PingCallback callback);

    void checkSsl(String[] site, SslInfoCallback callback);

    UserBasicInfo getUserInfo();

    DeviceBasicInfo getDeviceInfo();
}
