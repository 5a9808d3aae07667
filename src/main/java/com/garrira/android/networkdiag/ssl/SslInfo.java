/*
 * Data holders for TLS diagnostics: SslInfo carries a socket's enabled and supported protocol and
 * cipher suite lists plus a list of per-host session results, each an SslSessionInfo holding one
 * handshake's outcome.
 */
package com.garrira.android.networkdiag.ssl;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

public class SslInfo {
    public String[] enabledProtocols;
    public String[] enabledCipherSuites;
    public String[] supportedCipherSuites;
    public String[] supportedProtocols;
    public List<SslSessionInfo> sslSessions;

    /**
     * Filled by SslDiagnostics.checkSession; when the check fails, error is set and the handshake
     * fields stay null.
     */
    public static class SslSessionInfo {
        public String protocol;
        public String selectCipherSuite;
        public String host;
        public String error;
        public String ip;
        public Certificate[] peerCertificates;

        @Override
        public String toString() {
            return "SslSessionBean{" +
                    "mProtocol='" + protocol + '\'' +
                    ", mSelectCipherSuite='" + selectCipherSuite + '\'' +
                    ", mHost='" + host + '\'' +
                    ", mError='" + error + '\'' +
                    ", mIp='" + ip + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // supportedProtocols is left out of the text, and sslSessions must be set because its
        // toString is called directly.
        return "SSLBean{" +
                "mEnableProtocols=" + Arrays.toString(enabledProtocols) +
                ", mEnableCipherSuites=" + Arrays.toString(enabledCipherSuites) +
                ", mSupportCipherSuites=" + Arrays.toString(supportedCipherSuites) +
                ", mSslSessions=" + sslSessions.toString() +
                '}';
    }
}
