/*
 * Opens the stockweb route through the real routing. Page routes are registered with JumpRouter,
 * the jump is made from a plain FragmentActivity, and the started intent builds a CommonActivity
 * host whose WebView the tests drive. The bridge test calls the JS interface from a background
 * thread and reads the page callback as the last loaded URL. The back-key test fakes a two-page
 * history.
 */
package com.garrira.android.v2.app.third.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The third-party host's JS bridge and back key, on the stock hot-news page (route "stockweb"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DefaultThirdH5UiPluginTest {

    private CommonActivity host;
    private WebView webView;

    private void open() {
        // Page routes are registered before jumping, so the stockweb scheme URL can be matched to
        // a page.
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The url parameter is percent-encoded and decodes to the loopback hot.html page.
        JumpRouter.getInstance().jump("garrira://stockweb?scene=hot&title=hot&url=http%3A%2F%2F127.0.0.1%3A8080%2Fhot.html",
                JumpHandler.JumpType.JUMP_TYPE_INNER);
        // tryJumpDefault and the idle that follows get the host activity started from top.
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        host = Robolectric.buildActivity(CommonActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // A second idle lets the host finish adding its fragment and WebView before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        webView = (WebView) host.findViewById(R.id.webView);
    }

    @Test
    public void bridgeCallFromThePageRunsEachTaskOnTheMainThread() throws Exception {
        open();
        // The bridge object is registered on the WebView under the name AndroidBridge.
        final DefaultThirdH5UiPlugin.JsBridge bridge = (DefaultThirdH5UiPlugin.JsBridge) shadowOf(webView).getJavascriptInterface("AndroidBridge");
        // The call comes from a thread other than the main one. The payload holds two is_login
        // tasks, with callbacks first and second.
        Thread page = new Thread(() -> bridge.jvWebViewDidCallFromJS("[{\"task\":\"is_login\",\"callback\":\"first\"},{\"task\":\"is_login\",\"callback\":\"second\"}]"));
        page.start();
        page.join(5000);
        // Idling runs what the bridge posted to the main looper. The last loaded URL then ends
        // with second('0'), so the second task's callback was the last one run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("second('0')"));
    }

    @Test
    public void backKeyStepsBackInThePageBeforeClosingIt() {
        open();
        // The reader followed one link inside the page.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8080/hot.html");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8080/hot2.html");
        ThirdH5Fragment fragment = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThirdH5Fragment) {
                fragment = (ThirdH5Fragment) f;
            }
        }
        // onKeyBack returns true here because it used the key for one goBack inside the page, and
        // the host stays open.
        assertTrue(fragment.onKeyBack(false));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(host.isFinishing());
    }
}
