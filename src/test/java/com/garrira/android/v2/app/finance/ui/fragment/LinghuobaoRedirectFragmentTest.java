/*
 * Walks a flexible-savings product from its route to the tip dialog. The H5 plugins are
 * registered, M4100 answers with the LHB category code, and the financedetail route is followed
 * into a RootControllerActivity. A show_product_drain call is then injected straight into the top
 * controller as if from JavaScript. The forced tip has a one-step countdown and a schemaUrl whose
 * host the app has no page for. The code waits for the missing-page text in the latest dialog and
 * then checks that no LinghuobaoRedirectFragment remains under its class-name tag.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.v2.app.finance.util.H5PluginRegistry;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A flexible-savings product opened by route financedetail (M4100): its page's show_product_drain task shows the
 * tip dialog, and a forced tip counts down, closes and follows the link that it names (a link to a page the app
 * lacks says so).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class LinghuobaoRedirectFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void forcedTipToAPageTheAppLacksSaysSoWhenTheCountdownEnds() throws Exception {
        // Plugins are registered before anything opens, so the controller can dispatch the
        // LingHuoBao module call.
        H5PluginRegistry.registerPlugins();
        local.answer("M4100", "{\"productCategory\":\"" + ProductCategory.LHB.getCode() + "\",\"productType\":\"0\",\"productStatus\":\"ONLINE\"}");
        final CommonActivity top = Robolectric.buildActivity(CommonActivity.class).setup().get();
        GlobalApp.topActivity = top;
        // The route may return its intent or start it on the top activity. The wait below accepts
        // either, and the builder takes the returned intent first.
        Intent routed = LocalServer.route(top, "garrira://financedetail?productid=9");
        LocalServer.await(() -> routed != null || shadowOf(top).peekNextStartedActivity() != null);
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                routed != null ? routed : shadowOf(top).getNextStartedActivity()).setup().get();
        // Idling lets the controller fragment attach, so getTopFragment finds it.
        shadowOf(Looper.getMainLooper()).idle();
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // isForce "1" selects the forced tip, and countDownLimit 1 keeps the countdown to a single
        // step before the link is followed.
        page.jvWebViewDidCallFromJS("{\"module\":\"LingHuoBao\",\"task\":\"show_product_drain\",\"data\":{\"isForce\":\"1\",\"countDownLimit\":1,"
                + "\"schemaUrl\":\"garrira://nosuchpage?id=1\"}}");

        // The list is shared across polls. findViewsWithText only adds matches, so once the text
        // is found the list stays non-empty.
        final ArrayList<View> missing = new ArrayList<View>();
        assertTrue(LocalServer.await(() -> {
            if (ShadowDialog.getLatestDialog() != null) {
                // The latest dialog can change between polls, so its decor view is searched again
                // on each poll for a view that renders the missing-page text.
                ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(missing, "页面不存在", View.FIND_VIEWS_WITH_TEXT);
            }
            return !missing.isEmpty();
        }));
        // A null lookup shows that the redirect fragment is gone once the countdown has run and
        // the link was followed.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(LinghuobaoRedirectFragment.class.getName()));
    }
}
