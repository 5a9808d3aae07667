/*
 * Checks that a logged-in request fills UserCache with the device-info header it sends, and that
 * clearing the session empties it. loadSettings triggers the request, which the local server
 * records. The header value must be non-empty and equal what the cache holds, and after
 * clearSession(true) the cache must return "".
 */
package com.garrira.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.finance.config.ProductSettingLoader;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/** The user cache as requests fill it while logged in, and as logout empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class UserCacheTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // The login state is reset so that later tests start logged out.
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void aLoggedInRequestCachesTheDeviceInfoItSendsAndLogoutClearsIt() throws Exception {
        GlobalApp.user.setLoginState(true);
        ProductSettingLoader.loadSettings();
        // Waits up to five seconds for the request from loadSettings; null would mean none was
        // sent.
        RecordedRequest request = local.server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        String sent = request.getHeader("X-GARRIRA-MOBILE-DATA-AGENT");
        assertFalse(sent == null || sent.isEmpty());
        assertEquals(sent, UserCache.getInstance().getDeviceInfoUser());

        GlobalApp.user.clearSession(true);
        // After clearSession(true), the cached device info reads as an empty string rather than
        // null.
        assertEquals("", UserCache.getInstance().getDeviceInfoUser());
    }
}
