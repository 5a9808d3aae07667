/*
 * Probes a host's TLS setup over raw sockets. fetchSslInfo only wraps a plain connection to read
 * its enabled and supported protocols and cipher suites, while checkSession runs a full handshake
 * and records the negotiated protocol, cipher suite, peer certificates and remote IP. checkSession
 * reaches the host through openSocket, which tries the default ProxySelector's proxies in turn,
 * connecting directly or tunnelling with an HTTP CONNECT request. Failures end up as text in the
 * returned bean rather than thrown, and opened sockets are released through closeQuietly.
 */
package com.garrira.android.networkdiag.ssl;

import android.util.Log;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.CertificateTrustManager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslDiagnostics {

    /**
     * Never throws: any failure is swallowed, leaving unreached fields null. No handshake is
     * started, since the getters only read the socket's configuration, and sslSessions is left
     * unset.
     */
    public static com.garrira.android.networkdiag.ssl.SslInfo fetchSslInfo(String host, int port) {

        com.garrira.android.networkdiag.ssl.SslInfo bean = new com.garrira.android.networkdiag.ssl.SslInfo();
        Socket httpSocket = null;
        SSLSocket socket = null;
        try {
            httpSocket = new Socket(host, port);
            SSLSocketFactory factory = CertificateTrustManager.getInstance().createSslSocketFactory();
            socket = (SSLSocket) factory.createSocket(httpSocket, host, port, true);

            bean.enabledCipherSuites = socket.getEnabledCipherSuites();
            bean.enabledProtocols = socket.getEnabledProtocols();
            bean.supportedCipherSuites = socket.getSupportedCipherSuites();
            bean.supportedProtocols = socket.getSupportedProtocols();
        } catch (Exception e) {
            /*ignore*/
        } finally {
            // Closes the SSL socket if the wrap succeeded, else the plain one; the wrap's
            // autoClose true makes one close release the connection either way.
            closeQuietly(socket != null ? socket : httpSocket);
        }

        return bean;
    }

    /**
     * Returns null when there is no network, otherwise a bean with host set and either the
     * handshake results or an error. I/O failures, including a failed handshake or SNI setup, land
     * in the inner catch; other exceptions reach the outer one, which appends their message to
     * error.
     */
    public static com.garrira.android.networkdiag.ssl.SslInfo.SslSessionInfo checkSession(String host, int port) {
        Socket socket = null;
        SSLSocket sslSocket = null;
        SslInfo.SslSessionInfo bean = new SslInfo.SslSessionInfo();
        bean.host = host;
        try {
            if (!DensityUtil.isNetworkAvailable(GlobalApp.getApp())) {
                Logger.debug("NetworkDiag", "No data connectivity. Stopping");
                return null;
            }

            try {
                InetSocketAddress address = InetSocketAddress.createUnresolved(host, port);
                Logger.info("NetworkDiag", "Connecting to " + address);

                socket = openSocket(host, port);

                Log.i("NetworkDiag",
                        "Connected to " + address + ". Upgrading to TLS");

                SSLSocketFactory factory = CertificateTrustManager.getInstance().createSslSocketFactory();
                sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);

                // Both run before startHandshake because they change what the client hello
                // carries.
                enableSni(sslSocket, host);
                enableSessionTickets(sslSocket);

                // From here on the TLS socket is the one to close; it also closes the underlying socket
                socket = sslSocket;

                // The 20 s read timeout bounds the handshake against a silent server; client mode
                // has to be set before the handshake begins.
                sslSocket.setSoTimeout(20000);
                sslSocket.setUseClientMode(true);

                sslSocket.startHandshake();
                SSLSession session = sslSocket.getSession();
                // SSLException is an IOException, so an invalid session is reported through
                // bean.error like any other I/O failure.
                if (!session.isValid()) {
                    throw new SSLException("TLS/SSL handshake failed");
                }

                bean.protocol = session.getProtocol();
                bean.selectCipherSuite = session.getCipherSuite();
                bean.peerCertificates = session.getPeerCertificates();

                // Any failure reading the remote address is ignored and leaves ip null.
                try {
                    bean.ip = ((InetSocketAddress) sslSocket.getRemoteSocketAddress()).getAddress().getHostAddress();
                } catch (Exception e1) {
                    //ignore
                }
            } catch (IOException e) {
                bean.error = e.getMessage();
            } finally {
                // Closes whichever socket was last assigned: null if openSocket failed, the plain
                // socket if failure came before the reassignment, else the TLS socket.
                closeQuietly(socket);
            }
        } catch (Exception e2) {
            bean.error += e2.getMessage();
        } finally {
            Logger.info("NetworkDiag", "Stopped");
        }

        return bean;
    }

    /**
     * Opens a socket to the specified {@code host} and {@code port}, either directly or
     * through an HTTP proxy chosen by the default {@link ProxySelector}.
     */
    private static Socket openSocket(String host, int port) throws IOException {
        // The URI only serves to ask the proxy selector which proxies apply to an https connection
        // to this host and port; no answer means a direct attempt.
        URI uri = URI.create("https://" + host + ":" + port);
        ProxySelector proxySelector = ProxySelector.getDefault();
        List<Proxy> proxies = proxySelector.select(uri);
        if ((proxies == null) || (proxies.isEmpty())) {
            proxies = Collections.singletonList(Proxy.NO_PROXY);
        }

        IOException lastException = null;
        // Proxies are tried in the selector's order and the first to connect wins; types other
        // than direct and HTTP, such as SOCKS, are skipped without an attempt.
        for (Proxy proxy : proxies) {

            SocketAddress addr = proxy.address();
            try {
                Socket socket;
                if (Proxy.NO_PROXY.equals(proxy)) {
                    socket = connectDirect(host, port);
                    return socket;
                }
                if (proxy.type() == Proxy.Type.HTTP) {

                    socket = connectViaHttpProxy(host, port, addr);
                    return socket;
                }
            } catch (IOException e) {
                // The last failure is kept for rethrow, and the selector is told which proxy
                // address failed.
                lastException = e;
                if (addr != null) {
                    proxySelector.connectFailed(uri, addr, e);
                }
            }
        }
        // If every attempt failed the last error propagates; if none was attempted, e.g. only
        // SOCKS proxies were offered, a generic IOException lists them.
        if (lastException != null) {
            throw lastException;
        }
        throw new IOException(
                "No suitable connection methods found for " + uri + ": " + proxies);
    }

    private static Socket connectDirect(String host, int port) throws IOException {
        Log.d("NetworkDiag",
                "Connecting to " + host + ":" + port + " directly");
        Socket socket = null;
        try {
            InetSocketAddress address = new InetSocketAddress(host, port);
            socket = new Socket();
            socket.connect(address, 20000);
            return socket;
        } catch (Throwable e) {
            closeQuietly(socket);
            throw e;
        }
    }

    private static Socket connectViaHttpProxy(String host, int port, SocketAddress proxyAddr)
            throws IOException {
        Log.d("NetworkDiag",
                "Connecting to " + host + ":" + port + " via HTTP proxy " + proxyAddr);
        Socket socket = null;
        try {
            // An unresolved proxy address is rebuilt, which resolves its host name before
            // connecting with a 5 s timeout.
            InetSocketAddress address = (InetSocketAddress) proxyAddr;
            if (address.isUnresolved()) {
                address = new InetSocketAddress(address.getHostName(), address.getPort());
            }
            socket = new Socket();
            socket.connect(address, 5000);

            BufferedWriter out =
                    new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "US-ASCII"));
            // A minimal CONNECT request asks the proxy to open a tunnel to host:port; the empty
            // line ends the request headers.
            out.write("CONNECT " + host + ":" + port + " HTTP/1.1\r\n");
            out.write("Host: " + host + ":" + port + "\r\n");

            out.write("\r\n");
            out.flush();

            BufferedReader in =
                    new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            socket.setSoTimeout(20000);
            String line;
            boolean statusLineSeen = false;
            boolean eofSeen = false;
            while ((line = in.readLine()) != null) {
                if (!statusLineSeen) {
                    statusLineSeen = true;
                    // Splits into at most three parts, e.g. "HTTP/1.1 200 Connection established"
                    // gives HTTP/1.1, 200 and Connection established; a status line without reason
                    // text has two parts and is rejected.
                    String[] parts = line.split("\\s+", 3);
                    if (parts.length != 3) {
                        throw new IOException(
                                "Unexpected reply from HTTP proxy: " + line);
                    }
                    String httpVersion = parts[0];
                    String statusCode = parts[1];
                    String statusText = parts[2];

                    if (!(httpVersion.startsWith("HTTP/1."))) {
                        throw new IOException(
                                "Unsupported HTTP version in HTTP proxy response: " + line);
                    }
                    // Only 200 means the tunnel is open; any other status fails this proxy.
                    if (!("200".equals(statusCode))) {
                        throw new IOException("HTTP proxy CONNECT failed. Status: " + statusCode
                                + ", reason: " + statusText);
                    }
                } else if (line.length() == 0) {
                    // An empty line ends the response headers, so eofSeen marks the end of
                    // headers, not of the stream; header lines before it are read and discarded.
                    eofSeen = true;
                    break;
                }
            }

            // A stream that closes before a status line, or before the blank line, leaves the
            // reply incomplete.
            if (!statusLineSeen) {
                throw new EOFException("Empty response from HTTP proxy");
            }
            if (!eofSeen) {
                throw new EOFException(
                        "Premature end of stream while reading HTTP proxy response");
            }

            return socket;
        } catch (Throwable e) {
            closeQuietly(socket);
            throw e;
        }
    }

    /**
     * Null-tolerant close that swallows IOException, so it can run in finally blocks without
     * replacing the original error.
     */
    public static void closeQuietly(Socket closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            /* ignore */
        }
    }

    /**
     * 启用SNI
     */
    private static void enableSni(SSLSocket socket, String host) throws IOException {
        // A missing or inaccessible setHostname only prints a stack trace and the handshake goes
        // on without SNI, but an exception from the call itself becomes an IOException that fails
        // the check.
        try {
            Method method = socket.getClass().getMethod("setHostname", String.class);
            method.invoke(socket, host);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new IOException("Failed to enable SNI via Reflection API", e);
        }
    }

    /**
     * Enables TLS session tickets via reflection, where the socket supports it.
     */
    private static void enableSessionTickets(SSLSocket socket) throws IOException {
        // Same pattern as enableSni: a missing method is tolerated, an exception from the call
        // fails the check.
        try {
            Method method = socket.getClass().getMethod("setUseSessionTickets", boolean.class);
            method.invoke(socket, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new IOException("Failed to enable session tickets via Reflection API", e);
        }
    }
}
