/*
 * Checks that a legacy page's "push_result_view" task pushes a result page with
 * PushResultH5UiPlugin onto the same host. It also checks that the result page's
 * "direct_to_mylumi_order" task pushes a further page. The pay page is launched with
 * DeprecatedBaseH5UiPlugin through DeprecatedH5Launcher, and open() builds its CommonActivity
 * host. Each task goes through SkipInto and a main-looper idle, and the new top fragment is read
 * from the pay page's fragment manager.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.common.activity.FragmentExchanger;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Launcher;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.PushResultH5UiPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import garrira.android.fragment.H5PageData;

/** The legacy result page that any legacy page pushes with "push_result_view", and its own task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PushResultH5TaskPluginTest {

    @Test
    public void resultPageOpensWithItsPluginAndSendsTheUserToTheLumiOrders() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:1/pay.html";
        // The base plugin is set on the launched page, so the PushResultH5UiPlugin seen below
        // comes from the push_result_view task.
        DeprecatedH5Launcher.create(caller).setPageData(data).setUiPluginClass(DeprecatedBaseH5UiPlugin.class).launch();
        idle();
        DeprecatedH5Fragment pay = open(shadowOf(caller).getNextStartedActivity());

        // isRemoteUrl "1" is sent with webUrl in the task, as the legacy pages send it.
        pay.SkipInto("{\"task\":\"push_result_view\",\"webUrl\":\"http://127.0.0.1:1/result.html\",\"isRemoteUrl\":\"1\"}");
        idle();
        // The result page is pushed onto the same host.
        DeprecatedH5Fragment result = (DeprecatedH5Fragment) FragmentExchanger.getTopFragment(
                pay.getActivity().getSupportFragmentManager());
        assertTrue(result.getUiPlugin() instanceof PushResultH5UiPlugin);

        // The task is sent to the result page, not to pay, so the result page's own plugin must
        // answer it.
        result.SkipInto("{\"task\":\"direct_to_mylumi_order\",\"webUrl\":\"http://127.0.0.1:1/orders.html\",\"isRemoteUrl\":\"1\"}");
        idle();
        DeprecatedH5Fragment orders = (DeprecatedH5Fragment) FragmentExchanger.getTopFragment(
                pay.getActivity().getSupportFragmentManager());
        // orders != result shows that a new fragment was pushed rather than the result page
        // reused, and the new fragment carries the same plugin class.
        assertTrue(orders != result && orders.getUiPlugin() instanceof PushResultH5UiPlugin);
    }

    /**
     * Idles, builds the host from intent, idles again, and returns the last DeprecatedH5Fragment
     * among the host's fragments, or null if there is none.
     */
    private static DeprecatedH5Fragment open(Intent intent) {
        idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        idle();
        DeprecatedH5Fragment page = null;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        return page;
    }

    /**
     * Runs all work queued on the paused main looper, including fragment transactions that the
     * tasks posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
