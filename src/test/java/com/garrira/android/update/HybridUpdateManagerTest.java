/*
 * Exercises HybridUpdateManager against a MockWebServer in three areas. The first is unpacking the
 * built-in hybrid bundle and recording module versions in SharedPrefsHelper. The second is the
 * throttled app update check, and the third is reloading the module list into
 * GlobalApp.glModuleArray. Requests reach the mock server either through NetworkSync.garriraHost
 * or, for hosts no setting reaches, through the JVM-wide http.proxyHost and http.proxyPort
 * properties, which stop() clears. Results arrive from other threads and the main looper, so each
 * wait polls up to 100 times: it advances the Robolectric main looper by 100 ms and sleeps 50 ms
 * per round.
 */
package com.garrira.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.entity.AppUpdateResponse;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.net.NetworkSync;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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
    /**
     * JUnit makes a new instance for every test, so each test gets its own server and its own
     * response queue.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
        // The proxy properties are JVM-wide; left set, they would send later tests' plain HTTP to
        // this stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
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
        // Checked right after the call returns, with no polling, so the files must be unpacked by
        // the time initHybridResources returns.
        assertTrue(new File(hybrid, "LC/index.html").exists());
        // Module versions are recorded later than the files, so they are polled, for at most about
        // 5 s of real time (100 rounds of 50 ms sleep).
        for (int i = 0; i < 100 && StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("all_module_version")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        String version = SharedPrefsHelper.getInstance().getString2("all_module_version");
        assertFalse(StringUtils.isEmpty(version));
        assertFalse(StringUtils.isEmpty(SharedPrefsHelper.getInstance().getString2("module_LC")));

        // A second start finds the same version and leaves the unpacked files in place.
        File marker = new File(hybrid, "LC/marker");
        // Made only for this check: it survives the second call only if the unchanged version
        // causes no fresh unpack over the LC directory.
        assertTrue(marker.createNewFile());
        HybridUpdateManager.getInstance().initHybridResources(context);
        assertTrue(marker.exists());
        assertEquals(version, SharedPrefsHelper.getInstance().getString2("all_module_version"));
    }

    @Test
    public void failedUpdateCheckGivesNothingAndTheNextCheckWithinTheHourIsNotSent() throws Exception {
        server.start();
        // Queue order matters: the first check gets the 500 and the second gets the forced-update
        // body with updateType 2.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"result\":{\"version\":\"9.1.0\",\"updateType\":2}}"));
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = false;
        // The update check goes to the fixed API base, which no setting reaches: proxy it here.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        final List<AppUpdateResponse.AppUpdateInfo> results = new ArrayList<AppUpdateResponse.AppUpdateInfo>();
        HybridUpdateManager.UpdateCallback callback = new HybridUpdateManager.UpdateCallback() {
            @Override
            public void onUpdateResult(AppUpdateResponse.AppUpdateInfo updateInfo) {
                results.add(updateInfo);
            }
        };
        HybridUpdateManager manager = HybridUpdateManager.getInstance();
        // The manager is a shared singleton, so the stored last-check time is cleared to keep an
        // earlier check from suppressing the first call below.
        manager.resetUpdateCheckTime();

        manager.checkAppUpdate(RuntimeEnvironment.getApplication(), callback);
        awaitResults(results, 1);
        // A failed request still calls back, with null, so callers are not left waiting.
        assertNull(results.get(0));
        assertFalse(manager.isUpdateAvailable());
        // The failure lets the next check go out at once; it finds a forced update.
        manager.checkAppUpdate(RuntimeEnvironment.getApplication(), callback);
        awaitResults(results, 2);
        assertEquals(2, results.get(1).updateType);
        assertTrue(manager.isUpdateAvailable());
        // Within the hour a further check sends nothing.
        manager.checkAppUpdate(RuntimeEnvironment.getApplication(), callback);
        // Nothing is awaited here; 300 ms of looper time gives any stray request or callback a
        // chance to appear before the counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Two requests: the 500 and the successful check. The third call never reached the server.
        assertEquals(2, server.getRequestCount());
        assertEquals(2, results.size());
    }

    @Test
    public void reloadingTheModulesFetchesTheirListAgain() throws Exception {
        // A dispatcher answers every request with the same one-module list, so each reload's fetch
        // gets a reply however many requests are made; a queue of single responses would run out.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"staticUrl\":\"\",\"module\":[{\"name\":\"LC\",\"ver\":\"1\",\"min_ver\":\"1.0\"}]}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = false;
        // The module list comes from the fixed resource host, which no setting reaches: proxy it here.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Context context = RuntimeEnvironment.getApplication();
        HybridUpdateManager manager = HybridUpdateManager.getInstance();

        manager.reloadModules(context);
        awaitModules();
        Thread.sleep(900); // past the fetch's 800 ms throttle
        // Cleaning the module info, as the H5 root controller does, clears the list and fetches it anew.
        manager.reloadModules(context);
        awaitModules();
    }

    /**
     * Waits for GlobalApp.glModuleArray to be set, with the same polling budget as the other
     * waits, and fails the test if it is still null afterwards.
     */
    private static void awaitModules() throws InterruptedException {
        for (int i = 0; i < 100 && GlobalApp.glModuleArray == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(GlobalApp.glModuleArray);
    }

    /**
     * Polls until the list holds count entries. The final check is an exact equality, so an extra
     * callback also fails the test.
     */
    private static void awaitResults(List<?> results, int count) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(count, results.size());
    }
}
