/*
 * Robolectric test of DebugConfig.init at startup. It writes an unsigned dev.jar whose dev.json
 * asks for ssl off and chrome debugging on. It also stores a current server time, an HTTP
 * preference and a custom host, so only the missing signature can stop the jar being applied.
 * After init, every flag must keep its production value and the host must not change.
 */
package com.garrira.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start's debug switch: a dev.jar that is not signed like the app leaves the production settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DebugConfigTest {

    @Test
    public void aDevJarNotSignedLikeTheAppChangesNothing() throws Exception {
        // The jar is a plain zip holding only dev.json, with no signature entries.
        File jar = new File(Environment.getExternalStorageDirectory(), "dev.jar");
        jar.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("dev.json"));
        out.write(("{\"createdTime\":" + System.currentTimeMillis() + ",\"ssl\":false,\"chromeDebug\":true}").getBytes("UTF-8"));
        out.close();
        // Created the day of the last server time, so only the signature keeps it out.
        PrefsManagerV2.getInstance().setLong("LAST_SERVER_TIME", System.currentTimeMillis());
        // Saved preferences that would turn HTTPS off and change the host if the dev config were
        // accepted.
        SharedPrefsHelper.getInstance().saveBoolean("useHttps", false);
        SharedPrefsHelper.getInstance().saveString("garrira_host", "10.0.0.1:80");
        // The host is captured before init so it can be compared afterwards.
        String host = NetworkSync.garriraHost;
        // Set to true beforehand, so a false value after init would mean init had applied the
        // saved HTTP preference.
        DebugConfig.httpsEnabled = true;

        DebugConfig.init();

        assertFalse(DebugConfig.devConfigLoaded);
        assertTrue(DebugConfig.sslEnabled);
        assertTrue(DebugConfig.httpsEnabled);
        assertFalse(DebugConfig.chromeDebugEnabled);
        // A null-safe comparison, since the host may be unset in this app.
        assertTrue(host == null ? NetworkSync.garriraHost == null : host.equals(NetworkSync.garriraHost));
    }
}
