package com.garrira.android.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.v2.app.api.HomeApi;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Network samples: whitelisted service calls are batched and gzip-posted to the sample host; others are dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CatReporterTest {
    @Rule
    public final LocalServer local = new LocalServer();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer catHost = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        catHost.shutdown();
    }

    @Test
    public void sixteenQueuedSamplesAndOneMoreArePostedAsOneGzipBatch() throws Exception {
        // The sample host is a fixed HTTPS address; a second local server is its HTTPS proxy, with a certificate made here.
        File keys = new File(folder.getRoot(), "cat.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cat",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=mcat.example", "-ext", "SAN=dns:mcat.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                .redirectErrorStream(true).start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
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
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        catHost.useHttps(tls.getSocketFactory(), true);
        catHost.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders());
        catHost.enqueue(new MockResponse().setResponseCode(200));
        catHost.start();
        System.setProperty("https.proxyHost", catHost.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(catHost.getPort()));

        ConfigStorage.putString("flowSwitch", "{\"catSwitch\":true}");
        CatConfig.refresh();
        ApiClient.request(HomeApi.class).getHomeBanners(new HashMap<String, String>(), new ResponseCallback<JsonModel>() {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
            }
        });
        assertNotNull(local.request("M6009"));
        for (int i = 0; i < 17; i++) {
            ApiClient.request(HomeApi.class).getHome(new HashMap<String, String>(), new ResponseCallback<HomeJsonDataModel>() {
                @Override
                public void onMappSuccess(HomeJsonDataModel model, ResponseInfo info) {
                }
            });
        }

        RecordedRequest request = null;
        for (int i = 0; i < 150 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = catHost.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no batch posted", request);
        assertEquals("CONNECT", request.getMethod());
        request = catHost.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        String body = new Scanner(new GZIPInputStream(request.getBody().inputStream()), "UTF-8").useDelimiter("\\A").next();
        JSONArray samples = new JSONObject(body).getJSONArray("data");
        assertEquals(17, samples.length());
        for (int i = 0; i < samples.length(); i++) {
            assertEquals("/mapp/service/public/M6003", samples.getJSONObject(i).getString("url"));
        }
    }
}
