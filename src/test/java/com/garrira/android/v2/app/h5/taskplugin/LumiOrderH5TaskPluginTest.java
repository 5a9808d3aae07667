/*
 * Checks that a legacy page's "lumi_order" task pushes an order page with LumiOrderH5UiPlugin onto
 * the same host. It also checks that the order page's "lumi_order_bottom" task fills the bottom
 * bar and wires its button to the named callback. The cart page is launched with
 * DeprecatedBaseH5UiPlugin through DeprecatedH5Launcher, and open() builds its CommonActivity
 * host. Both tasks go through SkipInto, each followed by a main-looper idle.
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
import com.garrira.android.v2.app.h5.uiplugin.LumiOrderH5UiPlugin;
import android.widget.TextView;
import com.garrira.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import garrira.android.fragment.H5PageData;

/** The Lumi order page that a legacy page pushes with "lumi_order", and its own bottom bar task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LumiOrderH5TaskPluginTest {

    @Test
    public void orderPageShowsItsBottomBarWhoseButtonCallsThePage() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:1/cart.html";
        // The cart uses the base plugin, so the order page's LumiOrderH5UiPlugin comes from the
        // lumi_order task rather than from the launcher.
        DeprecatedH5Launcher.create(caller).setPageData(data).setUiPluginClass(DeprecatedBaseH5UiPlugin.class).launch();
        idle();
        DeprecatedH5Fragment cart = open(shadowOf(caller).getNextStartedActivity());

        cart.SkipInto("{\"task\":\"lumi_order\",\"webUrl\":\"http://127.0.0.1:1/order.html\",\"isRemoteUrl\":\"1\"}");
        idle();
        // Read from the cart's own activity, because the order page is pushed onto the same
        // fragment manager.
        DeprecatedH5Fragment order = (DeprecatedH5Fragment) FragmentExchanger.getTopFragment(
                cart.getActivity().getSupportFragmentManager());
        assertTrue(order.getUiPlugin() instanceof LumiOrderH5UiPlugin);

        // Worked case: RMBConsumed "9.90" appears in cash_txt as "+9.90元", the amount with a plus
        // sign before it and the currency sign after; lumiNumConsumed "300" is not checked here.
        order.SkipInto("{\"task\":\"lumi_order_bottom\",\"lumiNumConsumed\":\"300\",\"RMBConsumed\":\"9.90\",\"callback\":\"pay\"}");
        idle();
        assertEquals("+9.90元", ((TextView) order.getView().findViewById(R.id.cash_txt)).getText().toString());
        // No idle follows the click: the load of "javascript:pay()", the callback name wrapped as
        // a JavaScript call, must already have happened.
        order.getView().findViewById(R.id.btnAction).performClick();
        assertEquals("javascript:pay()", shadowOf(order.webView).getLastLoadedUrl());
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
