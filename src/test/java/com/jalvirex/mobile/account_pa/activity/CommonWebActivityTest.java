/*
 * Starts CommonWebActivity through its static starter and builds it from the intent that
 * Robolectric recorded. It then checks the title view, the URL the web view loaded, the bridge
 * object and the back button. findWebView walks the decor view because the test looks the web view
 * up by type, not by id.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvirex.mobile.account_pa.js.KHJsApi;
import com.solvator.app.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plain web page of the account opening: its title, the page with the JS bridge, and back closing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonWebActivityTest {

    /**
     * Depth-first search that returns the first WebView in child order, or the root itself if it
     * is one; it returns null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startShowsThePageWithTheBridgeAndBackCloses() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebActivity.startWebActivity(from, "http://127.0.0.1/help.html", "Help", "FF0000");
        // Under Robolectric the starter only records the intent, so building the activity from it
        // is what runs onCreate with these extras.
        Intent started = shadowOf(from).getNextStartedActivity();
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, started).setup().get();

        assertEquals("Help", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ShadowWebView web = shadowOf(findWebView(page.getWindow().getDecorView()));
        assertEquals("http://127.0.0.1/help.html", web.getLastLoadedUrl());
        // The bridge is registered under the name "jsObj", the same name MainActivity uses.
        assertTrue(web.getJavascriptInterface("jsObj") instanceof KHJsApi);
        page.findViewById(R.id.backbt).performClick();
        // Back finishes the page rather than navigating inside the web view.
        assertTrue(page.isFinishing());
    }
}
