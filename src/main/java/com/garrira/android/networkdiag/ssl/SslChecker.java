/*
 * Holds a host and port set by the factory method of and runs a TLS session check on them through
 * SslDiagnostics.checkSession.
 */
package com.garrira.android.networkdiag.ssl;

public class SslChecker {

    private String host;
    private int port;

    public static SslChecker of(String host, int port) {
        SslChecker result = new SslChecker();
        result.host = host;
        result.port = port;
        return result;
    }

    public SslInfo.SslSessionInfo check() {
        return SslDiagnostics.checkSession(host, port);
    }
}
