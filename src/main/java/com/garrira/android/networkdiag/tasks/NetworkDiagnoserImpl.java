/*
 * Implements the diagnoser by running ping and SSL checks as background tasks. Each task checks
 * the given hosts one after another and hands the collected results to the callback. Failed checks
 * still produce entries, so the callback sees the hosts in input order. User and device info are
 * new objects built on each call.
 */
package com.garrira.android.networkdiag.tasks;

import com.garrira.android.networkdiag.DeviceBasicInfo;
import com.garrira.android.networkdiag.UserBasicInfo;
import com.garrira.android.networkdiag.ping.PingCallback;
import com.garrira.android.networkdiag.ping.PingRequest;
import com.garrira.android.networkdiag.ping.PingResult;
import com.garrira.android.networkdiag.ssl.SslChecker;
import com.garrira.android.networkdiag.ssl.SslDiagnostics;
import com.garrira.android.networkdiag.ssl.SslInfo;
import com.garrira.android.networkdiag.ssl.SslInfoCallback;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.Logger;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NetworkDiagnoserImpl implements NetworkDiagnoser {

    @Override
    public void ping(final String[] hosts, final PingCallback callback) {

        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
            @Override
            public Object call() {
                return pingHosts();
            }

            public HashMap<String, PingResult> pingHosts() {
                // LinkedHashMap keeps input order; a duplicate host replaces its earlier value but
                // keeps its first position.
                LinkedHashMap<String, PingResult> pingResults = new LinkedHashMap<>();
                for (int i = 0; i < hosts.length; i++) {
                    try {
                        // Pinger's integer division turns 300 ms into 0 seconds for the command's
                        // -w value.
                        PingResult result = PingRequest.forHost(hosts[i]).setTimeoutMs(300).setCount(1).execute();
                        Logger.error("NetworkDiag", result.toString());
                        pingResults.put(hosts[i], result);
                    } catch (UnknownHostException e) {
                        PingResult pingResult = new PingResult(hosts[i]);
                        pingResult.error = "unkonw host";
                        pingResults.put(hosts[i], pingResult);
                    } catch (Exception e) {
                        PingResult pingResult = new PingResult(hosts[i]);
                        pingResult.error = "unkonw Error";
                        pingResults.put(hosts[i], pingResult);
                    }
                }
                // The callback runs inside the task's call, before the map is returned.
                if (null != callback) {
                    callback.onResults(pingResults);
                }
                return pingResults;
            }
        }, null);

    }

    @Override
    public void checkSsl(final String[] hosts, final SslInfoCallback callback) {
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
            @Override
            public Object call() {
                return checkSslHosts();
            }

            public HashMap<String, SslInfo> checkSslHosts() {
                List<SslInfo.SslSessionInfo> sslSessionInfos = new ArrayList<>();
                for (int i = 0; i < hosts.length; i++) {
                    try {
                        // Every host is checked on port 443.
                        SslChecker checker = SslChecker.of(hosts[i], 443);
                        SslInfo.SslSessionInfo sslInfo = checker.check();
                        Logger.error("NetworkDiag", sslInfo.toString());
                        sslSessionInfos.add(sslInfo);
                    } catch (Exception e) {
                        // A failed check still adds a session entry with the host and the
                        // exception message, so the list keeps one entry per host in order.
                        SslInfo.SslSessionInfo info = new SslInfo.SslSessionInfo();
                        info.host = hosts[i];
                        info.error = e.getMessage();
                        sslSessionInfos.add(info);
                    }
                }
                if (null != callback) {
                    // The base SslInfo comes from a fixed host, not from the checked list, and its
                    // sessions are replaced by the per-host results; this fetch runs only when a
                    // callback is given.
                    SslInfo sslInfo = SslDiagnostics.fetchSslInfo("www.baidu.com", 443);
                    sslInfo.sslSessions = sslSessionInfos;
                    callback.onSslInfo(sslInfo);
                }
                // Results reach the caller only through the callback; the task itself returns
                // null.
                return null;
            }
        }, null);
    }

    @Override
    public UserBasicInfo getUserInfo() {
        // A new instance on each call.
        return new UserBasicInfo();
    }

    @Override
    public DeviceBasicInfo getDeviceInfo() {
        return new DeviceBasicInfo();
    }


}
