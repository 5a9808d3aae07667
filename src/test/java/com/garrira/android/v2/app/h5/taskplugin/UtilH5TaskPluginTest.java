/*
 * Checks two Util bridge actions on a plain H5 page that H5PageBuilder opens in the root activity.
 * network_info must answer through its callback with none while no network is active.
 * showRightNavBtn_LJB_Introduce must give the title bar a right button that opens a fixed intro
 * page in WebviewCommonActivity. The @Before method builds a fresh host and page for each test, so
 * state does not carry over between them.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.activity.WebviewCommonActivity;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** The "Util" actions, always registered by the H5 host, as a page calls them through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UtilH5TaskPluginTest {

    /**
     * host is kept so tests can read the activities it starts. page is its top fragment and
     * receives the bridge calls.
     */
    private RootControllerActivity host;
    private GarriraRootViewController page;

    @Before
    public void openAnH5Page() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // setUseRootActivity(true) leads to an intent that is built as a RootControllerActivity on
        // the next line.
        H5PageBuilder.of(caller).setWebPage("t", "https://m.zeta.example/util").setUseRootActivity(true).launch();
        host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        idle();
        page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkInfoAnswersNoneWhileOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow models being offline as a null active network info, and the task must report
        // that as none.
        shadowOf(manager).setActiveNetworkInfo(null);
        page.jvWebViewDidCallFromJS("{\"module\":\"Util\",\"task\":\"network_info\",\"callback\":\"cb\"}");
        idle();
        // The answer comes back as evaluated JavaScript: the callback name applied to a quoted
        // string.
        assertEquals("cb(\"none\")", shadowOf(page.getJvWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void introButtonOpensTheServiceNoteInWebviewCommonActivity() {
        // No callback is passed, because this task only changes the title bar.
        page.jvWebViewDidCallFromJS("{\"module\":\"Util\",\"task\":\"showRightNavBtn_LJB_Introduce\"}");
        idle();
        // Clicking the right container is what starts the next activity, so the intent is read
        // from host right after the click.
        page.titleView.getRightContainer().performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WebviewCommonActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is built into a live WebviewCommonActivity to check which URL its web
        // view loaded.
        WebviewCommonActivity web = Robolectric.buildActivity(WebviewCommonActivity.class, next).setup().get();
        WebView view = (WebView) web.findViewById(R.id.wv_rigister_claim);
        assertEquals("https://m.finance.example/m/app/pages/ljb-intro", shadowOf(view).getLastLoadedUrl());
    }
}
