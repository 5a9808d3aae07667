/*
 * Builds a zip holding index.html and verify.json and serves it from a MockWebServer. The
 * LocalServer rule answers the full-update request with a module that points at that zip, giving
 * the zip's SHA-1 and verify.json's SHA-1. The JVM's HTTP proxy properties point at the local
 * server; tearDown clears them and stops the zip server. The test starts LiXianBaoService, repeats
 * startCommand until the module list is posted, then waits until LocalModuleManager reports the
 * module installed and unpacked.
 */
package com.garrira.android.lixianbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.lixianbao.hash.Digests;
import com.garrira.android.lixianbao.local.LocalModuleManager;
import com.garrira.android.lixianbao.local.Module;
import com.garrira.android.v2.base.net.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The offline-package service: it posts the local module list, downloads the served zip, checks it and unpacks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LiXianBaoServiceTest {
    @Rule
    public final LocalServer local = new LocalServer();
    private final MockWebServer zips = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        zips.shutdown();
    }

    @Test
    public void startPostsTheModuleListAndInstallsTheServedZip() throws Exception {
        // The verify map's bytes are kept apart so that their hash can go into the module's extra
        // as verify_sha1.
        byte[] verify = "{\"index.html\":\"x\"}".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip writes its central directory before the bytes are read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>offline</p>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("verify.json"));
            zip.write(verify);
        }
        // A single queued response serves the one download.
        zips.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
        zips.start();
        // The full-update address is fixed in UpdateRequestManager; the local server answers it as the HTTP proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        // Module version 2. sha1 covers the whole zip, verify_sha1 covers the verify.json bytes,
        // and the url points straight at the zip server's port.
        local.answer("full-update", "{\"net_type\":0,\"flag\":1,\"update_interval\":60,\"modules\":[{\"domain_name\":\"static.assets-cdn.example\","
                + "\"module_name\":\"news\",\"version\":2,\"url\":\"" + "http://127.0.0.1:" + zips.getPort() + "/news.zip" + "\",\"sha1\":\"" + sha1(bytes.toByteArray())
                + "\",\"extra\":\"{\\\"verify_sha1\\\":\\\"" + sha1(verify) + "\\\"}\"}]}");

        LiXianBaoService.start();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // start() issues a service intent whose action is the service class name.
        assertEquals(LiXianBaoService.class.getName(), intent.getAction());
        assertNotNull(LiXianBaoManager.getInstance());
        // Robolectric only records the service start, so the service is built and created here
        // from that intent.
        ServiceController<LiXianBaoService> service = Robolectric.buildService(LiXianBaoService.class, intent).create();
        // Starts that come before the manager has loaded its modules are dropped, as at app start.
        assertTrue("no module list posted", LocalServer.await(() -> {
            // startCommand is sent again with start id 1 on each round until the request appears.
            service.startCommand(0, 1);
            return local.find("full-update") != null;
        }));
        // Nothing is installed yet, so the posted module list is empty.
        assertTrue(local.find("full-update"), local.find("full-update").contains("modules=[]"));

        assertTrue("module not installed", LocalServer.await(() ->
                LocalModuleManager.get().getLocalMoudle("static.assets-cdn.example", "news") != null));
        Module installed = LocalModuleManager.get().getLocalMoudle("static.assets-cdn.example", "news");
        // The installed module must carry version 2 from the answer and LOCAL status, with
        // index.html unpacked under getLocalPath.
        assertEquals(2, installed.version);
        assertEquals(Module.MODULE_STATUS_LOCAL, installed.status);
        assertEquals("<p>offline</p>", new Scanner(new File(installed.getLocalPath(), "index.html"), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Writes the bytes to a temp file because Digests.sha1File takes a path.
     */
    private static String sha1(byte[] data) throws Exception {
        File file = File.createTempFile("lxb", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Digests.sha1File(file.getPath());
    }
}
