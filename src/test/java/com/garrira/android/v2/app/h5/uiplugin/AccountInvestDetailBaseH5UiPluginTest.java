/*
 * Builds an invest detail page with AccountInvestDetailBaseH5UiPlugin and the
 * YlxMonetaryFundH5TaskPlugin, then drives the RichBaby bottom_view task. One test checks that
 * viewEnable 0 hides the bottom container and that the plugin manager maps the RichBaby module to
 * that task plugin. The other test checks that buttonEnable turns the action button off and back
 * on. openPage repeats the first test's setup and returns only the page.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.YlxMonetaryFundH5TaskPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** Invest detail page: the RichBaby plugin answers the bottom bar task through the method it inherits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountInvestDetailBaseH5UiPluginTest {

    @Test
    public void richBabyBottomViewHidesTheBottomBar() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // addTaskPlugin adds the task plugin that must answer the RichBaby module. The page data
        // holds a webUrl and an empty lastPageData.
        H5PageBuilder.of(caller).setUiPlugin((Class) AccountInvestDetailBaseH5UiPlugin.class)
                .addTaskPlugin(YlxMonetaryFundH5TaskPlugin.class).setUseRootActivity(true)
                .setPageData(new JSONObject("{\"webUrl\":\"https://m.zeta.example/p\",\"lastPageData\":\"\"}")).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // Forcing the container visible first means the GONE check below can only pass through a
        // change made by the task.
        page.bottomContainer.setVisibility(View.VISIBLE);

        page.jvWebViewDidCallFromJS("{\"module\":\"RichBaby\",\"task\":\"bottom_view\",\"viewEnable\":\"0\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.bottomContainer.getVisibility());
        // getPluginByModule confirms which task plugin is registered under the RichBaby module
        // key.
        assertTrue(page.getH5TaskPluginManager().getPluginByModule("RichBaby") instanceof YlxMonetaryFundH5TaskPlugin);
    }

    @Test
    public void bidButtonWorksAgainWhenThePageEnablesIt() throws Exception {
        GarriraRootViewController page = openPage();
        // The first call hides the bar. Each later call sends viewEnable 1, so the bar is shown
        // again and only buttonEnable differs between the calls.
        page.jvWebViewDidCallFromJS("{\"module\":\"RichBaby\",\"task\":\"bottom_view\",\"viewEnable\":\"0\"}");
        // bar is left open at buttonEnable so each call can append its own value: 0, then 1.
        String bar = "{\"module\":\"RichBaby\",\"task\":\"bottom_view\",\"viewEnable\":\"1\",\"type\":\"AUCTION\",\"buttonEnable\":";
        page.jvWebViewDidCallFromJS(bar + "\"0\"}");
        // One idle runs any work the preceding calls queued on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // With type AUCTION and buttonEnable 0, btnAction must be disabled.
        assertFalse(page.bottomContainer.findViewById(R.id.btnAction).isEnabled());

        page.jvWebViewDidCallFromJS(bar + "\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // buttonEnable 1 must enable the same button again, so the earlier disable does not stick.
        assertTrue(page.bottomContainer.findViewById(R.id.btnAction).isEnabled());
    }

    /**
     * Same setup as the first test. The host is not kept; only its top fragment is returned.
     */
    private static GarriraRootViewController openPage() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageBuilder.of(caller).setUiPlugin((Class) AccountInvestDetailBaseH5UiPlugin.class)
                .addTaskPlugin(YlxMonetaryFundH5TaskPlugin.class).setUseRootActivity(true)
                .setPageData(new JSONObject("{\"webUrl\":\"https://m.zeta.example/p\",\"lastPageData\":\"\"}")).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
    }
}
