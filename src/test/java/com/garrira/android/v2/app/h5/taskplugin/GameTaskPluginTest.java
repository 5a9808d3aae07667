/*
 * Checks that the game page's "gto" task sends a signed access-token request. The LocalServer rule
 * is set as the JVM's HTTP proxy, so a request to the fixed game host reaches it. The page is
 * launched with GameUiPlugin and its page data, the host is built from the started Intent, and the
 * bridge call is made. The recorded request must carry the user parameter plus the cks, appId and
 * timestamp fields. tearDown clears the proxy properties after each test.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.GameUiPlugin;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** The game page: its "gto" task asks the game host for an access token, signed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GameTaskPluginTest {
    /**
     * Rule-managed server; the test uses its address as the proxy and reads the requests it
     * recorded.
     */
    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // Clears both properties, since left set they would send every later plain-HTTP connection
        // in the same JVM through this test's server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void gtoPostsTheSignedTokenRequestToTheGameHost() throws Exception {
        // The game host is fixed in UrlBuilder; the local server answers it as the HTTP proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // The route "https://a.club.example/play" opens this page (RouteKeysTest); opened here as the route builds it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The raw Class cast lets GameUiPlugin pass the builder's generic parameter.
        H5PageBuilder.of(caller).setUiPlugin((Class) GameUiPlugin.class).setTitleStyleWhite(false).setUseRootActivity(true)
                .setPageData(new JSONObject("{\"webUrl\":\"https://a.club.example/play\",\"lastPageData\":\"\"}")).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes that setUseRootActivity(true) put a GarriraRootViewController on top.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertTrue(page.getH5UiPlugin() instanceof GameUiPlugin);

        // The "param" value is a nested object; its user field must reach the outgoing request.
        page.jvWebViewDidCallFromJS("{\"module\":\"Game\",\"task\":\"gto\",\"callback\":\"cb\",\"param\":{\"user\":\"u1\"}}");
        String request = local.request("/game/service/auth/get-access-token");
        assertNotNull("no token request", request);
        // The user may appear as JSON or as a form field, and either form passes; the request text
        // is the failure message, so a failing run shows what was sent.
        assertTrue(request, request.contains("\"user\":\"u1\"") || request.contains("user=u1"));
        assertTrue(request, request.contains("cks") && request.contains("appId") && request.contains("timestamp"));
    }
}
