package com.garrira.android.v2.app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.privateequity.fragment.PEComplianceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.FileInputStream;
import java.security.KeyStore;

import service.garrira.common.RootControllerActivity;

/** An upload page's picture: picked from the gallery, compressed, posted to the media host, and the page's listener told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ImageUploadHelperTest {
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    private static File keys;
    @Rule
    public final LocalServer local = new LocalServer();
    private final MockWebServer mediaHost = new MockWebServer();

    @BeforeClass
    public static void makeMediaCertificate() throws Exception {
        // The media host is a fixed HTTPS address; a local server is its HTTPS proxy, with a certificate made here
        // and trusted before the app's HTTP client is built.
        keys = new File(folder.getRoot(), "media.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "media",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=media.app.example", "-ext", "SAN=dns:media.app.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                .redirectErrorStream(true).start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret1");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        mediaHost.shutdown();
    }

    @Test
    public void bothIdCardSidesUploadedToTheMediaHostEnableTheBrokerSubmit() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(keyManagers.getKeyManagers(), null, null);
        mediaHost.useHttps(tls.getSocketFactory(), true);
        mediaHost.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders());
        for (int i = 7; i < 9; i++) {
            mediaHost.enqueue(new MockResponse().setBody("{\"id\":" + i + ",\"resultId\":\"0000\",\"filePath\":\"p.jpg\"}"));
        }
        mediaHost.start();
        System.setProperty("https.proxyHost", mediaHost.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(mediaHost.getPort()));

        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://amcompliance");
        assertEquals(PEComplianceFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertNotNull(local.request("requestCode=M6071"));
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "album";
        album.activityInfo.name = "album.Pick";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(gallery, album);
        File file = new File(page.getCacheDir(), "card.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final View submit = page.findViewById(com.garrira.android.privateequity.R.id.pe_compliance_submit);
        assertFalse(submit.isEnabled());

        for (String side : new String[]{"id_card_front_side", "id_card_back_side"}) {
            View slot = page.getWindow().getDecorView().findViewWithTag("imageView" + side);
            ((android.view.ViewGroup) slot).getChildAt(0).performClick();
            Dialog chooser = ShadowDialog.getLatestDialog();
            chooser.findViewById(R.id.tv_gallery).performClick();
            Intent chooserIntent = shadowOf(page).getNextStartedActivityForResult().intent;
            shadowOf(page).receiveResult(chooserIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            RecordedRequest upload = null;
            for (int i = 0; i < 300 && (upload == null || upload.getMethod().equals("CONNECT")); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                upload = mediaHost.takeRequest(50, TimeUnit.MILLISECONDS);
            }
            assertEquals("POST", upload.getMethod());
            assertTrue(upload.getPath(), upload.getPath().startsWith("/media/m-upload?"));
            assertTrue(upload.getPath().contains("fileSize=" + upload.getBodySize()));
        }
        assertTrue(LocalServer.await(submit::isEnabled));
    }
}
