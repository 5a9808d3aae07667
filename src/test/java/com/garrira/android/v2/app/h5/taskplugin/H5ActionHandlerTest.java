/*
 * Tests how the legacy host handles numeric action codes sent in a "root_fun" task. open()
 * launches a DeprecatedH5Fragment in CommonActivity through DeprecatedH5Launcher and keeps it in
 * page. Each test then calls SkipInto and idles the main looper. An unknown code ends in a
 * JavaScript confirm callback named after the code, and code 16 broadcasts a page refresh and
 * finishes the host activity.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Launcher;

import garrira.android.fragment.H5PageData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Page action codes of the legacy host, as its "root_fun" task hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class H5ActionHandlerTest {

    /**
     * Set by open(); stays null if the host holds no DeprecatedH5Fragment.
     */
    private DeprecatedH5Fragment page;

    /**
     * Must run before any SkipInto call: it initialises AppContextHelper, launches the page,
     * builds its CommonActivity host and fills page.
     */
    private void open() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        data.navTitleDesc = "t";
        DeprecatedH5Launcher.create(caller).setPageData(data).launch();
        idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        idle();
        // The last matching fragment wins when more than one is present.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownCodeCallsThePagesConfirmCallback() {
        open();
        page.SkipInto("{\"task\":\"root_fun\",\"actionId\":\"77\"}");
        idle();
        // Worked case: actionId "77" has no handler of its own, so the page loads
        // "javascript:confirm_js_cb_77()", which is the id appended to "confirm_js_cb_".
        assertEquals("javascript:confirm_js_cb_77()", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void code16AsksOtherPagesToRefreshAndCloses() {
        open();
        final List<String> heard = new ArrayList<>();
        // Registered on the application's LocalBroadcastManager before the task is sent, so the
        // broadcast is caught; the receiver records each action it hears.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("ACTION_REFRESH_PAGE"));
        page.SkipInto("{\"task\":\"root_fun\",\"actionId\":\"16\"}");
        idle();
        // Exactly one broadcast is expected, so a duplicate send would fail the test.
        assertEquals(1, heard.size());
        // The page closes by finishing its host activity.
        assertTrue(page.getActivity().isFinishing());
    }
}
