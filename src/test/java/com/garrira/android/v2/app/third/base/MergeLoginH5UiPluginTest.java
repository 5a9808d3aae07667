/*
 * Points the app's API host at a MockWebServer and feeds the merged-login scheme URL to the page's
 * WebViewClient. Two replies are queued in order, a token for M6050 and then user data for M6051.
 * The test checks that both requests go out in that order and that an IDConfirmFragment ends up in
 * the host. The polling loops idle the main looper between waits because the steps after the first
 * request need it to run.
 */
package com.garrira.android.v2.app.third.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.garrira.android.DebugConfig;
import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.user.ui.fragment.mergelogin.IDConfirmFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The merged login page in the third-party host, opened with the bundle LoginFragment gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class MergeLoginH5UiPluginTest {
    /**
     * A new server per test instance, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void signedAssertionFetchesTokenThenUserInfoAndOpensIdConfirm() throws Exception {
        // MockWebServer serves replies in the order they are queued, so the token reply answers
        // the first request and the user-info reply answers the second.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"data\":{\"token\":\"tk1\"}}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"resultId\":\"1144\",\"data\":{\"alias\":\"al\"}}}"));
        server.start();
        // Plain HTTP, a loaded dev config and the server's host:port as the API host make
        // NetworkSync.sync route requests to this server.
        DebugConfig.httpsEnabled = false;
        DebugConfig.devConfigLoaded = true;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString(ThirdH5Fragment.URL_KEY, "http://127.0.0.1:8080/login.html");
        bundle.putString(ThirdH5Fragment.TITLE_KEY, "login");
        // Passing MergeLoginH5UiPlugin under key_ui_plugin picks the host's UI plugin.
        bundle.putSerializable("key_ui_plugin", MergeLoginH5UiPlugin.class);
        JumpRouter.from(login).withBundle(bundle).withFragment(ThirdH5Fragment.class).startActivity(CommonActivity.class);
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) host.findViewById(R.id.webView);

        // The JSON after the question mark holds the signature and an assertion that is still
        // percent-encoded.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "ane://lufaxmergelogin?{\"des3AssertSign\":\"sig\",\"des3Assert\":\"a%2Bb\"}");
        // The token request goes out without any idling, and its body carries the sig value.
        RecordedRequest token = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(token.getPath(), token.getPath().contains("M6050"));
        assertTrue(token.getBody().readUtf8().contains("sig"));
        RecordedRequest info = null;
        // Up to 50 rounds of idling plus a 100 ms wait, about 5 seconds in all, are allowed for
        // the user-info request.
        for (int i = 0; i < 50 && info == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            info = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(info.getPath(), info.getPath().contains("M6051"));
        boolean confirmShown = false;
        // The same budget, 50 rounds of 100 ms, is allowed for IDConfirmFragment to appear among
        // the host's fragments; |= keeps the flag set once it has been found.
        for (int i = 0; i < 50 && !confirmShown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                confirmShown |= fragment instanceof IDConfirmFragment;
            }
        }
        assertTrue(confirmShown);
        // The ane: URL was handled by the client and never loaded into the WebView.
        assertEquals(false, shadowOf(webView).getLastLoadedUrl().startsWith("ane:"));
    }
}
