/*
 * Sends "Common" bridge tasks to an H5 page hosted in RootControllerActivity by passing JSON
 * strings to jvWebViewDidCallFromJS, then checks what each task leaves behind. The @Before method
 * launches the page through H5PageBuilder, builds the host from the Intent the caller started, and
 * keeps the host's top fragment as the page. Each test sends a task and idles the main looper
 * before asserting, so that posted work has run. The tests cover a stored value read back to a
 * callback, a pushed page, and a confirmed log-out.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** The "Common" actions as a page calls them through the host's JS bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CommonH5TaskPluginTest {

    /**
     * Built from the Intent the builder started; the tests read its preferences and its fragment
     * stack.
     */
    private RootControllerActivity host;
    /**
     * Top fragment of the host after setup; every test sends its tasks through this page's bridge
     * entry point.
     */
    private GarriraRootViewController page;

    @Before
    public void openAnH5Page() {
        // As the app's start does (GarriraApplicationDelegate): the DES key is read through it.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        // The builder needs a running Activity to start from; the Intent it records is turned into
        // the host below.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageBuilder.of(caller).setWebPage("帮助", "https://m.zeta.example/help").setUseRootActivity(true).launch();
        Intent started = shadowOf(caller).getNextStartedActivity();
        host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // Lets fragment work posted during the host's setup run before the top fragment is read.
        idle();
        page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
    }

    /**
     * Runs every task queued on Robolectric's paused main looper; without it, posted results such
     * as callbacks, dialogs and fragment commits would not exist yet when asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedLocalDataIsStoredEncryptedAndReadBackToTheCallback() {
        // Sent as a bare object with no "module" key, while the read below is an array entry
        // naming "Common", so both message shapes go through the same entry point.
        page.jvWebViewDidCallFromJS("{\"task\":\"save_local_data\",\"localDataKey\":\"draft\",\"localDataValue\":\"ab12\"}");
        idle();
        // The stored value must be present, so it is not the "" default, and it must differ from
        // "ab12", so it was not written as plain text.
        String stored = host.getSharedPreferences("Saber", Context.MODE_PRIVATE).getString("draft", "");
        assertNotEquals("", stored);
        assertNotEquals("ab12", stored);

        page.jvWebViewDidCallFromJS("[{\"module\":\"Common\",\"task\":\"get_local_data\",\"localDataKey\":\"draft\",\"callback\":\"onDraft\"}]");
        idle();
        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
        // Only the prefix is compared: the callback must get the original "ab12" back as its first
        // argument, and whatever follows the comma is not checked.
        assertEquals("onDraft(\"ab12\",", js.substring(0, "onDraft(\"ab12\",".length()));
    }

    @Test
    public void pushViewOpensANewPageWithTheTaskAsItsData() {
        page.jvWebViewDidCallFromJS("{\"task\":\"push_view\",\"webUrl\":\"https://m.zeta.example/next\"}");
        idle();
        // push_view stacks a new controller on the same host, so the top fragment changes while
        // page stays below it.
        GarriraRootViewController next = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        assertNotSame(page, next);
        assertEquals("https://m.zeta.example/next", next.getModel().webUrl);
    }

    @Test
    public void confirmedLogOutLeavesTheUserLoggedOut() {
        // Starts logged in, so the final assertion shows that the task changed the state.
        GlobalApp.user.setLoginState(true);
        page.jvWebViewDidCallFromJS("{\"module\":\"Common\",\"task\":\"logOut\"}");
        idle();
        // logOut first shows a dialog; clicking its right button confirms it, and the next idle
        // lets the log-out run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle();
        assertFalse(GlobalApp.user.isLoggedIn());
    }
}
