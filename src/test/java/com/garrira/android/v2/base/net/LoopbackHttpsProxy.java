package com.garrira.android.v2.base.net;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local server that stands, for one test, for a fixed HTTPS host that no app setting reaches: it is the JVM's
 * HTTPS proxy, and serves the host's certificate, made here with the JDK's keytool and trusted by the JVM's
 * default trust store (read when the app builds its HTTP client) and by HttpsURLConnection. One host a JVM.
 */
public class LoopbackHttpsProxy extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    private final String host;
    private final Queue<MockResponse> replies = new ConcurrentLinkedQueue<MockResponse>();
    /** Made once per JVM: the app's HTTP client, built once, keeps the trust it was built with. */
    private static File keys;
    private SSLSocketFactory previousFactory;

    public LoopbackHttpsProxy(String host) {
        this.host = host;
    }

    @Override
    protected void before() throws Throwable {
        if (keys == null) {
            keys = new File(Files.createTempDirectory("https-proxy").toFile(), "host.p12");
            keys.deleteOnExit();
            keys.getParentFile().deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "host",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                    .redirectErrorStream(true).start();
            assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret1".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret1");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
                }
                MockResponse reply = replies.poll();
                return reply != null ? reply : new MockResponse();
            }

            @Override
            public MockResponse peek() {
                // Read before each connection's first request: a CONNECT becomes the TLS tunnel.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Answers the next request to the host (after the tunnel) with reply; unanswered requests get an empty 200. */
    public void answer(MockResponse reply) {
        replies.add(reply);
    }

    /** Idles the main looper until the next request to the host comes (at most ~15 s) and returns it, or null. */
    public RecordedRequest takeRequest() throws Exception {
        RecordedRequest request = null;
        for (int i = 0; i < 300 && (request == null || request.getMethod().equals("CONNECT")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        return request == null || request.getMethod().equals("CONNECT") ? null : request;
    }
}
