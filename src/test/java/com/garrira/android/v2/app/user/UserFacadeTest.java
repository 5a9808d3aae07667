package com.garrira.android.v2.app.user;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Logout as the app sends it: RouteFacade.logOut posts UserFacade/logOut on the bus (the facade
 * registered as the application delegate registers it), which sends GET /logout to the app's
 * fixed API host (UrlBuilder.apiBase); the local server answers it as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserFacadeTest {

    private MockWebServer server;
    private final UserFacade facade = new UserFacade();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() throws Exception {
        EventBus2.getInstance().unregister(facade);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void logOutSendsTheLogoutRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        RouteFacade.logOut();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no logout request", request);
        assertEquals("GET", request.getMethod());
        assertEquals("http://ms.app.example/mobile/logout", request.getPath().replaceFirst("\\?.*", ""));
    }
}
