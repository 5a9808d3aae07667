/*
 * Opens the legacy invest detail page through AppFacade.goToDeprecatedInvestDetail. It has that
 * page push a period page with each_period_detail, then drives the period page's collection_head
 * task. The period page is read as the host's new top fragment. It must differ from the detail
 * page and carry a WenYingDetailH5UiPlugin. Its header's product text must show the given text
 * and, when clicked, load the given JS callback.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.WenYingDetailH5UiPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import garrira.android.fragment.H5PageData;
import service.garrira.common.RootControllerActivity;

/** The period page that the legacy invest detail page pushes with "each_period_detail", and its header ("collection_head"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class WenYingDetailH5TaskPluginTest {

    @Test
    public void periodPageShowsItsCollectionHeaderWhoseLinkCallsThePage() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The detail page's own address travels as a serialized H5PageData under LAST_PAGE_DATA in
        // the bundle given to the facade.
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:1/detail.html";
        Bundle bundle = new Bundle();
        bundle.putSerializable("LAST_PAGE_DATA", data);
        AppFacade.goToDeprecatedInvestDetail(caller, bundle);
        idle();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        idle();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, intent).setup().get();
        idle();
        DeprecatedH5Fragment detail = null;
        // The loop keeps the last DeprecatedH5Fragment in the host, and detail stays null if there
        // is none.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                detail = (DeprecatedH5Fragment) fragment;
            }
        }

        // The pushed page stays in the same host, so it is read next as that host's top fragment.
        detail.SkipInto("{\"task\":\"each_period_detail\",\"webUrl\":\"http://127.0.0.1:1/period.html\",\"isRemoteUrl\":\"1\"}");
        idle();
        DeprecatedH5Fragment period = (DeprecatedH5Fragment) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // period != detail proves that a new fragment was pushed rather than the detail page being
        // reused.
        assertTrue(period != detail && period.getUiPlugin() instanceof WenYingDetailH5UiPlugin);

        // The product text Plan and the callback name plan are the values checked below. The show
        // and height fields are sent with them in the same task.
        period.SkipInto("{\"task\":\"collection_head\",\"collection_show\":1,\"collection_height\":40,"
                + "\"collection_product_text\":\"Plan\",\"collection_product_JSCallBack\":\"plan\"}");
        idle();
        TextView product = (TextView) period.getView().findViewById(R.id.tv_collection_product);
        assertEquals("Plan", product.getText().toString());
        // Clicking the product link loads javascript:plan() into the period page's web view, with
        // no arguments.
        product.performClick();
        assertEquals("javascript:plan()", shadowOf(period.webView).getLastLoadedUrl());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
