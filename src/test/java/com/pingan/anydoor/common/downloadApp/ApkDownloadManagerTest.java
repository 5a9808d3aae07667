/*
 * Checks the H5 request to download and install an app from inside a plugin page, against a local
 * server that serves the APK bytes. setUp starts the SDK, reports free space for the panel's
 * DOWNLOAD_APK directory, and builds the app description whose url points at the server's own
 * port. openPage opens a plugin page with a given autoDownload flag.
 * ADH5IfCommon.appDownloadAndInstall then either fetches the file into that directory or refuses,
 * answering the page through an HFHybridEvent on the default bus.
 */
package com.pingan.anydoor.common.downloadApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFHybridEvent;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.hybrid.bridge.ADH5IfCommon;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Silent app download asked by a plugin page's H5 (appDownloadAndInstall). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkDownloadManagerTest {

    /**
     * Records every HFHybridEvent (the answers sent back to the page's H5 callbacks) in arrival
     * order.
     */
    public static class Answers {
        final List<HFHybridEvent> events = new ArrayList<HFHybridEvent>();

        public void onEvent(HFHybridEvent event) {
            events.add(event);
        }
    }

    private AnydoorTestServer server;
    private String apkInfo;

    @Before
    public void setUp() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(host);
        // A device with 40 MB free where the panel keeps its downloads.
        ShadowStatFs.registerStats(host.getExternalFilesDir("DOWNLOAD_APK"), 20000, 10000, 10000);
        server = new AnydoorTestServer().answer("/apps/demo.apk", "APK-BYTES");
        // The pkgname and versioncode here decide the file name that the first test looks for,
        // com.example.demo_3.apk.
        apkInfo = "{\"pkgname\":\"com.example.demo\",\"versioncode\":\"3\",\"networktype\":\"ALL\",\"displaytimes\":\"1\","
                + "\"appname\":\"Demo\",\"url\":\"http://127.0.0.1:" + server.server.getPort() + "/apps/demo.apk\"}";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The page of a plugin that may or may not download apps, opened as a click opens it. */
    private static void openPage(String autoDownload) {
        PluginInfo plugin = new PluginInfo();
        plugin.pluginUid = "P_APP";
        plugin.title = "Apps";
        plugin.url = "https://anydoor.example/apps.html";
        plugin.needLogin = "N";
        plugin.autoDownload = autoDownload;
        // openPlugin only starts the page's activity; the next line builds that activity from the
        // intent it recorded, and idling the main looper runs the work the page posted while
        // setting up.
        PluginManager2.getInstance().openPlugin(plugin, false, true);
        Robolectric.buildActivity(CacheableWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOfADownloadingPluginFetchesTheApkIntoItsCache() throws Exception {
        openPage("Y");
        ADH5IfCommon.appDownloadAndInstall(new HFJsCallbackParam("ok", "fail"), apkInfo);
        assertNotNull(server.awaitRequest("/apps/demo.apk"));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DOWNLOAD_APK"), "com.example.demo_3.apk");
        // The download finishes on another thread, so this polls for up to 5 seconds, letting the
        // server settle between checks, before the assertion decides.
        long end = System.currentTimeMillis() + 5000;
        while (!apk.exists() && System.currentTimeMillis() < end) {
            server.settle();
        }
        assertTrue(apk.exists());
    }

    @Test
    public void pluginThatMayNotDownloadIsRefused() throws Exception {
        openPage("N");
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        ADH5IfCommon.appDownloadAndInstall(new HFJsCallbackParam("ok", "fail"), apkInfo);
        EventBus.getDefault().unregister(answers);
        // When autoDownload is "N", exactly one answer must come back, with code 1002.
        assertEquals(1, answers.events.size());
        assertEquals(1002, answers.events.get(0).getCode());
        // Settling first gives any stray download request the chance to reach the server before
        // the request log is checked.
        server.settle();
        assertFalse(server.requests.toString().contains("/apps/demo.apk"));
    }
}
