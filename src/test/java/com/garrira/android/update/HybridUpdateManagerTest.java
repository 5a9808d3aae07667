package com.garrira.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.net.NetworkSync;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start-up unpacking of the built-in hybrid.zip, as GarriraApplicationDelegate runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class HybridUpdateManagerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void builtInBundleIsUnpackedOnceAndItsModulesRecorded() throws Exception {
        server.start();
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{}}"));
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        Context context = RuntimeEnvironment.getApplication();

        HybridUpdateManager.getInstance().initHybridResources(context);
        File hybrid = new File(UrlBuilder.getAppResourcePath(context), "hybrid");
        assertTrue(new File(hybrid, "LC/index.html").exists());
        for (int i = 0; i < 100 && StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("all_module_version")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        String version = SharedPrefsHelper.getInstance().getString2("all_module_version");
        assertFalse(StringUtils.isEmpty(version));
        assertFalse(StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("module_LC")));

        // A second start finds the same version and leaves the unpacked files in place.
        File marker = new File(hybrid, "LC/marker");
        assertTrue(marker.createNewFile());
        HybridUpdateManager.getInstance().initHybridResources(context);
        assertTrue(marker.exists());
        assertEquals(version, SharedPrefsHelper.getInstance().getString2("all_module_version"));
    }
}
