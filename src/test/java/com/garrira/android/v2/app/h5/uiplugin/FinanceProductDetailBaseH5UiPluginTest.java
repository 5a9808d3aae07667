/*
 * Builds a product detail page with FinanceProductDetailBaseH5UiPlugin through H5PageBuilder in
 * the root activity. It checks that a hide_bottom task sent without a module key hides the page's
 * bottom container.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** Product detail page: its task plugin (no module key) answers the page's bottom-panel tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FinanceProductDetailBaseH5UiPluginTest {

    @Test
    public void hideBottomHidesTheProductBottomPanel() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The page data holds a webUrl and an empty lastPageData. No task plugin is added here,
        // unlike the invest detail test.
        H5PageBuilder.of(caller).setUiPlugin((Class) FinanceProductDetailBaseH5UiPlugin.class).setUseRootActivity(true)
                .setPageData(new JSONObject("{\"webUrl\":\"https://m.zeta.example/p\",\"lastPageData\":\"\"}")).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // Forcing the container visible first means the GONE check can only pass through a change
        // made by the task.
        page.bottomContainer.setVisibility(View.VISIBLE);

        // No module field is sent, so the task is matched by its name alone.
        page.jvWebViewDidCallFromJS("{\"task\":\"hide_bottom\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The container must end GONE rather than INVISIBLE.
        assertEquals(View.GONE, page.bottomContainer.getVisibility());
    }
}
