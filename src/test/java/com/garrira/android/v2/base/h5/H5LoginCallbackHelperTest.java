/*
 * Opens a web page in RootControllerActivity through H5PageBuilder and has the page's script
 * register for login callbacks through a simulated bridge call. It then calls
 * H5LoginCallbackHelper.notifyLoginResult twice. With (false, false), the web view's last
 * evaluated script stays the marker. With (false, true), a window.Bridge.appCallback call is
 * evaluated whose argument is Base64 JSON carrying the login action and source. idle() runs after
 * each step because this work is posted to the main looper.
 */
package com.garrira.android.v2.base.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.CommonWebUiPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** A page that listens for login results gets the result of a login that a 401 started, as a bridge callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class H5LoginCallbackHelperTest {

    @Test
    public void loginAfterA401ReachesTheListeningPage() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The raw Class cast satisfies the generic parameter of setUiPlugin. setUseRootActivity
        // makes the builder start RootControllerActivity, which is built next from the caller's
        // intent.
        H5PageBuilder.of(caller).setUiPlugin((Class) CommonWebUiPlugin.class).setUseRootActivity(true)
                .setPageData(new JSONObject("{\"webUrl\":\"https://m.zeta.example/p\",\"lastPageData\":\"\"}")).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        idle();
        // The top fragment of the host is the page's controller, through which the bridge and web
        // view are reached.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // Simulates the page's script calling the bridge with listenLoginCallback set to "1",
        // registering this page as a listener.
        page.jvWebViewDidCallFromJS("{\"module\":\"Common\",\"task\":\"page\",\"listenLoginCallback\":\"1\"}");
        idle();
        // A marker script: if a later call evaluates nothing, the last evaluated script is still
        // "before()".
        page.getJvWebView().evaluateJavascript("before()", null);

        H5LoginCallbackHelper.notifyLoginResult(false, false);
        idle();
        assertEquals("before()", shadowOf(page.getJvWebView()).getLastEvaluatedJavascript());

        H5LoginCallbackHelper.notifyLoginResult(false, true);
        idle();
        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.Bridge.appCallback('"));
        // 27 is the length of "window.Bridge.appCallback('" (7 + 7 + 11 + 2), and length - 2 drops
        // the closing "')". The remaining Base64 is decoded as UTF-8 JSON.
        JSONObject callback = new JSONObject(new String(Base64.decode(js.substring(27, js.length() - 2), Base64.DEFAULT), "UTF-8"));
        assertEquals("login_ok", callback.getJSONObject("result").getString("login_action"));
        assertEquals("login_from_401", callback.getJSONObject("result").getString("login_from"));
    }

    /**
     * Runs all work queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
