/*
 * Opens a car insurance detail from a plain activity through
 * InsuranceListFragment.openInsuranceDetail, builds the FragmentActivity subclass named by the
 * started Intent, and searches its view tree for the ThirdWebView. The web view's client is then
 * asked to load a tel: URL. The test checks that the client consumed the URL and started a dial
 * Intent for the same number.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.third.base.webview.ThirdWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A car-insurance detail opens as a third-party page whose insurance plugin hands tel: links to the dialer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ThirdInsuranceH5UIPluginTest {

    /**
     * Depth-first search: returns the view itself if it is a ThirdWebView, otherwise the first
     * match among its children in child order, or null if there is none.
     */
    private static ThirdWebView find(View view) {
        if (view instanceof ThirdWebView) return (ThirdWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ThirdWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void carInsurancePageDialsItsTelLinks() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceInsuranceDetailPathModel model = new FinanceInsuranceDetailPathModel();
        // The page address is set directly on the model's public path field before the model is
        // handed over.
        model.path = "http://127.0.0.1:8080/car.html";
        // "E02" and "list" are passed through as they stand; only the Intent this call starts is
        // examined.
        InsuranceListFragment.openInsuranceDetail(list, model, "E02", "list");

        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull("insurance page not opened", started);
        // The host class is read from the Intent's component, so the test follows whatever
        // activity was chosen; asSubclass throws if that class is not a FragmentActivity.
        FragmentActivity host = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        WebView page = find(host.getWindow().getDecorView());
        assertNotNull("no third-party web view", page);

        // A true return means the client handled the tel: URL itself instead of loading it in the
        // page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:95500"));
        // Handling the URL starts the dial Intent from the host activity, so it is read from the
        // host's shadow.
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());
    }
}
