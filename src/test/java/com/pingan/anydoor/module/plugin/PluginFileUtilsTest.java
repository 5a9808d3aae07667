/*
 * Checks the operation magnet download against a local AnydoorTestServer. The plugin list marks
 * one plugin as a magnet. The magnet config points to a resource base on the same server, whose
 * manifest names the zip and gives part of its MD5. The SDK fetches and verifies the zip, then
 * unpacks it under OutPutLoad/operateZip in the external files directory. The test builds that zip
 * in memory and polls until extraction is reported.
 */
package com.pingan.anydoor.module.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Operation magnet: a plugin list with a magnet plugin fetches the magnet's zip, checks its MD5 and unpacks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginFileUtilsTest {

    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void magnetPluginGetsItsPageUnpacked() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // An explicit directory entry comes before the file inside it, so the unpacked tree must
        // hold css/ as a directory containing site.css.
        out.putNextEntry(new ZipEntry("css/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("css/site.css"));
        out.write("body{}".getBytes("UTF-8"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<html>magnet</html>".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        // BigInteger with signum 1 treats the digest as positive, and %032x pads it to 32 hex
        // digits. For example, a digest starting with byte 0x0a keeps its leading "0a" instead of
        // "a".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip.toByteArray())));

        server = new AnydoorTestServer();
        // The resource base points back at this server, so the manifest and zip requests are
        // answered by the entries below.
        String base = "http://127.0.0.1:" + server.server.getPort() + "/magnet";
        // The manifest's md5 holds characters 8 to 23 of the 32-digit hex digest, 16 characters in
        // all. The SDK is expected to compare against that form.
        server.answer("getPluginList.do", "{\"code\":\"0\",\"body\":{\"dataVersion\":\"1\",\"data\":["
                        + "{\"pluginUid\":\"P_MAGNET\",\"title\":\"Magnet\",\"url\":\"https://anydoor.example/m.html\","
                        + "\"category\":\"H5\",\"displayScenarios\":\"T\",\"isOperationMagnet\":\"Y\"}]}}")
                .answer("getOperationMagnet.do", "{\"code\":\"0\",\"body\":{\"startTime\":\"2020-01-01 00:00:00\","
                        + "\"endTime\":\"2099-01-01 00:00:00\",\"resourceBaseURL\":\"" + base + "\"}}")
                .answer("/magnet/manifest.json", "{\"name\":\"v1\",\"md5\":\"" + md5.substring(8, 24) + "\"}")
                .answer("/magnet/v1", zip.toByteArray());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadowed StatFs reports 1000 total, free and available blocks for the external files
        // directory, where the zip is stored and unpacked.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1000, 1000, 1000);
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        PAAnydoor.getInstance().hostAppEnterHomeView();
        assertNotNull(server.awaitRequest("/magnet/v1"));
        // Extraction finishes after the download request has arrived, so the test settles the
        // server up to 20 times until the flag is set. The limit makes a stuck extraction fail the
        // assertion instead of hanging.
        for (int i = 0; i < 20 && !PluginFileUtils.isZipExtracted(); i++) {
            server.settle();
        }
        assertTrue(PluginFileUtils.isZipExtracted());
        assertTrue(new File(activity.getExternalFilesDir(null), "OutPutLoad/operateZip/css/site.css").isFile());
    }
}
